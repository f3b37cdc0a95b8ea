/*
 * Builds a centred loading panel: a transparent full-size RelativeLayout that holds a rounded,
 * half-transparent vertical box with an icon above a single-line text. The constructor loads the
 * icon bitmap first, because createLoadingLayout reads the loadingIcon field when it sets the
 * image. It then builds the container and adds the box to it. releaseImage recycles that bitmap
 * and clears the field.
 */
package com.qihoo.gamead;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamead.res.DrawableManager;
import com.qihoo.gamead.res.UIConstants;

public class LoadingView extends LinearLayout {

    private LinearLayout loadingLayout;
    private RelativeLayout container;
    private Context context;
    private Bitmap loadingIcon;

    public LoadingView(Context context) {
        super(context);
        // A null context returns early, so no icon is loaded and no children are added; the create
        // methods would then fail on the null context field.
        if (context == null)
            return;
        this.context = context;
        // This must run before createLoadingLayout, which hands this field to the ImageView;
        // loading it later would leave the image empty.
        loadingIcon = DrawableManager.getInstance().getImageFromSrcFile("loading.dat");

        container = createContainer();
        loadingLayout = createLoadingLayout();
        container.addView(loadingLayout);
        this.addView(container);
    }

    public RelativeLayout createContainer() {
        RelativeLayout container = new RelativeLayout(context);
        RelativeLayout.LayoutParams container_params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setLayoutParams(container_params);
        // CENTER gravity on the RelativeLayout centres the loading box inside the full-size
        // container.
        container.setGravity(Gravity.CENTER);
        // Alpha 00 makes the container fully transparent, so whatever lies behind it stays visible
        // around the box.
        container.setBackgroundColor(Color.parseColor("#00000000"));
        return container;
    }

    @SuppressLint("NewApi")
    public LinearLayout createLoadingLayout() {
        LinearLayout loadingLayout = new LinearLayout(context);
        // The width is fixed by getmWebviewMinW; the height wraps the icon, the text and the equal
        // top and bottom padding.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                UIConstants.Params.getmWebviewMinW(), LayoutParams.WRAP_CONTENT);
        loadingLayout.setLayoutParams(layoutParam);
        loadingLayout.setPadding(0, UIConstants.Params.getmLoadingProgressPaddingW(), 0,
                UIConstants.Params.getmLoadingProgressPaddingW());
        loadingLayout.setOrientation(LinearLayout.VERTICAL);

        loadingLayout.setBackgroundDrawable(createLoadingBackground());

        ImageView loadingImage = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        loadingImage.setLayoutParams(iconParams);
        loadingImage.setImageBitmap(loadingIcon);
        // These ids let other code find the icon and the tip text through UIConstants.Ids.
        loadingImage.setId(UIConstants.Ids.LOADING_PROGRESS_IMG);
        loadingLayout.addView(loadingImage);

        TextView loadingTV = new TextView(context);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER_HORIZONTAL;
        tvParams.setMargins(0, UIConstants.Params.getDimensions(10), 0, 0);
        loadingTV.setLayoutParams(tvParams);
        loadingTV.setGravity(Gravity.CENTER);
        loadingTV.setSingleLine();
        loadingTV.setTextColor(Color.parseColor("#ffffffff"));
        loadingTV.setTextSize(16);
        loadingTV.setText("正在努力加载中......");
        loadingTV.setId(UIConstants.Ids.LOADING_PROGRESS_TIPS);
        loadingLayout.addView(loadingTV);
        return loadingLayout;
    }

    public GradientDrawable createLoadingBackground() {
        // The stroke and the corner radius of 20 are raw pixels, so they do not scale with screen
        // density.
        int strokeWidth = 5; // 5px not dp
        int strokeColor = Color.parseColor("#CCCCCC");
        // The alpha byte is 0x80, that is 128 of 255, so the grey fill is about half transparent.
        int fillColor = Color.parseColor("#80c1c1c1");

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(20);
        gd.setStroke(strokeWidth, strokeColor);
        return gd;
    }

    public void releaseImage() {
        // After the first call the field is null, so later calls skip the recycle.
        if (loadingIcon != null && !loadingIcon.isRecycled()) {
            loadingIcon.recycle();
            loadingIcon = null;
        }
    }
}
