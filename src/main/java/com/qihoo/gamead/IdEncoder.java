package com.qihoo.gamead;

import java.security.MessageDigest;

public class IdEncoder {
	/**
	 * The device id as the pages get it: its MD5 in hex, never the id itself; "" for none.
	 */
	public static String encode(String id) throws Exception {
		if (id == null || id.length() == 0) {
			return "";
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"))) {
			// Each byte is masked to 0..255 and written as two lowercase hex digits, so the result
			// is always 32 characters.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
