package com.umeng.update;

/** Stand-in for the Umeng update SDK's answer: the update's log text. */
public class UpdateResponse {
	public String updateLog;

	public UpdateResponse(String updateLog) {
		this.updateLog = updateLog;
	}
}
