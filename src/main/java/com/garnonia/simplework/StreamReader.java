/*
 * Reads a whole byte stream into a String with the named charset, in chunks of 4096 characters,
 * until read returns -1. Closing the reader also closes the stream, and I/O or unknown-charset
 * errors become SysException.
 */
package com.garnonia.simplework;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 从输入流中读取内容。
 *
 */
public class StreamReader {
	/**
	 * 以charSet指定的字符编码，将输入流中所有内容读出。
	 * @param charSet  字符编码，如"UTF-8"
	 */
	public static String readAll(InputStream stream, String charSet) {
		final int BUFF_SIZE = 1024 * 4;
		
		try {
			InputStreamReader sr = new InputStreamReader(stream, charSet);
			char[] buff = new char[BUFF_SIZE];
			StringBuffer sb = new StringBuffer();
			int len = 0;

			while (true) {
				len = sr.read(buff, 0, BUFF_SIZE);
				if (len < 0)
					break;

				sb.append(buff, 0, len);
			}

			sr.close();

			return sb.toString();
		} catch (IOException e) {
			throw new SysException(e);
		}
	}
}
