package com.qihoo.gamead;

import android.view.View;

/**
 * <code>LayoutClickListener.java</code> <b>描述: </b> 广告布局点击
 *
 */
class LayoutClickListener implements View.OnClickListener {

	final PopupLayout owner;
	
	LayoutClickListener(PopupLayout owner) {
		this.owner = owner;
	}

    @Override
    public void onClick(View view) {
    	
    	// Same handler as ImageClickListener, so the layout and the image count as one ad click.
    	owner.onAdClick();
    	
    }
}
