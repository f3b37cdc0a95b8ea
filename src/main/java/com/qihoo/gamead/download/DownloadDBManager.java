/*
 * Stores download tasks in the SQLite table qh_download_manager, with one row per package keyed by
 * softPackageName. A single shared instance wraps a static DownloadDbHelper, so init must run
 * before any other method, and only the first Context passed to init is used. Every public method
 * is synchronized, opens its own database handle and closes it before returning. The three query
 * methods map rows into AppInfo with the same column-to-setter mapping. Text values are quoted
 * with DatabaseUtils.sqlEscapeString after String.valueOf, so a null string is stored as the text
 * null.
 */
package com.qihoo.gamead.download;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.qihoo.gamead.AdSession;
import com.qihoo.gamead.AppInfo;

import java.util.ArrayList;

public class DownloadDBManager {

	private static DownloadDBManager instance = null;
	/**
	 * Static and created at most once, so every caller of getInstance shares the same database
	 * helper.
	 */
	private static DownloadDbHelper dbHelper = null;

	public static synchronized DownloadDBManager getInstance() {
		if (null == instance) {
			instance = new DownloadDBManager();
		}
		return instance;
	}

	/**
	 * This must be called before any query or update, because those methods dereference dbHelper
	 * directly.
	 */
	public synchronized void init(Context context) {
		if (null == dbHelper) {
			dbHelper = new DownloadDbHelper(context);
		}
	}

	/**
	 * Runs one statement inside a transaction and then closes the handle; updateTaskStatus and
	 * deleteTask write through here.
	 */
	private synchronized void execSql(String sql) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
		db = null;
	}

	/**
	 * Returns true when a row was inserted, either new or replacing a stale one, and false when a
	 * row with the same version name and matching size is kept. Example: a stored row for the same
	 * package with version 1.0 and a matching size is kept and returns false; if the stored
	 * version is 1.1, the row is deleted and re-inserted, which returns true.
	 */
	public synchronized boolean addDownloadTask(AppInfo softInfo) {
		boolean hadSuchTask = false;
		StringBuilder delSelect = null;
		StringBuilder addInsert = null;

		StringBuilder sql = new StringBuilder();
		sql.append("select * from ").append("qh_download_manager")
				.append(" where ").append("softPackageName")
				.append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(softInfo.getPackageName())));
		if (AdSession.debugEnabled)
			Log.v("DownloadDBManager", "addDownloadTask = " + sql.toString());

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursorTask = db.rawQuery(sql.toString(), null);
		// Only the first row for the package is examined.
		if (cursorTask.moveToNext()) {
			// if version and size match, keep the existing task;
			// otherwise delete it so that it is inserted again below
			String sVersionName = cursorTask.getString(cursorTask
					.getColumnIndex("softVersionName"));
			long sSize = cursorTask.getLong(cursorTask
					.getColumnIndex("softSize"));
			long sStatus = cursorTask
					.getInt(cursorTask
							.getColumnIndex("softDownloadStatus"));

			// isSizeMatch decides the size comparison, so the stored size does not have to equal
			// getSize exactly for the row to be kept.
			if (sVersionName.equals(softInfo.getVersionName())
					&& softInfo.isSizeMatch(sSize)) {
				hadSuchTask = true;

				// A kept row whose status is 5 is moved to status 1; its time column is left
				// unchanged, so its place in time-ordered queries stays the same.
				if (sStatus == 5) {
					addInsert = new StringBuilder();
					addInsert.append("update ")
							.append("qh_download_manager")
							.append(" set ")
							.append("softDownloadStatus")
							.append(" = ")
							.append(1)
							.append(" where ")
							.append("softPackageName")
							.append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(softInfo.getPackageName())));
					if (AdSession.debugEnabled)
						Log.v("DownloadDBManager", "addDownloadTask = "
								+ addInsert.toString());
				}
			} else {
				delSelect = new StringBuilder();
				delSelect
						.append("delete from ")
						.append("qh_download_manager")
						.append(" where ")
						.append("softPackageName")
						.append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(softInfo.getPackageName())));
				if (AdSession.debugEnabled)
					Log.v("DownloadDBManager", "addDownloadTask = "
							+ delSelect.toString());
			}
		}
		cursorTask.close();
		cursorTask = null;

		// Runs both for a package with no row and after a stale row has been queued for deletion.
		// The time column receives System.currentTimeMillis(), which orders getAllTasks and
		// getNextSameStatusTask.
		if (hadSuchTask == false) {
			addInsert = new StringBuilder();
			addInsert
					.append("insert into ")
					.append("qh_download_manager")
					.append(" (")
					.append("softId")
					.append(", ")
					.append("softName")
					.append(", ")
					.append("softPackageName")
					.append(", ")
					.append("softVersionCode")
					.append(", ")
					.append("softVersionName")
					.append(", ")
					.append("softSize")
					.append(", ")
					.append("softCredit")
					.append(", ")
					.append("softLogo")
					.append(", ")
					.append("softDownloadUrl")
					.append(", ")
					.append("softDownloadStatus")
					.append(", ")
					.append("softDownloadProgress")
					.append(", ")
					.append("time")
					.append(", ")
					.append("toInstall")
					.append(")")
					.append(" values (")
					.append(DatabaseUtils.sqlEscapeString(String.valueOf(softInfo.getSoftId())))
					.append(", ")
					.append(DatabaseUtils.sqlEscapeString(String.valueOf(softInfo.getSoftName())))
					.append(", ")
					.append(DatabaseUtils.sqlEscapeString(String.valueOf(softInfo.getPackageName())))
					.append(", ")
					.append(softInfo.getVersionCode())
					.append(", ")
					.append(DatabaseUtils.sqlEscapeString(String.valueOf(softInfo.getVersionName())))
					.append(", ")
					.append(softInfo.getSize())
					.append(", ")
					.append(softInfo.getCredit())
					.append(", ")
					.append(DatabaseUtils.sqlEscapeString(String.valueOf(softInfo.getLogo())))
					.append(", ")
					.append(DatabaseUtils.sqlEscapeString(String.valueOf(softInfo.getDownloadUrl())))
					.append(", ")
					.append(softInfo.getDownloadStatus())
					.append(", ")
					.append(softInfo.getDownloadProgress())
					.append(", ")
					.append(System.currentTimeMillis())
					.append(", ")
					.append(softInfo.getToInstall())
					.append(")");
			if (AdSession.debugEnabled)
				Log.v("DownloadDBManager", "addDownloadTask = "
						+ addInsert.toString());
		}

		// The delete and the insert share one transaction, so a failed insert does not leave the
		// package without a row.
		if (delSelect != null || addInsert != null) {
			db.beginTransaction();
			try {
				if (delSelect != null) {
					db.execSQL(delSelect.toString());
				}
				if (addInsert != null) {
					db.execSQL(addInsert.toString());
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		db.close();
		db = null;
		return !hadSuchTask;
	}

	/**
	 * Returns every task, oldest first by insert time; the list is empty, never null, when the
	 * table has no rows.
	 */
	public synchronized ArrayList getAllTasks() {
		StringBuilder sql = new StringBuilder();
		sql.append("select * from ").append("qh_download_manager")
				.append(" order by ").append("time")
				.append(" ASC");
		if (AdSession.debugEnabled)
			Log.v("DownloadDBManager", "getAllTask = " + sql.toString());

		ArrayList list = new ArrayList();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursorTask = db.rawQuery(sql.toString(), null);
		// Each row becomes a new AppInfo filled from the same thirteen columns used by getTask and
		// getNextSameStatusTask.
		if (cursorTask != null) {
			while (cursorTask.moveToNext()) {
				AppInfo info = new AppInfo();

				info.setSoftId(cursorTask.getString(cursorTask
						.getColumnIndex("softId")));
				info.setSoftName(cursorTask.getString(cursorTask
						.getColumnIndex("softName")));
				info.setPackageName(cursorTask.getString(cursorTask
						.getColumnIndex("softPackageName")));
				info.setVersionCode(cursorTask.getInt(cursorTask
						.getColumnIndex("softVersionCode")));
				info.setVersionName(cursorTask.getString(cursorTask
						.getColumnIndex("softVersionName")));
				info.setSize(cursorTask.getLong(cursorTask
						.getColumnIndex("softSize")));
				info.setCredit(cursorTask.getInt(cursorTask
						.getColumnIndex("softCredit")));
				info.setLogo(cursorTask.getString(cursorTask
						.getColumnIndex("softLogo")));
				info.setDownloadUrl(cursorTask.getString(cursorTask
						.getColumnIndex("softDownloadUrl")));
				info.setDownloadStatus(cursorTask.getInt(cursorTask
						.getColumnIndex("softDownloadStatus")));
				info.setDownloadProgress(cursorTask.getInt(cursorTask
						.getColumnIndex("softDownloadProgress")));
				info.setToInstall(cursorTask.getInt(cursorTask
						.getColumnIndex("toInstall")));

				list.add(info);
				info = null;
			}

			cursorTask.close();
			cursorTask = null;
		}
		db.close();
		db = null;
		return list;
	}

	/**
	 * Returns null when no row has this package name.
	 */
	public synchronized AppInfo getTask(String packageName) {
		StringBuilder sql = new StringBuilder();
		sql.append("select * from ").append("qh_download_manager")
				.append(" where ").append("softPackageName")
				.append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(packageName)));
		if (AdSession.debugEnabled)
			Log.v("DownloadDBManager", "getOneTask = " + sql.toString());

		AppInfo info = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursorTask = db.rawQuery(sql.toString(), null);
		if (cursorTask != null) {
			// The loop overwrites info on each row, so if several rows share the package the last
			// one read is returned.
			while (cursorTask.moveToNext()) {
				info = new AppInfo();

				info.setSoftId(cursorTask.getString(cursorTask
						.getColumnIndex("softId")));
				info.setSoftName(cursorTask.getString(cursorTask
						.getColumnIndex("softName")));
				info.setPackageName(cursorTask.getString(cursorTask
						.getColumnIndex("softPackageName")));
				info.setVersionCode(cursorTask.getInt(cursorTask
						.getColumnIndex("softVersionCode")));
				info.setVersionName(cursorTask.getString(cursorTask
						.getColumnIndex("softVersionName")));
				info.setSize(cursorTask.getLong(cursorTask
						.getColumnIndex("softSize")));
				info.setCredit(cursorTask.getInt(cursorTask
						.getColumnIndex("softCredit")));
				info.setLogo(cursorTask.getString(cursorTask
						.getColumnIndex("softLogo")));
				info.setDownloadUrl(cursorTask.getString(cursorTask
						.getColumnIndex("softDownloadUrl")));
				info.setDownloadStatus(cursorTask.getInt(cursorTask
						.getColumnIndex("softDownloadStatus")));
				info.setDownloadProgress(cursorTask.getInt(cursorTask
						.getColumnIndex("softDownloadProgress")));
				info.setToInstall(cursorTask.getInt(cursorTask
						.getColumnIndex("toInstall")));
			}

			cursorTask.close();
			cursorTask = null;
		}

		db.close();
		db = null;
		return info;
	}

	/**
	 * Returns the oldest task with the given status, or null if no row has it, which gives a
	 * first-in, first-out queue per status.
	 */
	public synchronized AppInfo getNextSameStatusTask(int status) {
		StringBuilder sql = new StringBuilder();
		sql.append("select * from ").append("qh_download_manager")
				.append(" where ")
				.append("softDownloadStatus").append(" = ")
				.append(status).append(" order by ")
				.append("time").append(" ASC");
		if (AdSession.debugEnabled)
			Log.v("DownloadDBManager", "getNextSameStatusTask = "
					+ sql.toString());

		AppInfo info = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursorTask = db.rawQuery(sql.toString(), null);
		if (cursorTask != null) {
			// Only the first row of the time-ascending result is read.
			if (cursorTask.moveToNext()) {
				info = new AppInfo();

				info.setSoftId(cursorTask.getString(cursorTask
						.getColumnIndex("softId")));
				info.setSoftName(cursorTask.getString(cursorTask
						.getColumnIndex("softName")));
				info.setPackageName(cursorTask.getString(cursorTask
						.getColumnIndex("softPackageName")));
				info.setVersionCode(cursorTask.getInt(cursorTask
						.getColumnIndex("softVersionCode")));
				info.setVersionName(cursorTask.getString(cursorTask
						.getColumnIndex("softVersionName")));
				info.setSize(cursorTask.getLong(cursorTask
						.getColumnIndex("softSize")));
				info.setCredit(cursorTask.getInt(cursorTask
						.getColumnIndex("softCredit")));
				info.setLogo(cursorTask.getString(cursorTask
						.getColumnIndex("softLogo")));
				info.setDownloadUrl(cursorTask.getString(cursorTask
						.getColumnIndex("softDownloadUrl")));
				info.setDownloadStatus(cursorTask.getInt(cursorTask
						.getColumnIndex("softDownloadStatus")));
				info.setDownloadProgress(cursorTask.getInt(cursorTask
						.getColumnIndex("softDownloadProgress")));
				info.setToInstall(cursorTask.getInt(cursorTask
						.getColumnIndex("toInstall")));
			}

			cursorTask.close();
			cursorTask = null;
		}
		db.close();
		db = null;
		return info;
	}

	/**
	 * Writes status and progress in a single update; if no row has the package, nothing changes
	 * and no error is raised.
	 */
	public synchronized void updateTaskStatus(String packageName, int status,
			int progress) {
		StringBuilder sql = new StringBuilder();
		sql.append("update ").append("qh_download_manager")
				.append(" set ")
				.append("softDownloadStatus").append(" = ")
				.append(status).append(", ")
				.append("softDownloadProgress")
				.append(" = ").append(progress).append(" where ")
				.append("softPackageName").append(" = ")
				.append(DatabaseUtils.sqlEscapeString(String.valueOf(packageName)));
		if (AdSession.debugEnabled)
			Log.v("DownloadDBManager", "updateTaskStatus = " + sql.toString());
		execSql(sql.toString());
	}

	/**
	 * Removes every row for the package; a package with no row is a no-op.
	 */
	public synchronized void deleteTask(String packageName) {
		StringBuilder sql = new StringBuilder();
		sql.append("delete from ").append("qh_download_manager")
				.append(" where ").append("softPackageName")
				.append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(packageName)));
		if (AdSession.debugEnabled)
			Log.v("DownloadDBManager", "delete = " + sql.toString());
		execSql(sql.toString());
	}

}
