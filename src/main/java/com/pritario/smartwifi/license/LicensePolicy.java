package com.pritario.smartwifi.license;

/**
 * What a licence checker reports its answer to.
 */
interface LicensePolicy {

	/** The store confirmed the licence. */
	void allow();

	/** The store refused the licence. */
	void dontAllow();

	/** No answer could be had (no server, over quota, bad request); errorCode says which. */
	void applicationError(int errorCode);
}
