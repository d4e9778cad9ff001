/*
 * Reads the platform's API level, release string and build id once, when the snapshot builds this
 * group, and writes them as an {api} block of "key: value" lines; copyFrom takes all three values
 * from another ApiItem.
 */
package com.pritario.common.PritarioAgent;

import android.os.Build;

import java.io.Serializable;

/**
 * The platform: API level, release and build id.
 */
final class ApiItem extends InfoItem implements Serializable {

	public int sdkInt;
	public String release;
	public String buildId;

	public ApiItem(DeviceInfo snapshot) {
		super(snapshot);
		sdkInt = Build.VERSION.SDK_INT;
		release = Build.VERSION.RELEASE;
		buildId = Build.ID;
	}

	@Override
	public final String describe() {
		String s = "{api}\n";
		s += "sdk: " + sdkInt + "\n";
		s += "release: " + release + "\n";
		s += "buildid: " + buildId + "\n";
		return s;
	}

	@Override
	public final void copyFrom(Object src) {
		ApiItem item = (ApiItem) src;
		sdkInt = item.sdkInt;
		release = item.release;
		buildId = item.buildId;
	}

	@Override
	public final boolean sameValue(Object obj) {
		// A null argument counts as different; an object of another type fails the cast.
		if (obj == null) {
			return false;
		}
		ApiItem item = (ApiItem) obj;
		// The API level is compared as a number and both strings through same(), so two nulls
		// count as equal.
		return sdkInt == item.sdkInt && same(release, item.release) && same(buildId, item.buildId);
	}
}
