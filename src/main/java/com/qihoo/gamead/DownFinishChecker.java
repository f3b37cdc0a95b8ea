/*
 * Runs on its own thread to decide whether an install event is queued. After a two-second pause it
 * reads the installed app's details and looks for a stored download record with the same package
 * name and app size. On a match it copies version and credit fields into the event, then queues
 * and announces it. With no match the event is dropped.
 */
package com.qihoo.gamead;

import android.text.TextUtils;

import com.qihoo.gamead.event.QAppInfo;
import com.qihoo.gamead.event.QEventHelper;
import com.qihoo.gamead.event.QEventService;

import java.util.Vector;

// 处理下载安装事件
class DownFinishChecker extends Thread
{
	private final EventTask event;

	DownFinishChecker(EventTask event)
	{
		super();
		this.event = event;
	}

	@Override
	public void run()
	{
		if (event.params != null && !TextUtils.isEmpty((CharSequence) event.params.get("packName")))
		{
			// query fresh app info
			QAppInfo ai = null;
			try
			{
				// 延时 2 秒
				sleep(2 * 1000);
			}
			catch (Exception ex)
			{
				LogUtil.warn(DownApkManager.tag, ex);
			}
			ai = QEventHelper.getAppInfo((String) event.params.get("packName"));

			// see if event can be recorded
			AppInfoBean ab = null;
			for (int i = 0; i < DownApkManager.downApkList.size(); i++)
			{
				ab = (AppInfoBean) DownApkManager.downApkList.get(i);

				LogUtil.debug(DownApkManager.tag, "downApkList[" + i + "]." + "packName: " + ab.packageName + ", appSize: "
						+ ab.appSize);

				// Both package name and appSize must match, so an installed app whose size differs
				// from the downloaded record is not recorded.
				if (ab.packageName.equals(ai.packageName) && ab.appSize.equals(ai.appSize))
				{
					event.params.put("lvc", ab.latestVersionCode);
					event.params.put("lvn", ab.latestVersionName);
					event.params.put("cvc", ai.versionCode);
					event.params.put("cvn", ai.versionName);
					event.params.put("credit", ab.credit);

					// ready send event; the queue may have been sent and dropped meanwhile
					synchronized (PrefsHelper.class)
					{
						if (DownApkManager.pendingEvents == null)
							DownApkManager.pendingEvents = new Vector();
						DownApkManager.pendingEvents.add(event);
					}

					event.log(DownApkManager.tag);
					PrefsHelper.notifyEvent(QEventService.appContext, DownApkManager.tag);
					
					break;
				}
			}
		}
	}
}
