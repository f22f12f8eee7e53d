/*
 * Hashes the UTF-8 bytes of a string with MD5.
 */
package com.garlator.bacteria.utils.webservice;

import java.security.MessageDigest;

/**
 * MD5 摘要（32 位小写十六进制）
 */
public class MD5Util {

	public static String MD5Encode(String origin) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(
				origin.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking gives 0 to 255, so byte -1 becomes ff, and each of the 16 digest bytes adds
			// two digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
