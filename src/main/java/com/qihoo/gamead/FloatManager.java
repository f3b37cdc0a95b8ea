package com.qihoo.gamead;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamead.res.DrawableManager;
import com.qihoo.gamead.res.UIConstants.Params;

import java.util.HashSet;
import java.util.Set;

/**
 * The float icon: each activity named in floatActivities shows it while resumed (the icon set by
 * setFloatIconId or setFloatIconExternalPath, else suspend_icon.dat); a tap opens the ad wall.
 */
public class FloatManager implements Application.ActivityLifecycleCallbacks {
	public static Set<String> floatActivities = new HashSet<String>();
	private static FloatManager instance;

	public static void init(Context context) {
		// Only an Application can register the callbacks. Any other context is ignored, and a
		// second call does nothing.
		if (instance == null && context instanceof Application) {
			instance = new FloatManager();
			((Application) context).registerActivityLifecycleCallbacks(instance);
		}
	}

	@Override
	public void onActivityResumed(final Activity activity) {
		// Matching uses the full class name, such as a.b.MainActivity, not the simple name.
		if (!floatActivities.contains(activity.getClass().getName())) {
			return;
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Id 4098 marks the icon, so a resume that finds it adds no second one. onActivityPaused
		// removes it by the same id.
		if (content == null || content.findViewById(4098) != null) {
			return;
		}
		ImageView icon = new ImageView(activity);
		icon.setId(4098);
		String localId = AppUtils.getConfigValue(activity, "float_icon_local_id");
		String localPath = AppUtils.getConfigValue(activity, "float_icon_local_path");
		if (!TextUtils.isEmpty(localId)) {
			// A stored id that is not a number throws NumberFormatException out of
			// onActivityResumed.
			icon.setImageResource(Integer.parseInt(localId));
		} else if (!TextUtils.isEmpty(localPath)) {
			// decodeFile returns null for an unreadable path, which leaves the icon empty.
			icon.setImageBitmap(BitmapFactory.decodeFile(localPath));
		} else {
			icon.setImageBitmap(DrawableManager.getInstance().getImageFromSrcFile("suspend_icon.dat"));
		}
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the wall for the activity that was resumed when this icon was added.
				QihooAdAgent.loadAd(activity);
			}
		});
		// 48 units scaled by getDimensions; the icon sits at the left edge, vertically centered.
		content.addView(icon, new FrameLayout.LayoutParams(Params.getDimensions(48), Params.getDimensions(48),
				Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}

	@Override
	public void onActivityPaused(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View icon = content == null ? null : content.findViewById(4098);
		if (icon != null) {
			content.removeView(icon);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
