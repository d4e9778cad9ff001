/*
 * Receives notifications from the bound service through the registered callback; onNotify only
 * logs the call and ignores the index.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import com.pritario.smartwifi.service.CallbackStub;
import com.pritario.smartwifi.log.Logger;

final class ServiceCallbackStub extends CallbackStub {
	final ServiceClient owner;

	ServiceCallbackStub(ServiceClient owner) {
		this.owner = owner;
	}

	@Override
	public final void onNotify(int idx) {
		Logger.verbose(this, Logger.callerInfo(), "called");
	}
}
