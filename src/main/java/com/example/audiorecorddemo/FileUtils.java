/*
 * Reads a whole file into a byte array sized from the stream's available count, looping because a
 * single read may return fewer bytes than asked.
 */
package com.example.audiorecorddemo;

import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * 读取整个文件
	 * @param path 文件路径
	 * @return 文件内容
	 */
	public static byte[] fileReadBuf(String path) throws IOException {
		FileInputStream fis = new FileInputStream(path);
		byte[] buf = new byte[fis.available()];
		int off = 0, n;
		while (off < buf.length && (n = fis.read(buf, off, buf.length - off)) > 0) {
			off += n;
		}
		fis.close();
		return buf;
	}
}
