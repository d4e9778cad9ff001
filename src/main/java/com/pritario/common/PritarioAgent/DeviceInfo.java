/*
 * Collects a snapshot of device identity and screen metrics from AgentConstants, together with a
 * fixed list of InfoItem objects, and detects when these values change. checkChanged builds a
 * fresh DeviceInfo, compares it with this one item by item, copies any new values into this
 * instance and flags the items that changed. Those flags stay set across calls until resetChanged
 * clears them, and resetChanged also ends the first-snapshot state. describe renders the device
 * fields and most items as "key: value" text lines. networkInfo is not added to items, so neither
 * change detection nor describe covers it.
 */
package com.pritario.common.PritarioAgent;

import com.pritario.smartwifi.smartwifipro_googleplay.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public final class DeviceInfo implements Serializable {

    public String deviceId;
    public String model;
    public String manufacturer;
    public int width;
    public int height;
    public float density;
    public int densityDpi;
    public float scaledDensity;
    public float xdpi;
    public float ydpi;

    boolean firstSnapshot = true;

    /**
     * The order of add calls in the constructor matters: checkChanged pairs this list with a new
     * instance's list by index, so both lists must be built in the same order.
     */
    public ArrayList items = new ArrayList();
    public ApiItem basicInfo = new ApiItem(this);
    public NetworkItem networkInfo = new NetworkItem(this, " ");
    private SensorItem sensorInfo = new SensorItem(this);
    private TelephonyItem telephonyInfo = new TelephonyItem(this);
    private AppItem appInfo = new AppItem(this);
    private DeviceIdItem deviceIdInfo;
    public LicenseItem license;

    public DeviceInfo(String currentDeviceId) {
        deviceIdInfo = new DeviceIdItem(this, currentDeviceId);
        // The license value is taken from AgentConfig.settings.licenseCode at construction time,
        // so a new snapshot picks up the current code.
        license = new LicenseItem(this, AgentConfig.settings.licenseCode);

        items.add(basicInfo);
        items.add(sensorInfo);
        items.add(telephonyInfo);
        items.add(appInfo);
        items.add(deviceIdInfo);
        items.add(license);

        deviceId = AgentConstants.deviceIdValue;
        // Newlines become spaces so each value stays on one line of describe's output, and a null
        // value becomes "unknown".
        model =
                AgentConstants.modelValue == null
                        ? "unknown"
                        : AgentConstants.modelValue.replace('\n', ' ');
        manufacturer =
                AgentConstants.manufacturerValue == null
                        ? "unknown"
                        : AgentConstants.manufacturerValue.replace('\n', ' ');
        width = AgentConstants.widthValue;
        height = AgentConstants.heightValue;
        density = AgentConstants.densityValue;
        densityDpi = AgentConstants.densityDpiValue;
        scaledDensity = AgentConstants.scaledDensityValue;
        xdpi = AgentConstants.xdpiValue;
        ydpi = AgentConstants.ydpiValue;
    }

    /**
     * Writes the device fields first, then appends the text of the basic, sensor, telephony, app
     * and device-id items; the license item is in items but is not printed here.
     */
    public final String describe() {
        String s = "";
        s = s + "{device}\n";
        s = s + "devid: " + deviceId + "\n";
        s = s + "model: " + model + "\n";
        s = s + "manufacturer: " + manufacturer + "\n";
        s = s + "width: " + width + "\n";
        s = s + "height: " + height + "\n";
        s = s + "density: " + density + "\n";
        s = s + "densitydpi: " + densityDpi + "\n";
        s = s + "scaleddensity: " + scaledDensity + "\n";
        s = s + "xdpi: " + xdpi + "\n";
        s = s + "ydpi: " + ydpi + "\n";
        s += basicInfo.describe();
        s += sensorInfo.describe();
        s += telephonyInfo.describe();
        s += appInfo.describe();
        s += deviceIdInfo.describe();
        return s;
    }

    /**
     * An item counts as changed if its value differs from the fresh snapshot or if it is already
     * flagged, so the method keeps returning true until resetChanged runs. For example, an item
     * flagged on an earlier call whose value has since stayed the same still makes this return
     * true. The fresh value is copied in each time, so this instance always ends up holding the
     * current values.
     */
    public final boolean checkChanged(String currentDeviceId) {
        boolean isChanged = false;

        DeviceInfo newInfo = new DeviceInfo(currentDeviceId);
        for (int i = 0; i < items.size(); i++) {
            if (!((InfoItem) (items.get(i))).sameValue(newInfo.items.get(i))
                    || ((InfoItem) (items.get(i))).changed) {
                ((InfoItem) (items.get(i))).changed = true;
                ((InfoItem) (items.get(i))).copyFrom(newInfo.items.get(i));
                Logger.logInfo(this, "Device info. is some changed.");
                isChanged = true;
            }
        }

        return isChanged;
    }

    /**
     * Clears every item's flag and turns off firstSnapshot for good; no code shown here sets it
     * back to true.
     */
    public final void resetChanged() {
        firstSnapshot = false;
        for (Iterator iter = items.iterator(); iter.hasNext(); ) {
            ((InfoItem) (iter.next())).changed = false;
        }
    }

    public final boolean isFirstSnapshot() {
        return firstSnapshot;
    }

    /**
     * Returns true at the first flagged item, without checking the rest.
     */
    public final boolean hasChanges() {
        boolean result = false;
        for (Iterator iter = items.iterator(); iter.hasNext(); ) {
            InfoItem item = (InfoItem) iter.next();
            if (item.changed) {
                result = true;
                break;
            }
        }
        return result;
    }
}
