package com.caltedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.caltedex.app.AppActivity;
import com.caltedex.host.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The start command (README): brings up the stand-in servers, launches AppActivity and plays the
 * host's part for -Dseconds (default 20): builds each service and activity the program asks for
 * and runs the main looper, printing the log. -Dserve names the servers' folder; without it, one is
 * made with a version file that offers version 2.
 */
@RunWith(com.caltedex.host.HostRunner.class)
public class GameStart {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// Turning on debug makes the ad SDK's debug-gated log lines print.
		com.qihoo.gamead.AdSession.debugEnabled = true; // the ad SDK logs what it does
		File serve = new File(System.getProperty("serve", "target/serve"));
		if (System.getProperty("serve") == null) {
			new File(serve, "data/game_version").mkdirs();
			new File(serve, "data/game").mkdirs();
			// 64 KiB of zeros, which matches size=65536 in the version file.
			Files.write(new File(serve, "data/game/caltedex.apk").toPath(), new byte[64 * 1024]);
			Files.write(new File(serve, "data/game_version/caltedex_version.txt").toPath(),
					("versionCode=2\nversionName=1.1\nsize=65536\ninfo=新的关卡#修正\n"
							+ "url=https://t.update.example/data/game/caltedex.apk\n").getBytes("UTF-8"));
		}
		StandInServers.start(serve);
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(AppActivity.class).setup();
		Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
		// The seconds property counts seconds, so the default of 20 gives 20000 ms.
		long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 20);
		while (System.currentTimeMillis() < end) {
			Intent intent;
			// Keeps one controller per service class, as the system keeps one instance. Later
			// starts reach onStartCommand of that same object.
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				ServiceController<? extends Service> service = services.get(type);
				if (service == null) {
					services.put(type, service = Robolectric.buildService(type, intent).create());
				}
				// Every start is sent with flags 0 and startId 1.
				service.withIntent(intent).startCommand(0, 1);
				// A service that stopped itself during the command is destroyed and forgotten, so
				// its next start creates it anew.
				if (shadowOf(service.get()).isStoppedBySelf()) {
					services.remove(type).destroy();
				}
			}
			while ((intent = shadowOf(app).getNextStoppedService()) != null) {
				ServiceController<? extends Service> service = services.remove(Class.forName(intent.getComponent().getClassName()));
				if (service != null) {
					service.destroy();
				}
			}
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				// Only this package's activities are built. Others, such as an installer, are
				// printed only.
				if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
					Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
				} else {
					System.out.println("host: would start " + intent);
				}
			}
			// Advances the main looper by 100 ms of clock, then sleeps 100 ms of real time so
			// background threads make progress.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}
}
