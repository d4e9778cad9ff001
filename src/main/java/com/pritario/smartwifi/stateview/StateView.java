/*
 * Shows Wi-Fi progress as five chained stages (power, authentication, IP, connection, internet),
 * each with a text button and a light bar. Each stage holds a step from 1 to 4, or 5 for internet
 * only, with -1 meaning unset. A setter changes a stage only when the step differs and then
 * cascades. STEP_1 and STEP_2 move earlier stages toward the same step, while STEP_3 and STEP_4
 * push later stages down. WifiController events drive the setters. Button clicks open confirm,
 * IP-setting or info dialogs, and an applied IP dialog is written to system settings on dismiss.
 * initialize must run before onResume, and onPause removes the listener that onResume adds.
 */
package com.pritario.smartwifi.stateview;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.accesspoint.WifiApManager;
import com.pritario.smartwifi.dialog.ConfirmDialog;
import com.pritario.smartwifi.log.DisplayUtils;
import com.pritario.smartwifi.smartwifipro_googleplay.Lifecycle;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.SoundPlayer;
import com.pritario.smartwifi.smartwifipro_googleplay.UsageStats;

import java.util.List;

public class StateView extends FrameLayout
	implements DialogInterface.OnDismissListener, View.OnClickListener, ProfileListener, Lifecycle
{
	
	private final String TAG = "StateView";
	
	/**
	 * Set in initialize, not in the constructors, so it is null until then.
	 */
	Context context;
    
	// it manage wifi service
	WifiController wifiController;   

	// it manage connecting through wifi service
    WifiApManager apManager;   
    /**
     * Each arrival at STEP_2 plays an effect with a number specific to that stage.
     */
    private SoundPlayer soundPlayer; 
    
    // fields for views --------------------------------------------------------------------------- 
    Button lastClickedButton;
    
    // five state views
    Button enableButton; 
    Button certificateButton; 
    Button obtainIpButton; 
    Button connectButton;
    Button confirmButton;
    
    // five state bar
    private Button enableBarButton; 
    /**
     * The bars carry the light, either steady or blinking, while the stage buttons above carry the
     * text.
     */
    private Button certificateBarButton; 
    private Button obtainIpBarButton; 
    private Button connectBarButton; 
    private Button confirmBarButton; 
    
    // state button background resource ids
    private int onOffBackgroundRes = R.drawable.state_onoff_button_selector; 
    private int certificateBackgroundRes = R.drawable.state_certificate_button_selector; 
    private int obtainIpBackgroundRes = R.drawable.state_obtainip_button_selector; 
    private int connectBackgroundRes = R.drawable.state_connect_button_selector;
    private int confirmBackgroundRes = R.drawable.state_confirm_button_selector;

    // state steps
    final private int STEP_1 = 1;
    final private int STEP_2 = 2;
    final private int STEP_3 = 3;
    final private int STEP_4= 4;
    final private int STEP_5 = 5;
    /**
     * Because -1 is below every step, the "< STEP_3" and "< STEP_4" checks treat an unset stage as
     * earlier and cascade into it.
     */
    final private int NO_STEP = -1;
    
    /**
     * Each stage's current step, changed only through its setter. The stored value is updated
     * before cascading, so re-entrant calls stop at the equality check.
     */
    private int onOffState = NO_STEP;
    private int certificateState = NO_STEP;
    int obtainIpState = NO_STEP;
    private int connectState = NO_STEP;
    private int internetState = NO_STEP;
    
    // animations
    private AnimationDrawable onOffAnimation = new AnimationDrawable();
	/**
	 * Each stage has its own drawable, so stopping one stage's blink leaves the others running.
	 * Frames are added in initialize.
	 */
	private AnimationDrawable certificateAnimation = new AnimationDrawable();
	private AnimationDrawable obtainIpAnimation = new AnimationDrawable();
	private AnimationDrawable connectAnimation = new AnimationDrawable();
	private AnimationDrawable internetAnimation = new AnimationDrawable();
	
	/**
	 * Replaced in initialize by the enable button's text size in pixels. The blinking steps draw
	 * text 2dp smaller than this.
	 */
	private float baseTextSize = 10;

	/**
	 * Non-null only while a dialog opened from this view is pending. onDismiss matches against it
	 * and then clears it.
	 */
	private IpSettingDialog ipSettingDialog;  
	/**
	 * One object is created in initialize and shared by every IP dialog. The dialog writes into it
	 * and onDismiss reads it back.
	 */
	private StaticIpConfig ipConfig;


    /**
     * Create a new StateView
     *
     * @param context A reference to a Context object.
     */
    public StateView(Context context) {
        // Neither constructor sets up any fields; initialize must be called after inflation.
        super(context);
    }

    /**
     * Create a new StateView
     *
     * @param context A reference to a Context object.
     * @param attrs A reference to a AttributeSet object
     */
    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * forceSet re-applies the current step. Event 8 uses it so the IP text is refreshed even when
     * the stage is already at STEP_2.
     */
    final void setObtainIpState(int state, boolean forceSet) {
        if (obtainIpState != state || forceSet) {
            obtainIpState = state;

            switch (state) {
            case STEP_1:
                updateButtonRes(obtainIpButton, obtainIpBarButton, false, state, obtainIpAnimation, R.string.obtaining_ip);
                
                // A busy IP stage pulls an authentication stage that was dropping or dropped back
                // up to STEP_1.
                if (certificateState == STEP_4 || certificateState == STEP_3) {
                    setCertificateState(state);
                }
                break;
                
             case STEP_2 :
            	 soundPlayer.playEffect(2);
            	 
            	// The IP text appears only when DHCP info exists. Otherwise the button keeps its
            	// previous look, although the sound still plays and the cascade still runs.
            	if( wifiController.getDhcpInfo() != null ){
            		updateButton(obtainIpButton, obtainIpBarButton, true, state, obtainIpAnimation, "" + Formatter.formatIpAddress(wifiController.getDhcpInfo().ipAddress));
            	}
                if(certificateState != STEP_2){
                	setCertificateState(state);
                }
                break;
                
             case STEP_3 :
            	updateButtonRes(obtainIpButton, obtainIpBarButton, false, state, obtainIpAnimation, R.string.clearing_ip);
                // Teardown is pushed only into a later stage that has not already reached this
                // step or a higher one.
                if(connectState < STEP_3){
                	setConnectState(state);
                }
                break;
            
            case STEP_4:
                updateButtonRes(obtainIpButton, obtainIpBarButton, true, state, obtainIpAnimation, R.string.ip_setting);
                
                if(connectState < STEP_4){
                	setConnectState(state);
                }
                break;
                
           	}            
        }
    }

    /**
     * Two 300 ms frames looping give a blink period of 600 ms.
     */
    private void addLightFrames(AnimationDrawable animation) {
        animation.addFrame(context.getResources().getDrawable(R.drawable.state_light_on), 300);
        animation.addFrame(context.getResources().getDrawable(R.drawable.state_light_off), 300);
        animation.setOneShot(false);
    }

    
    
    /**
     * Converts the string resource and hands off to updateButton.
     */
    private void updateButtonRes(Button button, Button bar, boolean enable, int state, AnimationDrawable animation, int textId) {
        String text = context.getString(textId);

        updateButton(button, bar, enable, state, animation, text);
    }
    
    private void updateButton(Button button, Button bar, boolean enable, int state, AnimationDrawable animation, String text){
    	// Stops any blink already running so that a steady step cannot keep animating.
    	animation.stop();
                
    	// The text width limit depends on the step. For example, STEP_2 allows 70dp, and a long IP
    	// address is squeezed horizontally to fit.
    	int bg_width = DisplayUtils.dpToPx(90);
    	
    	switch( state ){
    	case STEP_1:
    		// STEP_1 and STEP_3 are the blinking steps: smaller text, the stage's animation as the
    		// bar background, and 90dp of width.
    		button.setTextSize(TypedValue.COMPLEX_UNIT_PX , baseTextSize - DisplayUtils.dpToPx(2));
    		bar.setBackgroundDrawable(animation);
    		animation.start();
    		bg_width = DisplayUtils.dpToPx(90);
    		break;
    		
    	case STEP_2:
    		button.setTextSize(TypedValue.COMPLEX_UNIT_PX , baseTextSize);
    		// STEP_2 shows a steady lit bar, STEP_4 an unlit bar, and STEP_5 a yellow one.
    		bar.clearAnimation();
    		bar.setBackgroundResource(R.drawable.state_light_on);
    		bg_width = DisplayUtils.dpToPx(70);
    		break;
    		
    	case STEP_3:
    		button.setTextSize(TypedValue.COMPLEX_UNIT_PX , baseTextSize - DisplayUtils.dpToPx(2));
    		bar.setBackgroundDrawable(animation);
    		animation.start();
    		bg_width = DisplayUtils.dpToPx(90);
    		break;
    		
    	case STEP_4:
    		button.setTextSize(TypedValue.COMPLEX_UNIT_PX , baseTextSize);
    		bar.setBackgroundResource(R.drawable.state_light_off);
    		bar.clearAnimation();
    		
    		bg_width = DisplayUtils.dpToPx(120);
    		break;
    		
    	case STEP_5:
    		button.setTextSize(TypedValue.COMPLEX_UNIT_PX , baseTextSize);
    		bar.setBackgroundResource(R.drawable.state_light_yellow);
    		bar.clearAnimation();
    		
    		bg_width = DisplayUtils.dpToPx(100);
    		break;
    		
   		}
    	
        // Every stage button follows the enable flag.
        button.setEnabled(enable);
        
        // The scale is computed from the size already applied above, so the text size must be set
        // before this call.
        float scale = DisplayUtils.fitTextScaleX( button.getTextSize() , text , bg_width , Typeface.DEFAULT );
 
        button.setTextScaleX(scale);
        button.setText(text);
    }
    
    

    /**
     * force makes the step re-apply, so STEP_4 re-checks isInternetBlocked each time a connect
     * teardown reaches it.
     */
    private void setInternetState(int state, boolean force) {
        if (internetState != state || force) {
            internetState = state;

            switch (state) {
	            case STEP_1:
	                updateButtonRes(confirmButton, confirmBarButton, false, state, internetAnimation, R.string.confirming_internet);
	                // Like the other stages, internet STEP_1 and STEP_2 pull the connect stage up.
	                // STEP_3, STEP_4 and STEP_5 do not cascade, because internet is the last
	                // stage.
	                if (connectState == STEP_4 || connectState == STEP_3) {
	                    setConnectState(state);
	                }
	                break;
	            case STEP_2:
	            	soundPlayer.playEffect(4);
	                updateButtonRes(confirmButton, confirmBarButton, true, state, internetAnimation, R.string.internet_ok);

	                if (connectState != STEP_2) {
	                    setConnectState(state);
	                }
	                break;
	            case STEP_3:
	                updateButtonRes(confirmButton, confirmBarButton, true, state, internetAnimation, R.string.confirm_internet);
	                break;
	            case STEP_4:
	            	// When internet is blocked, the button stays enabled and shows the not-OK
	            	// text. Otherwise it is disabled.
	            	if(wifiController.isInternetBlocked()){
	            		updateButtonRes(confirmButton, confirmBarButton, true, state, internetAnimation, R.string.internet_nok);
	            	}else{
	                	updateButtonRes(confirmButton, confirmBarButton, false, state, internetAnimation, R.string.confirm_internet);
	            	}
	                break;
	            case STEP_5:
	            	updateButtonRes(confirmButton, confirmBarButton, true, state, internetAnimation, R.string.internet_redirect);
	            	break;
	            		
            }
        }
    }

    /**
     * Power is the first stage, so STEP_1 and STEP_2 cascade nowhere. Only the teardown steps push
     * down to authentication.
     */
    private void setOnOffState(int state) {
        if (onOffState != state) {
            onOffState = state;

            switch (state) {
            case STEP_1:
                updateButtonRes(enableButton, enableBarButton, false, state, onOffAnimation, R.string.oning);
                break;

            case STEP_2:
                updateButtonRes(enableButton, enableBarButton, true, state, onOffAnimation, R.string.on);
                break;

            case STEP_3:
                updateButtonRes(enableButton, enableBarButton, false, state, onOffAnimation, R.string.offing);

                if (certificateState < STEP_3) {
                    setCertificateState(state);
                }
                break;

            case STEP_4:
            	updateButtonRes(enableButton, enableBarButton, true, state, onOffAnimation, R.string.off);

                if (certificateState < STEP_4) {
                    setCertificateState(state);
                }
                break;
            }
        }
    }

    /**
     * Sits between power and IP. Its STEP_1 and STEP_2 go back to power, and its STEP_3 and STEP_4
     * go forward to IP.
     */
    private void setCertificateState(int state) {
        if (certificateState != state) {
            certificateState = state;

            switch (state) {
            case STEP_1:
                updateButtonRes(certificateButton, certificateBarButton, false, state, certificateAnimation, R.string.certificating);
                if (onOffState == STEP_4 || onOffState == STEP_3) {
                    setOnOffState(state);
                }
                break;

            case STEP_2:
            	soundPlayer.playEffect(1);
                updateButtonRes(certificateButton, certificateBarButton, true, state, certificateAnimation, R.string.certificated);
                if (onOffState != STEP_2) {
                    setOnOffState(state);
                }
                break;

            case STEP_3:
            	updateButtonRes(certificateButton, certificateBarButton, false, state, certificateAnimation, R.string.dissociating);
            	if (obtainIpState < STEP_3) {
                    setObtainIpState(state, false);
                }
                break;

            case STEP_4:
                updateButtonRes(certificateButton, certificateBarButton, false , state, certificateAnimation, R.string.certificate);
            	if (obtainIpState < STEP_4) {
                    setObtainIpState(state, false);
                }
                
                break;
            }
        }
    }

    /**
     * Its STEP_3 and STEP_4 always force the internet stage to the same step instead of comparing,
     * so internet is re-drawn even if it is already there.
     */
    private void setConnectState(int state) {
        if (connectState != state) {
            connectState = state;

            switch (state) {
            case STEP_1:
                updateButtonRes(connectButton, connectBarButton, false, state, connectAnimation, R.string.connecting);
                if (obtainIpState == STEP_4 || obtainIpState == STEP_3) {
                    setObtainIpState(state, false);
                }
                break;

            case STEP_2:
            	soundPlayer.playEffect(3);
                updateButtonRes(connectButton, connectBarButton, true, state, connectAnimation, R.string.connected);
                if (obtainIpState != STEP_2) {
                    setObtainIpState(state, false);
                }
                break;

            case STEP_3:
                updateButtonRes(connectButton, connectBarButton, false, state, connectAnimation, R.string.disconnecting);
                setInternetState(state, true);
                break;

            case STEP_4:
                updateButtonRes(connectButton, connectBarButton, false, state, connectAnimation, R.string.connect);
                setInternetState(state, true);
                break;
            }
        }
    }
    
    

    /**
     * initialize must run first. All stages are walked to STEP_4 in chain order, and any stage an
     * earlier cascade already reached is skipped by its equality check. Controller callbacks are
     * then registered, and onPause removes them.
     */
    @Override
    public final void onResume() {
        setOnOffState(STEP_4);
        setCertificateState(STEP_4);
        setObtainIpState(STEP_4, false);
        setConnectState(STEP_4);
        setInternetState(STEP_4, false);

        // The listener is added only after every stage has been reset, so events apply on top of a
        // known STEP_4 baseline.
        wifiController.refresh();
        wifiController.addListener(this);
        
    }

    @Override
    public final void onWifiEvent(int event) {
        // Maps each controller event code to a stage setter. Codes with no case are ignored.
        // Events that set a later stage rely on the cascades to bring earlier stages along.
        switch (event) {
            case 1: {
                setOnOffState(STEP_1);
                break;
            }
            
            case 2: {
                setOnOffState(STEP_2);
                break;
            }
            
            case 3: {
                setOnOffState(STEP_3);
                break;
            }

            case 4: {
                setOnOffState(STEP_4);
                // Forced so the internet label re-evaluates isInternetBlocked even if it was
                // already at STEP_4.
                setInternetState(STEP_4, true);
                break;
            }

            case 5: {
                setCertificateState(STEP_1);
                break;
            }

            case 6: {
                setCertificateState(STEP_2);

                break;
            }

            case 7: {
                setObtainIpState(STEP_1, false);
                // IP is set before connect. setConnectState(STEP_1) only pulls IP up when IP is at
                // STEP_3 or STEP_4, which the line above has already ruled out.
                setConnectState(STEP_1);
                break;
            }

            case 8: {
                setObtainIpState(STEP_2, true);
                setConnectState(STEP_2);
                break;
            }

            case 9: {
                setConnectState(STEP_1);
                break;
            }

            case 10: {
                // setConnectState(STEP_4) forces internet to STEP_4. setCertificateState(STEP_4)
                // then pushes IP to STEP_4, whose own cascade finds connect already there.
                setConnectState(STEP_4);
                setCertificateState(STEP_4);
                break;
            }

            case 11: {
                setCertificateState(STEP_3);
                break;
            }

            case 12: {
                setInternetState(STEP_1, false);
                break;
            }

            case 13: {
                setInternetState(STEP_2, false);
                break;
            }

            case 14: {
                setInternetState(STEP_4, false);
                break;
            }
            
            case 16: {
                setInternetState(STEP_5, false);
                break;
            }
        }
    }

    /**
     * Initialize the view.
     */
    public final void initialize(Context context, WifiController wifiController , WifiApManager apManager , SoundPlayer soundPlayer ) {
    	
    	// Must run after the child views are inflated, because every button is looked up by id. It
    	// must also run before onResume or any event. Every stage button gets this view as its
    	// click listener here.
    	this.context = context;
    	this.wifiController = wifiController;
    	this.apManager = apManager;
    	this.soundPlayer = soundPlayer;
    	
        this.enableButton = (Button) findViewById(R.id.state_enable);
        enableButton.setShadowLayer(2, 3, 3, Color.BLACK);//색깔지정, (x, y축), 컬러값 
        
        this.certificateButton = (Button) findViewById(R.id.state_certificate);
        certificateButton.setShadowLayer(2, 3, 3, Color.BLACK);//색깔지정, (x, y축), 컬러값 
        
        this.obtainIpButton = (Button) findViewById(R.id.state_obtainip);
        obtainIpButton.setShadowLayer(2, 3, 3, Color.BLACK);//색깔지정, (x, y축), 컬러값 
        
        this.connectButton = (Button) findViewById(R.id.state_conntect);
        connectButton.setShadowLayer(2, 3, 3, Color.BLACK);//색깔지정, (x, y축), 컬러값 
        
        this.confirmButton = (Button) findViewById(R.id.state_confirm);
        confirmButton.setShadowLayer(2, 3, 3, Color.BLACK);//색깔지정, (x, y축), 컬러값 
        
        this.enableBarButton = (Button) findViewById(R.id.state_enable_bar);
        this.certificateBarButton = (Button) findViewById(R.id.state_certificate_bar);
        this.obtainIpBarButton = (Button) findViewById(R.id.state_obtainip_bar);
        this.connectBarButton = (Button) findViewById(R.id.state_conntect_bar);
        this.confirmBarButton = (Button) findViewById(R.id.state_confirm_bar);
        
        // Taken after the lookups, so the blinking-step reduction is measured against the size
        // from the layout.
        baseTextSize = enableButton.getTextSize();
        
        enableButton.setOnClickListener(this);
        certificateButton.setOnClickListener(this);
        obtainIpButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        
        this.addLightFrames(this.onOffAnimation); 
        this.addLightFrames(this.certificateAnimation);
        this.addLightFrames(this.obtainIpAnimation);
        this.addLightFrames(this.connectAnimation);
        this.addLightFrames(this.internetAnimation);

        // Created once here. Its contents come from load whenever a dialog is created.
        ipConfig = new StaticIpConfig();

    }

	/**
	 * The listener and lifecycle callbacks that follow either do nothing or only detach.
	 */
	@Override
	public final void onScanEvent(int state) {}

	@Override
	public final void onDestroy() { }
	
	@Override
	public final void onConfigsChanged(List networks) { }
	
	/**
	 * Mirrors the addListener call in onResume.
	 */
	@Override
	public final void onPause() { wifiController.removeListener(this); }

	@Override
	public final void onLevelChanged(int message) { }

	@Override
	public final void onFilteringChanged() { }	

	@Override
	public void onClick(View v){	
    	
        // Only the power and authentication branches set showDialog. The other buttons open their
        // own dialogs, or nothing, and return through the check at the end.
        boolean showDialog = false;
        String message = "";
        
        // Only the five stage buttons get this listener in initialize, so the cast holds.
        this.lastClickedButton = (Button) v ;
        ConfirmDialog dialog = new ConfirmDialog(context);
       
        if(v == enableButton){  // on off button 
        	if(wifiController.isWifiEnabled()){
        		message = context.getString(R.string.q_turn_off_wifi);        		
        	} else{
        		message = context.getString(R.string.q_turn_on_wifi);        		
        	}   
        	dialog.setMessage(message);
        	
        	showDialog = true;
        }
        else if(v == this.certificateButton){ //   reconnect button 
        	message = context.getString(R.string.q_reconnect);  
        	dialog.setMessage(message);
        	showDialog = true;
        }
        else if( v == this.obtainIpButton){ //  show the setIP dialog
  		   	// The static flag stops a second IP dialog while one is showing.
  		   	if( IpSettingDialog.isOpen() ){
  		   		return ;
  		   	}
  		   	            
	        // Registering this view as the dismiss listener is what lets onDismiss apply the
	        // dialog's result.
	        ipSettingDialog = new IpSettingDialog(context , ipConfig);	                    
	        ipSettingDialog.setOnDismissListener(this);
	        ipSettingDialog.show();
        }
        else if( v == this.connectButton){  //  show the connection info dialog
        	
	        ConnectionInfoDialog connectionInfoDialog = new ConnectionInfoDialog(context, wifiController);
		    connectionInfoDialog.show(); 
	    
	      	         	
	    }
	    else if( v == this.confirmButton){   // internet confirm button
	    	// Every click is counted, whichever branch follows.
	    	++UsageStats.internetButtonCount;
        	
        	// At STEP_5 a three-button dialog is shown, handled by InternetDialogListener. At any
        	// other step the controller is asked to check internet access again.
        	if( internetState == STEP_5 ){
        		
        		ConfirmDialog captiveDialog = new ConfirmDialog(context);
        		
        		captiveDialog.setTitle(R.string.captivepotal_dialog_title);
                message = context.getString(R.string.captivepotal_dialog_comment);        		
                
        		captiveDialog.setMessage(message);
        		captiveDialog.setButtons(context.getString(R.string.open_brower),
					    				 context.getString(R.string.register_filter), 
					    				 context.getString(R.string.cancel),
					    				 new InternetDialogListener(this) );	        		
        		captiveDialog.show();
        	}else{
	        	wifiController.checkInternet();
        	}
        }           
        	   
     
        if(showDialog){
        	// Yes and No go to StateConfirmListener, which receives this view.
        	dialog.setButtons(context.getString(R.string.yes), context.getString(R.string.no) , null , new StateConfirmListener(this) );
        	
        	dialog.show();
        }
    }
    
	@Override
	public void onDismiss(DialogInterface dialog) {
		 // A handler is created on every dismiss but is used only when the IP dialog was applied.
		 Handler handler = new StaticIpHandler(this);
	     if( dialog == ipSettingDialog){
		     // Only result 1 from OK writes anything. A cancelled dialog keeps result 2 and falls
		     // through to default.
		     switch(ipSettingDialog.result){
				case 1 : {
					
					ContentResolver cr = context.getContentResolver();
					
					// addresses 0 to 4 are written to the IP, gateway, netmask, DNS1 and DNS2
					// keys, in the order of the dialog's fields.
					Settings.System.putString(cr, "wifi_static_ip", ipConfig.addresses[0]);						
					Settings.System.putString(cr, "wifi_static_gateway", ipConfig.addresses[1]);
					Settings.System.putString(cr, "wifi_static_netmask", ipConfig.addresses[2]);
					Settings.System.putString(cr, "wifi_static_dns1", ipConfig.addresses[3]);
					Settings.System.putString(cr, "wifi_static_dns2", ipConfig.addresses[4]);
							
					Settings.System.putInt(cr, "wifi_use_static_ip", ipConfig.useStaticIp ? 1 : 0);
					
					// Message 100 is posted 1000 ms after the settings are written.
					handler.sendEmptyMessageDelayed(100 , 1000);
					break;
				}
				
				default :
					break;
				}				
	            // Cleared whatever the result, so a later dismiss of another dialog cannot match
	            // this one.
	            ipSettingDialog = null;	
	     }
	}

    /**
     * Only delegates to FrameLayout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

}
