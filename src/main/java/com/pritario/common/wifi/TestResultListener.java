package com.pritario.common.wifi;

/**
 * Result of one internet check: 1 OK, 2 no answer, 3 captive portal.
 */
public interface TestResultListener {
	void onResult(int result);
}
