/*
 * Holds the license status as a one-letter value derived from a numeric code, in a form that
 * DeviceInfo's change detection can compare and copy.
 */
package com.pritario.common.PritarioAgent;

import java.io.Serializable;

final class LicenseItem extends InfoItem implements Serializable {

    final DeviceInfo owner;

    public String value;

    public LicenseItem(DeviceInfo owner, int licenseCode) {
        super(owner);
        this.owner = owner;
        // Codes 0 to 5 each map to their own letter. Code 6 and every other value, including
        // negative ones, fall through to "d".
        switch (licenseCode) {
            case 0:
                value = "y";
                break;
            case 1:
                value = "u";
                break;
            case 2:
                value = "n";
                break;
            case 3:
                value = "c";
                break;
            case 4:
                value = "f";
                break;
            case 5:
                value = "o";
                break;
            case 6:
            default:
                value = "d";
                break;
        }
    }

    @Override
    public final String describe() {
        String s = new String();
        s = s + "{others}\n";
        s = s + "license: " + value + "\n";
        return s;
    }

    @Override
    public final void copyFrom(Object src) {
        // src must be a LicenseItem, or the cast throws ClassCastException.
        value = ((LicenseItem) src).value;
    }

    @Override
    public final boolean sameValue(Object obj) {
        // A null argument counts as different. Any non-null argument that is not a LicenseItem
        // throws ClassCastException instead of returning false.
        return (obj != null && ((LicenseItem) obj).value.equals(value));
    }
}
