package cn.jiguang.http;

import java.util.Map;

/**
 * Stand-in for the push SDK's request holder (the SDK is not served): the members HttpUtils reads.
 * A negative timeout leaves the connection's own default.
 */
public class HttpRequest {
    private final String url;
    private final byte[] body;
    private final Map<String, String> headers;
    private final boolean readResponse;
    private final int connectTimeout;
    private final int readTimeout;

    public HttpRequest(String url, byte[] body, Map<String, String> headers, boolean readResponse,
                       int connectTimeout, int readTimeout) {
        this.url = url;
        this.body = body;
        this.headers = headers;
        this.readResponse = readResponse;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public String getUrl() { return url; }
    public byte[] getBody() { return body; }
    public Map<String, String> getHeaders() { return headers; }
    public boolean shouldReadResponse() { return readResponse; }
    public int getConnectTimeout() { return connectTimeout; }
    public int getReadTimeout() { return readTimeout; }
}
