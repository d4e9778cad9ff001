/*
 * Fetches the newest notice in the background and shows it on the UI thread. doInBackground sends
 * a request carrying the last seen notice id through NoticeClient and publishes the parsed
 * response only when its code is 200. The check time is recorded whether or not the request
 * succeeded. onProgressUpdate shows the notice through the manager only if it has a title and an
 * id newer than the stored one.
 */
package com.pritario.smartwifi.menuview;

import android.os.AsyncTask;

import com.pritario.smartwifi.log.Logger;

import org.apache.http.HttpResponse;

final class NoticeCheckTask extends AsyncTask {
    final MenuViewManager manager;

    NoticeCheckTask(MenuViewManager manager) {
        this.manager = manager;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        NoticeResponse response = null;
        Logger.debug(this, Logger.callerInfo(), "start");
        Logger.debug(this, Logger.callerInfo(), "time to check");
        final NoticeClient client = new NoticeClient(manager.settings);
        client.newRequest();
        final HttpResponse httpResponse = client.execute(NoticeRequest.buildRequest(manager.settings.getLastNoticeId()));

        if (httpResponse != null) {
            response = client.parseResponse(httpResponse);

            if (response != null && response.code == 200) {
                this.publishProgress(response);
            }
        }
        
        Logger.debug(this, Logger.callerInfo(), "response = " + response);
        // Recorded even on failure, so a failed check still counts as the latest attempt.
        manager.settings.setLastNoticeCheck(System.currentTimeMillis());
        return null;
    }
    
    @Override
    protected final void onProgressUpdate(final Object... values) {
        // Runs on the UI thread; the single value is the response published in doInBackground.
        NoticeResponse response = (NoticeResponse) values[0];
        String noticeText = response.getText();
        String title = response.getTitle();
        String buttonText = response.getButtonText();
        String linkType = response.getLinkType();
        String linkContent = response.getLinkContent();
        Logger.verbose(this, Logger.callerInfo(), "btntext = " + buttonText);
        Logger.verbose(this, Logger.callerInfo(), "linktype = " + linkType);
        Logger.verbose(this, Logger.callerInfo(), "linkcontent = " + linkContent);
        int id = response.getId();
        
        // Example: with last id 5 stored, a notice with id 5 is ignored and one with id 6 is
        // shown.
        if (title != null && id > manager.settings.getLastNoticeId()) {
            manager.showNotice(id, title, noticeText, buttonText, linkType, linkContent);
            manager.soundPlayer.onResume();
        }

        super.onProgressUpdate(values);
    }
}
