/*
 * Caches every value of the "USER_PREFERENCE" shared preferences file in fields, loading all keys
 * once in the constructor and writing back only the groups marked dirty. Setters change a field
 * and flag one of three groups (general, notice or settings). saveDirtyPreferences commits each
 * flagged group with its own editor and clears that flag. Changes stay in memory until
 * saveDirtyPreferences runs, which onPause and resetToDefaults both do. Until then, other readers
 * of the file see the old values.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Of the lifecycle callbacks, only onPause saves; onResume and onDestroy do nothing.
 */
public class AppPreferences implements Lifecycle {
	/**
	 * Null fallback for DeviceId, so the device id reads as null until one is stored; unlike the
	 * three fallbacks below, this one is public.
	 */
	public static final String defaultDeviceId = null;
	/**
	 * Null fallbacks for the notice button and link fields, so those getters return null until a
	 * notice sets them.
	 */
	private static final String defaultNoticeButtonText = null;
	private static final String defaultNoticeLinkType = null;
	private static final String defaultNoticeLinkContent = null;

	/**
	 * Read from DeviceInfo.language when the class is initialized; it is both the load fallback
	 * for AppLanguage and the value resetToDefaults restores.
	 */
	public static final String defaultLanguage = DeviceInfo.language;

	// old general
	private boolean mute;
	/**
	 * Stored with the general group on disk, even though its setter also flags the settings group.
	 */
	private int apShowMode;
	private int lastMenuId;

	private int mainAwdServerId;
	private int mainAiapServerId;
	private int mainAnotiServerId;
	/**
	 * Defaults to 0 when the key was never written; stored and restored as a long.
	 */
	private long lastUpdateCheck;
	/**
	 * Defaults to 7 * 24 * 60 * 60 = 604800, the number of seconds in seven days.
	 */
	private long updateCheckPeriod;
	/**
	 * Starts true on an empty store; clearNewInstall is the only way it becomes false, and nothing
	 * here sets it back to true.
	 */
	private boolean newInstall;
	private boolean allowGps;
	private boolean shareAp;
	/**
	 * Kept under the key "EstimateRunCount_2", so a value stored under any other key name is not
	 * read.
	 */
	private int estimateRunCount;
	private int runCount;
	private boolean availPing;
	private String appVersion;
	private boolean apFilteringEnable;
	/**
	 * Null unless a device id has been stored, because its fallback is defaultDeviceId.
	 */
	private String deviceId;
	private boolean requestSharedList;
	/**
	 * Defaults to true when no value has been stored.
	 */
	private boolean licensed;
	/**
	 * Defaults to 100; setDistanceLevel accepts any int with no range check.
	 */
	private int distanceLevel;
	private int licenseCheckCount;

	// settings
	private boolean keepAlive;
	private int appNotiMode;
	/**
	 * Defaults to 30000, the same value resetToDefaults restores.
	 */
	private int scanPeriod;
	private boolean autoDisconnect;
	/**
	 * Stored under "AutoWifiOff_1.7.0"; the default is 60 * 60 * 1000 = 3600000.
	 */
	private int autoWifiOff;
	private boolean showAdhoc;
	private boolean autoOpenAp;
	@SuppressWarnings("unused")
	private boolean removeInvalidProfile;
	private boolean channelInterference;
	private boolean useWifiDonkey;
	private boolean autoWifiOn;
	private boolean autoRun;
	private boolean networkAlarm;
	private int redirectionSetting;
	/**
	 * Falls back to defaultLanguage when the key is absent.
	 */
	private String appLanguage;

	// notice
	private boolean showNotice; // 공지사항을 보여주는가?
	private int lastNoticeId; // 마지막으로 확인한 공지사항 ID
	private String noticeTitle; // 공지사항 제목
	private String noticeMessage; // 공지사항 메시지
	private long lastNoticeCheck; // 마지막 공지사항 확인 시간

	private String noticeButtonText;
	private String noticeLinkType;
	private String noticeLinkContent;

	/**
	 * Set by general-group setters and cleared by saveDirtyPreferences after its commit; because
	 * it is protected, subclasses can also request a general save.
	 */
	protected boolean generalDirty;
	/**
	 * The notice and settings flags follow the same set-then-clear cycle for their own key groups.
	 */
	private boolean noticeDirty;
	private boolean settingsDirty;

	/**
	 * Used for every SharedPreferences lookup, both in the constructor and in each save block.
	 */
	protected Context context;

	/**
	 * Reads all keys once, synchronously. Later writes to the file by other code are not picked up
	 * by this instance.
	 */
	public AppPreferences(Context context) {
		this.context = context;

		// The file name must match the one used in saveDirtyPreferences; otherwise saves go to a
		// different file than the one loaded here.
		SharedPreferences preferences = this.context.getSharedPreferences("USER_PREFERENCE", Context.MODE_PRIVATE);

		// general
		this.mute = preferences.getBoolean("Mute", false);
		this.apShowMode = preferences.getInt("ApShowMode", 0);
		this.lastMenuId = preferences.getInt("LastMenuId", 0);

		this.mainAwdServerId = preferences.getInt("MainAwdServerId", 0);
		this.mainAiapServerId = preferences.getInt("MainAiapServerId", 0);
		this.mainAnotiServerId = preferences.getInt("MainAnotiServerId", 0);
		this.lastUpdateCheck = preferences.getLong("LastUpdateCheck", 0L);
		this.updateCheckPeriod = preferences.getLong("UpdateCheckPeriod", 7 * 24 * 60 * 60L);
		this.newInstall = preferences.getBoolean("NewInstall", true);
		this.allowGps = preferences.getBoolean("AllowGps", false);
		this.shareAp = preferences.getBoolean("ShareAp", true);
		this.estimateRunCount = preferences.getInt("EstimateRunCount_2", 0);
		this.runCount = preferences.getInt("RunCount", 0);
		this.availPing = preferences.getBoolean("AvailPing", true);
		// Falls back to the string "0", not to null.
		this.appVersion = preferences.getString("AppVersion", "0");
		this.apFilteringEnable = preferences.getBoolean("ApFilteringEnable", false);
		this.deviceId = preferences.getString("DeviceId", defaultDeviceId);
		this.requestSharedList = preferences.getBoolean("RequestSharedList", false);
		this.licensed = preferences.getBoolean("Licensed", true);
		this.distanceLevel = preferences.getInt("DistanceLevel", 100);
		this.licenseCheckCount = preferences.getInt("LicenseCheckCount", 0);


		// settings
		this.keepAlive = preferences.getBoolean("KeepAlive", true);
		this.appNotiMode = preferences.getInt("AppNotiMode", 1);
		this.scanPeriod = preferences.getInt("ScanPeriod", 30000);
		this.autoDisconnect = preferences.getBoolean("AutoDisconnect", true);
		// The key name carries a suffix, and saveDirtyPreferences writes the same key, so the two
		// must change together.
		this.autoWifiOff = preferences.getInt("AutoWifiOff_1.7.0", 60 * 60 * 1000); // 1시간

		this.showAdhoc = preferences.getBoolean("ShowAdhoc", true);
		this.autoOpenAp = preferences.getBoolean("AutoOpenAp", true);
		this.removeInvalidProfile = preferences.getBoolean("RemoveInvalidProfile", true);
		this.channelInterference = preferences.getBoolean("ChannelInterference", true);
		this.useWifiDonkey= preferences.getBoolean("UseWifiDonkey", true);
		this.autoWifiOn = preferences.getBoolean("AutoWifiOn", true);
		this.autoRun = preferences.getBoolean("AutoRun", false);
		this.networkAlarm = preferences.getBoolean("NetworkAlarm", false);
		this.redirectionSetting = preferences.getInt("RedirectionSetting", 1);
		this.appLanguage = preferences.getString("AppLanguage", defaultLanguage);


		// notice
		this.showNotice = preferences.getBoolean("ShowNotice", false);
		this.lastNoticeId = preferences.getInt("LastNoticeId", 0);
		// Title and message fall back to a single space rather than null.
		this.noticeTitle = preferences.getString("NoticeTitle", " ");
		this.noticeMessage = preferences.getString("NoticeMessage", " ");
		this.lastNoticeCheck = preferences.getLong("LastNoticeCheck", 0L);

		this.noticeButtonText = preferences.getString("NoticeButtonText", defaultNoticeButtonText);
		this.noticeLinkType = preferences.getString("NoticeLinkType", defaultNoticeLinkType);
		this.noticeLinkContent = preferences.getString("NoticeLinkContent", defaultNoticeLinkContent);

	}

	public final boolean getKeepAlive() {
		return this.keepAlive;
	}

	public final boolean getAutoDisconnect() {
		return this.autoDisconnect;
	}

	public final int getAutoWifiOff() {
		return this.autoWifiOff;
	}

	public final boolean getShowAdhoc() {
		return this.showAdhoc;
	}

	public final boolean getChannelInterference() {
		return this.channelInterference;
	}

	public final boolean getUseWifiDonkey() {
		return this.useWifiDonkey;
	}

	public final int getRedirectionSetting() {
		return this.redirectionSetting;
	}

	public final String getAppLanguage() {
		return this.appLanguage;
	}

	public final boolean getNetworkAlarm() {
		return this.networkAlarm;
	}

	public final boolean getShowNotice() {
		return this.showNotice;
	}

	public final int getLastNoticeId() {
		return this.lastNoticeId;
	}

	public final String getNoticeTitle() {
		return this.noticeTitle;
	}

	public final String getNoticeMessage() {
		return this.noticeMessage;
	}

	public final String getNoticeButtonText() {
		return this.noticeButtonText;
	}

	public final String getNoticeLinkType() {
		return this.noticeLinkType;
	}

	public final String getNoticeLinkContent() {
		return this.noticeLinkContent;
	}

	/**
	 * Writes each dirty group with its own editor and commit(), which blocks the calling thread
	 * until the write finishes. A group writes all of its keys, not only the changed one. For
	 * example, after setMute(true) alone, every general key, including DeviceId and AppVersion, is
	 * rewritten.
	 */
	public final void saveDirtyPreferences() {
		if (this.generalDirty) {
			SharedPreferences preferences = this.context.getSharedPreferences("USER_PREFERENCE",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("Mute", this.mute);
			editor.putInt("ApShowMode", this.apShowMode);
			editor.putInt("LastMenuId", this.lastMenuId);

			editor.putInt("MainAwdServerId", this.mainAwdServerId);
			editor.putInt("MainAiapServerId", this.mainAiapServerId);
			editor.putInt("MainAnotiServerId", this.mainAnotiServerId);
			editor.putBoolean("NewInstall", this.newInstall);
			editor.putBoolean("AllowGps", this.allowGps);
			editor.putLong("LastUpdateCheck", this.lastUpdateCheck);
			editor.putLong("UpdateCheckPeriod", this.updateCheckPeriod);
			editor.putBoolean("ShareAp", this.shareAp);
			editor.putInt("EstimateRunCount_2", this.estimateRunCount);
			editor.putInt("RunCount", this.runCount);
			editor.putBoolean("AvailPing", this.availPing);
			editor.putString("AppVersion", this.appVersion);

			editor.putBoolean("ApFilteringEnable", this.apFilteringEnable);
			editor.putString("DeviceId", this.deviceId);
			editor.putBoolean("RequestSharedList", this.requestSharedList);
			editor.putBoolean("Licensed", this.licensed);
			editor.putInt("DistanceLevel", this.distanceLevel);
			editor.putInt("LicenseCheckCount", this.licenseCheckCount);

			// The flag is cleared after the commit, so the next call skips this group unless a
			// setter flags it again.
			editor.commit();
			this.generalDirty = false;
		}

		// Notice keys are saved separately, so a settings change never rewrites them.
		if (this.noticeDirty) {
			SharedPreferences preferences = this.context.getSharedPreferences(
					"USER_PREFERENCE", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			editor.putBoolean("ShowNotice", this.showNotice);
			editor.putInt("LastNoticeId", this.lastNoticeId);
			editor.putString("NoticeTitle", this.noticeTitle);
			editor.putString("NoticeMessage", this.noticeMessage);
			editor.putLong("LastNoticeCheck", this.lastNoticeCheck);

			editor.putString("NoticeButtonText", this.noticeButtonText);
			editor.putString("NoticeLinkType", this.noticeLinkType);
			editor.putString("NoticeLinkContent", this.noticeLinkContent);

			editor.commit();
			this.noticeDirty = false;
		}

		// Writes exactly the keys the constructor loads in its settings block; apShowMode is not
		// among them.
		if (this.settingsDirty) {
			SharedPreferences preferences = this.context.getSharedPreferences(
					"USER_PREFERENCE", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("KeepAlive", this.keepAlive);
			editor.putInt("AppNotiMode", this.appNotiMode);
			editor.putInt("ScanPeriod", this.scanPeriod);
			editor.putBoolean("AutoDisconnect", this.autoDisconnect);
			editor.putInt("AutoWifiOff_1.7.0", this.autoWifiOff);
			editor.putBoolean("ShowAdhoc", this.showAdhoc);
			editor.putBoolean("AutoOpenAp", this.autoOpenAp);
			editor.putBoolean("RemoveInvalidProfile", this.removeInvalidProfile);
			editor.putBoolean("ChannelInterference", this.channelInterference);
			editor.putBoolean("UseWifiDonkey", this.useWifiDonkey);
			editor.putBoolean("AutoWifiOn", this.autoWifiOn);
			editor.putBoolean("AutoRun", this.autoRun);
			editor.putBoolean("NetworkAlarm", this.networkAlarm);
			editor.putInt("RedirectionSetting", redirectionSetting);
			editor.putString("AppLanguage", appLanguage);
			editor.commit();
			this.settingsDirty = false;
		}
	}

	/**
	 * Restores only the settings group to the constructor's fallback values, flags it dirty and
	 * saves at once. The save also flushes any pending general or notice changes, because
	 * saveDirtyPreferences checks every flag.
	 */
	public final void resetToDefaults() {
		scanPeriod = 30000;
		autoDisconnect = true;
		autoWifiOff = 60 * 60 * 1000; // 1시간
		appNotiMode = 1;
		removeInvalidProfile = true;
		channelInterference = true;
		useWifiDonkey = true;
		keepAlive = true;
		showAdhoc = true;
		autoOpenAp = true;
		autoWifiOn = true;
		redirectionSetting = 1;
		appLanguage = defaultLanguage;
		autoRun = false;
		networkAlarm = false;
		settingsDirty = true;
		saveDirtyPreferences();
	}

	@Override
	public final void onResume() {
		// nothing
	}

	/**
	 * Every setter here flags its group before assigning, and nothing reaches storage until
	 * saveDirtyPreferences runs. Unlike most setters, this one is not final.
	 */
	public void setDistanceLevel(int distanceLevel) {
		this.generalDirty = true;
		this.distanceLevel = distanceLevel;
	}

	public final void setLastUpdateCheck(long lastUpdateCheck) {
		this.generalDirty = true;
		this.lastUpdateCheck = lastUpdateCheck;
	}

	public final void setAppVersion(String appVersion) {
		this.generalDirty = true;
		this.appVersion = appVersion;
	}

	public final void setLicensed(boolean licensed) {
		this.generalDirty = true;
		this.licensed = licensed;
	}

	/**
	 * Flushes all pending changes each time the owner pauses.
	 */
	@Override
	public final void onPause() {
		saveDirtyPreferences();
	}

	public void setMainAwdServerId(int mainAwdServerId) {
		this.generalDirty = true;
		this.mainAwdServerId = mainAwdServerId;
	}

	public final void setUpdateCheckPeriod(long updateCheckPeriod) {
		this.generalDirty = true;
		this.updateCheckPeriod = updateCheckPeriod;
	}

	/**
	 * Belongs to the settings group, so resetToDefaults overwrites it with defaultLanguage.
	 */
	public final void setAppLanguage(String appLanguage) {
		this.settingsDirty = true;
		this.appLanguage = appLanguage;
	}

	public final void setAvailPing(boolean availPing) {
		this.generalDirty = true;
		this.availPing = availPing;
	}

	@Override
	public final void onDestroy() {
		// nothing
	}

	/**
	 * Despite the parameter name, this writes estimateRunCount, not runCount.
	 */
	public final void setEstimateRunCount(int runCount) {
		this.generalDirty = true;
		this.estimateRunCount = runCount;
	}

	/**
	 * Notice setters only flag the notice group; none of them changes showNotice.
	 */
	public final void setLastNoticeCheck(long lastNoticeCheck) {
		this.noticeDirty = true;
		this.lastNoticeCheck = lastNoticeCheck;
	}

	public final void setNoticeTitle(String title) {
		this.noticeDirty = true;
		this.noticeTitle = title;
	}

	public final void setShareAp(boolean shareAp) {
		this.generalDirty = true;
		this.shareAp = shareAp;
	}

	public int getDistanceLevel() {
		return this.distanceLevel;
	}

	public final void setRunCount(int runCount) {
		this.generalDirty = true;
		this.runCount = runCount;
	}

	public final void setNoticeMessage(String message) {
		this.noticeDirty = true;
		this.noticeMessage = message;
	}

	public final void setAllowGps(boolean allowGps) {
		this.generalDirty = true;
		this.allowGps = allowGps;
	}

	public int getMainAwdServerId() {
		return mainAwdServerId;
	}

	public final void setLicenseCheckCount(int licenseCheckCount) {
		this.generalDirty = true;
		this.licenseCheckCount = licenseCheckCount;
	}

	public final void setNoticeButtonText(String buttonText) {
		this.noticeDirty = true;
		this.noticeButtonText = buttonText;
	}

	public final void setMute(boolean mute) {
		this.generalDirty = true;
		this.mute = mute;
	}

	public final void setMainAnotiServerId(int mainAnotiServerId) {
		this.generalDirty = true;
		this.mainAnotiServerId = mainAnotiServerId;
	}

	public final void setNoticeLinkType(String linkType) {
		this.noticeDirty = true;
		this.noticeLinkType = linkType;
	}

	public final void setAutoWifiOn(boolean autoWifiOn) {
		this.settingsDirty = true;
		this.autoWifiOn = autoWifiOn;
	}

	public final boolean getLicensed() {
		return this.licensed;
	}

	/**
	 * One-way: sets the flag to true, and no method in this class sets it back to false.
	 */
	public final void requestSharedList() {
		this.generalDirty = true;
		this.requestSharedList = true;
	}

	public final void setLastMenuId(int lastMenuId) {
		this.generalDirty = true;
		this.lastMenuId = lastMenuId;
	}

	public final void setNoticeLinkContent(String linkContent) {
		this.noticeDirty = true;
		this.noticeLinkContent = linkContent;
	}

	public final void setKeepAlive(boolean keepAlive) {
		this.settingsDirty = true;
		this.keepAlive = keepAlive;
	}

	/**
	 * Setting settingsDirty as well makes the next save rewrite the whole settings group, even
	 * though apShowMode is not written there.
	 */
	public final void setApShowMode(int apShowMode) {
		this.settingsDirty = true;
		// apShowMode is stored with the general preferences
		this.generalDirty = true;
		this.apShowMode = apShowMode;
	}

	public final void setAutoDisconnect(boolean autoDisconnect) {
		this.settingsDirty = true;
		this.autoDisconnect = autoDisconnect;
	}

	public final boolean getRequestSharedList() {
		return this.requestSharedList;
	}

	/**
	 * One-way, like requestSharedList; no method here turns filtering off.
	 */
	public final void enableApFiltering() {
		this.generalDirty = true;
		this.apFilteringEnable = true;
	}

	public final void setAppNotiMode(int appNotiMode) {
		this.settingsDirty = true;
		this.appNotiMode = appNotiMode;
	}

	public final void setChannelInterference(boolean channelInterference) {
		this.settingsDirty = true;
		this.channelInterference = channelInterference;
	}

	public final void setAutoWifiOff(int autoWifiOff) {
		this.settingsDirty = true;
		this.autoWifiOff = autoWifiOff;
	}

	public final void setUseWifiDonkey(boolean useWifiDonkey) {
		this.settingsDirty = true;
		this.useWifiDonkey = useWifiDonkey;
	}
	
	public final boolean getApFilteringEnable() {
		return this.apFilteringEnable;
	}

	public final int getEstimateRunCount() {
		return this.estimateRunCount;
	}

	public final void setRedirectionSetting(int redirectionSetting) {
		this.settingsDirty = true;
		this.redirectionSetting = redirectionSetting;
	}

	public final void setAutoRun(boolean autoRun) {
		this.settingsDirty = true;
		this.autoRun = autoRun;
	}

	public final int getRunCount() {
		return this.runCount;
	}

	public final void setLastNoticeId(int lastNoticeId) {
		this.noticeDirty = true;
		this.lastNoticeId = lastNoticeId;
	}

	public final void setNetworkAlarm(boolean networkAlarm) {
		this.settingsDirty = true;
		this.networkAlarm = networkAlarm;
	}

	public final int getLicenseCheckCount() {
		return this.licenseCheckCount;
	}

	public final void setShowNotice(boolean showNotice) {
		this.noticeDirty = true;
		this.showNotice = showNotice;
	}

	public final boolean getShareAp() {
		return this.shareAp;
	}

	public final boolean getAllowGps() {
		return this.allowGps;
	}

	/**
	 * Saved as false at the next save; no setter here restores true.
	 */
	public final void clearNewInstall() {
		this.generalDirty = true;
		this.newInstall = false;
	}

	public final boolean getNewInstall() {
		return this.newInstall;
	}

	public final long getLastUpdateCheck() {
		return this.lastUpdateCheck;
	}

	public final long getUpdateCheckPeriod() {
		return this.updateCheckPeriod;
	}

	public final int getMainAnotiServerId() {
		return this.mainAnotiServerId;
	}

	public final boolean getMute() {
		return this.mute;
	}

	public final int getLastMenuId() {
		return this.lastMenuId;
	}

	public final boolean getAutoWifiOn() {
		return this.autoWifiOn;
	}

	public final boolean getAutoOpenAp() {
		return this.autoOpenAp;
	}

	public final int getApShowMode() {
		return this.apShowMode;
	}

	public final int getAppNotiMode() {
		return this.appNotiMode;
	}
}
