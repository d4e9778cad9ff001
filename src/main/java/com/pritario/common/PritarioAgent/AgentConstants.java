package com.pritario.common.PritarioAgent;

/**
 * The device's fixed values, read once by AgentConfig.init; DeviceInfo copies them.
 */
public final class AgentConstants {

	public static String deviceIdValue;
	public static String modelValue;
	public static String manufacturerValue;
	public static int widthValue;
	public static int heightValue;
	public static int densityDpiValue;
	public static float densityValue;
	public static float scaledDensityValue;
	public static float xdpiValue;
	public static float ydpiValue;

	private AgentConstants() {
	}
}
