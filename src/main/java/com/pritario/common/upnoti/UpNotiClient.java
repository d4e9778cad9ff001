/*
 * Asks a fixed update-notification server whether a newer app version exists and writes the answer
 * into a caller-supplied UpNotiInfo. The request uses the method UPDATE and protocol AUNP/1.1,
 * with a path built from the app version and language and headers that describe the device. Once a
 * response with an entity arrives, the Check-Period header is applied whatever the status. The
 * title, message, package, version and force headers are applied only on status 200. The method
 * returns true only for a 200 response with an entity.
 */
package com.pritario.common.upnoti;

import android.util.Log;

import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;
import com.pritario.smartwifi.log.Logger;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpRequest;

public final class UpNotiClient {

    AppPreferences app;

    public UpNotiClient(AppPreferences app) {
        this.app = app;
    }

    /**
     * Changes info in place instead of returning it, so callers read the new fields from info
     * after a true result.
     */
    static boolean sendUpNoti(UpNotiInfo info) {
        Log.e("network", "UpNotiClient:" + Logger.callerInfo());
        boolean result = false;

        // For example, versionName "2.1" and language "en" give
        // "smartwifipro_googleplay/2.1/googleplay/en".
        final String path =
                "smartwifipro_googleplay"
                        + "/"
                        + DeviceInfo.versionName
                        + "/"
                        + "googleplay"
                        + "/"
                        + DeviceInfo.language;
        // The request line is therefore "UPDATE <path> AUNP/1.1" instead of a standard HTTP method
        // and version.
        final ProtocolVersion protocol = new ProtocolVersion("AUNP", 1, 1);
        BasicHttpRequest httpRequest = new BasicHttpRequest("UPDATE", path, protocol);
        HttpClient httpClient = new DefaultHttpClient();
        HttpHost httpHost = null;
        try {
            httpHost = new HttpHost("auns.example", 9705);
            httpRequest.addHeader("Appname", "Smart WiFi Pro");
            httpRequest.addHeader("AppGroupId", "smartwifi");
            httpRequest.addHeader("Platform", "android");
            httpRequest.addHeader("Platform-Version", DeviceInfo.osVersion);
            httpRequest.addHeader("Manufacturer", DeviceInfo.manufacturer);
            httpRequest.addHeader("Model", DeviceInfo.model);
            httpRequest.addHeader("NetworkCode", DeviceInfo.simOperator);
            httpRequest.addHeader("NetworkCountry", DeviceInfo.networkCountry);
            // Sends the device clock as milliseconds since the epoch, written as a decimal string.
            httpRequest.addHeader("DevTime", "" + System.currentTimeMillis());

            long start = System.currentTimeMillis();
            HttpResponse httpResponse = httpClient.execute(httpHost, httpRequest);

            if (httpResponse != null) {
                HttpEntity responseEntity = httpResponse.getEntity();

                if (responseEntity != null) {

                    Header headers[] = httpResponse.getAllHeaders();
                    for (Header header : headers) {
                        header.getElements();
                    }

                    byte body[] = new byte[1024];
                    responseEntity.getContent().read(body);

                    // update period
                    Header periodHeader = httpResponse.getLastHeader("Check-Period");
                    if (periodHeader != null) {
                        String period = periodHeader.getValue();
                        if (period != null) {
                            // A non-numeric value throws NumberFormatException, which none of the
                            // catch clauses below handle, so it reaches the caller; the finally
                            // block still shuts the client down.
                            long seconds = Long.parseLong(period);
                            // A zero or negative period is ignored and the previous value is kept:
                            // "3600" sets 3600, while "0" changes nothing.
                            if (seconds > 0) {
                                info.checkPeriod = seconds;
                            }
                        }
                    }

                    // Any other status keeps the default texts in info and returns false, although
                    // a Check-Period update above still stands.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        // title, message
                        Header titleHeader = httpResponse.getLastHeader("Title");
                        if (titleHeader != null) {
                            String title = titleHeader.getValue();
                            if (title != null) {
                                // The one-argument decode uses the platform default charset, turns
                                // "+" into a space and %XX escapes into characters, so
                                // "New%20version" becomes "New version". A malformed escape throws
                                // IllegalArgumentException, which is not caught here.
                                info.title = URLDecoder.decode(title);
                            }
                        }

                        Header messageHeader = httpResponse.getLastHeader("Message");
                        if (messageHeader != null) {
                            String message = messageHeader.getValue();
                            if (message != null) {
                                info.message = URLDecoder.decode(message);
                            }
                        }

                        Header packageHeader = httpResponse.getLastHeader("Extra");
                        if (packageHeader != null) {
                            String packageName = packageHeader.getValue();
                            if (packageName != null) {
                                // The Extra value is stored as is, with no URL decoding.
                                info.packageName = packageName;
                            }
                        }

                        Header versionHeader = httpResponse.getLastHeader("Last-Version");
                        if (versionHeader != null) {
                            String version = versionHeader.getValue();
                            if (version != null) {
                                info.version = version;
                            }
                        }

                        Header forceHeader = httpResponse.getLastHeader("Force");
                        if (forceHeader != null) {
                            String isForced = forceHeader.getValue();
                            // Only a case-insensitive "true" changes the flag, and nothing here
                            // sets it back to false.
                            if (isForced != null && isForced.equalsIgnoreCase("true")) {
                                info.forced = true;
                            }
                        }

                        result = true;
                    }
                    // Returning from inside the try still runs the finally block below.
                    return result;
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early return, so each call frees its own
            // client.
            httpClient.getConnectionManager().shutdown();
        }

        // Reached when the response or its entity is null or an exception was caught, so result is
        // still false.
        return result;
    }
}
