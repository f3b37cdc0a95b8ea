package com.caltedex.utility;

public class UnityHelper {
	/**
	 * The suffix every order request ends with: the platform the order comes from.
	 */
	public static String getOrderExpand() {
		// Starts with '&' because it is appended straight onto an existing query.
		return "&expand=android";
	}
}
