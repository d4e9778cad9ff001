/*
 * Menu page for connection diagnosis; its constructor sets the menu_6 look and title and builds
 * its own WifiController.
 */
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
 * Menu page whose show and hide only register and drop the controller listener; every callback
 * is empty.
 */
public class DiagnosisMenuView extends AbstractMenuView implements ProfileListener {

	/*-- network diagnosis --*/
	private Button diagnoseButton;
	private TextView resultView;

	private WifiController wifiController;
	
	public DiagnosisMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.previousSelector = R.drawable.menu_6_previous_selector;
		this.nextSelector = R.drawable.menu_6_next_selector;
		this.titleSelector = R.drawable.menu_6_title_selector;
		this.backgroundColor = R.color.color_transparent;
		this.title = context.getString(R.string.connection_diagnosis);
		// A new WifiController is built for this page, and show and hide register with this
		// instance.
		this.wifiController = new WifiController(context);
	}

	@Override
	public final void hide() {
		if(shown) {
			// Runs only after show has run, so removeListener pairs with the single addListener.
			wifiController.removeListener(this);
			
			// The view references are cleared only on hide.
			diagnoseButton = null;
			resultView = null;
			
			// Clearing the flag last lets the next show register again.
			shown = false;
		}
	}

	@Override
	public final void show() {
		if(!shown) {
			// Registration happens once per show because the flag blocks repeats until hide.
			wifiController.addListener(this);
			
			shown = true;
		}
	}

	@Override
	public final void onConfigsChanged(List configs) {

	}

	@Override
	public final void onLevelChanged(int state) {

	}

	@Override
	public final void onFilteringChanged() {

	}
	
	@Override
	public final void onWifiEvent(int id) {
		
	}
	
	@Override
	public final void onScanEvent(int id) {
		
	}	
}
