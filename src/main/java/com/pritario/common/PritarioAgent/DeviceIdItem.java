/*
 * Holds the device id that DeviceInfo hands in and writes it as a {deviceid} block with one devid
 * line.
 */
package com.pritario.common.PritarioAgent;

import java.io.Serializable;

/**
 * The device id the snapshot was taken with.
 */
final class DeviceIdItem extends InfoItem implements Serializable {

	public String deviceId;

	public DeviceIdItem(DeviceInfo snapshot, String deviceId) {
		super(snapshot);
		this.deviceId = deviceId;
	}

	@Override
	public final String describe() {
		return "{deviceid}\ndevid: " + deviceId + "\n";
	}

	@Override
	public final void copyFrom(Object src) {
		deviceId = ((DeviceIdItem) src).deviceId;
	}

	@Override
	public final boolean sameValue(Object obj) {
		// A null id matches only another null id.
		return obj != null && same(deviceId, ((DeviceIdItem) obj).deviceId);
	}
}
