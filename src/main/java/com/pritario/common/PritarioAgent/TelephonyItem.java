/*
 * Reads the phone type and the SIM and network operator and country codes through
 * TelephonyManager, once, when the snapshot builds this group, and writes them as a {telephony}
 * block of five lines; copyFrom copies all five values and sameValue compares them.
 */
package com.pritario.common.PritarioAgent;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.Serializable;

/**
 * The phone side: phone type, SIM operator and country, network operator and country.
 */
final class TelephonyItem extends InfoItem implements Serializable {

	public int phoneType;
	public String simOperator;
	public String simCountry;
	public String networkOperator;
	public String networkCountry;

	public TelephonyItem(DeviceInfo snapshot) {
		super(snapshot);
		Context context = AgentConfig.context;
		TelephonyManager manager = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a context (AgentConfig.init not run) or a telephony service, phoneType stays 0
		// and the four strings stay null, which describe prints as "null".
		if (manager != null) {
			phoneType = manager.getPhoneType();
			simOperator = manager.getSimOperator();
			simCountry = manager.getSimCountryIso();
			networkOperator = manager.getNetworkOperator();
			networkCountry = manager.getNetworkCountryIso();
		}
	}

	@Override
	public final String describe() {
		String s = "{telephony}\n";
		s += "phonetype: " + phoneType + "\n";
		s += "simoperator: " + simOperator + "\n";
		s += "simcountry: " + simCountry + "\n";
		s += "networkoperator: " + networkOperator + "\n";
		s += "networkcountry: " + networkCountry + "\n";
		return s;
	}

	@Override
	public final void copyFrom(Object src) {
		TelephonyItem item = (TelephonyItem) src;
		phoneType = item.phoneType;
		simOperator = item.simOperator;
		simCountry = item.simCountry;
		networkOperator = item.networkOperator;
		networkCountry = item.networkCountry;
	}

	@Override
	public final boolean sameValue(Object obj) {
		// A null argument counts as different; an object of another type fails the cast below.
		if (obj == null) {
			return false;
		}
		TelephonyItem item = (TelephonyItem) obj;
		// The phone type is compared as a number and the four strings through same(), so a group
		// read without a telephony service matches another such group.
		return phoneType == item.phoneType && same(simOperator, item.simOperator)
			&& same(simCountry, item.simCountry) && same(networkOperator, item.networkOperator)
			&& same(networkCountry, item.networkCountry);
	}
}
