package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * PLAIN STAND-IN for the Play store's licensing service, the one GooglePlayLicense asks (not the
 * store's code; it only lets the app's check run). It ALWAYS refuses: every request is answered
 * NOT_LICENSED, with no signed data, on the main thread.
 */
public final class LicensingService {
	public static final int LICENSED = 0x0;
	public static final int NOT_LICENSED = 0x1;
	public static final int LICENSED_OLD_KEY = 0x2;

	/** Receives the answer: a response code, the signed response data and its signature. */
	public interface ResultListener {
		void verifyLicense(int responseCode, String signedData, String signature);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());

	public LicensingService(Context context) {
	}

	public void checkLicense(long nonce, String packageName, final ResultListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.verifyLicense(NOT_LICENSED, null, null);
			}
		});
	}
}
