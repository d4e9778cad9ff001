package com.pritario.smartwifi.log;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.pritario.smartwifi.smartwifipro_googleplay.LogWindow;

/**
 * The app's static log facade over android.util.Log. Every line goes out under one tag (setTag)
 * as "[source] where message", where source is a String or the simple class name of an object
 * and where is usually callerInfo(). A true last argument adds the milliseconds since the
 * previous timed line. configure() switches the verbose and debug lines and sets the lowest
 * priority that is written. Each written line also goes to the debug LogWindow.
 */
public final class Logger {

	private static String tag = "Smart WiFi";
	private static boolean verboseEnabled = true;
	private static boolean debugEnabled = true;
	private static long lastTimestamp = 0;

	/** The lowest android.util.Log priority written; configure() replaces it. */
	public static int levelFilter = Log.VERBOSE;

	private Logger() {
	}

	public static void setTag(String newTag) {
		tag = newTag;
	}

	public static void configure(boolean verbose, boolean debug, int level) {
		verboseEnabled = verbose;
		debugEnabled = debug;
		levelFilter = level;
	}

	/** The frame that called the public Logger method (depth 0 = that method's caller). */
	private static String where(int depth) {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		int index = Math.min(depth + 2, stack.length - 1);
		StackTraceElement frame = stack[index];
		String className = frame.getClassName();
		className = className.substring(className.lastIndexOf('.') + 1);
		return className + ":" + frame.getMethodName() + "():" + frame.getLineNumber();
	}

	/** "Class:method():line" of the code that calls this. */
	public static String callerInfo() {
		return where(0);
	}

	private static void write(int priority, Object source, String where, String message, boolean timed) {
		if (priority < levelFilter) {
			return;
		}
		if ((priority == Log.VERBOSE && !verboseEnabled) || (priority == Log.DEBUG && !debugEnabled)) {
			return;
		}
		String name;
		if (source == null) {
			name = "";
		} else if (source instanceof String) {
			name = (String) source;
		} else {
			name = source.getClass().getSimpleName();
			if (name.length() == 0) {
				name = source.getClass().getName();
			}
		}
		String line = "[" + name + "] " + (where == null ? "" : where + " ") + message;
		if (timed) {
			long now = System.currentTimeMillis();
			if (lastTimestamp != 0) {
				line += " (+" + (now - lastTimestamp) + " ms)";
			}
			lastTimestamp = now;
		}
		Log.println(priority, tag, line);
		LogWindow.add(line);
	}

	public static void log(Object source, String where, String message) {
		write(Log.INFO, source, where, message, false);
	}

	public static void log(Object source, String where, String message, boolean timed) {
		write(Log.INFO, source, where, message, timed);
	}

	public static void logTimed(Object source, String where, String message) {
		write(Log.INFO, source, where, message, true);
	}

	public static void print(String source, String message) {
		write(Log.INFO, source, null, message, false);
	}

	public static void warn(Object source, String where, String message, boolean timed) {
		write(Log.WARN, source, where, message, timed);
	}

	public static void error(Object source, String where, String message) {
		write(Log.ERROR, source, where, message, false);
	}

	public static void error(Object source, String where, String message, boolean timed) {
		write(Log.ERROR, source, where, message, timed);
	}

	public static void debug(String source, String message) {
		write(Log.DEBUG, source, null, message, false);
	}

	public static void debug(Object source, String where, String message) {
		write(Log.DEBUG, source, where, message, false);
	}

	public static void debug(Object source, String where, String message, boolean timed) {
		write(Log.DEBUG, source, where, message, timed);
	}

	public static void verbose(Object source, String where, String message) {
		write(Log.VERBOSE, source, where, message, false);
	}

	public static void verbose(Object source, String where, String message, boolean timed) {
		write(Log.VERBOSE, source, where, message, timed);
	}

	/** Shows the message to the user as a short toast and logs it. */
	public static void showMessage(Context context, String message) {
		write(Log.INFO, context, null, message, false);
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
