package com.pritario.common.upnoti;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;

/**
 * Runs the update check and opens the app's outside links. launch() asks the update server
 * through UpNotiClient on its own thread once the check period (in seconds) has passed since the
 * last check; the main screen polls isCheckFinished() and shows UpNotiDialog when hasUpdate(),
 * that is when the server's latest version is newer than this one.
 * The static methods open the store page of a package, and the feedback link.
 */
public final class LinkLauncher {

	/** Where the feedback link (the remove-ad button) leads. */
	private static final String FEEDBACK_LINK = "mailto:feedback@mail.example";

	private final Activity activity;
	private final AppPreferences prefs;
	private final UpNotiInfo info;
	private volatile boolean checkFinished = false;
	private volatile boolean updateFound = false;

	public LinkLauncher(Activity activity, AppPreferences prefs) {
		this.activity = activity;
		this.prefs = prefs;
		this.info = new UpNotiInfo(this, prefs);
	}

	/**
	 * Starts the update check when its period is due; otherwise the check counts as finished
	 * with no update.
	 */
	public void launch() {
		long now = System.currentTimeMillis();
		long last = prefs.getLastUpdateCheck();
		// A clock set back before the last check also makes it due.
		if (now >= last && now - last < info.checkPeriod * 1000L) {
			checkFinished = true;
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean found = false;
				try {
					// The server names its latest version; only a newer one is an update.
					found = UpNotiClient.sendUpNoti(info) && isNewer(info.version, DeviceInfo.versionName);
				} catch (RuntimeException e) {
					Logger.error(LinkLauncher.this, Logger.callerInfo(), "update check: " + e);
				}
				prefs.setUpdateCheckPeriod(info.checkPeriod);
				// Without an update the check is done for this period. With one, the period
				// starts when the user dismisses the dialog (onDismissed), so a forced update asks
				// again at every start.
				if (!found) {
					prefs.setLastUpdateCheck(System.currentTimeMillis());
				}
				updateFound = found;
				checkFinished = true;
			}
		}, "UpNoti").start();
	}

	/**
	 * Compares dotted versions part by part, numbers as numbers ("1.10" is newer than "1.9"); a
	 * part that is not a number is compared as text.
	 */
	static boolean isNewer(String version, String current) {
		if (version == null || current == null) {
			return false;
		}
		String[] a = version.split("\\.");
		String[] b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i] : "0";
			String y = i < b.length ? b[i] : "0";
			int order;
			try {
				order = Long.compare(Long.parseLong(x), Long.parseLong(y));
			} catch (NumberFormatException e) {
				order = x.compareTo(y);
			}
			if (order != 0) {
				return order > 0;
			}
		}
		return false;
	}

	public boolean isCheckFinished() {
		return checkFinished;
	}

	public boolean hasUpdate() {
		return updateFound;
	}

	public UpNotiInfo getInfo() {
		return info;
	}

	/** The update dialog was closed without a forced update: the next check waits a period. */
	public void onDismissed() {
		prefs.setLastUpdateCheck(System.currentTimeMillis());
		prefs.saveDirtyPreferences();
	}

	/** The user chose to update: the store page of the package the server named. */
	public void onUpdate() {
		openStorePage(activity, "googleplay", info.packageName);
	}

	/** Opens the feedback link. */
	public static void openFeedback(Activity activity) {
		open(activity, Uri.parse(FEEDBACK_LINK));
	}

	/**
	 * Opens the page of a package in a store: "googleplay" (the Play store's market link) or
	 * "tstore".
	 */
	public static void openStorePage(Context context, String market, String packageName) {
		Uri uri;
		if ("tstore".equals(market)) {
			uri = Uri.parse("http://www.tstore.example/apps/" + packageName);
		} else {
			uri = Uri.parse("market://details?id=" + packageName);
		}
		open(context, uri);
	}

	private static void open(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
