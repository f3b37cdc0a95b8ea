package com.qihoo.psdk.local;

/**
 * Stand-in for the Qihoo push SDK's boot receiver (an outside push service): bootStarted is set
 * when the push service was already started at device boot, which never happens here.
 */
public class QBootReceiver {
	public static boolean bootStarted = false;
}
