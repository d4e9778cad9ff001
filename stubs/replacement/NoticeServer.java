package replacement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of the notice server that menuview.NoticeClient asks (port 9735, loopback only; the
 * host name comes from stubs/hosts). It holds the notices posted to it and answers LASTNOTICE with
 * the newest one whose id is above the request's LastNoticeId header: status 200 with the notice in
 * URL-encoded headers (NoticeId, Title, Text, ButtonText, LinkType, LinkContent), or 204 when it
 * holds none newer. It answers with HTTP/1.0 status lines whatever protocol the request names.
 */
public final class NoticeServer extends LoopbackServer {
    public static final int PORT = 9735;

    private static final class Notice {
        int id;
        String title, text, buttonText, linkType, linkContent;
    }

    private final List<Notice> notices = new ArrayList<Notice>();

    public NoticeServer() throws IOException {
        this(PORT);
    }

    public NoticeServer(int port) throws IOException {
        super(port);
        start();
    }

    /** Holds a notice; a null buttonText, linkType or linkContent is left out of the answer. */
    public synchronized void post(int id, String title, String text, String buttonText, String linkType, String linkContent) {
        Notice notice = new Notice();
        notice.id = id;
        notice.title = title;
        notice.text = text;
        notice.buttonText = buttonText;
        notice.linkType = linkType;
        notice.linkContent = linkContent;
        notices.add(notice);
    }

    @Override
    void serve(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        String requestLine = in.readLine();
        int lastNoticeId = -1;
        boolean badId = false;
        String line;
        while ((line = in.readLine()) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("LastNoticeId")) {
                try {
                    lastNoticeId = Integer.parseInt(line.substring(colon + 1).trim());
                } catch (NumberFormatException e) {
                    badId = true;
                }
            }
        }

        StringBuilder answer = new StringBuilder();
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        if (parts.length != 3 || !parts[0].equals("LASTNOTICE")) {
            answer.append("HTTP/1.0 405 Method Not Allowed\r\n");
        } else if (badId) {
            answer.append("HTTP/1.0 400 Bad Request\r\n");
        } else {
            Notice newest = newestAfter(lastNoticeId);
            if (newest == null) {
                answer.append("HTTP/1.0 204 No Content\r\n");
            } else {
                answer.append("HTTP/1.0 200 OK\r\n");
                header(answer, "NoticeId", "" + newest.id);
                header(answer, "Title", newest.title);
                header(answer, "Text", newest.text);
                header(answer, "ButtonText", newest.buttonText);
                header(answer, "LinkType", newest.linkType);
                header(answer, "LinkContent", newest.linkContent);
            }
        }
        answer.append("Content-Length: 0\r\nConnection: close\r\n\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(answer.toString().getBytes("UTF-8"));
        out.flush();
    }

    private synchronized Notice newestAfter(int lastNoticeId) {
        Notice newest = null;
        for (Notice notice : notices) {
            if (notice.id > lastNoticeId && (newest == null || notice.id > newest.id)) {
                newest = notice;
            }
        }
        return newest;
    }

    private static void header(StringBuilder answer, String name, String value) throws UnsupportedEncodingException {
        if (value != null) {
            answer.append(name).append(": ").append(URLEncoder.encode(value, "UTF-8")).append("\r\n");
        }
    }
}
