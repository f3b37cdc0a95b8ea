package com.qihoo.gamead.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.caltedex.host.HostRunner;
import com.caltedex.host.StandInServers;
import com.qihoo.gamead.AppInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(HostRunner.class)
public class DownloadServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private byte[] apk;
	private ServiceController<DownloadService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		HostRunner.setStatic(DownloadDBManager.class, "dbHelper", null); // a new device for each test
		// These relative sdcard paths outlive a test, so files left by earlier downloads are
		// deleted first.
		for (String dir : new String[] { "sdcard/u360/apk", "sdcard/u360/icon" }) {
			File[] old = new File(dir).listFiles();
			for (int i = 0; old != null && i < old.length; i++) {
				old[i].delete();
			}
		}
		File serve = tmp.newFolder();
		new File(serve, "apps").mkdirs();
		// 150 * 1024 = 153600 bytes, the appSize in the reported events. The bytes vary, so a
		// resumed part written at the wrong offset fails assertArrayEquals.
		apk = new byte[150 * 1024];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31 + i / 251);
		}
		Files.write(new File(serve, "apps/game.apk").toPath(), apk);
		Files.write(new File(serve, "apps/game.png").toPath(), new byte[] { 1, 2, 3 });
		StandInServers.start(serve);
		// -1 means the server never stalls. Only the timeout test sets a byte count.
		StandInServers.stallAfter = -1;
		// Free space is set large here. noSpaceFailsAtOnce sets it to zero.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/**
	 * The declared size can differ from the served file, which is how the mismatch test forces
	 * failures.
	 */
	static AppInfo game(long size) throws Exception {
		return AppInfo.parse(new JSONObject().put("softId", "77").put("softName", "Tower").put("packageName", "com.game.tower")
				.put("versionCode", 5).put("versionName", "5.0").put("size", size).put("credit", 12)
				.put("logo", "http://ad.example/apps/game.png").put("downloadUrl", "http://ad.example/apps/game.apk")
				.toString());
	}

	/**
	 * One service instance is built and reused, so pause, resume and retry reach the same running
	 * download.
	 */
	private void start(AppInfo info, int op) {
		Intent intent = new Intent(app, DownloadService.class).putExtra("appInfo", info).putExtra("op", op);
		if (service == null) {
			service = Robolectric.buildService(DownloadService.class, intent).create();
		}
		service.withIntent(intent).startCommand(0, 1);
	}

	/**
	 * Download statuses for com.game.tower, in broadcast order. 9 is finished, 5 paused, 6 failed,
	 * 7 failed for lack of space, 3 progress.
	 */
	private List<Integer> statuses() {
		List<Integer> statuses = new ArrayList<Integer>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (DownloadService.ACTION_STATUS.equals(i.getAction()) && "com.game.tower".equals(i.getStringExtra("packageName"))) {
				statuses.add(i.getIntExtra("downloadStatus", -1));
			}
		}
		return statuses;
	}

	private List<String> events() {
		List<String> events = new ArrayList<String>();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.hasExtra("qhId")) {
				events.add(i.getStringExtra("qhId") + " " + i.getStringExtra("appSize") + " " + i.getStringExtra("credit"));
			}
		}
		return events;
	}


	@Test
	public void startDownloadsRecordsNotifiesAndReports() throws Exception {
		AppInfo info = game(apk.length);
		start(info, 11);
		assertTrue(HostRunner.waitFor(() -> statuses().contains(9), 20));
		// Each progress broadcast is status 3, and any number of them may come between 4 and 9.
		assertTrue(statuses().toString(), statuses().toString().matches("\\[1, 4(, 3)+, 9\\]")); // each progress step is 3
		assertArrayEquals(apk, Files.readAllBytes(new File(info.getApkPath()).toPath()));
		assertTrue(DownloadService.isApkValid(app, info));
		assertEquals(9, DownloadDBManager.getInstance().getTask("com.game.tower").getDownloadStatus());
		assertEquals(Arrays.asList("360ad_down_start 153600 12", "360ad_down_finish 153600 12"), events());
		assertTrue(HostRunner.waitFor(() -> new File(info.getLogoPath()).exists(), 5));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The install notification uses the package name's hashCode plus one as its id.
		Notification install = shadowOf(nm).getNotification("com.game.tower".hashCode() + 1);
		assertEquals("下载成功，点此安装", shadowOf(install).getContentText());
		Intent open = shadowOf(install.contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", open.getType());

		start(info, 11); // a known task is not added again
		assertEquals(1, DownloadDBManager.getInstance().getAllTasks().size());
		start(info, 20); // installed
		assertEquals(0, DownloadDBManager.getInstance().getAllTasks().size());
		assertFalse(new File(info.getApkPath()).exists());
	}

	@Test
	public void pausedDownloadResumesFromItsTempFile() throws Exception {
		AppInfo info = game(apk.length);
		info.setDownloadStatus(5);
		DownloadDBManager.getInstance().init(app);
		DownloadDBManager.getInstance().addDownloadTask(info);
		new File("sdcard/u360/apk").mkdirs();
		// Only the first 60000 bytes are present. Resuming must fetch the rest and append it for
		// the arrays to match.
		Files.write(new File(info.getTempFilePath()).toPath(), Arrays.copyOf(apk, 60000));

		start(info, 13); // pause: it stays paused
		assertEquals(Arrays.asList(5), statuses());
		start(info, 12);
		assertTrue(HostRunner.waitFor(() -> statuses().contains(9), 20));
		assertTrue(statuses().toString(), statuses().toString().matches("\\[5, 1, 4(, 3)+, 9\\]"));
		assertArrayEquals(apk, Files.readAllBytes(new File(info.getApkPath()).toPath()));
	}

	@Test
	public void stalledDownloadTimesOutAndResumes() throws Exception {
		AppInfo info = game(apk.length);
		StandInServers.stallAfter = 50000; // then a minute of silence, the connection open
		start(info, 11);
		// A 20 s read timeout plus a resumed retry must finish within 28 s.
		assertTrue(HostRunner.waitFor(() -> statuses().contains(9), 28)); // 20 s read timeout, then the retry resumes
		assertArrayEquals(apk, Files.readAllBytes(new File(info.getApkPath()).toPath()));
	}

	@Test
	public void noSpaceFailsAtOnce() throws Exception {
		// Zero free blocks must fail with status 7 without retrying.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		start(game(apk.length), 11);
		assertTrue(HostRunner.waitFor(() -> statuses().contains(7), 5));
		assertEquals("下载失败，SD卡存储空间不足", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("360ad_down_start 153600 12", "360ad_down_fail 153600 12"), events());
	}

	@Test
	public void sizeMismatchRetriesFiveTimesThenFails() throws Exception {
		// The declared size is one byte more than the served file, so every attempt mismatches.
		AppInfo info = game(apk.length + 1);
		start(info, 11);
		// Five attempts take more than 30 s but less than 40 s more.
		assertFalse(HostRunner.waitFor(() -> statuses().contains(6), 30)); // still retrying
		assertTrue(HostRunner.waitFor(() -> statuses().contains(6), 40));
		assertTrue(statuses().toString(), statuses().toString().matches("\\[1, 4(, 3)+, 6\\]"));
		assertFalse(DownloadService.isApkValid(app, info));
		assertEquals(6, DownloadDBManager.getInstance().getTask("com.game.tower").getDownloadStatus());

		start(info, 15); // retry: waiting again
		// After a retry the status following 6 is 1, waiting again.
		assertEquals(1, (int) statuses().get(statuses().indexOf(6) + 1));
		start(info, 13);
	}
}
