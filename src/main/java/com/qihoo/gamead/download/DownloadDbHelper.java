package com.qihoo.gamead.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app download table that DownloadDBManager reads and writes. */
public class DownloadDbHelper extends SQLiteOpenHelper {
	public DownloadDbHelper(Context context) {
		super(context, "qh_download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// softPackageName is the primary key, so each app has a single row, and time records when
		// it was inserted.
		db.execSQL("create table qh_download_manager (softId text, softName text, softPackageName text primary key,"
				+ " softVersionCode integer, softVersionName text, softSize integer, softCredit integer, softLogo text,"
				+ " softDownloadUrl text, softDownloadStatus integer, softDownloadProgress integer, time integer,"
				+ " toInstall integer)");
	}

	/**
	 * The schema has one version, so there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
