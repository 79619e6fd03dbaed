package com.yang.util;

import java.security.MessageDigest;

/**
 * MD5 of a string as lower-case hex.
 */
public class MD5Util {

	/**
	 * Each byte is masked with 0xff to 0..255 and printed as two hex digits, so -1 becomes "ff"
	 * and a 16-byte digest gives 32 characters. Checked exceptions are rethrown unchecked.
	 */
	public static String getMD5String(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
