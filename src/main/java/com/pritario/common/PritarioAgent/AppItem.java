/*
 * Takes the app's id, name, version, group and market from AgentConfig's static fields, which
 * AgentConfig.init sets, and writes them as an {app} block; copyFrom and sameValue work on all
 * five fields.
 */
package com.pritario.common.PritarioAgent;

import java.io.Serializable;

/**
 * The app as AgentConfig.init named it: id, name, version, group and market.
 */
final class AppItem extends InfoItem implements Serializable {

	public String appId;
	public String appName;
	public String appVersion;
	public String appGroup;
	public String market;

	public AppItem(DeviceInfo snapshot) {
		super(snapshot);
		// The values are read when the item is built, so an item built before init holds nulls and
		// describe prints "null" for each; a later init does not change an item built earlier.
		appId = AgentConfig.appId;
		appName = AgentConfig.appName;
		appVersion = AgentConfig.appVersion;
		appGroup = AgentConfig.appGroup;
		market = AgentConfig.market;
	}

	@Override
	public final String describe() {
		String s = "{app}\n";
		s += "appid: " + appId + "\n";
		s += "appname: " + appName + "\n";
		s += "appversion: " + appVersion + "\n";
		s += "appgroup: " + appGroup + "\n";
		s += "market: " + market + "\n";
		return s;
	}

	@Override
	public final void copyFrom(Object src) {
		AppItem item = (AppItem) src;
		appId = item.appId;
		appName = item.appName;
		appVersion = item.appVersion;
		appGroup = item.appGroup;
		market = item.market;
	}

	@Override
	public final boolean sameValue(Object obj) {
		if (obj == null) {
			return false;
		}
		AppItem item = (AppItem) obj;
		// All five strings go through same(), so the group matches only when every field is equal
		// or both are null.
		return same(appId, item.appId) && same(appName, item.appName)
			&& same(appVersion, item.appVersion) && same(appGroup, item.appGroup)
			&& same(market, item.market);
	}
}
