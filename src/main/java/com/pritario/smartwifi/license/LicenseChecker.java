/*
 * Runs the app's license check for a given market and handles repeated failures. The constructor
 * builds a policy that holds this checker, then picks a Google Play or T store implementation as
 * the callback. runLicenseCheck keeps a stored attempt count; once it reaches 20 it shows the
 * unlicensed dialog, clears the licensed flag, saves and reports it, then still runs the check.
 * showUnlicensedDialog wires its buttons to LicenseDialogListener, which reads retryCount,
 * activity and checker directly. Lifecycle calls go straight to the chosen checker.
 */
package com.pritario.smartwifi.license;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritario.common.PritarioAgent.AgentConfig;
import com.pritario.smartwifi.dialog.ConfirmDialog;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;
import com.pritario.smartwifi.smartwifipro_googleplay.Lifecycle;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.ServiceClient;

/***
 *
 * @brief 라이선스 체크 class
 *
 */

public final class LicenseChecker implements Lifecycle {
	
	/**
	 * The policy is given this instance so it can call back into the checker and its dialog.
	 */
	private LicensePolicy policy;
    int retryCount;
    final Activity activity;
    AppPreferences licenseStore;
    ServiceClient reporter;
    /**
     * Stays null unless market is "googleplay" or "tstore", and runLicenseCheck and the lifecycle
     * methods call it without a check.
     */
    LicenseCallback checker;

    /**
     * @brief 생성자
     * @param activity 액티비티
     * @param market 마켓
     */
    public LicenseChecker(Activity activity, String market, AppPreferences licenseStore, ServiceClient reporter) {
    	policy = new DefaultLicensePolicy(this);
    	retryCount = 0;
        this.activity = activity;
        this.licenseStore = licenseStore;
        this.reporter = reporter;

        if (market.equals("googleplay")) {
            checker = new GooglePlayLicense(activity, policy, DeviceInfo.signatureKey,
            		"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAixOay/PpA4ftcLqwchWkBnMwVtDvuXF3QBW03uX1vfw3Z+oumo5VdFT28zSBYZEqJ6xYVdRzqoeT+m6VfkmNTBx8gYIHaCkmeo8edNXuLib9/t6iyDjaEdvmOQ1HVtWVNAIgD50IuSVGQPJ7Y/PzJ6x5LlJDVRj4AzUvxSBYfb4ypsgDTVerhAIpmSAJ8nGpmZRdm9fOjzFluEnnamEeqv0JZDhSkJt0zQt7Ti2Iqmsf9tZWl6h2iMOFxmjmpDDSE/NQc5AIz/rJf81pT14/aGk4O9mJcal1qRblxvYnuzl1xOAMhaSEKW4sa3bMHvK3kuousFYg+6o9ohE2xKvoWwIDAQAB");
        } else if (market.equals("tstore")) {
        	checker = new TStoreLicense(activity, 
        			policy, 
        			"com.pritario.smartwifi.smartwifipro_googleplay");
        }
    }

    /**
     * @brief 라이선스 체크
     */
    public void runLicenseCheck() {
        int checkCount = licenseStore.getLicenseCheckCount();

        // -1 이면 체크 횟수를 세지 않음
        if (checkCount != -1) {
            // The limit only shows the dialog and records the unlicensed state; execution
            // continues to the license check below.
            if (checkCount >= 20) {
                showUnlicensedDialog(true);
                licenseStore.setLicensed(false);
                licenseStore.saveDirtyPreferences();
                reporter.sendStringFlag("Licensed", false);
            }

            // Only online runs are counted, so offline launches never move toward the limit.
            // Example: count 19 online stores 20, and the next run hits the limit.
            if (isNetworkAvailable()) {
                licenseStore.setLicenseCheckCount(checkCount + 1);
            }
        }

        checker.checkLicense();
        
        Logger.debug(this, Logger.callerInfo(), "CHECK_OVER");
        AgentConfig.setState(3);
    }

    /**
     * @brief 라이선스 다이얼로그를 표시를 위한 메소드
     * @param isRetryButtonShown 재시도 버튼 표시 여부
     */
    public void showUnlicensedDialog(boolean isRetryButtonShown) {
    	ConfirmDialog customDialog = new ConfirmDialog(activity);
        customDialog.setTitle(R.string.unlicensed_dialog_title);
        // With retry the dialog offers retry and quit; without it, buy and quit.
        customDialog.setMessage(activity.getString(isRetryButtonShown ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body));
        customDialog.setButtons(activity.getString(isRetryButtonShown ? 
        		R.string.retry_button : R.string.buy_button), 
        		activity.getString(R.string.quit_button), 
        		null, new LicenseDialogListener(this, isRetryButtonShown));
        customDialog.show();
    }

    /**
     * @brief 네트워크 연결 여부 확인 메소드
     * @return 네트워크 연결 여부
     */
    private boolean isNetworkAvailable() {
        // Returns false when there is no connectivity service, no active network, or a
        // NullPointerException occurs while checking.
        boolean state = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    state = info.isConnected();
                }
            }
        } catch (NullPointerException e) {
            return false;
        }

        return state;
    }

	@Override
	public void onPause() {
		checker.onPause();
	}

	@Override
	public void onResume() {
		checker.onResume();
	}

	@Override
	public void onDestroy() {
		checker.onDestroy();
	}
}
