package com.pritario.smartwifi.EXPIRED;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.menuview.AbstractMenuView;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

import java.util.List;

/**
 * Menu page whose bind and unbind only register and drop the controller listener; every callback
 * is empty.
 */
public class DiagnosisMenuView extends AbstractMenuView implements ProfileListener {

	/*-- network diagnosis --*/
	private Button diagnoseButton;
	private TextView resultView;

	private WifiController wifiController;
	
	public DiagnosisMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.previousDrawableId = R.drawable.menu_6_previous_selector;
		this.nextDrawableId = R.drawable.menu_6_next_selector;
		this.titleDrawableId = R.drawable.menu_6_title_selector;
		this.backgroundColorId = R.color.color_transparent;
		this.title = context.getString(R.string.connection_diagnosis);
	}

	@Override
	public final void unbind() {
		if(bound) {
			wifiController.removeListener(this);
			
			// The view references are cleared only on unbind.
			diagnoseButton = null;
			resultView = null;
			
			bound = false;
		}
	}

	@Override
	public final void bind() {
		if(!bound) {
			wifiController.addListener(this);
			
			bound = true;
		}
	}

	@Override
	public final void onConfigsChanged(List l) {

	}

	@Override
	public final void onStateChanged(int state) {

	}

	@Override
	public final void onScanResultsAvailable() {

	}
	
	@Override
	public final void onWifiEvent(int id) {
		
	}
	
	@Override
	public final void onScanEvent(int id) {
		
	}	
}
