package cn.jiguang.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push SDK's response holder (the SDK is not served): what HttpUtils sets.
 */
public class HttpResponse {
    private final String url;
    private int responseCode;
    private String responseBody;
    private final Map<String, String> headers = new HashMap<>();

    public HttpResponse(String url) { this.url = url; }

    public void setResponseCode(int responseCode) { this.responseCode = responseCode; }
    public void setResponseBody(String responseBody) { this.responseBody = responseBody; }
    public void setHeader(String name, String value) { headers.put(name, value); }

    public String getUrl() { return url; }
    public int getResponseCode() { return responseCode; }
    public String getResponseBody() { return responseBody; }
    public Map<String, String> getHeaders() { return headers; }
}
