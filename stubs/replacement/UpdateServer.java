package replacement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement of the update server that upnoti.UpNotiClient asks (port 9705, loopback only; the
 * host name comes from stubs/hosts). It holds the latest release published for each app and
 * market and answers "UPDATE app/version/market/language" with it: status 200 and the release in
 * headers (Last-Version, Title and Message URL-encoded, Extra = the package, Force), 404 when it
 * holds no release for that app and market, 400 for a malformed path, 405 for another method.
 * Every answer carries the check period (seconds) when one is set. The client compares
 * Last-Version with its own version. It answers with HTTP/1.1 status lines whatever protocol the
 * request names.
 */
public final class UpdateServer extends LoopbackServer {
    public static final int PORT = 9705;

    private static final class Release {
        String version, title, message, packageName;
        boolean forced;
    }

    private final Map<String, Release> releases = new HashMap<String, Release>();
    private long checkPeriod = 0;
    private int requestCount = 0;

    public UpdateServer() throws IOException {
        this(PORT);
    }

    public UpdateServer(int port) throws IOException {
        super(port);
        start();
    }

    /** Makes version the latest release of appId in market; a later call replaces it. */
    public synchronized void publish(String appId, String market, String version, String title,
            String message, String packageName, boolean forced) {
        Release release = new Release();
        release.version = version;
        release.title = title;
        release.message = message;
        release.packageName = packageName;
        release.forced = forced;
        releases.put(appId + "/" + market, release);
    }

    /** The period (seconds) the clients are told to wait between checks; 0 sends none. */
    public synchronized void setCheckPeriod(long seconds) {
        checkPeriod = seconds;
    }

    /** How many requests have been answered. */
    public synchronized int getRequestCount() {
        return requestCount;
    }

    @Override
    void serve(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        String requestLine = in.readLine();
        String line;
        while ((line = in.readLine()) != null && line.length() > 0) {
            // the device headers are not needed for the answer
        }

        StringBuilder answer = new StringBuilder();
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        String[] path = parts.length == 3 ? parts[1].split("/") : new String[0];
        synchronized (this) {
            requestCount++;
            if (parts.length != 3 || !parts[0].equals("UPDATE")) {
                answer.append("HTTP/1.1 405 Method Not Allowed\r\n");
            } else if (path.length != 4) {
                answer.append("HTTP/1.1 400 Bad Request\r\n");
            } else {
                Release release = releases.get(path[0] + "/" + path[2]);
                if (release == null) {
                    answer.append("HTTP/1.1 404 Not Found\r\n");
                } else {
                    answer.append("HTTP/1.1 200 OK\r\n");
                    header(answer, "Last-Version", release.version);
                    header(answer, "Title", release.title);
                    header(answer, "Message", release.message);
                    header(answer, "Extra", release.packageName);
                    header(answer, "Force", release.forced ? "true" : "false");
                }
            }
            if (checkPeriod > 0) {
                header(answer, "Check-Period", "" + checkPeriod);
            }
        }
        answer.append("Content-Length: 0\r\nConnection: close\r\n\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(answer.toString().getBytes("UTF-8"));
        out.flush();
    }

    private static void header(StringBuilder answer, String name, String value) throws UnsupportedEncodingException {
        if (value != null) {
            answer.append(name).append(": ").append(URLEncoder.encode(value, "UTF-8")).append("\r\n");
        }
    }
}
