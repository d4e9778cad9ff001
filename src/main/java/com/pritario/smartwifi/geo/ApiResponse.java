package com.pritario.smartwifi.geo;

import com.pritario.smartwifi.log.Logger;

import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * The report server's answer. The status code says what happened (200 done, 400 bad request, 401
 * wrong password, 404 unknown or not shared, 7051 already shared). A body, when there is one, is a
 * pack like the requests' ("Content-Encoding: custom0", AES with Endpoints' key): an [extra]
 * section with the shared key (password, wepkeyindex) and the session id that a later RESULT
 * carries (sessionid), and one [apinfo] section (bssid, ssid, security) per shared access point.
 */
public final class ApiResponse {
    public int statusCode;
    public String password;
    /** The session id of a REQUEST's answer. */
    public String token;
    public int keyIndex;
    /** ApInfo entries of a SHAREDLIST answer. */
    public ArrayList sharedAps = new ArrayList();

    public ApiResponse(HttpResponse httpResponse) {
        this.statusCode = httpResponse.getStatusLine().getStatusCode();
        HttpEntity entity = httpResponse.getEntity();
        if (entity == null) {
            return;
        }
        try {
            byte[] body = EntityUtils.toByteArray(entity);
            if (body == null || body.length == 0) {
                return;
            }
            Header encoding = httpResponse.getFirstHeader("Content-Encoding");
            if (encoding != null && "custom0".equals(encoding.getValue())) {
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Endpoints.key, "AES"));
                body = cipher.doFinal(body);
            }
            parse(new String(body, "utf-8"));
        } catch (Exception e) {
            Logger.error(this, Logger.callerInfo(), "unreadable body: " + e, true);
        }
    }

    private void parse(String pack) {
        String section = "";
        String ssid = null;
        String bssid = null;
        int security = 5;
        for (String line : pack.split("\n")) {
            line = line.replace("\0", "");
            if (line.startsWith("[") && line.endsWith("]")) {
                if (section.equals("apinfo") && bssid != null) {
                    this.sharedAps.add(new ApInfo(ssid, bssid, security));
                }
                section = line.substring(1, line.length() - 1);
                ssid = null;
                bssid = null;
                security = 5;
                continue;
            }
            int colon = line.indexOf(": ");
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon);
            String value = line.substring(colon + 2);
            if (section.equals("extra")) {
                if (name.equals("password")) {
                    this.password = value;
                } else if (name.equals("wepkeyindex")) {
                    this.keyIndex = Integer.parseInt(value);
                } else if (name.equals("sessionid")) {
                    this.token = value;
                }
            } else if (section.equals("apinfo")) {
                if (name.equals("ssid")) {
                    ssid = value;
                } else if (name.equals("bssid")) {
                    bssid = value;
                } else if (name.equals("security")) {
                    security = Integer.parseInt(value);
                }
            }
        }
        if (section.equals("apinfo") && bssid != null) {
            this.sharedAps.add(new ApInfo(ssid, bssid, security));
        }
    }

    @Override
    public String toString() {
        return "ApiResponse[" + this.statusCode + (this.password != null ? ", key" : "")
                + (this.token != null ? ", session " + this.token : "") + ", " + this.sharedAps.size() + " shared]";
    }
}
