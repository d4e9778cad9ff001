/*
 * Turns the notice server's HTTP answer into plain fields. The status code is always kept in code.
 * Only for 200 are the six headers read, each URL-decoded as UTF-8. For any other code, id stays 0
 * and the strings stay null, and the getters return those values as they are.
 */
package com.pritario.smartwifi.menuview;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The notice server's answer to LASTNOTICE: code 200 carries a notice in URL-encoded headers
 * (NoticeId, Title, Text, ButtonText, LinkType, LinkContent); any other code carries none.
 */
public final class NoticeResponse {
    final NoticeClient client;
    public int code;
    private int id;
    private String title;
    private String text;
    private String buttonText;
    private String linkType;
    private String linkContent;

    public NoticeResponse(NoticeClient client, HttpResponse response) {
        this.client = client;
        this.code = response.getStatusLine().getStatusCode();

        if (this.code == 200) {
            final String noticeId = header(response, "NoticeId");
            // A missing NoticeId gives id 0. A value that is not a decimal integer makes
            // Integer.parseInt throw NumberFormatException out of the constructor.
            this.id = (noticeId == null) ? 0 : Integer.parseInt(noticeId);
            this.title = header(response, "Title");
            this.text = header(response, "Text");
            this.buttonText = header(response, "ButtonText");
            this.linkType = header(response, "LinkType");
            this.linkContent = header(response, "LinkContent");
        }
    }

    private static String header(HttpResponse response, String name) {
        // When a header name is repeated, the last occurrence wins. A missing header, or one with
        // no value, yields null.
        final Header header = response.getLastHeader(name);

        if (header == null || header.getValue() == null) {
            return null;
        }

        try {
            // Turns + into a space and %XX sequences into UTF-8 characters; for example,
            // "Hello+World%21" becomes "Hello World!". A malformed % escape throws
            // IllegalArgumentException. Java always supports UTF-8, so the catch below exists only
            // because the exception is checked.
            return URLDecoder.decode(header.getValue(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return header.getValue();
        }
    }

    public final int getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getText() {
        return this.text;
    }

    public final String getButtonText() {
        return this.buttonText;
    }

    public final String getLinkType() {
        return this.linkType;
    }

    public final String getLinkContent() {
        return this.linkContent;
    }
}
