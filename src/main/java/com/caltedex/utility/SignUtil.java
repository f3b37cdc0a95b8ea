package com.caltedex.utility;

import java.security.MessageDigest;

public class SignUtil {
	/**
	 * The lower-case hex MD5 of text followed by key.
	 */
	public static String encrypt(String text, String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((text + key).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// & 0xff stops negative bytes from sign-extending, and %02x pads, so the result is
				// always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
