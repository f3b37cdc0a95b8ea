package com.caltedex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.caltedex.app.UpdateManager;
import com.caltedex.host.StandInServers;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.caltedex.host.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * Drives the update flow against servers that serve a temporary folder: the version file, the APK
 * and the JSON posts.
 */
@RunWith(HostRunner.class)
public class UpdateTest {
	private static final String URL = "https://t.update.example/data/game/new.apk";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File serve;
	private Application app;
	private ServiceController<VersionService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A fresh folder per test, so one test's files never feed another.
		serve = tmp.newFolder();
		new File(serve, "data/game_version").mkdirs();
		new File(serve, "data/game").mkdirs();
		new File(serve, "api").mkdirs();
		StandInServers.start(serve);
	}

	@After
	public void stopService() throws Exception {
		if (service != null) {
			service.destroy();
			// Waits up to 5 s for each thread running UpDateThread, so a download from this test
			// cannot act during the next.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				for (StackTraceElement e : t.getStackTrace()) {
					if (e.getClassName().contains("UpDateThread")) {
						t.join(5000);
					}
				}
			}
			// The flag is static, so it is reset whether or not a stopping thread cleared it.
			VersionService.is_check_new_version = true; // a stopping thread may have taken it
		}
	}

	private void write(String path, byte[] data) throws Exception {
		Files.write(new File(serve, path).toPath(), data);
	}

	private void versionFile(int versionCode) throws Exception {
		// The info field uses '#' between lines: "新关卡#修正" reaches the dialog as "新关卡\n修正".
		// size=40000 matches the APK the normal test writes.
		write("data/game_version/caltedex_version.txt", ("versionCode=" + versionCode
				+ "\nversionName=9.0\nsize=40000\ninfo=新关卡#修正\nurl=" + URL + "\n").getBytes("UTF-8"));
	}


	private Intent nextActivity(Class<?> type) throws InterruptedException {
		return nextActivity(type.getName());
	}

	/**
	 * Drains started activities until one of the given class appears, discarding the others. It
	 * fails if none shows within the wait.
	 */
	private Intent nextActivity(final String type) throws InterruptedException {
		final Intent[] found = new Intent[1];
		HostRunner.waitFor(() -> {
			Intent i;
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type)) {
					found[0] = i;
					return true;
				}
			}
			return false;
		}, 15);
		assertNotNull("no " + type + " was started", found[0]);
		return found[0];
	}

	private void startService() {
		service = Robolectric.buildService(VersionService.class).create();
		// A short sleep_time keeps the service's loop from holding the test up.
		service.get().sleep_time = 100;
	}

	private static void clickPositive() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling afterwards runs the work that the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A device whose package installer is another app, on which starting a missing activity fails. */
	private void otherInstaller() throws Exception {
		ComponentName installer = new ComponentName("com.vendor.installer", "com.vendor.installer.InstallActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer).exported = true;
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/vnd.android.package-archive");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
		// With checking on, starting an activity that does not resolve fails. The install intent
		// therefore has to match the vendor installer's filter.
		shadowOf(app).checkActivities(true);
	}

	private Notification notification() {
		// Id 11 is the download notification, as the "showDownloadingNotification 11" log lines
		// show.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
	}

	@Test
	public void updateManagerSkipsWoAndForcesOnlyOnTheForceLog() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("UMENG_CHANNEL", "wo");
		assertTrue(UpdateManager.getInstance().checkUpdate(activity));
		assertNull(shadowOf(app).getNextStartedService());

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("UMENG_CHANNEL", "official");
		UmengUpdateAgent.offer(new UpdateResponse("新版本：更多关卡"));
		assertFalse(UpdateManager.getInstance().checkUpdate(activity));
		assertEquals(VersionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("dialog", UmengUpdateAgent.shown);
		UmengUpdateAgent.dialogListener.onClick(6); // not forced: the game goes on
		UmengUpdateAgent.dialogListener.onClick(7);

		// This text forces the update and turns on auto popup.
		UmengUpdateAgent.offer(new UpdateResponse("注意：需要更新至此版本方可游戏！1.1"));
		UpdateManager.getInstance().checkUpdate(activity);
		assertEquals("force", UmengUpdateAgent.shown);
		assertTrue(UmengUpdateAgent.autoPopup);
		UmengUpdateAgent.offer(new UpdateResponse("新版本"));
		// Once a forced update is shown, later answers leave it shown.
		UmengUpdateAgent.update(activity); // answers after a forced update are ignored
		assertEquals("force", UmengUpdateAgent.shown);
		UmengUpdateAgent.offer(null);
	}

	@Test
	public void normalUpdateDownloadsWithProgressAndOffersTheInstall() throws Exception {
		versionFile(2);
		write("data/game/new.apk", new byte[40000]);
		startService();
		Intent offer = nextActivity(UpdateDialogActivity.class);
		// dialog_type 1 offers the update, 4 follows a finished download, 3 a failed one, and 5 is
		// the forced download.
		assertEquals(1, offer.getIntExtra("dialog_type", -1));
		assertEquals("新关卡\n修正", offer.getStringExtra("newVersionInfo"));

		Robolectric.buildActivity(UpdateDialogActivity.class, offer).setup();
		clickPositive();
		Intent finished = nextActivity(UpdateDialogActivity.class);
		assertEquals(4, finished.getIntExtra("dialog_type", -1));
		assertEquals(40000, VersionService.newVersionFile.length());
		List<String> steps = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VersionService")) {
			if (item.msg.startsWith("showDownloadingNotification 11")) {
				steps.add(item.msg.substring("showDownloadingNotification 11".length()));
			}
		}
		// Progress is logged in steps of 5 from 0 to 100, with 0 logged twice, which makes 22
		// entries.
		assertEquals("[0, 0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90, 95, 100]",
				steps.toString());

		Robolectric.buildActivity(UpdateDialogActivity.class, finished).setup();
		otherInstaller();
		clickPositive();
		// The install click stops the service and then starts the installer on the downloaded
		// file.
		assertEquals(VersionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(VersionService.newVersionFile.getPath(), install.getData().getPath());
	}

	@Test
	public void failedDownloadOffersTheRetryWhichDownloadsAgain() throws Exception {
		versionFile(2);
		startService();
		Robolectric.buildActivity(UpdateDialogActivity.class, nextActivity(UpdateDialogActivity.class)).setup();
		// The failed download leaves a notification whose intent reopens the dialog with type 3.
		// Retrying after the APK appears downloads all 3000 bytes.
		clickPositive(); // the APK is not on the server yet
		assertTrue(HostRunner.waitFor(() -> notification() != null
				&& shadowOf(notification().contentIntent).getSavedIntent().getIntExtra("dialog_type", -1) == 3, 15));

		write("data/game/new.apk", new byte[3000]);
		Robolectric.buildActivity(UpdateDialogActivity.class,
				shadowOf(notification().contentIntent).getSavedIntent()).setup();
		clickPositive();
		assertEquals(4, nextActivity(UpdateDialogActivity.class).getIntExtra("dialog_type", -1));
		assertEquals(3000, VersionService.newVersionFile.length());
	}

	@Test
	public void cancelStopsTheService() throws Exception {
		versionFile(2);
		startService();
		Robolectric.buildActivity(UpdateDialogActivity.class, nextActivity(UpdateDialogActivity.class)).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(VersionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void forcedUpdateFromExactlyOneHundredVersionsNewer() throws Exception {
		// Turning the flag off keeps the service away from the version file, so the test hands
		// doHttpResponse its answers directly.
		VersionService.is_check_new_version = false; // the test answers in place of the version file
		startService();
		// The installed versionCode is 1. Answer 100 is 99 newer and gives a normal offer, answer
		// 1 stops the service, and answer 101 is 100 newer and forces the download.
		service.get().doHttpResponse(null, 0, 100, URL, 1, "info", "1.1"); // 99 newer
		assertEquals(1, nextActivity(UpdateDialogActivity.class).getIntExtra("dialog_type", -1));
		// Resetting is_notified lets the next answer act instead of being taken as already
		// notified.
		VersionService.is_notified = false;
		service.get().doHttpResponse(null, 0, 1, URL, 1, "info", "1.1"); // not newer
		assertEquals(VersionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		write("data/game/new.apk", new byte[20000]);
		service.get().doHttpResponse(null, 0, 101, URL, 1, "info", "1.1"); // 100 newer
		Intent forced = nextActivity(DownloadDialogActivity.class);
		assertEquals(5, forced.getIntExtra("dialog_type", -1));
		assertEquals(URL, forced.getStringExtra("newDownloadURL"));

		Robolectric.buildActivity(DownloadDialogActivity.class, forced).setup();
		clickPositive();
		String finish = VersionService.getID(app, "dialog_download_finish");
		assertTrue(HostRunner.waitFor(() -> finish.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 15));
		otherInstaller();
		clickPositive();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(20000, new File(install.getData().getPath()).length());
	}

	@Test
	public void forcedDownloadLeftWithBackShowsNoDialogWhenItEnds() throws Exception {
		write("data/game/new.apk", new byte[20000]);
		Intent forced = new Intent(app, DownloadDialogActivity.class).putExtra("dialog_type", 5).putExtra("newDownloadURL", URL);
		DownloadDialogActivity activity = Robolectric.buildActivity(DownloadDialogActivity.class, forced).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Back finishes the activity, but the download goes on. When it ends, no finish dialog is
		// shown.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertTrue(HostRunner.waitFor(() -> !DownloadDialogActivity.isDownLoading, 15)); // the download goes on and ends
		String finish = VersionService.getID(app, "dialog_download_finish");
		assertFalse(finish.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void forcedDownloadFailureIsShown() throws Exception {
		Intent forced = new Intent(app, DownloadDialogActivity.class).putExtra("dialog_type", 5)
				.putExtra("newDownloadURL", "https://t.update.example/data/game/missing.apk");
		Robolectric.buildActivity(DownloadDialogActivity.class, forced).setup();
		clickPositive();
		String failed = VersionService.getID(app, "dialog_download_exception");
		assertTrue(HostRunner.waitFor(() -> failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 15));
		clickPositive();
		// Confirming the failure dialog stops the service.
		assertEquals(VersionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** Captures what ServiceHttpHelper hands on. */
	static class Receiver extends ContextWrapper implements ServiceHttpInterface {
		Object[] got;

		Receiver(Context base) {
			super(base);
		}

		@Override
		public void doHttpResponse(Object... param) {
			got = param;
		}
	}

	@Test
	public void versionFileMissingFieldsReadEmptyAndA404EndsQuietly() throws Exception {
		write("data/game_version/v.txt", "versionName=1.1\nurl=\n".getBytes("UTF-8"));
		Receiver receiver = new Receiver(app);
		ServiceHttpHelper.sendVersionRequest(receiver, "https://t.update.example/data/game_version/v.txt", 0);
		// Fields missing from the file are handed on as -1 for the numbers and an empty string for
		// the text. versionName comes last.
		assertEquals("[null, 0, -1, , -1, , 1.1]", java.util.Arrays.toString(receiver.got));

		receiver.got = null;
		ServiceHttpHelper.sendVersionRequest(receiver, "https://t.update.example/data/game_version/none.txt", 0);
		// A missing file (404) hands nothing on.
		assertNull(receiver.got);
	}

	@Test
	public void postsReadPlainAndGzipJsonAndRefuseDuplicates() throws Exception {
		write("api/plain.json", "{\"res\":\"plain\"}".getBytes("UTF-8"));
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(gz);
		out.write("{\"res\":\"gzip\"}".getBytes("UTF-8"));
		out.close();
		write("api/gz.json", gz.toByteArray());
		Activity activity = Robolectric.buildActivity(Activity.class).get();

		HashMap<String, String> form = new HashMap<String, String>();
		form.put("user", "u1");
		HttpPostTask first = new HttpPostTask().startRequestChecked(
				new RequestObject(activity, "https://t.update.example/api/gz.json", form), 0, true);
		HttpPostTask again = new HttpPostTask().startRequestChecked(
				new RequestObject(activity, "https://t.update.example/api/gz.json", form), 0, true);
		// A second request with the same URL and form while the first is pending is flagged as a
		// duplicate.
		assertTrue(again.isDuplicate());
		// A gzip body is inflated before being parsed as JSON.
		assertEquals("gzip", ((JSONObject) first.get(10, TimeUnit.SECONDS)).getString("res"));
		shadowOf(Looper.getMainLooper()).idle();

		HttpPostTask plain = new HttpPostTask().startRequest(
				new RequestObject(activity, "https://t.update.example/api/plain.json", form), 0);
		assertEquals("plain", ((JSONObject) plain.get(10, TimeUnit.SECONDS)).getString("res"));

		Receiver receiver = new Receiver(app);
		ServiceHttpHelper.sendRequest(receiver, "https://t.update.example/api/plain.json", form, 7);
		assertEquals("plain", ((JSONObject) receiver.got[0]).getString("res"));
		// The request code, 7, comes back as the second value.
		assertEquals(7, receiver.got[1]);
	}

	@Test
	public void fileUtilSavesAndCopies() throws Exception {
		assertTrue(FileUtil.saveObjectToFile(app, "obj.dat", "saved"));
		ObjectInputStream in = new ObjectInputStream(app.openFileInput("obj.dat"));
		assertEquals("saved", in.readObject());
		in.close();

		FileUtil.putStringPreference(app, "token", "abc");
		assertEquals("abc", app.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", null));

		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// A 4x4 bitmap is enough, since only a non-empty file is checked.
		assertTrue(FileUtil.saveBitmapToCache(bitmap, app, "a.jpg"));
		assertTrue(new File(app.getCacheDir(), "a.jpg").length() > 0);

		File source = tmp.newFile();
		Files.write(source.toPath(), new byte[2500]);
		assertTrue(FileUtil.copyFileToFilesDir(source, app, "copy.bin", null, 0));
		assertEquals(2500, new File(app.getFilesDir(), "copy.bin").length());

		// Copying to the SD card needs the external storage state to be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = tmp.newFolder();
		assertTrue(FileUtil.copyFileToSdCard(source, sd.getPath(), "c.bin", null, 0));
		assertTrue(FileUtil.saveBytesToSdCard(new byte[] { 1, 2, 3 }, sd.getPath(), "b.bin"));
		assertEquals(2500, new File(sd, "c.bin").length());
		assertEquals(3, new File(sd, "b.bin").length());
	}
}
