package replacement;

import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Replacement of the connectivity page that common.wifi.CaptivePortalReporter loads for the
 * internet check (port 80, loopback only; the host DeviceInfo.cdnHost comes from stubs/hosts). A GET
 * of DeviceInfo.httptestPath is answered, by the mode it is told:
 * OK - 200 with a page that starts with DeviceInfo.okToken;
 * CAPTIVE_PORTAL - what a hotspot's login gate does: a 302 to its login page, which is a 200 page
 * without the token;
 * NO_ANSWER - the connection is held open and never answered.
 * Other paths get 404. It answers with HTTP/1.0 status lines whatever protocol the request names.
 */
public final class ConnectivityPageServer extends LoopbackServer {
    public static final int PORT = 80;

    public enum Mode { OK, CAPTIVE_PORTAL, NO_ANSWER }

    private static final String LOGIN_PATH = "/hotspot/login";

    private volatile Mode mode = Mode.OK;

    public ConnectivityPageServer() throws IOException {
        this(PORT);
    }

    public ConnectivityPageServer(int port) throws IOException {
        super(port);
        start();
    }

    /** How the following requests are answered. */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    void accepted(final Socket socket) {
        // One thread per connection, so a held (unanswered) one does not block the next.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    serve(socket);
                } catch (IOException e) {
                    // the client went away
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }
                }
            }
        }, "ConnectivityPageServer-conn");
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    void serve(Socket socket) throws IOException {
        socket.setSoTimeout(30000);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        String requestLine = in.readLine();
        String line;
        while ((line = in.readLine()) != null && line.length() > 0) {
            // headers are not needed
        }
        Mode current = mode;
        if (current == Mode.NO_ANSWER) {
            // Held until the client gives up and closes, or the read times out.
            while (in.read() != -1) {
            }
            return;
        }
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        String path = parts.length >= 2 ? parts[1] : "";
        // An absolute URI names the host too.
        String absolute = "http://" + DeviceInfo.cdnHost;
        if (path.startsWith(absolute))
            path = path.substring(absolute.length());
        StringBuilder answer = new StringBuilder();
        String body = "";
        if (parts.length < 2 || !parts[0].equals("GET")) {
            answer.append("HTTP/1.0 405 Method Not Allowed\r\n");
        } else if (path.equals(DeviceInfo.httptestPath) && current == Mode.OK) {
            answer.append("HTTP/1.0 200 OK\r\n");
            body = DeviceInfo.okToken + "\n";
        } else if (path.equals(DeviceInfo.httptestPath)) {
            answer.append("HTTP/1.0 302 Found\r\n");
            answer.append("Location: http://" + DeviceInfo.cdnHost + LOGIN_PATH + "\r\n");
        } else if (path.equals(LOGIN_PATH)) {
            answer.append("HTTP/1.0 200 OK\r\n");
            body = "<html><head><title>Hotspot login</title></head><body><form method=\"post\">"
                    + "<input name=\"user\"><input name=\"password\" type=\"password\">"
                    + "<input type=\"submit\" value=\"Sign in\"></form></body></html>\n";
        } else {
            answer.append("HTTP/1.0 404 Not Found\r\n");
        }
        byte[] bytes = body.getBytes("UTF-8");
        answer.append("Content-Type: text/html\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(answer.toString().getBytes("UTF-8"));
        out.write(bytes);
        out.flush();
    }
}
