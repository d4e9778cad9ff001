/*
 * setup binds the two buttons and the state text, and it must come before any click. The enable
 * button flips a local running flag, relabels itself and broadcasts the new flag through
 * ServiceClient. The cell button sends a random number with queryServiceInt. show and hide only
 * track the shown flag.
 */
package com.pritario.smartwifi.menuview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.ServiceClient;

/**
 * Page added only when DeviceInfo.debuggable. It toggles the service through ServiceClient and sends
 * test cell location events.
 */
public class _DebugMenuView extends AbstractMenuView implements View.OnClickListener
{
	private Button enableButton;
	private Button cellLocationButton;
	private TextView stateText;
	private AppPreferences settings;

	/**
	 * Starts false and changes only on clicks, so the first click broadcasts true; the flag is
	 * never read back from the service.
	 */
	private boolean serviceRunning = false;
	private String linkType = null;
	private String linkContent = null;
	private Context context;
	
	public _DebugMenuView(Context context)
	{
		super(context);
	}
	
	public _DebugMenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.previousSelector = R.drawable.menu_1_previous_selector;
		this.nextSelector = R.drawable.menu_1_next_selector;
		this.titleSelector = R.drawable.menu_1_title_selector;
		this.backgroundColor = R.color.color_transparent;
		this.title = "디버그 모드";
		
		this.context = context;
	}
	
	private ServiceClient serviceClient;
	
	public final void setup(AppPreferences settings, ServiceClient serviceClient)
	{
		this.settings = settings;
		this.serviceClient = serviceClient;
		
		this.enableButton = (Button)findViewById(R.id.debug_enable_service);
		this.enableButton.setOnClickListener(this);
		this.cellLocationButton = (Button)findViewById(R.id.debug_cell_location_event);
		this.cellLocationButton.setOnClickListener(this);
		this.stateText = (TextView)findViewById(R.id.debug_state);
	}

	@Override
	public final void hide()
	{
		if (this.shown)
		{
			this.shown = false;
		}
	}

	@Override
	public final void show()
	{
		if (!this.shown)
		{
			this.shown = true;
		}
	}

	@Override
	public void onClick(View view)
	{
		if (view == this.enableButton)
		{
			this.serviceRunning = !this.serviceRunning;
			this.enableButton.setText(this.serviceRunning ? "서비스 실행 중지" : "서비스 실행");
			this.serviceClient.broadcastOperation(this.serviceRunning);
		}
		else if (view == this.cellLocationButton)
		{
			// Math.random is in [0, 1), so the value runs from 0 to 9999.
			this.serviceClient.queryServiceInt((int)(Math.random() * 10000));
		}
	}
}
