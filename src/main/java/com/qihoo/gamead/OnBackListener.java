/*
 * Callback that a BackClickListener runs when the title bar's back button is tapped.
 */
package com.qihoo.gamead;

public interface OnBackListener {
    public void onBackClick();
}
