package com.qihoo.gamead;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One advertised app, as the wall's pages describe it in JSON and the download table keeps it.
 */
public class AppInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * String fields start as "" so isInvalid and the path getters do not meet null, unless a
	 * setter is given null.
	 */
	private String softId = "";
	private String softName = "";
	private String packageName = "";
	private int versionCode;
	private String versionName = "";
	private long size;
	private int credit;
	private String logo = "";
	private String downloadUrl = "";
	private int downloadStatus;
	private int downloadProgress;
	private int toInstall;
	private String openUrl = "";
	private String imageUrl = "";
	private String pageUrl = "";
	private String sourceUrl = "";

	/**
	 * Never null: text that is not a JSON object gives an empty, invalid record.
	 */
	public static AppInfo parse(String json) {
		try {
			return fromJson(new JSONObject(json));
		} catch (Exception e) {
			LogUtil.debug("AppInfo", "not an app: " + json);
			return new AppInfo();
		}
	}

	/**
	 * Missing keys give "" or 0; download state, pageUrl and sourceUrl are never read from JSON.
	 */
	public static AppInfo fromJson(JSONObject json) {
		AppInfo info = new AppInfo();
		info.softId = json.optString("softId");
		info.softName = json.optString("softName");
		info.packageName = json.optString("packageName");
		info.versionCode = json.optInt("versionCode");
		info.versionName = json.optString("versionName");
		info.size = json.optLong("size");
		info.credit = json.optInt("credit");
		info.logo = json.optString("logo");
		info.downloadUrl = json.optString("downloadUrl");
		info.openUrl = json.optString("openUrl");
		info.imageUrl = json.optString("imageUrl");
		return info;
	}

	/** sdcard/u360/apk/ and the package name, its dots as dashes. */
	public String getApkPath() {
		// Example: package com.a.b gives "sdcard/u360/apk/com-a-b.apk", with no leading slash.
		return "sdcard/u360/apk/" + packageName.replace('.', '-') + ".apk";
	}

	public String getTempFilePath() {
		// The partial download sits beside the final apk, with ".tmp" added.
		return getApkPath() + ".tmp";
	}

	public String getLogoPath() {
		return "sdcard/u360/icon/" + packageName.replace('.', '-') + ".png";
	}

	public boolean isSizeMatch(long length) {
		// Exact byte match with the advertised size; a shorter or longer file fails.
		return length == size;
	}

	/** Nothing to download: no package, no address or no size. */
	public boolean isInvalid() {
		// A record from parse of bad text is always invalid, since its fields stay empty and 0.
		return packageName.length() == 0 || downloadUrl.length() == 0 || size <= 0;
	}

	/** This version, or a newer one, is on the device. */
	public boolean isInstalled() {
		// False until AdSession.init has stored a context.
		return AdSession.appContext != null
				&& AppUtils.isPackageVersionAtLeast(AdSession.appContext, packageName, versionCode);
	}

	@Override
	public String toString() {
		return softName + " " + packageName + " " + versionName + "(" + versionCode + ") " + size + " bytes, "
				+ downloadUrl + ", status " + downloadStatus;
	}

	public String getSoftId() {
		return softId;
	}

	public void setSoftId(String softId) {
		this.softId = softId;
	}

	public String getSoftName() {
		return softName;
	}

	public void setSoftName(String softName) {
		this.softName = softName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public int getToInstall() {
		return toInstall;
	}

	public void setToInstall(int toInstall) {
		this.toInstall = toInstall;
	}

	public String getOpenUrl() {
		return openUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
}
