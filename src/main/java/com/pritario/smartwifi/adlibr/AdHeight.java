package com.pritario.smartwifi.adlibr;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.mocoplex.adlib.AdlibAdViewContainer;

/**
 *
 * @brief AD 높이 조절 class
 *
 */

public final class AdHeight {

    private int adHeight = 0;
    private Activity activity;

    /**
     * @brief 생성자
     * @param activity 액티비티
     */
    public AdHeight(Activity activity) {
        this.activity = activity;
        
        //디폴트 화면 광고뷰 height 설정
        WindowManager windowManager = (WindowManager) 
        		activity.getSystemService(Context.WINDOW_SERVICE);
        
        adHeight = 
        	(int) (windowManager.getDefaultDisplay().getWidth() / 480f * 75.0f);
    }

    /**
     * @brief 광고 높이 새로고침
     * @return 광고 높이
     */
    public int refreshAdHeight() {
        AdlibAdViewContainer ads = 
        	(AdlibAdViewContainer) activity.findViewById(R.id.ads);
        if (ads != null) {
            // Keeps the previous height while the view is missing or not yet laid out, when its
            // height is 0.
            if (ads.getHeight() > 0) {
                adHeight = ads.getHeight();
            }
        }
        return adHeight;
    }
}
