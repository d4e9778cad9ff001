/*
 * Handles clicks on the unlicensed dialog for the LicenseChecker that created it. The flag passed
 * in decides whether the positive button retries the check or opens the store page.
 */
package com.pritario.smartwifi.license;

import android.content.DialogInterface;

import com.pritario.common.upnoti.LinkLauncher;
import com.pritario.smartwifi.dialog.DialogClickListener;

/**
 *
 * @brief 라이선스 다이얼로그 클릭 리스너 class
 *
 */

final class LicenseDialogListener implements DialogClickListener {
	
    private final boolean retryOnFail;
    final LicenseChecker owner;

    LicenseDialogListener(LicenseChecker owner, boolean retry) {
    	this.owner = owner;
        retryOnFail = retry;
    }

    @Override
    public void onClick(DialogInterface i, int button) {
    	boolean retry = retryOnFail;
    	
        switch (button) {
            // Quit button closes the activity.
            case DialogInterface.BUTTON_NEGATIVE:
                owner.activity.finish();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                if (retry) {
                	LicenseChecker licenseChecker = owner;
                    licenseChecker.retryCount++;
                    // retryCount lives on the checker, so the second retry press finishes the
                    // activity, and checkLicense is still called after that.
                    if (licenseChecker.retryCount >= 2) {
                    	owner.activity.finish();
                    }
                    owner.checker.checkLicense();
                    break;
                }
                // With no break, execution falls into default, so the activity finishes after the
                // store page is opened.
                LinkLauncher.openStorePage(
                		owner.activity, 
                		"googleplay",
                        "com.pritario.smartwifi.smartwifipro_googleplay");
                // 마켓 이동 후 액티비티 종료
            default:
            	owner.activity.finish();
                break;
        }
    }
}
