/*
 * Static helpers for Android tasks the app uses: external storage path, forcing a locale,
 * scheduling and cancelling repeating broadcasts, checks on device ID and installed packages, and
 * hex validation. The helpers share no state, and each depends only on its arguments.
 */
package com.pritario.smartwifi.log;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 *
 * @brief 앱 유틸 class
 *
 */
public final class AppUtils {
	
    static boolean initialized = false;

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void setLocale(Activity activity, String language) {
        if (language != null) {
            Locale locale;
            // Only zh_cn and zh_tw get a country, compared without regard to case. Any other value
            // is used as a bare language code, e.g. "ko" becomes Locale("ko").
            if (language.equalsIgnoreCase("zh_cn")) {
                locale = new Locale("zh", Locale.CHINA.getCountry());
            } else if (language.equalsIgnoreCase("zh_tw")) {
                locale = new Locale("zh", Locale.TAIWAN.getCountry());
            } else {
                locale = new Locale(language);
            }
            // The JVM default and the base context's resources are both updated, so strings loaded
            // afterwards use the new locale. A null language leaves both unchanged.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            activity.getBaseContext().getResources().updateConfiguration(config,
                    activity.getBaseContext().getResources().getDisplayMetrics());
        }
    }

    public static void scheduleRepeatingBroadcast(Context context,
            String action, long triggerAt, long interval, Class<?> cls) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // cancelBroadcast builds the same class, action, request code 0 and flags 0, so its
        // PendingIntent matches this one and cancels the alarm.
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent, 0);
        // ELAPSED_REALTIME measures triggerAt from boot and does not wake a sleeping device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                triggerAt, interval, pendingIntent);
    }
    
    public static void cancelBroadcast(Context context, String action, Class<?> cls) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
        		context, 0, intent, 0);
        
        alarmManager.cancel(pendingIntent);
    }

    public static boolean isDeviceIdUnavailable(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // True when there is no telephony service, no device ID, or an ID of fifteen zeros.
        return (manager == null || manager.getDeviceId() == null || manager.getDeviceId().equals("000000000000000"));
    }
    
	public static boolean isPackageInstalled(Context context, String pkg){
        boolean installed = true;
        
        try {
            // Absence is detected only through NameNotFoundException; any other outcome counts as
            // installed.
            context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e){
        	e.printStackTrace();
        	
            installed = false;
        }
        
        return installed;
    }
	
	public static boolean isHexString(final String data) {
		// Scans from the last character and stops at the first non-hex one. "1aF" returns true,
		// "0x1" returns false at 'x', an empty string returns true, and null throws.
		final int length = data.length() - 1;
		for (int i = length; i >= 0; i--) {
			final char c = data.charAt(i);
			if (('0' <= c && c <= '9') || ('A' <= c && c <= 'F')
					|| ('a' <= c && c <= 'f')) {
				continue;
			}
			return false;
		}
		return true;
	}
}
