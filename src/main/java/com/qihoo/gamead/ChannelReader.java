package com.qihoo.gamead;

import java.io.File;
import java.util.zip.ZipFile;

public class ChannelReader {
	/**
	 * The channel written into the APK's zip comment; "err1" when the file is missing, "err2" when it
	 * has no comment, "err3" when it cannot be read.
	 */
	public static String readChannel(String apkPath) {
		if (!new File(apkPath).isFile()) {
			return "err1";
		}
		try {
			ZipFile zip = new ZipFile(apkPath);
			String comment = zip.getComment();
			zip.close();
			// The comment is trimmed, so one made only of spaces counts as none (err2).
			return comment == null || comment.trim().length() == 0 ? "err2" : comment.trim();
		} catch (Exception e) {
			return "err3";
		}
	}
}
