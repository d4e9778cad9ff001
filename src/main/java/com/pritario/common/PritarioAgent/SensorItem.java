/*
 * Lists the type numbers of all sensors the device reports, read once through SensorManager when
 * the snapshot builds this group, and writes them as a {sensor} block; copyFrom and sameValue use
 * only that list.
 */
package com.pritario.common.PritarioAgent;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.io.Serializable;
import java.util.List;

/**
 * The sensors the device has, by type number.
 */
final class SensorItem extends InfoItem implements Serializable {

	/**
	 * Stays "" when there is no context yet (AgentConfig.init not run) or no sensor service.
	 */
	public String sensors = "";

	public SensorItem(DeviceInfo snapshot) {
		super(snapshot);
		Context context = AgentConfig.context;
		SensorManager manager = context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (manager != null) {
			List<Sensor> list = manager.getSensorList(Sensor.TYPE_ALL);
			StringBuilder types = new StringBuilder();
			for (Sensor sensor : list) {
				// A comma goes only between entries, with no spaces, e.g. three sensors of types
				// 1, 4 and 2 give "1,4,2", in the order the manager lists them.
				if (types.length() > 0) {
					types.append(',');
				}
				types.append(sensor.getType());
			}
			sensors = types.toString();
		}
	}

	@Override
	public final String describe() {
		return "{sensor}\nsensors: " + sensors + "\n";
	}

	@Override
	public final void copyFrom(Object src) {
		sensors = ((SensorItem) src).sensors;
	}

	@Override
	public final boolean sameValue(Object obj) {
		return obj != null && same(sensors, ((SensorItem) obj).sensors);
	}
}
