/*
 * Shows the outcome of a share attempt for RadarSurfaceView as a long toast. What 200 reports
 * success, 7051 reports that the network was already shared, and any other code reports failure.
 * Every message then calls onShareFinished.
 */
package com.pritario.smartwifi.radarview;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pritario.smartwifi.smartwifipro_googleplay.R;

final class ShareResultHandler extends Handler {

	final RadarSurfaceView surfaceView;

	ShareResultHandler(RadarSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 200:
			Toast.makeText(surfaceView.context, surfaceView.context.getString(R.string.shared_ap), Toast.LENGTH_LONG).show();
			// Only the success path records shareAp with the donkey client.
			surfaceView.donkeyClient.addSharedAp(surfaceView.shareAp);
			break;
			
		case 7051:
			Toast.makeText(surfaceView.context, surfaceView.context.getString(R.string.aleady_shared_ap), Toast.LENGTH_LONG).show();
			break;
			
		default:
			Toast.makeText(surfaceView.context, surfaceView.context.getString(R.string.fail_to_share_ap), Toast.LENGTH_LONG).show();
			break;
		}
		surfaceView.onShareFinished();
	}

}
