package com.pritario.smartwifi.smartwifipro_googleplay;

/**
 * Usage counters of the current run. MainActivity loads them from the agent on resume and records
 * them on pause; the parts of the app count into them. The agent key of each is in its comment.
 */
public final class UsageStats {

	/** "filtering": networks put on the filter list. */
	public static int filteringCount;
	/** "staticipset": static IP settings saved. */
	public static int staticIpCount;
	/** "internetbtn": taps on the internet check button. */
	public static int internetButtonCount;
	/** "apshare": connections whose password the user chose to share. */
	public static int apShareCount;
	/** "scbtn": Smart Connect runs started with the radar button. */
	public static int smartConnectButtonCount;
	/** "apdirclk": taps on a radar marker. */
	public static int apDirectClickCount;
	/** "aptarclk": long presses on a radar marker that open its dialog. */
	public static int apTargetClickCount;
	/** "shareconnbtn": shared-key requests from the access point dialog. */
	public static int shareConnectCount;
	/** "secuconnect": secured networks connected with a typed password. */
	public static int secureConnectCount;
	/** "sctimeout": Smart Connect tries that timed out. */
	public static int scTimeoutCount;

	private UsageStats() {
	}
}
