/*
 * Animates a view's height down toward a target by re-posting a message to itself. Each message
 * cuts the step by an eighth, with a floor of 10, and clamps the height to the target and the
 * manager's collapsed height. The caller sends the first message.
 */
package com.pritario.smartwifi.menuview;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

final class CollapseHandler extends Handler {
    final MenuViewManager manager;
    private final ViewGroup.LayoutParams params;
    private final int targetHeight;
    int currentHeight;
    float speed;

    CollapseHandler(MenuViewManager manager, int currentHeight, int targetHeight, ViewGroup.LayoutParams params) {
        this.manager = manager;
        this.targetHeight = targetHeight;
        this.params = params;
        this.currentHeight = currentHeight;
        // Example: from 600 to 0 the base is 100; the first message makes it 87.5 and the height
        // 512.
        this.speed = (currentHeight - targetHeight) / 6;
    }

    @Override
    public final void handleMessage(final Message msg) {
        speed = ((speed - (speed / 8)) < 10) ? 10 : (speed - (speed / 8));        
        currentHeight -= speed;
        currentHeight = (currentHeight < targetHeight) ? targetHeight : currentHeight;
        currentHeight = (currentHeight < manager.collapsedHeight) ? manager.collapsedHeight : currentHeight;
        params.height = currentHeight;
        manager.setLayoutParams(params);
        super.handleMessage(msg);

        if (currentHeight > targetHeight && currentHeight > manager.collapsedHeight) {
        	sendEmptyMessage(0);
        }
    }
}
