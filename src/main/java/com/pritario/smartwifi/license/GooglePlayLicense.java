package com.pritario.smartwifi.license;

import android.app.Activity;
import android.util.Base64;

import com.android.vending.licensing.LicensingService;
import com.pritario.smartwifi.log.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The licence check against the Play store's licensing service. Each check sends a new nonce;
 * a "licensed" answer counts only when its signed data verifies with the app's public key (RSA,
 * SHA1withRSA) and names the same answer, nonce, package and version code, and only for an app that
 * is signed (signatureKey, the hex SHA-1 of its signing certificate, is not empty). Refusals and
 * unsigned or mismatching answers are refusals; server and connection errors are failures.
 */
final class GooglePlayLicense implements LicenseCallback, LicensingService.ResultListener {
	private final Activity activity;
	private final LicensePolicy policy;
	private final String signatureKey;
	private final String encodedPublicKey;
	private final SecureRandom random = new SecureRandom();
	private LicensingService service;
	private long nonce;

	GooglePlayLicense(Activity activity, LicensePolicy policy, String signatureKey, String encodedPublicKey) {
		this.activity = activity;
		this.policy = policy;
		this.signatureKey = signatureKey;
		this.encodedPublicKey = encodedPublicKey;
	}

	@Override
	public void checkLicense() {
		if (service == null) {
			service = new LicensingService(activity);
		}
		nonce = random.nextLong();
		service.checkLicense(nonce, activity.getPackageName(), this);
	}

	@Override
	public void verifyLicense(int responseCode, String signedData, String signature) {
		// An answer that comes after onDestroy is dropped.
		if (service == null) {
			return;
		}
		switch (responseCode) {
		case LicensingService.LICENSED:
		case LicensingService.LICENSED_OLD_KEY:
			if (isValid(responseCode, signedData, signature)) {
				policy.allow();
			} else {
				policy.dontAllow();
			}
			break;
		case LicensingService.NOT_LICENSED:
			policy.dontAllow();
			break;
		default:
			policy.applicationError(responseCode);
			break;
		}
	}

	/**
	 * Checks the signature of the signed data and its fields:
	 * responseCode|nonce|packageName|versionCode|userId|timestamp[:extras].
	 */
	private boolean isValid(int responseCode, String signedData, String signature) {
		if (signedData == null || signature == null || signatureKey == null || signatureKey.length() == 0) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(encodedPublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return false;
			}
			String main = signedData;
			int extras = main.indexOf(':');
			if (extras != -1) {
				main = main.substring(0, extras);
			}
			String[] fields = main.split("\\|");
			int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			return fields.length >= 6
				&& Integer.parseInt(fields[0]) == responseCode
				&& Long.parseLong(fields[1]) == nonce
				&& fields[2].equals(activity.getPackageName())
				&& Integer.parseInt(fields[3]) == versionCode;
		} catch (Exception e) {
			// A key that does not decode, a bad signature encoding or a malformed field: not valid.
			Logger.error(this, Logger.callerInfo(), "licence response: " + e);
			return false;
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
