/*
 * Wraps a LoadingView in this layout and drives its spinner. init adds the child view, looks up
 * the spinner image and tip text, and builds one endless rotation that every show call reuses.
 * Both show and hide reset and clear the animation before changing visibility, so repeated calls
 * never stack animations. release frees the child's image.
 */
package com.qihoo.gamead.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamead.LoadingView;
import com.qihoo.gamead.res.UIConstants;

public class OnlineLoadingProgressView extends RelativeLayout {
	LoadingView loadingLayout;
	private View spinner;
	private TextView messageText;
	private Animation spinAnimation;
    private Context context;
	
	public OnlineLoadingProgressView(Context context) {
		this(context, null, 0);
	}
	
	public OnlineLoadingProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public OnlineLoadingProgressView(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (this.isInEditMode()) {
            // Skip setup in the layout editor
            return;
        }
        init(context);
    }	
	
	private void init(Context context) {
        this.context = context;
        LoadingView layout = new LoadingView (this.context);
        loadingLayout = layout;
        addView(layout);        
        spinner = layout.findViewById(UIConstants.Ids.LOADING_PROGRESS_IMG);
        messageText = (TextView)layout.findViewById(UIConstants.Ids.LOADING_PROGRESS_TIPS);

        // Turns from 360 to 0 degrees about the view's own centre (0.5 of its width and height),
        // one full turn every 500 ms at constant speed, repeated until cleared.
        spinAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
        spinAnimation.setDuration(500);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatCount(Animation.INFINITE);
    }

	public void release() {
		if (loadingLayout != null) {
			loadingLayout.releaseImage();
		}		
	}
	
	public void show(String message) {
        // A null message keeps whatever tip text is already shown.
        if (message != null) {
        	messageText.setText(message);
        }
        // Resetting and clearing first restarts the spin from the beginning, even when show is
        // called while it is already running.
        spinAnimation.reset();
        spinner.clearAnimation(); 
        spinner.startAnimation(spinAnimation);
        this.setVisibility(View.VISIBLE);
    }

    public void hide() { 
    	spinAnimation.reset();
        spinner.clearAnimation();    
    	this.setVisibility(View.GONE);
    }
}
