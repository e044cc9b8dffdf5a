/*
 * Holds one HTTP call's URL, method and params, and turns the params into a URL-encoded form body
 * for POST. It starts with an empty param map and the String request type.
 */
package anm.sdk.common.http.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Request {

    private String url;
    private String method;
    private Map<String, String> params = new HashMap<>();
    private RequestType requestType = RequestType.String;

    public static Request create() {
        return new Request();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        // The map is kept as given, so later changes by the caller show up in the body. A null map
        // makes getRequestBodyString throw.
        this.params = params;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    /**
     * The params as an URL-encoded form, e.g. "a=1&b=x+y". A null value is sent as "null", the
     * text the callers' signs use for it.
     */
    public String getRequestBodyString() {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    // Pairs follow the map's iteration order, which for a HashMap is not the order
                    // of insertion.
                    body.append("&");
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
