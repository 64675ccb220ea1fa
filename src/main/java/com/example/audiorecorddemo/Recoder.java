/*
 * Captures microphone audio as 16-bit PCM on a background thread and hands it to consumers through
 * a blocking queue. It also reports a 0–100 volume estimate through an optional callback. start
 * sizes the buffer, creates the AudioRecord and launches a thread running thr_run, which reads
 * chunks, queues them and periodically computes volume. popAudio blocks until a chunk is
 * available, and wake lets a blocked consumer return. stop belongs after start: it clears the
 * running flag, waits for the thread, then releases the recorder and drops the queue.
 */
package com.example.audiorecorddemo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.text.DecimalFormat;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class Recoder {
	/**
	 * Static, so every instance shares one queue and each start replaces it; popAudio and wake do
	 * nothing while it is null, before start or after stop.
	 */
	private static BlockingQueue<byte[]> audioQueue;                                           //音频数据缓冲队列
	private AudioRecord aiRecord;                                                              //系统录音组件
	/**
	 * Volatile so the false that stop writes on the caller's thread is seen by the recording loop.
	 */
	private volatile boolean running;                                                                   //线程工作标志
	private Thread	recordingThread;                                                           //后台工作线程
	private int audioBufSize;	                                                               //音频缓冲区大小
	private DecimalFormat df;                                                                  //音量格式化
	public RecorderCallback cb;                                                                  //录音事件回调接口
	/**
	 * Chunk length in milliseconds, passed to start; calculateVolume uses it in the normalizing
	 * divisor.
	 */
	private int bufferTime;
	
	public interface RecorderCallback {
		void getVolume(int volume);
	}

	public void setRecorderCallback(RecorderCallback callback) {
		cb = callback;
	}
	
	/**
	 * Blocks until thr_run or wake has put an element; returns null if the queue is null or the
	 * waiting thread is interrupted.
	 */
	public byte[] popAudio() {                                                                  // 获取Recoder录音数据
		byte[] audio = null;
		try {
			if(audioQueue != null) audio = audioQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
		return audio;
	}	
	
	private void thr_run(){                                                                     //工作线程 
		long totaltime = 0;                                                                     // 当前时间戳
		byte[] audio = null;                                                                    // PCM缓存
		int read = 0;                                                                           // 实际读取字节数
		try {
			long start = System.currentTimeMillis();

			while(running){                                                                     // 循环录音
				// A fresh array each pass is needed because the previous one now belongs to the
				// queue's consumer and must not be overwritten.
				audio = new byte[audioBufSize];
				read = aiRecord.read(audio, 0, audioBufSize);
				if(read > 0){
					if(read == audioBufSize){
						// put blocks when the queue is full, which stalls reading until a consumer
						// catches up.
						audioQueue.put(audio);
						totaltime = System.currentTimeMillis();
							// Volume is reported at most once per 30 ms; start is reset only after
							// a report.
							if(totaltime-start > 30){
								double dbnum = calculateVolume(audio);
		                    	// A pattern with no fraction digits rounds the percentage to a
		                    	// whole-number string, which parseInt turns into the callback
		                    	// value.
		                    	df = new DecimalFormat("######0");
		                    	int volume = Integer.parseInt(df.format(dbnum));
		                   if(cb != null) cb.getVolume(volume);    
		                   	start = totaltime;
							}
					}
					else{
						// A short read is copied into an array of exactly read bytes, so consumers
						// see no stale trailing bytes.
						byte[] valid_audio = new byte[read];
						System.arraycopy(audio, 0, valid_audio, 0, read);
						audioQueue.put(valid_audio);
						totaltime = System.currentTimeMillis();
						if(totaltime-start > 30){ 
							double dbnum = calculateVolume(audio);
	                    	df = new DecimalFormat("######0");
	                    	int volume = Integer.parseInt(df.format(dbnum));
	                    	 if(cb != null) cb.getVolume(volume);  
	                    	 start = totaltime;
						}
					}
				}
			}			
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Adds one extra element so a consumer blocked in popAudio's take returns; that consumer
	 * receives this element instead of audio.
	 */
	public void wake(){
		try {
			if(audioQueue != null) audioQueue.put("".getBytes());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/*
	 * @param sample 采样率
	 * @param channel 通道，单声道1， 双声道2
	 * @param bufferTme 单位ms, 此参数决定缓冲区大小，缓冲区越大延时越大
	 */
	public int start(int sample, int channel, int bufferTme) {  //录音启动

		this.bufferTime = bufferTme;
		// Capacity counts chunks, not bytes.
		audioQueue = new ArrayBlockingQueue<byte[]>(300 * 1024);
		int channelConfig = (channel == 1)?AudioFormat.CHANNEL_IN_MONO:AudioFormat.CHANNEL_IN_STEREO;
		int size = AudioRecord.getMinBufferSize(sample, channel, AudioFormat.ENCODING_PCM_16BIT);
		// Bytes for bufferTme milliseconds of 16-bit audio: 16000 Hz mono at 20 ms gives
		// 16000*1*2*20/1000 = 640, and the next line raises this to the platform minimum if that
		// is larger.
		audioBufSize = sample * (channel) * (16/8) * bufferTme / 1000;
		audioBufSize = (audioBufSize>size)?audioBufSize:size;
		aiRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sample, channelConfig, 
								  	AudioFormat.ENCODING_PCM_16BIT, audioBufSize);	
		running = true;
		// The thread is created before the state check but started only if initialization
		// succeeded.
		recordingThread = new Thread(new Runnable(){
			public void run() {				
				thr_run();				
			}
		}, "audioRecorder");

		// Returns -1 and releases the recorder when the platform could not initialize it; 0 means
		// recording and the worker thread are running.
		if(aiRecord.getState() != AudioRecord.STATE_INITIALIZED){
			aiRecord.release();
			aiRecord = null;
			return -1;
		}
		aiRecord.startRecording();
		recordingThread.start();//开启录音线程
		return 0;
	}
	
	public void stop(){                                                                        //录音停止
		if(aiRecord != null){
			running = false;
			try {
				// join waits for thr_run's current read to finish, so the recorder is not stopped
				// or released while still being read; if the join is interrupted, stop is skipped
				// but release still runs.
				recordingThread.join();
				aiRecord.stop();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			aiRecord.release();
			aiRecord = null;
			recordingThread = null;
			// Clearing drops pending chunks, and nulling makes later popAudio calls return null.
			audioQueue.clear();
			audioQueue = null;
		}
	}
	
	/*
	 * 波形转换为音量百分比(0-100)
	 */
	private double calculateVolume(byte[] buffer){
		double value = 0;
		double v;
		int h;
		int l;
		for(int j=0; j< buffer.length;){
			h = buffer[j++] & 0xFF;
			l = buffer[j++] & 0xFF;
			// Bytes are read little-endian, first byte low, as unsigned 0..65535; values of 32768
			// and above are negative samples folded into a magnitude, so 0x8000 becomes 32767.
			int t = (h + (l << 8));
			if(t >= 32768 ){
				t = 65535 - t;
			}
			v = (double)Math.abs(t);
			value += v;
		}

		// The sum of magnitudes is divided by bufferTime*16 and by 6500, times 100, and capped at
		// 100. With bufferTime 20, a sum of 1,040,000 gives 1040000/320/6500*100 = 50.
		return value / (double)(bufferTime*16) /6500 > 1 ? 1 * 100 : value / (double)(bufferTime*16) /6500 * 100;
	}	
}
