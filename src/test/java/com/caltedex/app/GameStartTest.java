package com.caltedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.caltedex.host.HostRunner;
import com.caltedex.intergration.DefaultIntegrationType;
import com.caltedex.intergration.IntegrationManager;
import com.caltedex.update.VersionService;
import com.qihoo.gamead.event.QEventService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(HostRunner.class)
public class GameStartTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Clears the ad agent's static context so that each test starts like a first launch. The
		// analytics event list is static as well, so it is cleared too.
		HostRunner.setStatic(com.qihoo.gamead.QihooAdAgent.class, "ctx", null);
		MobclickAgent.events.clear();
	}

	/**
	 * Turns the log into "tag: message" lines, both parts trimmed, for exact comparisons.
	 */
	private static List<String> log() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			lines.add(item.tag.trim() + ": " + item.msg.trim());
		}
		return lines;
	}

	/**
	 * Drains the started-service queue, so a second call sees only the services started since the
	 * first.
	 */
	private List<String> startedServices() {
		List<String> started = new ArrayList<String>();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			started.add(i.getComponent().getClassName());
		}
		return started;
	}

	/** Consumes every activity result. */
	static class ConsumingIntegration extends DefaultIntegrationType {
		int results;

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			results++;
			return true;
		}
	}

	@Test
	public void launchCreatesThePlayerFirstAndRunsTheHelper() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity activity = controller.get();
		List<String> log = log();
		// The player must be created before the update check starts.
		assertTrue(log.indexOf("UnityPlayer: created for AppActivity") < log.indexOf("UpdateManager: update start"));
		assertTrue(log.contains("UnityPlayer: init gles 1 trueColor8888 false"));
		assertTrue(activity.mUnityPlayer.isFocused());
		assertSame(activity.mUnityPlayer, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(activity, AppNativeActivity.realActivity);

		List<String> services = startedServices();
		assertTrue(services.contains(VersionService.class.getName()));
		assertTrue(services.contains(QEventService.class.getName()));
		assertTrue(MobclickAgent.events.contains("onEvent StartAndroid"));
		assertTrue(MobclickAgent.events.contains("onEventBegin LoadTime"));
		assertTrue(PushAgent.getInstance(activity).enabled && PushAgent.getInstance(activity).started);
		assertTrue(log.contains("ActivityHelper: support_push true"));
		assertTrue(log.contains("ActivityHelper: package: com.caltedex.app, versionName: 1.0, versionCode: 1, channel: official"));
		// After launch the push preference reads false, so launch wrote it, since the default
		// passed here is true.
		assertFalse(app.getSharedPreferences("u360_push", Context.MODE_PRIVATE).getBoolean("enabled", true));
		assertTrue(IntegrationManager.getIntegrationType() instanceof DefaultIntegrationType);
	}

	@Test
	public void lifeKeysFocusAndConfigurationReachThePlayer() throws Exception {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity activity = controller.get();
		assertTrue(log().contains("UnityPlayer: resume"));
		assertTrue(MobclickAgent.events.contains("onResume AppActivity"));
		// Pause releases the wake lock and resume takes a new one, hence the identity check after
		// resume.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause();
		assertFalse(lock.isHeld());
		assertTrue(log().contains("UnityPlayer: pause"));
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock() != lock && ShadowPowerManager.getLatestWakeLock().isHeld());

		// Key codes show up in the log as numbers: A is 29, B 30, C 31.
		activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		activity.onKeyMultiple(KeyEvent.KEYCODE_A, 3, new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A));
		activity.onWindowFocusChanged(false);
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// ORIENTATION_LANDSCAPE is 2, which matches "configurationChanged 2".
		activity.onConfigurationChanged(landscape);
		List<String> log = log();
		assertTrue(log.contains("UnityPlayer: onKeyDown 29"));
		assertTrue(log.contains("UnityPlayer: onKeyUp 29"));
		assertTrue(log.contains("UnityPlayer: onKeyMultiple 29 x3"));
		assertTrue(log.contains("UnityPlayer: windowFocusChanged false"));
		assertTrue(log.contains("UnityPlayer: configurationChanged 2"));

		ConsumingIntegration integration = new ConsumingIntegration();
		// integrationType is a private static field. It is swapped by reflection and restored in
		// finally so later tests see the original.
		java.lang.reflect.Field type = IntegrationManager.class.getDeclaredField("integrationType");
		type.setAccessible(true);
		Object before = type.get(null);
		type.set(null, integration);
		try {
			activity.startActivityForResult(new Intent("pick"), 5);
			shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, new Intent());
			// The result must reach the integration exactly once.
			assertEquals(1, integration.results);
		} finally {
			type.set(null, before);
		}

		controller.pause().stop().destroy();
		log = log();
		assertTrue(log.contains("onStop TAG: 2"));
		// The activity logs its destroy before the player quits.
		assertTrue(log.indexOf("onDestroy TAG: 4") < log.indexOf("UnityPlayer: quit"));
	}

	@Test
	public void nativeHostGivesUpItsSurfaceAndForwardsRestartAndMultipleKeys() {
		ActivityController<AppNativeActivity> controller = Robolectric.buildActivity(AppNativeActivity.class).setup();
		AppNativeActivity activity = controller.get();
		assertSame(activity, AppNativeActivity.realActivity);
		assertTrue(log().contains("UnityPlayer: created for AppNativeActivity"));
		assertTrue(startedServices().contains(VersionService.class.getName()));

		controller.pause().stop().restart();
		List<String> log = log();
		assertTrue(log.indexOf("onRestart TAG: 1") >= 0);

		// An ACTION_MULTIPLE event with repeat 2 reaches the player as onKeyMultiple x2.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_B, 2));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
		log = log();
		assertTrue(log.contains("UnityPlayer: onKeyMultiple 30 x2"));
		assertTrue(log.contains("UnityPlayer: onKeyDown 31")); // by the normal path, to the focused player view
		controller.start().resume().pause().stop().destroy();
		assertTrue(log().indexOf("UnityPlayer: quit") > 0);
	}
}
