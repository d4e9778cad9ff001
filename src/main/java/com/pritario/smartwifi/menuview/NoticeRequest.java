/*
 * Builds the request that asks the notice server for notices newer than a given id. It uses the
 * method LASTNOTICE on the app id path with NoticeClient's protocol version. Headers carry the
 * app, device, platform, locale and network details, the device time, and the last notice id
 * already seen.
 */
package com.pritario.smartwifi.menuview;

import org.apache.http.HttpRequest;
import org.apache.http.message.BasicHttpRequest;

import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;

/**
 * Held request informations in HTTP format
 */
public final class NoticeRequest {
    final NoticeClient client;

    public NoticeRequest(NoticeClient client) {
        this.client = client;
    }

    public static HttpRequest buildRequest(final int lastNoticeId) {
        final HttpRequest req = new BasicHttpRequest("LASTNOTICE",
                "smartwifipro_googleplay", NoticeClient.protocol);
        req.addHeader("AppId", "smartwifipro_googleplay");
        req.addHeader("AppVersion", DeviceInfo.versionName);
        req.addHeader("MarketId", "googleplay");
        req.addHeader("Manufacturer", DeviceInfo.manufacturer);
        req.addHeader("Model", DeviceInfo.model);
        req.addHeader("Platform", "android");
        req.addHeader("PlatformVersion", DeviceInfo.osVersion);
        req.addHeader("LocaleLanguage", DeviceInfo.language);
        req.addHeader("NetworkCode", DeviceInfo.simOperator);
        req.addHeader("NetworkCountry", DeviceInfo.networkCountry);
        // Sent as epoch milliseconds in decimal.
        req.addHeader("DevTime", "" + System.currentTimeMillis());
        req.addHeader("LastNoticeId", "" + lastNoticeId);
        return req;
    }
}
