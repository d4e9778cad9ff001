package com.pritario.smartwifi.log;

/**
 * Times a piece of work on the current thread: begin() notes the start, end() logs the thread's
 * name and the milliseconds since its begin().
 */
public final class ThreadTrace {

	private static final ThreadLocal<Long> started = new ThreadLocal<Long>();

	private ThreadTrace() {
	}

	public static void begin() {
		started.set(System.currentTimeMillis());
		Logger.verbose("ThreadTrace", null, Thread.currentThread().getName() + " begin");
	}

	public static void end() {
		Long start = started.get();
		started.remove();
		String elapsed = start == null ? "?" : String.valueOf(System.currentTimeMillis() - start);
		Logger.verbose("ThreadTrace", null, Thread.currentThread().getName() + " end (" + elapsed + " ms)");
	}
}
