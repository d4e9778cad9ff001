package com.pritario.common.PritarioAgent;

import android.util.Log;

/**
 * Plain stand-in for the agent's upload to the analytics server: it sends nothing, it only logs
 * what would be sent and reports success.
 */
final class AgentUploader {

	private AgentUploader() {
	}

	static boolean upload(String appId, String body) {
		Log.i("PritarioAgent", "upload for " + appId + " (stand-in, not sent):\n" + body);
		return true;
	}
}
