package com.pritario.smartwifi.license;

import com.pritario.smartwifi.log.Logger;

/**
 * What an answer does to the stored licence state and the dialogs. An allowed licence is stored,
 * stops the counting of checks (-1) and is sent to the service. A refused one shows the
 * unlicensed dialog (buy or quit), is stored and sent. A failed check changes nothing, so the
 * count of checks keeps growing until LicenseChecker asks for a retry.
 */
final class DefaultLicensePolicy implements LicensePolicy {
	private final LicenseChecker owner;

	DefaultLicensePolicy(LicenseChecker owner) {
		this.owner = owner;
	}

	@Override
	public void allow() {
		owner.licenseStore.setLicensed(true);
		owner.licenseStore.setLicenseCheckCount(-1);
		owner.licenseStore.saveDirtyPreferences();
		owner.reporter.sendStringFlag("Licensed", true);
	}

	@Override
	public void dontAllow() {
		// A finishing screen (quit, or the last retry) gets no new dialog.
		if (!owner.activity.isFinishing()) {
			owner.showUnlicensedDialog(false);
		}
		owner.licenseStore.setLicensed(false);
		owner.licenseStore.saveDirtyPreferences();
		owner.reporter.sendStringFlag("Licensed", false);
	}

	@Override
	public void applicationError(int errorCode) {
		Logger.error(this, Logger.callerInfo(), "licence check failed: " + errorCode);
	}
}
