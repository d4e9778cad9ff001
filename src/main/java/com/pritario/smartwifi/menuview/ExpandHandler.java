/*
 * Animates a view's height up toward a target by re-posting a message to itself. Each message cuts
 * the step by an eighth, with a floor of 10, logs it, and clamps the height to the target and the
 * manager's expanded height. The caller sends the first message.
 */
package com.pritario.smartwifi.menuview;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.pritario.smartwifi.log.Logger;

final class ExpandHandler extends Handler {
    final MenuViewManager manager;
    private final ViewGroup.LayoutParams params;
    private final int targetHeight;
    int currentHeight;
    float speed;

    ExpandHandler(final MenuViewManager manager, int currentHeight, final int targetHeight, final ViewGroup.LayoutParams params) {    	
        this.manager = manager;
        this.targetHeight = targetHeight;
        this.params = params;
        this.currentHeight = currentHeight;
        // Example: from 100 to 700 the base is 100; the first message makes it 87.5 and the height
        // 187.
        this.speed = (targetHeight - currentHeight) / 6;
    }

    @Override
    public final void handleMessage(final Message msg) {
        speed = ((speed - (speed / 8)) < 10) ? 10 : speed - (speed / 8);
        Logger.verbose(this, Logger.callerInfo(), "" + speed);
        currentHeight += speed;
        currentHeight = (currentHeight > targetHeight) ? targetHeight : currentHeight;
        currentHeight = (currentHeight > manager.expandedHeight) ? manager.expandedHeight : currentHeight;
        params.height = currentHeight;
        manager.setLayoutParams(params);
        super.handleMessage(msg);

        if (currentHeight < targetHeight && currentHeight < manager.expandedHeight) {
            sendEmptyMessage(0);
        }
    }
}
