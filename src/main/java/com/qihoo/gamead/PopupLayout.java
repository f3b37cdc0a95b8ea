package com.qihoo.gamead;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamead.download.DownloadService;
import com.qihoo.gamead.res.DrawableManager;
import com.qihoo.gamead.res.UIConstants.Params;

/**
 * 
 * <code>PopupLayout.java</code> <b>描述: </b> 手动下载提示窗口布局
 * 
 */
public class PopupLayout extends LinearLayout {

	/**
	 * All fields stay null when the constructor gets a null activity or info.
	 */
	private RelativeLayout contentLayout = null;
	private ImageView imageView = null;
	private AppInfo appInfo = null;
	Activity activity = null;

	/**
	 * 手动下载提示窗口构造函数
	 * 
	 * @param act
	 *            窗口所在的activity
	 * @param info
	 *            点击哪一个应用
	 */
	public PopupLayout(Activity act, AppInfo info) {
		super(act);
		if (act == null || info == null) {
			return;
		}

		activity = act;
		appInfo = info;
		// -1 is MATCH_PARENT, so the popup fills its window and centres the content box.
		setLayoutParams(new LayoutParams(-1, -1));
		setGravity(Gravity.CENTER);

		// Fields start null, so this block runs on every construction.
		if (contentLayout == null) {

			contentLayout = new RelativeLayout(activity);
			// A 250-unit box with 2 units of padding per side leaves 246 units inside. That
			// matches the image size and the bottom bar width.
			contentLayout.setLayoutParams(new LayoutParams(Params
					.getDimensions(250), Params.getDimensions(250)));
			contentLayout.setBackgroundColor(0xffffffff);
			int padding = Params.getDimensions(2);
			contentLayout.setPadding(padding, padding, padding, padding);

			imageView = new ImageView(activity);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(Params
					.getDimensions(246), Params.getDimensions(246)));
			// FIT_XY stretches any image to the 246-unit square without keeping its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new ImageClickListener(this));

			// 创建并加入关闭按钮
			ImageView close = new ImageView(activity);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					Params.getDimensions(32), Params.getDimensions(32));
			// 32-unit close button in the top-right corner. It is added after the image, so it
			// draws and takes taps above it.
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			close.setLayoutParams(rlp);
			close.setPadding(Params.getDimensions(6), Params.getDimensions(4),
					Params.getDimensions(4), Params.getDimensions(6));
			close.setImageBitmap(DrawableManager.getInstance()
					.getImageFromSrcFile("popup_close.dat"));
			close.setOnClickListener(new CloseClickListener(this));

			// 创建底部信息栏
			RelativeLayout downLayout = new RelativeLayout(activity);
			// 246 by 44 bar pinned to the bottom. It covers the image's lower 44 units, and its
			// own listener takes taps there.
			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
					Params.getDimensions(246), Params.getDimensions(44));
			lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			downLayout.setLayoutParams(lparams);
			downLayout.setBackgroundDrawable(createBackground());
			downLayout.setOnClickListener(new LayoutClickListener(this));

			// 应用名称
			TextView infoLabel = new TextView(activity);
			RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			infoLabel.setTextSize(18);
			infoLabel.setTextColor(Color.WHITE);
			infoLabel.setSingleLine(true);
			infoLabel.setEllipsize(TextUtils.TruncateAt.END);
			downLayout.addView(infoLabel);

			// "点击下载"
			TextView textLabel = new TextView(activity);
			RelativeLayout.LayoutParams ltParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textLabel.setTextSize(14);
			textLabel.setTextColor(Color.WHITE);
			// The LEFT_OF rule below uses this same id to end the name label before this one, so
			// the two values must stay equal.
			textLabel.setId(4097);
			downLayout.addView(textLabel);

			// An open URL takes precedence over install state. An installed app with no open URL
			// matches neither branch, so both labels keep no text.
			if (!TextUtils.isEmpty(appInfo.getOpenUrl())) {
				textLabel.setVisibility(View.GONE);
				llParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				infoLabel.setLayoutParams(llParams);
				infoLabel.setText("点击打开");

			} else if (!appInfo.isInstalled()) {
				ltParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				ltParams.addRule(RelativeLayout.CENTER_VERTICAL);
				ltParams.leftMargin = Params.getDimensions(10);
				ltParams.rightMargin = Params.getDimensions(4);
				textLabel.setLayoutParams(ltParams);
				textLabel.setText("点击下载>>");

				// Bounding the name between the left edge and the download label lets the END
				// ellipsis cut long names instead of overlapping.
				llParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				llParams.addRule(RelativeLayout.CENTER_VERTICAL);
				llParams.addRule(RelativeLayout.LEFT_OF, 4097);
				llParams.leftMargin = Params.getDimensions(4);
				infoLabel.setLayoutParams(llParams);
				infoLabel.setText(appInfo.getSoftName());
			}

			contentLayout.addView(imageView);
			contentLayout.addView(close);
			contentLayout.addView(downLayout);
		}

		// Runs after the content box is built, so the image is set on every construction whichever
		// branch ran above.
		imageView.setImageURI(Uri.parse(appInfo.getImageUrl()));
		this.addView(contentLayout);
	}

	/**
	 * 清理窗口
	 */
	public void clearLayout() {
		// Only drops the reference. The content box stays attached to this layout.
		contentLayout = null;
	}

	/**
	 * 构造文字背景渐变 .
	 */
	private GradientDrawable createBackground() {
		// Black from alpha 0x6a at the top to 0xea at the bottom, darkening toward the lower edge
		// so white text stays readable.
		int[] colors = { 0x6a000000, 0xea000000 };

		GradientDrawable dwDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		dwDrawable.setGradientRadius((float) (100.0f * Math.sqrt(2.0)));
		dwDrawable.setShape(GradientDrawable.RECTANGLE);

		return dwDrawable;
	}

	/**
	 * 用户点击图片和下载
	 */
	final void onAdClick() {
		if (appInfo != null) {
			if (AdSession.debugEnabled) {
				LogUtil.debug("PopupLayout", "PopupLayout AppInfo = "
						+ appInfo);
			}

			if (!TextUtils.isEmpty(appInfo.getOpenUrl())) {
				Intent uiIntent = new Intent(Intent.ACTION_VIEW);
				uiIntent.setData(Uri.parse(appInfo.getOpenUrl()));
				Intent chosenIntent = Intent.createChooser(uiIntent, "打开浏览器");
				activity.startActivity(chosenIntent);

			} else if (!appInfo.isInstalled()) {

				Intent intent = new Intent(activity, DownloadService.class);
				intent.putExtra("appInfo", appInfo);
				intent.putExtra("op", 11);
				activity.startService(intent);
			}
		}
		// Runs on every path, including an installed app with no open URL, which just closes the
		// popup.
		activity.finish();
	}

}
