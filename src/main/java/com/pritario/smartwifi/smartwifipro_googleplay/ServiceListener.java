/*
 * Callbacks that ServiceClient's connection fires when binding is established or lost.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

public interface ServiceListener {
	public abstract void onConnected();
	public abstract void onDisconnected();
}
