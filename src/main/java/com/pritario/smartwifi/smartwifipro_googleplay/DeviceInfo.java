package com.pritario.smartwifi.smartwifipro_googleplay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Static facts about the app, the device and its network, shared by every part of the app. The
 * ones that need no Context are set when the class loads (the service reads them without building
 * one); building a DeviceInfo fills in the rest from the Context.
 */
public final class DeviceInfo {

	/** Host and path of the page the internet check loads; a reply starting with okToken means online. */
	public static final String cdnHost = "connectivity.example";
	public static final String httptestPath = "/httptest.html";
	public static final String okToken = "SMARTWIFI-HTTPTEST-OK";
	/** The same page, for the browser (the captive portal dialog opens it). */
	public static final String internetCheckUrl = "http://" + cdnHost + httptestPath;

	public static String language = Locale.getDefault().getLanguage();
	public static String manufacturer = Build.MANUFACTURER;
	public static String model = Build.MODEL;
	public static String osVersion = Build.VERSION.RELEASE;

	public static String versionName;
	public static int versionCode;
	public static String simOperator;
	public static String networkCountry;
	public static String deviceId;
	/** Hex SHA-1 of the app's signing certificates ("" when there are none). */
	public static String signatureKey;
	public static int screenWidth;
	public static int screenHeight;

	/** True only in a debuggable build: debug pages and sounds. */
	public static boolean debuggable = false;
	/** Verbose and debug logging, on in a debuggable build. */
	public static boolean verbose = false;

	public DeviceInfo(Context context) {
		language = Locale.getDefault().getLanguage();
		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			versionName = info.versionName;
			versionCode = info.versionCode;
			signatureKey = digest(info.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			versionName = null;
			versionCode = 0;
			signatureKey = "";
		}

		ApplicationInfo app = context.getApplicationInfo();
		debuggable = (app.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		verbose = debuggable;

		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			simOperator = telephony.getSimOperator();
			networkCountry = telephony.getNetworkCountryIso();
			try {
				deviceId = telephony.getDeviceId();
			} catch (SecurityException e) {
				deviceId = null;
			}
		}
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	private static String digest(Signature[] signatures) {
		if (signatures == null || signatures.length == 0) {
			return "";
		}
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			for (Signature signature : signatures) {
				sha1.update(signature.toByteArray());
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : sha1.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
