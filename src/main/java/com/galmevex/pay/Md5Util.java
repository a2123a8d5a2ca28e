/*
 * Computes lowercase hex MD5 digests of strings, byte arrays and files through one shared
 * MessageDigest. Every hashing method resets that digest first and is synchronized, so concurrent
 * calls cannot interleave their updates. verify recomputes a string's digest and compares it with
 * an expected value.
 */
package com.galmevex.pay;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Util {
	protected static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * All methods share this one digest; it stays null if MD5 is unavailable.
	 */
	protected static MessageDigest digest = null;

	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public static synchronized String md5File(File file) throws IOException {
		digest.reset();
		InputStream in = new FileInputStream(file);
		int length;
		byte[] buffer = new byte[1024];
		// The file is streamed in 1 KB chunks, so large files never need to fit in memory at once.
		while ((length = in.read(buffer)) > 0) {
			digest.update(buffer, 0, length);
		}
		in.close();
		return toHex(digest.digest());
	}

	public static String md5Text(String text) {
		// getBytes uses the platform default charset, so the digest of non-ASCII text depends on
		// it.
		return md5Bytes(text.getBytes());
	}

	public static synchronized String md5Bytes(byte[] bytes) {
		digest.reset();
		digest.update(bytes);
		return toHex(digest.digest());
	}

	private static String toHex(byte[] bytes, int offset, int length) {
		StringBuffer buf = new StringBuffer(length * 2);
		for (int i = offset, to = offset + length; i < to; ++i) {
			appendHexByte(bytes[i], buf);
		}
		return buf.toString();
	}

	private static void appendHexByte(byte b, StringBuffer buf) {
		// Masking with 0xF0 and 0xF avoids sign extension on negative bytes; for example, byte
		// 0xAB yields 'a' and then 'b'.
		char high = HEX_DIGITS[((b & 0xF0) >> 4)];
		char low = HEX_DIGITS[(b & 0xF)];
		buf.append(high);
		buf.append(low);
	}

	public static void main(String[] args) {
		System.out
				.println("md5:"
						+ md5Text("10000001|SECRET_KEY_PLACEHOLDER|sampleuser777|M10000001|25|THB|ASDJFP13344|560828100"));
	}

	public static boolean verify(String text, String md5Value) {
		String encrypt = md5Text(text);
		// The comparison is case-sensitive, so md5Value must be lowercase hex to match.
		return encrypt.equals(md5Value);
	}

	public static synchronized String md5MappedFile(File file) throws IOException {
		digest.reset();
		FileInputStream in = new FileInputStream(file);
		// Maps the whole file read-only and hashes the mapping in a single update call.
		MappedByteBuffer byteBuffer = in.getChannel().map(
				FileChannel.MapMode.READ_ONLY, 0L, file.length());
		digest.update(byteBuffer);
		in.close();
		return toHex(digest.digest());
	}

	private static String toHex(byte[] bytes) {
		return toHex(bytes, 0, bytes.length);
	}
}
