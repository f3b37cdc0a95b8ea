package com.qihoo.gamead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.caltedex.host.HostRunner;
import com.caltedex.host.StandInServers;
import com.qihoo.gamead.event.QEventService;
import com.qihoo.psdk.local.QLocalService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(HostRunner.class)
public class AdStatsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StandInServers.start(tmp.getRoot());
		// The stat request must get back "ok" and a logUrl. Test one waits for this URL to reach
		// the preferences.
		StandInServers.statReply = "{\"res\":\"ok\",\"logUrl\":\"http://stats.example/sendstat\"}";
		// These are zeroed so init and the thirty-minute load throttle behave as on a first start.
		HostRunner.setStatic(QihooAdAgent.class, "ctx", null);
		HostRunner.setStatic(QihooAdAgent.class, "lastLoadTime", 0L);
		HostRunner.setStatic(AdStats.class, "lastReportTime", 0L);
		HostRunner.setStatic(QPushAgent.class, "appContext", null);
		AdStats.context = null;
		AdSession.appContext = null; // ends the upload threads of earlier tests
		QEventService.appContext = null; // and their foreground watchers
		// Clearing QEventService.appContext above is what ends the earlier watchers. Each
		// TopAppWatcher thread gets up to five seconds to finish before the context is set again,
		// or an old watcher could still report into this test.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().endsWith("TopAppWatcher")) {
					t.join(5000);
				}
			}
		}
		QEventService.appContext = app;
		DownApkManager.downApkList.clear();
		DownApkManager.pendingEvents = null;
		EventQueue.clear();
	}


	/** What the statistics log holds, uploaded or not. */
	private String stats() {
		return AppUtils.readFile(AppUtils.getLogFilePath(app)) + String.join("\n", new ArrayList<String>(StandInServers.posts));
	}

	/**
	 * This drains Robolectric's started-service queue. A second call sees only services started
	 * after the first.
	 */
	private List<Intent> startedServices() {
		List<Intent> started = new ArrayList<Intent>();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			started.add(i);
		}
		return started;
	}

	/**
	 * The file is size zero bytes, so its length is the installed size. Version 3 matches what
	 * downloaded() records.
	 */
	private File installedApp(String packageName, int size) throws Exception {
		File apk = tmp.newFile(packageName + ".apk");
		Files.write(apk.toPath(), new byte[size]);
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 3;
		info.versionName = "3.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.publicSourceDir = apk.getPath();
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		return apk;
	}

	/**
	 * Sizes and credits are strings here. The install check compares appSize with the installed
	 * file's length.
	 */
	private static AppInfoBean downloaded(String packageName, String size, String credit) {
		AppInfoBean ab = new AppInfoBean();
		ab.packageName = packageName;
		ab.latestVersionCode = "3";
		ab.latestVersionName = "3.0";
		ab.currentVersionCode = "3";
		ab.currentVersionName = "3.0";
		ab.appSize = size;
		ab.credit = credit;
		return ab;
	}

	@Test
	public void initStartsTheEventServiceReportsTheLoadOnceAndChecksTheAppId() throws Exception {
		QihooAdAgent.init(app);
		assertEquals(app, AdStats.context);
		List<Intent> started = startedServices();
		assertEquals(QEventService.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals("360ad_app_load", started.get(1).getStringExtra("qhId"));
		assertTrue(HostRunner.waitFor(() -> "http://stats.example/sendstat".equals(PrefsHelper.getString(app, "logUrl", null)), 10));
		assertTrue(stats().contains("\"pkg\":\"com.caltedex.app\""));
		assertNull(ShadowToast.getLatestToast());

		// An app id of "my-app" must raise the toast below. The id is then put back to "200001".
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("QHOPENSDK_APPID", "my-app");
		QihooAdAgent.init(app); // within 30 minutes: no second load event
		assertTrue(startedServices().isEmpty());
		assertEquals("请到360开放平台获取您的appid", ShadowToast.getTextOfLatestToast());
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("QHOPENSDK_APPID", "200001");
	}

	/**
	 * Only the load event is throttled, and lastReportTime starts at 0, so the first passes and
	 * the second is dropped. Both down_start events go out.
	 */
	@Test
	public void appLoadEventGoesOutOnlyEveryThirtyMinutes() {
		AdStats.sendEvent(app, "360ad_app_load", null);
		AdStats.sendEvent(app, "360ad_app_load", null);
		AdStats.sendEvent(app, "360ad_down_start", null);
		AdStats.sendEvent(app, "360ad_down_start", null);
		List<String> names = new ArrayList<String>();
		for (Intent i : startedServices()) {
			names.add(i.getStringExtra("qhId"));
		}
		assertEquals("[360ad_app_load, 360ad_down_start, 360ad_down_start]", names.toString());
	}

	@Test
	public void eventServiceTurnsStartIntentsIntoLoggedStats() throws Exception {
		Robolectric.buildService(QEventService.class).create();
		Map<String, String> params = new HashMap<String, String>();
		params.put("packName", "com.game.a");
		Intent start = new EventTask("360ad_down_start", params).toIntent(app);
		Robolectric.buildService(QEventService.class, start).create().startCommand(0, 1);
		// The first log line must be this event's JSON with its params flattened in.
		JSONObject line = new JSONObject(stats().split("\n")[0]);
		assertEquals("360ad_down_start", line.getString("qhId"));
		assertEquals("com.game.a", line.getString("packName"));
		assertNull(DownApkManager.pendingEvents);
	}

	@Test
	public void installSendsTheCreditBroadcastAndIsQueuedOnlyOnAMatchingSize() throws Exception {
		Robolectric.buildService(QEventService.class).create();
		installedApp("com.game.b", 1200);
		installedApp("com.game.c", 1300);
		DownApkManager.upsertDownApk(downloaded("com.game.b", "1200", "20"));
		DownApkManager.upsertDownApk(downloaded("com.game.c", "999", "30"));
		// The unit is appended to the stored credit: credit "20" with unit 金币 gives "20金币".
		QihooAdAgent.setConvertUnit(app, 10f, "金币");

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.b")));
		// com.game.c was recorded as 999 bytes but installed as 1300, so its install is not
		// queued.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.c")));
		shadowOf(Looper.getMainLooper()).idle();
		QihooIntegralInfo credit = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			QihooIntegralInfo info = QihooIntegralInfo.parse(app, i);
			if (info != null && "com.game.b".equals(info.getPackname())) {
				credit = info;
			}
		}
		assertNotNull(credit);
		assertEquals(QihooIntegralInfo.AD_APK_INSTALL, credit.getType());
		assertEquals("20金币", credit.getCredit());

		assertTrue(HostRunner.waitFor(() -> stats().contains("\"packName\":\"com.game.b\""), 10));
		// The absence check below needs time, so a wrongly queued com.game.c event would have
		// appeared by then.
		Thread.sleep(500);
		assertTrue(stats().contains("\"qhId\":\"360ad_down_install\""));
		assertFalse(stats().contains("com.game.c"));
	}

	@Test
	public void installCheckQueuesItsEventThoughTheQueueWasSentDuringItsWait() throws Exception {
		AdSession.appContext = app; // as the event service sets it
		installedApp("com.game.e", 1400);
		DownApkManager.upsertDownApk(downloaded("com.game.e", "1400", "5"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("packName", "com.game.e");
		// The install check is still waiting when down_start below sends the queue and drops it.
		// Its event must still reach the log.
		DownApkManager.handleEvent(new EventTask("360ad_down_install", params)); // checked after two seconds
		DownApkManager.handleEvent(new EventTask("360ad_down_start", new HashMap<String, String>(params)));
		assertNull(DownApkManager.pendingEvents); // sent at once, and the queue dropped
		assertTrue(HostRunner.waitFor(() -> stats().contains("\"qhId\":\"360ad_down_install\""), 10));
	}

	@Test
	public void foregroundAppIsReportedActiveOnceAndRemoved() throws Exception {
		installedApp("com.game.d", 1500);
		DownApkManager.upsertDownApk(downloaded("com.game.d", "1500", "5"));
		// upsertDownApk also saves to preferences. Clearing memory makes the service's load the
		// only source.
		DownApkManager.downApkList.clear(); // the service loads the saved list
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.game.d", "com.game.d.Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		Robolectric.buildService(QEventService.class).create();
		assertTrue(HostRunner.waitFor(() -> DownApkManager.downApkList.isEmpty(), 10));
		assertTrue(HostRunner.waitFor(() -> stats().contains("360ad_down_active"), 10));
		// The saved list is empty, and exactly one active broadcast went out for the single entry.
		assertEquals("", PrefsHelper.getString(app, "down_apk_list", null));
		int actives = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (i.getIntExtra("type", 0) == QihooIntegralInfo.AD_APK_ACTIVE) {
				actives++;
			}
		}
		assertEquals(1, actives);
	}

	@Test
	public void downloadListSurvivesASaveAndLoadWithCommasInNames() {
		AppInfoBean ab = downloaded("com.game.e", "100", "");
		// The saved list separates fields with commas. A comma in a value comes back as a
		// full-width "，", and an empty credit comes back as "0".
		ab.latestVersionName = "1,2";
		DownApkManager.upsertDownApk(ab);
		DownApkManager.upsertDownApk(downloaded("com.game.e", "200", "7")); // replaces the first
		DownApkManager.downApkList.clear();
		DownApkManager.loadDownApkList();
		assertEquals(1, DownApkManager.downApkList.size());
		AppInfoBean loaded = (AppInfoBean) DownApkManager.downApkList.get(0);
		assertEquals("200", loaded.appSize);
		assertEquals("7", DownApkManager.getCredit("com.game.e"));

		DownApkManager.downApkList.clear();
		DownApkManager.upsertDownApk(ab);
		DownApkManager.downApkList.clear();
		DownApkManager.loadDownApkList();
		assertEquals("1，2", ((AppInfoBean) DownApkManager.downApkList.get(0)).latestVersionName);
		assertEquals("0", ((AppInfoBean) DownApkManager.downApkList.get(0)).credit);
	}

	@Test
	public void uploadKeepsTheLogOnAFailedReplyAndDeletesItOnOk() throws Exception {
		File log = new File(AppUtils.getLogFilePath(app));
		log.getParentFile().mkdirs();
		Files.write(log.toPath(), "{\"qhId\":\"360ad_down_start\"}\n".getBytes("UTF-8"));
		StandInServers.statReply = "{\"res\":\"busy\"}";
		assertFalse(AdSession.uploadLogs(app));
		assertTrue(log.exists());

		EventTask finish = new EventTask("360ad_down_finish", null); // kept queued after its upload
		finish.id = 99999;
		// The event is in loggedIds and still pending, so notifyEvent below must not write it to
		// the log again.
		DownApkManager.pendingEvents = new java.util.Vector(Collections.singletonList(finish));
		PrefsHelper.loggedIds.add(finish.id);
		StandInServers.statReply = "{\"res\":\"ok\"}";
		PrefsHelper.putString(app, "logUrl", "http://stats.example/sendstat2");
		// The upload goes to the logUrl stored in preferences. An "ok" reply deletes the log,
		// while "busy" above kept it.
		assertTrue(AdSession.uploadLogs(app));
		assertFalse(log.exists());
		PrefsHelper.notifyEvent(app, "test");
		assertFalse(AppUtils.hasLogFile(app)); // not logged twice
		assertEquals("{\"qhId\":\"360ad_down_start\"}\n", StandInServers.posts.get(StandInServers.posts.size() - 1));
	}

	@Test
	public void pushSwitchAndStatAgentEvents() throws Exception {
		QihooAdAgent.disablePush(app); // as at game start: push off, then the event service starts push
		assertFalse(app.getSharedPreferences("u360_push", Context.MODE_PRIVATE).getBoolean("enabled", true));
		assertEquals(QLocalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		QPushAgent.start(app);
		List<Intent> started = startedServices();
		assertEquals(QLocalService.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals("checkRemoteBind", started.get(1).getAction());
		assertTrue(HostRunner.waitFor(() -> !ShadowLog.getLogsForTag("PushUtils").isEmpty(), 10)); // the app start report
		QLocalService local = Robolectric.buildService(QLocalService.class, started.get(1)).create().startCommand(0, 1).get();
		assertTrue(shadowOf(local).isStoppedBySelf()); // push is off
		QihooAdAgent.enablePush(app);
		assertTrue(app.getSharedPreferences("u360_push", Context.MODE_PRIVATE).getBoolean("enabled", false));
		local = Robolectric.buildService(QLocalService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		assertFalse(shadowOf(local).isStoppedBySelf());

		// An empty event id is rejected before a queue is created.
		EventQueue.enqueue(new EventBean("", null)); // an event without id is dropped
		assertNull(EventQueue.queue);
		Map<String, String> params = new HashMap<String, String>();
		params.put("level", "3");
		StatAgent.init(app);
		StatAgent.trackEvent("level_up", params);
		assertNull(EventQueue.queue);
		EventHistory history = new EventHistory();
		history.load(PrefsHelper.getString(app, StatManager.logTag, ""));
		EventBean bean = (EventBean) ((List) history.events.get("QEvent")).get(0);
		assertEquals("level_up", bean.eventId);
		assertEquals("3", bean.params.get("level"));
	}

	@Test
	public void postsConvertInfoAndLooks() throws Exception {
		QihooAdAgent.sendPostRequest(app, "http://stats.example/custom", "{\"a\":1}");
		assertEquals("{\"a\":1}", StandInServers.posts.get(StandInServers.posts.size() - 1));
		QihooAdAgent.setConvertUnit(app, 2.5f, "钻石");
		assertEquals(2.5f, QihooAdAgent.getIntegralConvert(app), 0f);
		assertEquals("钻石", QihooAdAgent.getIntegralUnit(app));
		// The first line reads "release: true" only while debugEnabled is false.
		assertTrue(QihooAdAgent.getSdkInfo().startsWith("release: true\n"));
		AdSession.debugEnabled = true;
		assertTrue(QihooAdAgent.getSdkInfo().startsWith("release: false\n"));
		AdSession.debugEnabled = false;
		QihooAdAgent.setActionBarColors(1, 2);
		QihooAdAgent.setDetailButtonColors(3, 4);
		QihooAdAgent.setADWallMode(3);
		assertEquals("1 2 3 4 3", AdSession.themeColorDark + " " + AdSession.themeColorMid + " "
				+ AdSession.themeColorLight + " " + AdSession.themeColorAccent + " " + AdSession.sdkMode);
		// sdkMode is static, so it is set back to 2 after this test.
		QihooAdAgent.setADWallMode(2);
	}
}
