/*
 * Hook that runs, after a delay, when the error view's retry button is clicked.
 */
package com.qihoo.gamead.ui;

public interface RetryCallback {
	public void retry ();
}
