package com.pritario.smartwifi.geo;

import org.apache.http.ProtocolVersion;

/**
 * What the requests to the report server share: the protocol named in their request lines and the
 * AES key of their bodies (WifiReporter encrypts with it, ApiResponse reads the answers with it).
 */
public class Endpoints {
    /** The report server's own protocol (ReportClient sends it on port 9700). */
    protected static final ProtocolVersion protocolVersion = new ProtocolVersion("AWDP", 1, 0);

    /** The 16-byte AES-128 key the code holds in ApConnectionManager. */
    public static final byte[] key = ApConnectionManager.aesKey;

    public static ProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }
}
