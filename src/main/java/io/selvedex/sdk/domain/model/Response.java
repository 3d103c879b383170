package io.selvedex.sdk.domain.model;

/**
 * A server's answer, or a local code where nothing was sent.
 */
public class Response {
    public final int code;
    public final String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", body='" + body + "'}";
    }
}
