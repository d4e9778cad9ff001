package com.pritario.common.PritarioAgent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network the agent would send over.
 */
public final class AgentStatus {

	private AgentStatus() {
	}

	/**
	 * The type of the connected active network (ConnectivityManager.TYPE_MOBILE 0, TYPE_WIFI 1,
	 * TYPE_WIMAX 6, ...), or -1 when no network is connected.
	 */
	public static int getStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}
}
