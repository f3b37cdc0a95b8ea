package com.qihoo.gamead;

import android.view.View;

/**
 * <code>CloseClickListener.java</code> <b>描述: </b> 关闭按钮点击
 *
 */
class CloseClickListener implements View.OnClickListener {

	final PopupLayout owner;
	
	CloseClickListener(PopupLayout owner) {
		this.owner = owner;
	}

    @Override
    public void onClick(View view) {
    	
    	// Closes the whole activity behind the popup, not just the popup view.
    	owner.activity.finish();
    	
    }
}
