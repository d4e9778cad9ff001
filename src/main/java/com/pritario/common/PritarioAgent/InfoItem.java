package com.pritario.common.PritarioAgent;

import java.io.Serializable;

/**
 * One group of facts in a DeviceInfo snapshot. changed marks a group that differs from what was
 * last sent.
 */
public abstract class InfoItem implements Serializable {

	/** The snapshot this group belongs to. */
	final DeviceInfo snapshot;

	public boolean changed = false;

	public InfoItem(DeviceInfo snapshot) {
		this.snapshot = snapshot;
	}

	/** The group as "{name}" and "key: value" lines, as the agent sends it. */
	public abstract String describe();

	public abstract void copyFrom(Object src);

	public abstract boolean sameValue(Object obj);

	static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
