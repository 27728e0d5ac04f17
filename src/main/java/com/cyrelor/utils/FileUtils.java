package com.cyrelor.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File helpers for uploads: size, extension, MD5 and Base64 content.
 */
public class FileUtils {

	public static double getFileSizeInMb(File file) {
		return file.length() / (1024.0 * 1024.0);
	}

	/**
	 * The part after the last dot, without the dot; "" when there is none.
	 */
	public static String getExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	/**
	 * Hex MD5 of the file's content; null when it can't be read.
	 */
	public static String getMd5OfFile(String path) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(readFile(new File(path)));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			SWAGLogger.Error(e);
			return null;
		}
	}

	/**
	 * The whole file as Base64 (no line breaks); null when it can't be read.
	 */
	public static String encodeFileToBase64String(File file) {
		try {
			return Base64.encodeToString(readFile(file), Base64.NO_WRAP);
		} catch (IOException e) {
			SWAGLogger.Error(e);
			return null;
		}
	}

	private static byte[] readFile(File file) throws IOException {
		byte[] bytes = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		return bytes;
	}
}
