/*
 * Full-size view for the no-network state that stacks three children in a RelativeLayout: an
 * OnlineLoadingProgressView, a retry panel that starts hidden, and a grey gradient strip along the
 * top edge. The constructor loads the no-network image before it builds the retry panel, because
 * createHintLayout reads the image field. Children are added in order, so later ones draw on top:
 * the strip over the retry panel, and the retry panel over the progress view. Other code must find
 * the retry panel by id to show it or react to taps. releaseResources releases the progress view
 * and recycles the image.
 */
package com.qihoo.gamead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamead.res.DrawableManager;
import com.qihoo.gamead.res.UIConstants;
import com.qihoo.gamead.ui.OnlineLoadingProgressView;

public class NoNetworkView extends RelativeLayout {
    private Context context;
    private OnlineLoadingProgressView loadingView;
	private RelativeLayout refreshLayout;
	private View shadowView;
	private Bitmap image;

	public NoNetworkView(Context context) {
		super(context);
		// A null context returns early, so no image is loaded, the fields stay null and no
		// children are added.
		if (null == context)
			return;
		DrawableManager drawableManager = DrawableManager.getInstance();
		image = drawableManager.getImageFromSrcFile("no_network.dat");
		this.context = context;
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(rl);

		loadingView = createLoadingView();
		refreshLayout = createRefreshLayout();
		shadowView = createShadow();
		this.addView(loadingView);
		this.addView(refreshLayout);
		this.addView(shadowView);
	}
	
	/**
	 * After releaseResources this still returns the same bitmap, now recycled, because that method
	 * does not null the field.
	 */
	public Bitmap getImage() {
		return image;
	}

	public OnlineLoadingProgressView createLoadingView() {
		OnlineLoadingProgressView loadingView = new OnlineLoadingProgressView(context);
		loadingView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		loadingView.setGravity(Gravity.CENTER);
		loadingView.setId(UIConstants.Ids.LOADING_PROGRESS_VIEW);
		return loadingView;
	}

	public RelativeLayout createRefreshLayout() {
		RelativeLayout refreshLayout = new RelativeLayout(context);
		LayoutParams rl = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		refreshLayout.setLayoutParams(rl);
		refreshLayout.setGravity(Gravity.CENTER);
		// The panel starts GONE, and nothing in this class ever shows it; callers toggle it
		// through the LOADING_RELOAD_VIEW id.
		refreshLayout.setVisibility(View.GONE);
		refreshLayout.setId(UIConstants.Ids.LOADING_RELOAD_VIEW);
		LinearLayout ll = createHintLayout();
		refreshLayout.addView(ll);
		return refreshLayout;
	}

	public LinearLayout createHintLayout() {
		LinearLayout hintLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hintLayout.setLayoutParams(layoutParam);
		hintLayout.setId(UIConstants.Ids.LOADING_RETRY_VIEW);
		hintLayout.setPadding(0, 0, 0,
				UIConstants.Params.getmLoadingProgressPaddingW());
		hintLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		hintLayout.setOrientation(LinearLayout.VERTICAL);
		// Clickable lets the hint block take touches, but no click listener is attached here; it
		// is reachable by the LOADING_RETRY_VIEW id.
		hintLayout.setClickable(true);

		ImageView loadingImage = new ImageView(context);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iconParams.gravity = Gravity.CENTER_HORIZONTAL;
		loadingImage.setLayoutParams(iconParams);

		loadingImage.setImageBitmap(image);
		loadingImage.setId(UIConstants.Ids.LOADING_RETRY_IMG);
		hintLayout.addView(loadingImage);

		TextView loadingTV = new TextView(context);
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The same tvParams object is reused for the refresh text below, so both texts get this
		// 10-unit top margin, and any change here affects both.
		tvParams.setMargins(0, UIConstants.Params.getDimensions(10), 0, 0);
		loadingTV.setLayoutParams(tvParams);
		loadingTV.setTextColor(Color.parseColor("#666664"));
		loadingTV.setTextSize(16);
		loadingTV.setText("网络不给力，请稍后再试！");
		loadingTV.setId(UIConstants.Ids.LOADING_RETRY_TIPS);
		hintLayout.addView(loadingTV);

		TextView network_refresh = new TextView(context);
		network_refresh.setLayoutParams(tvParams);
		network_refresh.setTextColor(Color.parseColor("#666664"));
		network_refresh.setTextSize(16);
		network_refresh.setText("轻触刷新");
		network_refresh.setId(UIConstants.Ids.LOADING_RETRY_TIPS2);
		hintLayout.addView(network_refresh);
		return hintLayout;
	}

	public View createShadow() {
		// Alpha 192 of 255 is 75% opaque grey at the top, fading to transparent toward the bottom
		// of the strip.
		int[] colors = { Color.argb(192, 192, 192, 192), Color.TRANSPARENT };
		GradientDrawable g = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		g.setShape(GradientDrawable.RECTANGLE);

		View view_topshadow = new View(context);
		view_topshadow.setBackgroundDrawable(g);
		RelativeLayout.LayoutParams params_topshadow = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, UIConstants.Params
						.getDimensions(6));
		view_topshadow.setVisibility(View.VISIBLE);
		view_topshadow.setId(UIConstants.Ids.LOADING_RETRY_BORDER);
		params_topshadow.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		view_topshadow.setLayoutParams(params_topshadow);
		return view_topshadow;
	}
	
	public void releaseResources(){
		if (loadingView != null)
			loadingView.release();
		// The isRecycled check lets repeat calls skip the recycle, since the field keeps the
		// bitmap.
		if (image != null && !image.isRecycled())
			image.recycle();
	}
}
