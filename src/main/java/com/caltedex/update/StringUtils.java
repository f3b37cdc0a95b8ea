package com.caltedex.update;

public class StringUtils {
	/**
	 * Reads key's value out of the version file, one "key=value" line each; "" when the key is
	 * missing.
	 */
	public static String parseString(String text, String key) {
		for (String line : text.split("\r?\n")) {
			int eq = line.indexOf('=');
			// The first matching line wins. A line that starts with '=' has no key and is skipped.
			if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
				return line.substring(eq + 1).trim();
			}
		}
		return "";
	}
}
