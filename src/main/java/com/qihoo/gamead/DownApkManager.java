/*
 * Keeps a queue of pending ad events and a list of downloaded-app records, saved to preferences as
 * one line per app. handleEvent queues most events directly and records app details for
 * download-finish events. It hands install events to DownFinishChecker, which queues them later if
 * the installed app matches a stored record. clearPendingEvents drops every event except
 * download-finish ones.
 */
package com.qihoo.gamead;

import android.text.TextUtils;

import com.qihoo.gamead.event.QAppInfo;
import com.qihoo.gamead.event.QEventHelper;
import com.qihoo.gamead.event.QEventService;

import java.util.List;
import java.util.Vector;

public class DownApkManager
{
	static String tag = "QEvent";
	
	public static List pendingEvents = null;
	public static List downApkList = new Vector();

	/**
	 * Returns the credit of the first record with a matching package name, or an empty string if
	 * none matches.
	 */
	public static String getCredit(String packName)
	{
		String credit = "";
		AppInfoBean ab = null;
		for (int i = 0; i < downApkList.size(); i++)
		{
			ab = (AppInfoBean) downApkList.get(i);
			if (ab.packageName.equals(packName))
			{
				credit = ab.credit;
				break;
			}
		}

		return credit;
	}
	
	public static void handleEvent(EventTask t)
	{
		if (!TextUtils.isEmpty(t.eventName))
		{

			if (pendingEvents == null)
				pendingEvents = new Vector();

			t.id = EventTask.counter + 1;

			// Install events are not queued here; the checker thread decides later whether to
			// queue them.
			if (t.eventName.equals("360ad_down_install"))
				new DownFinishChecker(t).start();
			else
			{
				if (t.eventName.equals("360ad_down_finish"))
				{
					String packName = t.params != null ? (String) t.params.get("packName") : null;
					if (t.params != null && !TextUtils.isEmpty(packName))
					{
						// lvc and lvn come from the app info read for the package now. cvc, cvn,
						// appSize and credit come from the event parameters.
						QAppInfo ai = QEventHelper.getAppInfo(packName);
						t.params.put("lvc", ai.versionCode);
						t.params.put("lvn", ai.versionName);

						AppInfoBean ab = new AppInfoBean();
						ab.packageName = packName;
						ab.latestVersionCode = ai.versionCode;
						ab.latestVersionName = ai.versionName;
						ab.currentVersionCode = (String) t.params.get("cvc");
						ab.currentVersionName = (String) t.params.get("cvn");
						ab.appSize = (String) t.params.get("appSize");
						ab.credit = (String) t.params.get("credit");
						
						ab.dump(tag);
						upsertDownApk(ab);
					}
				}

				pendingEvents.add(t);

				t.log(tag);

				PrefsHelper.notifyEvent(QEventService.appContext, tag);
			}
		}
	}
	
	public static void clearPendingEvents()
	{
		if (pendingEvents != null)
		{
			for (int i = 0; i < pendingEvents.size(); i++)
			{
				EventTask ev = (EventTask) pendingEvents.get(i);
				// Download-finish events stay queued and every other event is removed. i steps
				// back so the element shifted into slot i is not skipped.
				if (!ev.eventName.equals("360ad_down_finish"))
				{
					pendingEvents.remove(i);
					i--;
				}
			}

			if (pendingEvents.size() == 0)
			{
				pendingEvents.clear();
				pendingEvents = null;
			}
		}
	}

	public static void upsertDownApk(AppInfoBean ab)
	{
		AppInfoBean abOld = null;
		// Keeps at most one record per package: a record with the same name is removed before the
		// new one is appended, then the whole list is saved.
		for (int i = 0; i < downApkList.size(); i++)
		{
			abOld = (AppInfoBean) downApkList.get(i);
			if (abOld.packageName.equals(ab.packageName))
			{
				downApkList.remove(abOld);
				break;
			}
		}

		downApkList.add(ab);

		saveDownApkList();
	}
	
	public static void saveDownApkList()
	{
		String data = "";
		AppInfoBean ab = null;
		for (int i = 0; i < downApkList.size(); i++)
		{
			ab = (AppInfoBean) downApkList.get(i);
			
			// An empty credit is stored as 0, so every saved line has seven fields.
			if (TextUtils.isEmpty(ab.credit))
				ab.credit = "0";

			// Commas in version names become full-width commas, so they cannot split a line into
			// extra fields on load.
			data += ab.packageName + "," + ab.latestVersionCode + "," + ab.latestVersionName.replace(",", "，") + ","
					+ ab.currentVersionCode + "," + ab.currentVersionName.replace(",", "，") + "," + ab.appSize + "," + ab.credit
					+ "\n";
		}

		LogUtil.debug(tag, "save data: " + data);
		PrefsHelper.putString(QEventService.appContext, "down_apk_list", data);
	}

	public static void loadDownApkList()
	{
		LogUtil.debug(tag, "Init down apk list...");
		String data = PrefsHelper.getString(QEventService.appContext, "down_apk_list", "");
		LogUtil.debug(tag, "load data: " + data);

		if (!TextUtils.isEmpty(data))
		{
			String[] lines = data.split("\n");
			for (int i = 0; i < lines.length; i++)
			{
				String[] vals = lines[i].split(",");
				// Lines with fewer than six fields are skipped, and six-field lines load with no
				// credit. Records are appended to whatever the list already holds.
				if (vals.length >= 6)
				{
					AppInfoBean ab = new AppInfoBean();
					ab.packageName = vals[0];
					ab.latestVersionCode = vals[1];
					ab.latestVersionName = vals[2];
					ab.currentVersionCode = vals[3];
					ab.currentVersionName = vals[4];
					ab.appSize = vals[5];

					if (vals.length >= 7)
					{
						ab.credit = vals[6];
					}
					
					
					downApkList.add(ab);

					ab.dump(tag);
				}
			}
		}
	}

}
