package com.pritario.smartwifi.smartwifipro_googleplay;

import java.util.LinkedList;

/**
 * The debug log window's text: the last MAX_LINES lines log.Logger wrote. reset() clears it, so
 * that it starts again with the next Smart Connect try.
 */
public final class LogWindow {

	private static final int MAX_LINES = 200;
	private static final LinkedList<String> lines = new LinkedList<String>();

	private LogWindow() {
	}

	public static synchronized void add(String line) {
		lines.add(line);
		if (lines.size() > MAX_LINES) {
			lines.removeFirst();
		}
	}

	public static synchronized void reset() {
		lines.clear();
	}
}
