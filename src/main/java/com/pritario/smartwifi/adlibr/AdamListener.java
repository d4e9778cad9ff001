/*
 * Relays a callback from the ad SDK's listener interface to the owning ad view: when a() fires it
 * marks and reports the failure under "ad@m", flags the view, then calls its failed().
 */
package com.pritario.smartwifi.adlibr;

import com.pritario.common.PritarioAgent.AgentConfig;

import net.daum.adam.publisher.s;

/**
 *
 * @brief AD@M 리스너 class
 *
 */

final class AdamListener implements s {

    final SubAdlibAdViewAdam adam;

    AdamListener(SubAdlibAdViewAdam adam) {
        this.adam = adam;
    }

    @Override
    public void a() {
    	AgentConfig.markAdFailed("ad@m");
		AgentConfig.reportAdFailed("ad@m");
		
        // The flag is set before failed() runs, so that call already sees the view marked as
        // failed.
        adam.adFailed = true;
        adam.failed();
    }

}
