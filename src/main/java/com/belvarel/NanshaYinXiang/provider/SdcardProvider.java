/*
 * Static helpers that read and write files by path. Write methods open the file in overwrite or
 * append mode, write, and always close; they return true only if both the write and the close
 * succeed. The read methods log errors and return whatever they collected: "" for a whole-file
 * read, or a single line chosen by position.
 */
package com.belvarel.NanshaYinXiang.provider;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.util.EncodingUtils;

/**
 * 本地文件读写类
 */
public class SdcardProvider {
	
	/**
	 * 写入文本到文件
	 * @param filename 文件路径
	 * @param message 内容
	 * @param isOverride 是否覆盖旧数据
	 */
	public static boolean writeToCard(String filename, String message, boolean isOverride) {
		boolean success = true;
		FileOutputStream foutstream = null;
		try {
			// The second argument means append, so isOverride true truncates the file and false
			// adds to its end.
			foutstream = new FileOutputStream(filename,	!isOverride);
			byte[] bytes = message.getBytes();
			foutstream.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			// close runs even after a failed write, and success stays true only if both steps
			// succeeded.
			success = close(foutstream) && success;
		}
		return success;
	}
	
	/**
	 * 写入二进制流到SDcard.
	 * @param filePath:文件路径
	 * @param data:数据
	 * @param isOverride:是否覆盖旧数据
	 */
	public static boolean writeBytesToSDcard(String filePath, byte[] data, boolean isOverride) {
		boolean success = true;
		FileOutputStream foutstream = null;
		try {
			foutstream = new FileOutputStream(filePath,	!isOverride);
			foutstream.write(data);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			success = close(foutstream) && success;
		}
		return success;
	}
	/**
	 * 读文件
	 * @param filename 文件路径
	 */
	public static String readFromCard(String filename) {
		String message = "";
		FileInputStream finstream = null;
		try {
			finstream = new FileInputStream(filename);
			// The buffer is sized from available(), and the file is then read with a single read
			// call and decoded as UTF-8.
			int length = finstream.available();
			byte[] buffer = new byte[length];
			finstream.read(buffer);
			message = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(finstream);
		}
		// On any failure the initial "" is returned, which looks the same as an empty file.
		return message;
	}

	
	/**
	 * 根据序数读取一行内容
	 * @param filename 文件的路径
	 * @param index 序数
	 * @return 返回第index行内容
	 */
	public static String readFromCardByIndex(String filename,int index){
		String line = "";
		int i = 0;
		BufferedReader dr = null;
		try {
			FileInputStream finstream = new FileInputStream(filename);
			dr = new BufferedReader(new InputStreamReader(finstream));
			// Index is 1-based: index 2 reads line one (i=1), then line two (i=2), and returns
			// line two. An index of 0 or less returns "" without reading, and an index past the
			// end returns null.
			while( i < index && line!=null){
				line = dr.readLine();
				i++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the FileInputStream it wraps.
			close(dr);
		}
		return line;
	}

	/**
	 * Closes the stream if it was opened; false when the close fails.
	 */
	private static boolean close(Closeable stream) {
		// A null stream counts as closed successfully, so failed opens do not turn into close
		// failures.
		try {
			if (stream != null)
				stream.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

}
