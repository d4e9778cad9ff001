package com.pritario.common.PritarioAgent;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's own usage agent. Counters, flags, strings, the session count, ad failures and the
 * licence state are kept in SharedPreferences, so they survive a restart; events and finished
 * sessions wait in memory. flush() sends all of it with the device snapshot (when it is new or
 * changed) through AgentUploader, and drops the sent events.
 */
public final class AgentConfig {

	/** What the agent reports about the app's state. */
	public static final class Settings {
		/** 0 y, 1 u, 2 n, 3 c, 4 f, 5 o, 6 d (LicenseItem); setState sets it. */
		public int licenseCode = 6;
	}

	public static final Settings settings = new Settings();

	static final String PREFS_NAME = "pritario_agent";
	private static final String TAG = "PritarioAgent";

	static Context context;
	static String appId;
	static String appName;
	static String appVersion;
	static String appGroup;
	static String market;
	private static boolean verbose;
	private static SharedPreferences prefs;
	private static AgentListener listener;
	private static DeviceInfo snapshot;
	private static final ArrayList<String> pending = new ArrayList<String>();
	private static long sessionStart = 0;

	private AgentConfig() {
	}

	/**
	 * Starts the agent for an app: reads the device's fixed values and the stored state, and takes
	 * the first device snapshot.
	 */
	public static synchronized void init(Context ctx, String id, String name, String version,
			String group, String marketName, boolean verboseLog) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		appId = id;
		appName = name;
		appVersion = version;
		appGroup = group;
		market = marketName;
		verbose = verboseLog;
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.licenseCode = prefs.getInt("licenseCode", settings.licenseCode);

		AgentConstants.deviceIdValue = readDeviceId(context);
		AgentConstants.modelValue = android.os.Build.MODEL;
		AgentConstants.manufacturerValue = android.os.Build.MANUFACTURER;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		AgentConstants.widthValue = metrics.widthPixels;
		AgentConstants.heightValue = metrics.heightPixels;
		AgentConstants.densityValue = metrics.density;
		AgentConstants.densityDpiValue = metrics.densityDpi;
		AgentConstants.scaledDensityValue = metrics.scaledDensity;
		AgentConstants.xdpiValue = metrics.xdpi;
		AgentConstants.ydpiValue = metrics.ydpi;

		snapshot = new DeviceInfo(AgentConstants.deviceIdValue);
	}

	private static String readDeviceId(Context ctx) {
		String id = null;
		TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			try {
				id = telephony.getDeviceId();
			} catch (SecurityException e) {
				id = null;
			}
		}
		if (id == null) {
			id = Secure.getString(ctx.getContentResolver(), Secure.ANDROID_ID);
		}
		return id;
	}

	/** Attaches the screen whose sessions are recorded. */
	public static synchronized void attach(AgentListener screen) {
		listener = screen;
	}

	public static synchronized void startSession() {
		if (prefs == null) {
			return;
		}
		sessionStart = System.currentTimeMillis();
		prefs.edit().putInt("sessions", prefs.getInt("sessions", 0) + 1).commit();
	}

	public static synchronized void endSession() {
		if (sessionStart == 0) {
			return;
		}
		String screen = listener == null ? "-" : listener.getClass().getSimpleName();
		add("session: " + screen + " " + (System.currentTimeMillis() - sessionStart) + " ms");
		sessionStart = 0;
	}

	public static synchronized void trackEvent(String category, String action, String label) {
		add("event: " + category + " / " + action + " / " + label);
	}

	/** Stores a counter's value; readCount gives it back, also after a restart. */
	public static synchronized void recordInt(String name, int value) {
		if (prefs == null) {
			return;
		}
		prefs.edit().putInt("count." + name, value).commit();
		trace("count " + name + " = " + value);
	}

	public static synchronized int readCount(String name) {
		return prefs == null ? 0 : prefs.getInt("count." + name, 0);
	}

	public static synchronized void recordFlag(String name, boolean value) {
		if (prefs == null) {
			return;
		}
		prefs.edit().putBoolean("flag." + name, value).commit();
		trace("flag " + name + " = " + value);
	}

	public static synchronized void recordString(String name, String value) {
		if (prefs == null) {
			return;
		}
		prefs.edit().putString("string." + name, value).commit();
		trace("string " + name + " = " + value);
	}

	/** Sets the licence state reported with the device snapshot (settings.licenseCode). */
	public static synchronized void setState(int licenseCode) {
		settings.licenseCode = licenseCode;
		if (prefs != null) {
			prefs.edit().putInt("licenseCode", licenseCode).commit();
		}
	}

	/** Counts a failure of an ad network (kept across restarts). */
	public static synchronized void markAdFailed(String network) {
		if (prefs == null) {
			return;
		}
		prefs.edit().putInt("adfail." + network, prefs.getInt("adfail." + network, 0) + 1).commit();
	}

	/** Queues the failure of an ad network as an event. */
	public static synchronized void reportAdFailed(String network) {
		add("adfail: " + network);
	}

	/** Sends what was recorded; the sent events are dropped once the upload succeeds. */
	public static synchronized void flush() {
		if (prefs == null) {
			return;
		}
		boolean first = snapshot.isFirstSnapshot();
		if (!first) {
			snapshot.checkChanged(AgentConstants.deviceIdValue);
		}
		snapshot.networkInfo.type = String.valueOf(AgentStatus.getStatus(context));

		StringBuilder body = new StringBuilder();
		body.append("[agent]\n");
		body.append("sessions: ").append(prefs.getInt("sessions", 0)).append('\n');
		if (first || snapshot.hasChanges()) {
			body.append(snapshot.describe());
			body.append(snapshot.license.describe());
		}
		body.append(snapshot.networkInfo.describe());
		body.append("[values]\n");
		for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(prefs.getAll()).entrySet()) {
			body.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
		}
		body.append("[events]\n");
		int sent = pending.size();
		for (int i = 0; i < sent; i++) {
			body.append(pending.get(i)).append('\n');
		}

		if (AgentUploader.upload(appId, body.toString())) {
			pending.subList(0, sent).clear();
			snapshot.resetChanged();
		}
	}

	private static void add(String record) {
		pending.add(record);
		trace(record);
	}

	private static void trace(String text) {
		if (verbose) {
			Log.v(TAG, text);
		}
	}
}
