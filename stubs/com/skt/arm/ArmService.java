package com.skt.arm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * PLAIN STAND-IN for the T store's licensing service, the one TStoreLicense asks (not the store's
 * code; it only lets the app's check run). It ALWAYS refuses: every request is answered
 * NOT_LICENSED, on the main thread.
 */
public final class ArmService {
	public static final int LICENSED = 0;
	public static final int NOT_LICENSED = 1;

	/** Receives the answer for an application id. */
	public interface ResultListener {
		void onResult(String appId, int resultCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());

	public ArmService(Context context) {
	}

	public void checkLicense(final String appId, final ResultListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(appId, NOT_LICENSED);
			}
		});
	}
}
