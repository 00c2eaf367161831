// Stand-in for the upload service library's ServerResponse: the HTTP status code and body of the server's answer.
package net.gotev.uploadservice;

import java.nio.charset.StandardCharsets;

public final class ServerResponse {
    private final int httpCode;
    private final byte[] body;

    public ServerResponse(int httpCode, byte[] body) {
        this.httpCode = httpCode;
        this.body = body;
    }

    public int getHttpCode() {
        return httpCode;
    }

    /** The body decoded as UTF-8. */
    public String getBodyAsString() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
