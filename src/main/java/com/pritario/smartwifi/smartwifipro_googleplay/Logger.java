/*
 * Static logging helpers that write to the Android log under one tag, prefixing each message with
 * the calling class, method and line found on the stack. Each public method checks the enabled
 * switch and the minimum level, reads its caller from callerStackElement, formats through
 * formatLogMessage and writes at its own priority. The timed variants share lastTimestamp, so the
 * elapsed value counts from the previous timed call of either kind.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.util.Log;

import java.io.PrintStream;

public final class Logger {

	private static String tag = "no tag";

	private static boolean enabled = true;

	private static boolean debugFlag = true;
	private static boolean traceFlag = true;

	/**
	 * Stack index of the caller: 0 is callerStackElement, 1 is the public log method, and 2 is the
	 * code that called it. Every log method must therefore call callerStackElement directly.
	 */
	private static int callerDepth = 2;
	private static boolean walkEnclosing = true;
	private static long lastTimestamp = 0;

	/**
	 * With Log.VERBOSE equal to 2, levelAll is 0 and the levels run 0 to 7, matching indexes into
	 * levelColors and levelLabels, so levelLabels[Log.ERROR] is "E".
	 */
	public static int levelAll = Log.VERBOSE - 2;
	public static int levelVerbose = Log.VERBOSE;
	public static int levelDebug = Log.DEBUG;
	public static int levelInfo = Log.INFO;
	public static int levelWarn = Log.WARN;
	public static int levelError = Log.ERROR;
	public static int levelAssert = Log.ASSERT;

	/**
	 * A method logs only when minLevel is at most its own level; raising this to levelAssert
	 * silences logError and logInfo but not logAssert.
	 */
	private static int minLevel = levelVerbose;
	private static int currentLevel = levelVerbose;

	public static final int defaultLevel = levelVerbose;
	public static final int maxLevel = levelAssert;

	private static PrintStream output = null;

	public static String[] levelColors = { "gray", "gray", "lightgray", "deepskyblue", "aquamarine", "orange", "salmon", "red" };

	public static String[] levelLabels = { "?", "?", "V", "D", "I", "W", "E", "A" };

	private static StackTraceElement callerStackElement() {
		try {
			throw new Exception("StackTraceElement");
		} catch (Exception e) {
			return e.getStackTrace()[callerDepth];
		}
	}

	private static String formatLogMessage(Class<?> clazz, StackTraceElement stack, String message, boolean withTiming) {
		try {
			// caller
			String callerName = stack.getMethodName() + "() " + stack.getLineNumber();

			// class name
			String clazzName;
			String enclosingName;
			String enclosingMethod;
			clazzName = simpleClassName(clazz.getSimpleName());
			if (clazzName == null) {
				if (clazz.getSuperclass() == null) {
					clazzName = "Unknown Class";
				} else {
					clazzName = simpleClassName(clazz.getSuperclass().getSimpleName());
				}
			}
			clazzName = clazzName + ":" + stack.getMethodName() + "():" + stack.getLineNumber();

			// java run-time class name
			while (walkEnclosing) {
				enclosingMethod = (clazz.getEnclosingMethod() == null) ? null : clazz.getEnclosingMethod().getName();
				clazz = clazz.getEnclosingClass();
				if (clazz == null) {
					break;
				}

				enclosingName = simpleClassName(clazz.getSimpleName());
				if (enclosingName == null) {
					if (clazz.getSuperclass() == null) {
						enclosingName = "Unknown Class";
					} else {
						enclosingName = simpleClassName(clazz.getSuperclass().getSimpleName());
					}
				}
				if (enclosingMethod == null) {
					clazzName = enclosingName + "->" + clazzName;
				} else {
					clazzName = enclosingName + ":" + enclosingMethod + "()->" + clazzName;
				}
			}

			// timing
			String timing = new String();
			// The first timed call finds lastTimestamp 0 and reports 0; a timed call 1500 ms later
			// shows "[Elapsed:1500]". Untimed calls leave the timestamp alone.
			if (withTiming) {
				long currentTimestamp = System.currentTimeMillis();
				if (lastTimestamp == 0) {
					lastTimestamp = currentTimestamp;
				}
				timing = String.format("[Elapsed:%4d]", currentTimestamp - lastTimestamp);
				lastTimestamp = currentTimestamp;
			}

			// compose log message
			message = "[" + clazzName + "] " + message + " " + timing;
		} catch (Exception e) {
			e.getStackTrace();
			// Any failure while formatting replaces the whole message with this fixed text, so the
			// log call itself still goes ahead.
			message = "!!! exception in my log method !!!";
		}

		return message;
	}

	/**
	 * Keeps the part after the last dot and cuts at a '$' or '@' mark: "a.b.Outer$Inner@1f" gives
	 * "Outer", and a name with no marks is kept whole. An empty name returns null, which callers
	 * treat as anonymous.
	 */
	private static String simpleClassName(String fullName) {
		int offset = fullName.lastIndexOf(".") + 1;
		int min = fullName.lastIndexOf("@");
		int pos = fullName.lastIndexOf("$");
		if ((pos > 0) && ((min < 0) || (min >= pos))) {
			min = pos;
		}
		int max = fullName.lastIndexOf("{");
		if ((max <= 0) || (min < max)) {
			max = min;
		}
		if (offset < 0) {
			offset = 0;
		}
		if (max <= offset) {
			max = fullName.length();
		}
		if (fullName.length() == 0) {
			return null;
		} else {
			return fullName.substring(offset, max);
		}
	}

	/**
	 * The instance must not be null, since its class names the source.
	 */
	public static void logError(Object instance, String message) {
		if (!enabled || minLevel > levelError) {
			return;
		}
		StackTraceElement stack = callerStackElement();
		message = formatLogMessage(instance.getClass(), stack, message, false);
		Log.e(tag, message);
	}

	public static void logErrorWithThrowable(Object instance, String message, Throwable throwable) {
		if (!enabled || minLevel > levelError) {
			return;
		}
		StackTraceElement stack = callerStackElement();
		message = formatLogMessage(instance.getClass(), stack, message, false);
		// Passing the throwable lets Log append its stack trace after the message.
		Log.e(tag, message, throwable);
	}

	public static void logErrorTimed(Object instance, String message) {
		if (!enabled || minLevel > levelError) {
			return;
		}
		StackTraceElement stack = callerStackElement();
		message = formatLogMessage(instance.getClass(), stack, message, true);
		Log.e(tag, message);
	}

	public static void logAssert(Object instance, String message) {
		if (!enabled || minLevel > levelAssert) {
			return;
		}
		StackTraceElement stack = callerStackElement();
		message = formatLogMessage(instance.getClass(), stack, message, false);
		Log.println(Log.ASSERT, tag, message);
	}

	public static void logAssertTimed(Object instance, String message) {
		if (!enabled || minLevel > levelAssert) {
			return;
		}
		StackTraceElement stack = callerStackElement();
		message = formatLogMessage(instance.getClass(), stack, message, true);
		Log.println(Log.ASSERT, tag, message);
	}

	public static void logInfo(Object instance, String message) {
		if (!enabled || minLevel > levelInfo) {
			return;
		}
		StackTraceElement stack = callerStackElement();
		message = formatLogMessage(instance.getClass(), stack, message, false);
		Log.i(tag, message);
	}
}
