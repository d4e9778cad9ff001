package com.pritario.smartwifi.license;

import com.pritario.smartwifi.smartwifipro_googleplay.Lifecycle;

/***
 *
 * @brief 라이선스 콜백 interface
 *
 */

interface LicenseCallback extends Lifecycle {
	
    /**
     * @brief 라이선스 체크
     */
    void checkLicense();
}
