/*
 * Carries one call's settings with defaults: POST, an empty parameter map and the String
 * connection type. Setters turn null into those defaults, and getRequestBodyString encodes the
 * parameters for a POST body or a GET query.
 */
package calsavan.sdk.common.http.core;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP call: URL, method, parameters and the kind of connection that serves it. BigunHttp
 * sets the method; StringHttpService appends the query string to the URL of a GET.
 */
public class Request {
    private String url;
    private String method = "POST";
    private Map<String, String> params = new HashMap<>();
    private RequestType requestType = RequestType.String;
    /**
     * FileUpload: the form field name and the file sent under it.
     */
    private String uploadFieldName = "file";
    private File uploadFile;
    /**
     * Download: where the body is written.
     */
    private File downloadFile;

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
        this.method = method == null ? "POST" : method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        // The given map itself is kept, not copied, so later changes to it show in the request.
        this.params = params == null ? new HashMap<String, String>() : params;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType == null ? RequestType.String : requestType;
    }

    public String getUploadFieldName() {
        return uploadFieldName;
    }

    public File getUploadFile() {
        return uploadFile;
    }

    /**
     * Both are taken as given; a null field name is not replaced by "file".
     */
    public void setUploadFile(String fieldName, File file) {
        this.uploadFieldName = fieldName;
        this.uploadFile = file;
    }

    public File getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(File file) {
        this.downloadFile = file;
    }

    /**
     * The parameters as a URL-encoded form, e.g. "a=1&b=x+y"; a null value is sent empty.
     */
    public String getRequestBodyString() {
        StringBuilder body = new StringBuilder();
        // Pairs come out in the map's iteration order, which is fixed only for an ordered map such
        // as BHttp's LinkedHashMap.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null key is dropped without leaving a stray "&".
            if (entry.getKey() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return body.toString();
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            // URLEncoder encodes for forms: a space becomes "+" and "&" becomes "%26".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
