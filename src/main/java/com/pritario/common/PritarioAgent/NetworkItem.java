package com.pritario.common.PritarioAgent;

import java.io.Serializable;

/**
 * The network the data goes out over (AgentConfig sets it before each send).
 */
final class NetworkItem extends InfoItem implements Serializable {

	public String type;

	public NetworkItem(DeviceInfo snapshot, String type) {
		super(snapshot);
		this.type = type;
	}

	@Override
	public final String describe() {
		return "{network}\ntype: " + type + "\n";
	}

	@Override
	public final void copyFrom(Object src) {
		type = ((NetworkItem) src).type;
	}

	@Override
	public final boolean sameValue(Object obj) {
		return obj != null && same(type, ((NetworkItem) obj).type);
	}
}
