/*
 * Passes a tap on the title bar's back button to the bar's current OnBackListener, and does
 * nothing while none is set.
 */
package com.qihoo.gamead;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final TitleBarView titleBar;

    BackClickListener(TitleBarView titleBar) {
        this.titleBar = titleBar;
    }
    
    @Override
    public void onClick(View v) {
        if (titleBar.listener != null)
            titleBar.listener.onBackClick();
    }
}
