/*
 * Starts MainActivity in a new task through the context held in BackgroundReceiver.appContext when
 * message 104 arrives; every other message is ignored.
 */
package com.pritario.smartwifi.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pritario.smartwifi.smartwifipro_googleplay.MainActivity;

/**
 * @see android.os.Handler
 */
public final class ActivityLaunchHandler extends Handler {

	///
	/// ===============================================================
	/// METHODS
	/// ===============================================================
	///
	
	/**
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
			case 104 :
				// bring the main activity up from the background receiver
				removeMessages(104);
				Intent intent = new Intent(BackgroundReceiver.appContext, MainActivity.class);
				// Starting an activity from a context that is not an activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				BackgroundReceiver.appContext.startActivity(intent);
				return;					
			default :
				break;			
		}
	}

}
