package com.qihoo.gamead;

/**
 * Where the ad wall's pages live. The page formats take the host app's package and versionCode;
 * the credit wall also takes the convert rate and unit.
 */
public class AdConfig {
	public static final String pageUrlPrefix = "http://ad.example/lightapp/";
	/**
	 * %d requires an integer versionCode; a string there, or too few arguments, makes
	 * String.format throw.
	 */
	public static final String URL_SOFTWARE = pageUrlPrefix + "software.html?pkg=%s&vc=%d";
	public static final String URL_GAME = pageUrlPrefix + "game.html?pkg=%s&vc=%d";
	public static final String URL_APP_LIST = pageUrlPrefix + "applist.html?pkg=%s&vc=%d";
	/**
	 * Four arguments: package, versionCode, convert rate and unit.
	 */
	public static final String URL_WALL = pageUrlPrefix + "wall.html?pkg=%s&vc=%d&rate=%s&unit=%s";
}
