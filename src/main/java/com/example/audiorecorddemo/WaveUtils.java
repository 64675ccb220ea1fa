/*
 * Builds and strips the 44-byte RIFF/WAVE header for 16-bit PCM. Pcm2Wave reads raw PCM, prepends
 * the header from makeHeader and writes both to a new file. readWav goes the other way by dropping
 * the first 44 bytes of a file. The private writers emit multi-byte fields low byte first, as the
 * format requires.
 */
package com.example.audiorecorddemo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WaveUtils {

	/**
	 * 
	 * @param wavPath 二进制PCM音频文件路径
	 * @param dest 生成的Wave文件路径
	 * @param rate 采样率
	 * @param channels 通道数
	 * @throws Exception 读写文件失败
	 */
	public static void Pcm2Wave(String dest, String wavPath, int rate, short channels)throws Exception{
		FileOutputStream fos = new FileOutputStream(dest);
		byte[] pcmData = FileUtils.fileReadBuf(wavPath);
		byte[] head = makeHeader(pcmData.length, rate, channels);
		// 写Wav 头
		fos.write(head, 0, head.length);
		// 写二进制音频数据
		fos.write(pcmData);
		fos.close();
	}
	/**
	 * @param totalAudioLen 音频内容大小
     * @param rate 采样率
	 * @param channels 通道数
	 * @return
	 * @throws IOException
	 */
	public static byte[] makeHeader(int totalAudioLen, int rate, short channels) throws IOException{			
		// WaveRIFF章块内存储数据字节个数
		int totalDataLen = totalAudioLen + 36;		
		// 对齐（16位采样）
		int align = channels * 16 / 8;
		// 字节率
		int byteRate = align * rate;
		
		// The fields written below total 4+4+4+4+4+2+2+4+4+2+2+4+4 = 44 bytes.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		//RIFF
		char[] RIFF = new char[]{'R', 'I', 'F', 'F'};
		writeChar(bos, RIFF);		
		//WaveRIFF章块
		writeInt(bos, totalDataLen);
		//Wave
		char[] Wave = new char[]{'W', 'A', 'V', 'E'};
		writeChar(bos, Wave);
		//fmt子章块
		char[] fmt = new char[]{'f', 'm', 't', ' '};
		writeChar(bos, fmt);
		//fmt子章块的数据大小(bytes)
		writeInt(bos, 16);
		//编码方式0x0001
		writeShort(bos, 1);
		//通道数
		writeShort(bos, channels);
		//采样率
		writeInt(bos, rate);
		//字节率
		writeInt(bos, byteRate);
		//块数据
		writeShort(bos, (short) align);
		//数据位数
		writeShort(bos, 16);
		//data
		char[] data = new char[]{'d', 'a', 't', 'a'};
		writeChar(bos, data);
		//PCM数据长度(bytes)
		writeInt(bos, totalAudioLen);		
		bos.flush();
		byte[] r = bos.toByteArray();
		bos.close();
				
		return r;
	}
	
	/**
	 * 读取Wave的PCM编码的二进制音频数据
	 * @param file_path 文件的路径
	 * @return 去掉44字节头后的音频数据
	 */
	public static byte[] readWav(String file_path){
		byte [] totalBuf = null, contentBuf = null;
		int totalSize = 0, headsize = 44, contentsize = 0, i=0;
		FileInputStream fis = null;
	    try {
	    	fis = new FileInputStream(file_path);		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	  
	    try {
			totalSize = fis.available();
			totalBuf = new byte[totalSize];
			contentsize = totalSize-headsize;
			contentBuf = new byte[contentsize];
			fis.read(totalBuf, 0, totalSize);	
			fis.close();
			for(i=headsize; i<totalSize; i++){				
				contentBuf[i-headsize] = totalBuf[i];
	       }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return contentBuf;
	}
	
	
    private static void writeShort(ByteArrayOutputStream bo,int s) throws IOException{
		byte [] buf = new byte[2];

		int move = 16;
		// Shifting left, then arithmetic-right by 24, isolates one byte: s<<16>>24 gives bits 8–15
		// and s<<24>>24 gives bits 0–7, stored low byte first.
		buf[1] = (byte) (s << move >> 24);
		buf[0] = (byte) (s << (move + 8) >> 24);
		
		bo.write(buf);
	}

	private static void writeInt(ByteArrayOutputStream bo,int s) throws IOException{
		byte [] buf = new byte[4];
		// Little-endian order: buf[0] holds bits 0–7 and buf[3] holds bits 24–31.
		buf[3] = (byte) (s >> 24);
		buf[2] = (byte) (s << 8 >> 24);
		buf[1] = (byte) (s << 16 >> 24);
		buf[0] = (byte) (s << 24 >> 24);
		bo.write(buf);
	}
	
	private static void writeChar(ByteArrayOutputStream bo, char[] s){
		for(int i=0;i<s.length;i++){
			// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each char becomes one
			// ASCII byte.
			bo.write(s[i]);
		}
	} 

}
