package replacement;

import com.pritario.smartwifi.geo.Endpoints;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement of the report server that geo.ReportClient asks (port 9700, loopback only; the host
 * names come from stubs/hosts). It reads the packs WifiReporter sends (text sections "[name]" of
 * "key: value" lines, AES with Endpoints' key, "Content-Encoding: custom0") and keeps what they
 * carry:
 * - CHECK (URI smartwifipro_googleplay): 200 while it serves that app, else 404.
 * - PROVIDE: keeps the access point (Bssid header, [apinfo]) with its [extra] password and WEP key
 *   index under the sender's device id: 200, 7051 when that BSSID is already shared, 400 without a
 *   password.
 * - REQUEST: 200 with the stored key and a new session id, 404 when the BSSID is not shared.
 * - RESULT: records success or failure for the SessionId header's session: 200, 404 for an unknown
 *   session.
 * - INFORM: records the [apinfo] of a newly connected open access point: 200.
 * - DELETE: removes a shared access point when the [extra] password matches: 200, 401, or 404.
 * - GATHER: keeps each [aploc_info] by BSSID, "kind" scaninfo or apinfo, its {location} values
 *   prefixed "location.": 200, 400 if none.
 * - SHAREDLIST: the sender's shared access points as [apinfo] sections: 200, 404 when none.
 * Answers carry their pack encrypted the same way. A body it cannot read, or one without a [common]
 * device id, gets 400; other methods 405. Status lines are HTTP/1.1 whatever protocol the request
 * names.
 */
public final class ReportServer extends LoopbackServer {
    public static final int PORT = 9700;
    private static final String APP_ID = "smartwifipro_googleplay";

    private static final class Share {
        String bssid, ssid, security, password, keyIndex, owner;
    }

    private static final class Section {
        final String name;
        final Map<String, String> values = new LinkedHashMap<String, String>();

        Section(String name) {
            this.name = name;
        }
    }

    private final Map<String, Share> shares = new LinkedHashMap<String, Share>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final List<String> results = new ArrayList<String>();
    private final List<Map<String, String>> informs = new ArrayList<Map<String, String>>();
    private final Map<String, Map<String, String>> gathered = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    public ReportServer() throws IOException {
        this(PORT);
    }

    public ReportServer(int port) throws IOException {
        super(port);
        start();
    }

    /** How many requests of this method arrived. */
    public synchronized int getCount(String method) {
        Integer count = counts.get(method);
        return count == null ? 0 : count;
    }

    /** The [apinfo] values of each INFORM, in arrival order. */
    public synchronized List<Map<String, String>> getInforms() {
        return new ArrayList<Map<String, String>>(informs);
    }

    /** The gathered access points by BSSID: their values, location ones prefixed "location.". */
    public synchronized Map<String, Map<String, String>> getGathered() {
        return new LinkedHashMap<String, Map<String, String>>(gathered);
    }

    /** The RESULT reports, each "bssid success failreason". */
    public synchronized List<String> getResults() {
        return new ArrayList<String>(results);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }

    @Override
    void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        String requestLine = readLine(in);
        if (requestLine == null) {
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("UTF-8"));
            out.flush();
        }
        int length = 0;
        try {
            length = Integer.parseInt(headers.get("content-length"));
        } catch (RuntimeException e) {
            // no body
        }
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }

        String[] parts = requestLine.split(" ");
        StringBuilder answer = new StringBuilder();
        int status;
        if (parts.length != 3) {
            status = 400;
        } else {
            status = handle(parts[0], parts[1], headers, body, answer);
        }
        byte[] payload = new byte[0];
        String encoding = "";
        if (answer.length() > 0) {
            answer.append("\n\0");
            payload = crypt(Cipher.ENCRYPT_MODE, answer.toString().getBytes("UTF-8"));
            encoding = "Content-Encoding: custom0\r\n";
        }
        String head = "HTTP/1.1 " + status + " " + reason(status) + "\r\n" + encoding + "Content-Length: " + payload.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
        out.write(payload);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
        case 200:
            return "OK";
        case 400:
            return "Bad Request";
        case 401:
            return "Unauthorized";
        case 404:
            return "Not Found";
        case 405:
            return "Method Not Allowed";
        case 7051:
            return "Already Shared";
        default:
            return "Error";
        }
    }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, new SecretKeySpec(Endpoints.key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** The pack's sections; a "{block}" line inside a section prefixes the keys after it "block.". */
    private static List<Section> parse(String pack) {
        List<Section> sections = new ArrayList<Section>();
        Section section = null;
        String block = "";
        for (String line : pack.split("\n")) {
            line = line.replace("\0", "");
            if (line.startsWith("[") && line.endsWith("]")) {
                section = new Section(line.substring(1, line.length() - 1));
                sections.add(section);
                block = "";
            } else if (line.startsWith("{") && line.endsWith("}")) {
                block = line.substring(1, line.length() - 1);
                if (section != null && !block.equals("location")) {
                    section.values.put("kind", block);
                }
            } else if (section != null && line.indexOf(": ") > 0) {
                int colon = line.indexOf(": ");
                String key = line.substring(0, colon);
                section.values.put(block.equals("location") ? "location." + key : key, line.substring(colon + 2));
            }
        }
        return sections;
    }

    private static Section find(List<Section> sections, String name) {
        for (Section section : sections) {
            if (section.name.equals(name)) {
                return section;
            }
        }
        return null;
    }

    private static String get(Section section, String key) {
        return section == null ? null : section.values.get(key);
    }

    private synchronized int handle(String method, String uri, Map<String, String> headers, byte[] body, StringBuilder answer) {
        Integer count = counts.get(method);
        counts.put(method, count == null ? 1 : count + 1);
        if (method.equals("CHECK")) {
            return (uri.startsWith("/") ? uri.substring(1) : uri).equals(APP_ID) ? 200 : 404;
        }
        byte[] plain = "custom0".equals(headers.get("content-encoding")) ? crypt(Cipher.DECRYPT_MODE, body) : body;
        if (plain == null) {
            return 400;
        }
        List<Section> sections;
        try {
            sections = parse(new String(plain, "UTF-8"));
        } catch (IOException e) {
            return 400;
        }
        String devid = get(find(sections, "common"), "devid");
        if (devid == null) {
            return 400;
        }
        String bssid = headers.get("bssid");
        Section apinfo = find(sections, "apinfo");
        Section extra = find(sections, "extra");
        if (method.equals("PROVIDE")) {
            String password = get(extra, "password");
            if (bssid == null || password == null) {
                return 400;
            }
            if (shares.containsKey(bssid)) {
                return 7051;
            }
            Share share = new Share();
            share.bssid = bssid;
            share.ssid = get(apinfo, "ssid");
            share.security = get(apinfo, "security");
            share.password = password;
            share.keyIndex = get(extra, "wepkeyindex");
            share.owner = devid;
            shares.put(bssid, share);
            return 200;
        }
        if (method.equals("REQUEST")) {
            Share share = bssid == null ? null : shares.get(bssid);
            if (share == null) {
                return 404;
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, bssid);
            answer.append("[extra]\npassword: ").append(share.password).append('\n');
            if (share.keyIndex != null) {
                answer.append("wepkeyindex: ").append(share.keyIndex).append('\n');
            }
            answer.append("sessionid: ").append(session).append('\n');
            return 200;
        }
        if (method.equals("RESULT")) {
            String session = headers.get("sessionid");
            if (session == null || !sessions.containsKey(session)) {
                return 404;
            }
            results.add(sessions.get(session) + " " + get(extra, "success") + " " + get(extra, "failreason"));
            return 200;
        }
        if (method.equals("INFORM")) {
            if (get(apinfo, "bssid") == null) {
                return 400;
            }
            informs.add(new LinkedHashMap<String, String>(apinfo.values));
            return 200;
        }
        if (method.equals("DELETE")) {
            Share share = bssid == null ? null : shares.get(bssid);
            if (share == null) {
                return 404;
            }
            if (!share.password.equals(get(extra, "password"))) {
                return 401;
            }
            shares.remove(bssid);
            return 200;
        }
        if (method.equals("GATHER")) {
            int taken = 0;
            for (Section section : sections) {
                if (section.name.equals("aploc_info") && section.values.get("bssid") != null) {
                    gathered.put(section.values.get("bssid"), section.values);
                    taken++;
                }
            }
            return taken > 0 ? 200 : 400;
        }
        if (method.equals("SHAREDLIST")) {
            for (Share share : shares.values()) {
                if (share.owner.equals(devid)) {
                    answer.append("[apinfo]\nbssid: ").append(share.bssid).append("\nssid: ").append(share.ssid)
                            .append("\nsecurity: ").append(share.security).append("\n\n");
                }
            }
            return answer.length() > 0 ? 200 : 404;
        }
        return 405;
    }
}
