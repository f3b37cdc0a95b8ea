package com.umeng.update;

/** Stand-in for the Umeng update SDK's check callback. */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
