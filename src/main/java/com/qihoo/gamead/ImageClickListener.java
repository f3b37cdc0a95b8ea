package com.qihoo.gamead;

import android.view.View;

/**
 * <code>ImageClickListener.java</code> <b>描述: </b> 广告图片点击
 *
 */
class ImageClickListener implements View.OnClickListener {

	final PopupLayout owner;
	
	ImageClickListener(PopupLayout popuplayout) {
		owner = popuplayout;
	}

    @Override
    public void onClick(View paramView) {
    	
    	owner.onAdClick();
    	
    }
}
