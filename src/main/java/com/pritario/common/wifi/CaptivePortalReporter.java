/*
 * Sends a GET request to a host on port 80 and sorts the reply to detect a captive portal. report
 * stores the host, URL and timeout, then passes this reporter, the timeout and a listener to a
 * ReportTask and starts it. doInBackground returns 1 when the status is 200 and the body starts
 * with DeviceInfo.okToken, 2 when no response arrives, and 3 otherwise.
 */
package com.pritario.common.wifi;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;
import com.pritario.smartwifi.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class CaptivePortalReporter extends AsyncTask {

    private String host;
    private String url;
    private int timeout;

    /**
     * doInBackground reads the host, url and timeout fields, so they must be set here before the
     * background work runs.
     */
    public final void report(
            String host, String url, int timeout, TestResultListener resultListener) {

        this.host = host;
        this.url = url;
        this.timeout = timeout;

        ReportTask task = new ReportTask(this, timeout, resultListener);
        task.start();
    }

    // result: 1 reported, 2 no response, 3 failed or captive portal
    @Override
    protected final Object doInBackground(Object[] params) {

        BasicHttpRequest httpRequest = new BasicHttpRequest("GET", url);
        HttpHost httpHost = new HttpHost(host, 80);
        HttpClient httpClient = AndroidHttpClient.newInstance("Android");
        HttpResponse httpResponse = null;
        HttpParams httpParams = httpClient.getParams();
        // The same timeout, in milliseconds, limits both connecting and each socket read: 5000
        // allows up to 5 s for each.
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        HttpConnectionParams.setSocketBufferSize(httpParams, 1024);

        int result;

        // Any exception here leaves httpResponse null, which the check below reports as result 2.
        try {
            httpResponse = httpClient.execute(httpHost, httpRequest);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (httpResponse == null) {
            Logger.log(this, Logger.callerInfo(), "fail to report: ", true);
            result = 2;
        } else {
            int status = httpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            String resp = "";

            // A response with no entity cannot carry the OK token, so it is treated as failed or
            // captive.
            if (entity == null) {
                Logger.log(this, Logger.callerInfo(), "entity is null");
                result = 3;
            } else {
                InputStream content = null;
                try {
                    content = entity.getContent();
                    if (content == null) {
                        Logger.log(this, Logger.callerInfo(), "content is null");
                        httpClient.getConnectionManager().shutdown();
                        // This early return skips the shutdown at the end of the method, so the
                        // client is shut down here first.
                        return 3;
                    }
                    byte response[] = new byte[1024];
                    // A single read fills at most 1024 bytes, and bytes it does not fill stay zero
                    // and become NUL characters in resp. The check below only tests the prefix, so
                    // this does not affect it.
                    content.read(response);
                    resp = new String(response);
                } catch (IllegalStateException e) {
                    // If the read fails, resp stays empty and the token check below decides the
                    // result.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Both conditions are required: a 200 reply with a portal login page as its body
                // gives 3.
                if (resp.startsWith(DeviceInfo.okToken) && status == 200) {
                    Logger.log(this, Logger.callerInfo(), "complete to report: " + resp, true);
                    result = 1;
                } else {
                    Logger.log(this, Logger.callerInfo(), "it's captive potal: " + resp, true);
                    result = 3;
                }
            }
        }

        // Shuts down the client on every path except the early return above, which does its own
        // shutdown.
        httpClient.getConnectionManager().shutdown();
        return result;
    }
}
