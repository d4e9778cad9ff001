package com.pritario.smartwifi.license;

import android.app.Activity;

import com.skt.arm.ArmService;

/**
 * The licence check against the T store's licensing service, for the application id given.
 */
final class TStoreLicense implements LicenseCallback, ArmService.ResultListener {
	private final Activity activity;
	private final LicensePolicy policy;
	private final String appId;
	private ArmService service;

	TStoreLicense(Activity activity, LicensePolicy policy, String appId) {
		this.activity = activity;
		this.policy = policy;
		this.appId = appId;
	}

	@Override
	public void checkLicense() {
		if (service == null) {
			service = new ArmService(activity);
		}
		service.checkLicense(appId, this);
	}

	@Override
	public void onResult(String resultAppId, int resultCode) {
		// An answer after onDestroy, or for another application, is dropped.
		if (service == null || !appId.equals(resultAppId)) {
			return;
		}
		if (resultCode == ArmService.LICENSED) {
			policy.allow();
		} else if (resultCode == ArmService.NOT_LICENSED) {
			policy.dontAllow();
		} else {
			policy.applicationError(resultCode);
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
		service = null;
	}
}
