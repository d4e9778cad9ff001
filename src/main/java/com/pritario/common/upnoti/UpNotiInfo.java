/*
 * Holds the state of one update notice. The constructor fills defaults: a generic title and
 * message, this app's package, the check period stored in preferences, the current version and not
 * forced. UpNotiClient overwrites these fields from the server's response headers.
 */
package com.pritario.common.upnoti;

import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;

public final class UpNotiInfo {

    final LinkLauncher owner;

    public UpNotiInfo(LinkLauncher owner, AppPreferences prefs) {
        this.owner = owner;

        this.title = "Update Notification";
        this.message = "The new version is ready.\nDo you want to upgrade?";
        this.packageName = "com.pritario.smartwifi.smartwifipro_googleplay";
        this.checkPeriod = prefs.getUpdateCheckPeriod();
        this.version = DeviceInfo.versionName;
        this.forced = false;
    }

    public String title;

    public String message;

    public String packageName;

    public String version;

    /**
     * In the code shown, only UpNotiClient changes this flag, and only to true.
     */
    public boolean forced;

    /**
     * Starts from the stored preference; UpNotiClient replaces it only with a positive
     * Check-Period value.
     */
    public long checkPeriod;
}
