package com.qihoo.gamead.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltedex.host.HostRunner;
import com.caltedex.host.StandInServers;
import com.qihoo.gamead.AdBannerView;
import com.qihoo.gamead.AdSession;
import com.qihoo.gamead.AppInfo;
import com.qihoo.gamead.PopupLayout;
import com.qihoo.gamead.QihooAdAgent;
import com.qihoo.gamead.WallStatus;
import com.qihoo.gamead.activity.AppDetailActivity;
import com.qihoo.gamead.activity.LightAppActivity;
import com.qihoo.gamead.download.DownloadDBManager;
import com.qihoo.gamead.download.DownloadService;
import com.qihoo.gamead.res.UIConstants;
import com.qihoo.gamead.ui.webview.WebViewCallClientInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric tests of the ad wall, its web pages, their bridge, the download bar, the popup and
 * the float icon, run under HostRunner.
 */
@RunWith(HostRunner.class)
public class AdWallTest {
	private Application app;

	/**
	 * Runs before each test, so every test starts from the same static state, whatever ran before
	 * it.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// These statics keep objects across tests. Clearing them keeps one test's context or
		// helper from reaching the next test.
		HostRunner.setStatic(DownloadDBManager.class, "dbHelper", null);
		HostRunner.setStatic(QihooAdAgent.class, "ctx", null);
		HostRunner.setStatic(com.qihoo.gamead.FloatManager.class, "instance", null); // each test has a new application to watch
		// The download tests write files under external storage, so storage must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each test starts with no wall showing and mode 2. Tests that need mode 3 or 1 set it
		// themselves.
		WallStatus.showing = false;
		AdSession.sdkMode = 2;
		UIConstants.Params.setDensity(app);
	}

	/**
	 * One app's JSON, as the page bridge receives it. The status broadcasts below match its
	 * packageName com.game.tower. Its downloadUrl points at apps/game.apk, which
	 * pageHearsDownloadingWhileItsAppDownloads serves.
	 */
	private static String game() throws Exception {
		return new JSONObject().put("softName", "Tower").put("packageName", "com.game.tower").put("versionCode", 5)
				.put("versionName", "5.0").put("size", 1000).put("credit", 12).put("logo", "http://ad.example/apps/game.png")
				.put("downloadUrl", "http://ad.example/apps/game.apk").put("imageUrl", "file:///none.png").toString();
	}

	/**
	 * Runs whatever is queued on the main looper. The tests call it after each step whose effect
	 * they check next.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view under view, depth first, that the test accepts. */
	private static View find(View view, java.util.function.Predicate<View> test) {
		if (test.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when nothing in the tree matches.
		return null;
	}

	private static OnlineWebView findWebView(View view) {
		return (OnlineWebView) find(view, v -> v instanceof OnlineWebView);
	}

	private static TextView findText(View view, String text) {
		return (TextView) find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/**
	 * Each call takes the next started service off the queue, so several calls read the services
	 * in the order they were started.
	 */
	private Intent nextService() {
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void loadAdOpensTheWallOnceAndItsBackButtonClosesIt() {
		// First every network is disconnected. loadAd must then toast and start no activity.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo network : cm.getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		QihooAdAgent.loadAd(app);
		assertEquals("当前网络环境不可用，请检查您的网络设置!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		for (NetworkInfo network : cm.getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
		}
		QihooAdAgent.loadAd(app);
		Intent wall = shadowOf(app).getNextStartedActivity();
		assertEquals(LightAppActivity.class.getName(), wall.getComponent().getClassName());

		// Building the activity from the started intent makes the wall show. A second loadAd then
		// starts nothing.
		ActivityController<LightAppActivity> controller = Robolectric.buildActivity(LightAppActivity.class, wall).setup();
		idle();
		assertTrue(WallStatus.isShowing(app));
		QihooAdAgent.loadAd(app);
		assertNull(shadowOf(app).getNextStartedActivity()); // already showing
		OnlineWebView page = findWebView(controller.get().getWindow().getDecorView());
		assertTrue(shadowOf(page.webView).getLastLoadedUrl()
				.startsWith("http://ad.example/lightapp/applist.html?pkg=com.caltedex.app&vc=1"));

		// The click goes to the parent of the 返回 label, not to the label.
		TextView back = findText(controller.get().getWindow().getDecorView(), "返回");
		((View) back.getParent()).performClick();
		assertTrue(controller.get().isFinishing());
		// The wall stops showing, and the page drops its web view, only once the activity is
		// destroyed.
		controller.pause().stop().destroy();
		assertFalse(WallStatus.isShowing(app));
		assertNull(page.webView);
	}

	@Test
	public void creditWallAndTabsLoadTheirPages() throws Exception {
		// Rate 10 and unit 金币 reach the wall URL as rate=10.0&unit=金币.
		QihooAdAgent.setConvertUnit(app, 10f, "金币");
		AdSession.sdkMode = 3;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdBannerView wallView = new AdBannerView(activity);
		activity.setContentView(wallView);
		OnlineWebView wall = findWebView(wallView);
		idle();
		assertEquals("http://ad.example/lightapp/wall.html?pkg=com.caltedex.app&vc=1&rate=10.0&unit=金币",
				shadowOf(wall.webView).getLastLoadedUrl());

		AdSession.sdkMode = 1;
		AdBannerView tabs = new AdBannerView(activity);
		activity.setContentView(tabs);
		idle();
		// The pager is a direct child of the banner's first child.
		ViewPager pager = null;
		for (int i = 0; pager == null; i++) {
			View child = ((ViewGroup) tabs.getChildAt(0)).getChildAt(i);
			pager = child instanceof ViewPager ? (ViewPager) child : null;
		}
		assertEquals(2, pager.getAdapter().getCount());
		tabs.findViewById(32769).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0xff459e4a, ((TextView) tabs.findViewById(32769)).getCurrentTextColor());
		tabs.release();
	}

	@Test
	public void pageBridgeDrivesDownloadsDetailAndTheDownloadBar() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdBannerView banner = new AdBannerView(activity);
		activity.setContentView(banner);
		OnlineWebView page = findWebView(banner);
		idle();
		// The bridge object the page registers under the JavaScript name webview.
		WebViewCallClientInterface bridge = (WebViewCallClientInterface) shadowOf(page.webView).getJavascriptInterface("webview");

		bridge.downloadApp(game());
		idle();
		Intent start = nextService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		assertEquals(11, start.getIntExtra("op", 0));
		assertEquals("com.game.tower", ((AppInfo) start.getSerializableExtra("appInfo")).getPackageName());
		// These three calls start three services. They are read back in call order, with ops 13,
		// 12 and 11.
		bridge.pauseDownload(game());
		bridge.resumeDownload(game());
		bridge.openApp(game());
		idle();
		assertEquals(13, nextService().getIntExtra("op", 0));
		assertEquals(12, nextService().getIntExtra("op", 0));
		assertEquals(11, nextService().getIntExtra("op", 0));

		bridge.openPage("http://ad.example/lightapp/detail.html?id=77");
		idle();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://ad.example/lightapp/detail.html?id=77", detail.getStringExtra("url"));
		Robolectric.buildActivity(AppDetailActivity.class, detail).setup();

		// "1" shows the download bar for the given app; "0" hides it again further down.
		bridge.showDownloadBtn("1", game());
		idle();
		assertTrue(page.containerLayout.isBottomBarVisible());
		assertEquals("下载", page.actionButton.getText().toString());
		page.actionButton.performClick();
		assertEquals(11, nextService().getIntExtra("op", 0));
		// Each pair is a broadcast downloadStatus and the index of the expected text in texts. For
		// example {5, 1} means status 5 shows 继续. Statuses 5 and 6 both show 继续.
		int[][] statusTexts = { { 4, 0 }, { 5, 1 }, { 6, 1 }, { 1, 2 }, { 9, 3 }, { 7, 4 } };
		String[] texts = { "暂停", "继续", "待下载", "安装", "下载" };
		for (int[] st : statusTexts) {
			app.sendBroadcast(new Intent(DownloadService.ACTION_STATUS).putExtra("packageName", "com.game.tower")
					.putExtra("downloadStatus", st[0]));
			idle();
			assertEquals("status " + st[0], texts[st[1]], page.actionButton.getText().toString());
		}
		AppInfo downloaded = AppInfo.parse(game());
		// The folder is made first because Files.write does not create missing folders.
		new File("sdcard/u360/apk").mkdirs();
		// The file's 1000 bytes match the size in game(). With the file on disk, the button reads
		// 安装 without any broadcast.
		Files.write(new File(downloaded.getApkPath()).toPath(), new byte[1000]);
		page.updateButtonState(downloaded);
		assertEquals("安装", page.actionButton.getText().toString());
		// Removed so that later tests and runs do not find a finished apk.
		new File(downloaded.getApkPath()).delete();

		bridge.showDownloadBtn("0", "");
		idle();
		assertFalse(page.containerLayout.isBottomBarVisible());
		banner.release();
	}

	@Test
	public void pageHearsDownloadingWhileItsAppDownloads() throws Exception {
		// Serves apps/game.apk, 1000 bytes, from a temporary folder, matching downloadUrl in
		// game().
		File serve = Files.createTempDirectory("ad").toFile();
		new File(serve, "apps").mkdirs();
		Files.write(new File(serve, "apps/game.apk").toPath(), new byte[1000]);
		StandInServers.start(serve);
		AppInfo info = AppInfo.parse(game());
		new File(info.getTempFilePath()).delete(); // left by other runs
		new File(info.getApkPath()).delete();
		// Reports enough free space on external storage for the download.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdBannerView banner = new AdBannerView(activity);
		activity.setContentView(banner);
		OnlineWebView page = findWebView(banner);
		// appStatuses is null until the page fills it. The receiver below reads it, so the test
		// waits for it first.
		assertTrue(HostRunner.waitFor(() -> page.appStatuses != null, 5));
		WebViewCallClientInterface bridge = (WebViewCallClientInterface) shadowOf(page.webView).getJavascriptInterface("webview");
		bridge.showDownloadBtn("1", game());
		List<String> heard = new ArrayList<String>(); // each broadcast status, then the page's status and button
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getIntExtra("downloadStatus", -1) + " " + page.appStatuses.opt("com.game.tower") + " "
						+ page.actionButton.getText());
			}
		}, new IntentFilter(DownloadService.ACTION_STATUS));

		bridge.downloadApp(game());
		idle();
		// The service is built from the queued intent, and startCommand runs the download.
		Robolectric.buildService(DownloadService.class, nextService()).create().startCommand(0, 1);
		assertTrue(HostRunner.waitFor(() -> heard.toString().contains("DOWNLOADED"), 20));
		// Heard in order: status 1, status 4, at least one 3, then 9. An entry such as "4 CREATED
		// 暂停" means the page's status still reads CREATED when status 4 arrives.
		assertTrue(heard.toString(), heard.toString()
				.matches("\\[1 CREATED 待下载, 4 CREATED 暂停(, 3 DOWNLOADING 暂停)+, 9 DOWNLOADED 安装\\]"));
		new File(info.getApkPath()).delete();
		banner.release();
	}

	@Test
	public void pagesOutsideThePrefixShowTheErrorAndRetryReloads() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OnlineWebView page = new OnlineWebView(activity);
		activity.setContentView(page);
		page.loadUrl("http://ad.example/lightapp/applist.html");
		idle();
		OnlineWebViewClient client = (OnlineWebViewClient) shadowOf(page.webView).getWebViewClient();
		// A URL under the page's own prefix loads in place. ad.example.evil only starts with the
		// same host text, so it is refused and marks the load failed.
		assertFalse(client.shouldOverrideUrlLoading(page.webView, "http://ad.example/lightapp/next.html"));
		assertTrue(client.shouldOverrideUrlLoading(page.webView, "http://ad.example.evil/lightapp/x.html"));
		assertTrue(page.loadFailed);
		// The retry reload comes within 600 ms of main-looper time and loads the last allowed URL,
		// next.html.
		View retry = page.loadingView.findViewById(32789);
		assertEquals(View.VISIBLE, page.loadingView.findViewById(32788).getVisibility());
		retry.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertEquals("http://ad.example/lightapp/next.html", shadowOf(page.webView).getLastLoadedUrl());
		page.destroy();
	}

	@Test
	public void popupOpensOrDownloadsAndCloses() throws Exception {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		PopupLayout popup = new PopupLayout(controller.get(), AppInfo.parse(game()));
		controller.get().setContentView(popup);
		assertNotNull(findText(popup, "Tower"));
		findText(popup, "点击下载>>").performClick(); // the label's bar takes the click
		((View) findText(popup, "点击下载>>").getParent()).performClick();
		// A download click starts op 11 and finishes the popup's activity.
		Intent download = nextService();
		assertEquals(11, download.getIntExtra("op", 0));
		assertTrue(controller.get().isFinishing());

		// With openUrl set, the label reads 点击打开, and the click opens a chooser for that URL
		// instead of downloading.
		ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
		PopupLayout open = new PopupLayout(other.get(), AppInfo.parse(new JSONObject(game()).put("openUrl",
				"http://ad.example/lightapp/event.html").toString()));
		((View) findText(open, "点击打开").getParent()).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Uri.parse("http://ad.example/lightapp/event.html"),
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

		ActivityController<Activity> third = Robolectric.buildActivity(Activity.class).setup();
		PopupLayout close = new PopupLayout(third.get(), AppInfo.parse(game()));
		((ViewGroup) close.getChildAt(0)).getChildAt(1).performClick();
		assertTrue(third.get().isFinishing());
	}

	@Test
	public void floatIconShowsOnNamedActivitiesAndOpensTheWall() {
		QihooAdAgent.init(app);
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		QihooAdAgent.enableFloat(first.get());
		QihooAdAgent.setFloatIconId(first.get(), android.R.drawable.star_on);
		// An activity started after enableFloat gets view 4098.
		ActivityController<Activity> named = Robolectric.buildActivity(Activity.class).setup();
		View icon = named.get().findViewById(4098);
		assertNotNull(icon);
		// Drains the activities started so far, so that the next read is the one the icon click
		// starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		icon.performClick();
		assertEquals(LightAppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Pausing the activity removes the icon.
		named.pause();
		assertNull(named.get().findViewById(4098));

		// After disableFloat, new activities get no icon and the stored icon id is cleared.
		QihooAdAgent.disableFloat(named.get());
		assertNull(Robolectric.buildActivity(Activity.class).setup().get().findViewById(4098));
		assertEquals("", com.qihoo.gamead.AppUtils.getConfigValue(app, "float_icon_local_id"));
	}
}
