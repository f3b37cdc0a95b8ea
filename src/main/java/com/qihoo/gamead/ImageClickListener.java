package com.qihoo.gamead;

import android.view.View;

/**
 * <code>ImageClickListener.java</code> <b>描述: </b> 广告图片点击
 *
 */
class ImageClickListener implements View.OnClickListener {

	final PopupLayout owner;
	
	ImageClickListener(PopupLayout owner) {
		this.owner = owner;
	}

    @Override
    public void onClick(View view) {
    	
    	// Same handler as LayoutClickListener, so the image and the layout count as one ad click.
    	owner.onAdClick();
    	
    }
}
