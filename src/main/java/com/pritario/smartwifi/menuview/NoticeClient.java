/*
 * Sends notice requests to one of two hosts on port 9735. The host comes from a static index that
 * the constructor loads from preferences. execute tries the current host first. Only on an
 * unknown-host error does it retry the other host, and if that call returns it swaps the index and
 * saves it, so later clients start there. Any other error is logged and execute returns null.
 * Requests use the ANOTIP/1.0 protocol version with 10-second connect and read timeouts.
 */
package com.pritario.smartwifi.menuview;

import android.util.Log;

import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Client that asks the notice server for new notices
 */
public final class NoticeClient {
    private static String primaryHost = "notice-primary.example";
    private static String backupHost = "notice-backup.example";
    /**
     * Static, so all clients share it; 0 selects the primary host and any other value the backup.
     */
    private static int hostIndex = 0;

    /**
     * Protocol version placed on each request line built by NoticeRequest.
     */
    protected static ProtocolVersion protocol = new ProtocolVersion("ANOTIP",
            1, 0);
    private AppPreferences settings;

    public NoticeClient(AppPreferences settings) {
        this.settings = settings;
        // Each new client reloads the index from preferences, overwriting the shared value.
        hostIndex = this.settings.getMainAnotiServerId();
    }

    private static String currentHost() {
        if (hostIndex == 0) {
            return primaryHost;
        }

        return backupHost;
    }

    private static String alternateHost() {
        if (hostIndex == 0) {
            return backupHost;
        }

        return primaryHost;
    }

    public final NoticeRequest newRequest() {
        return new NoticeRequest(this);
    }

    public final NoticeResponse parseResponse(final HttpResponse response) {
        return new NoticeResponse(this, response);
    }

    public final HttpResponse execute(final HttpRequest request) {
        Log.e("network", "NoticeClient:"+Logger.callerInfo());
        final HttpClient client = new DefaultHttpClient();
        HttpResponse response = null;
        HttpParams params = client.getParams();
        // Timeouts are in milliseconds: 10 seconds to connect and 10 seconds waiting for data; the
        // socket buffer is 10240 bytes.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpConnectionParams.setSocketBufferSize(params, 10240);
        // The client's params are also attached to the request.
        request.setParams(params);

        try {
            response = client.execute(new HttpHost(currentHost(), 9735),
                    request);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Logger.error(this, Logger.callerInfo(),
                    "UnknownHostException + (" + currentHost() + ":9735)", true);

            try {
                response = client.execute(new HttpHost(alternateHost(), 9735),
                        request);
                // The index flips only after the alternate host answered, so a failed fallback
                // leaves the stored choice alone; for example, index 0 fails, the backup answers,
                // and 1 is saved.
                hostIndex = (hostIndex == 0) ? 1 : 0;
                this.settings.setMainAnotiServerId(hostIndex);
            } catch (ClientProtocolException e1) {
                Logger.error(this, Logger.callerInfo(), "ClientProtocolException-2",
                        true);
                e1.printStackTrace();
            } catch (UnknownHostException e1) {
                Logger.error(this, Logger.callerInfo(),
                        "UnknownHostException-2 + (" + alternateHost()
                                + ":9735)", true);
                e1.printStackTrace();
            } catch (IOException e1) {
                Logger.error(this, Logger.callerInfo(), "IOException-2", true);
                e1.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            Logger.error(this, Logger.callerInfo(), "ClientProtocolException", true);
            e.printStackTrace();
        } catch (IOException e) {
            Logger.error(this, Logger.callerInfo(), "IOException", true);
            e.printStackTrace();
        }

        // Null means both hosts failed or another error was caught.
        if (response == null) {
            Logger.error(this, Logger.callerInfo(), "fail to report: ", true);
        } else {
            Logger.log(this, Logger.callerInfo(), "complete to report: "
                    + response.getStatusLine().getReasonPhrase(), true);
        }

        return response;
    }
}
