/*
 * Sends a String or JSON request and turns the answer into a Response for the listener. connect
 * picks GET or POST from the request's method, writes a fixed-length body for a POST, then reads
 * the status and text through readResponse. open and readResponse are package-level so
 * FileHttpUrlConnect gets the same timeouts, headers and status handling. The listener gets one
 * call, made after the connection has been disconnected.
 */
package calsavan.sdk.common.http.core.connect;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import calsavan.sdk.common.BLog;
import calsavan.sdk.common.http.core.IHttpListener;
import calsavan.sdk.common.http.core.Request;
import calsavan.sdk.common.http.core.RequestType;
import calsavan.sdk.common.http.core.Response;

/**
 * Sends a String or JSON request over HttpURLConnection (https or http as the URL says, with the
 * platform's default trust). A POST carries the parameters as a form body (JSON for
 * RequestType.JSON); a GET already has them in its URL. A 2xx answer goes to onSuccess with its
 * body; any other answer or a transport error goes to onFailure.
 */
public class StringHttpUrlConnect implements IHttpUrlConnect {
    /**
     * Both limits are in milliseconds: 15 s to connect and 15 s for each read. A server that
     * stalls longer ends in onFailure with errcode -1.
     */
    static final int CONNECT_TIMEOUT = 15000;
    static final int READ_TIMEOUT = 15000;

    private final Request request;
    private final IHttpListener httpListener;

    public StringHttpUrlConnect(Request request, IHttpListener httpListener) {
        this.request = request;
        this.httpListener = httpListener;
    }

    @Override
    public void connect() {
        Response response = null;
        Exception failure = null;
        int errcode = -1;
        HttpURLConnection connection = null;
        try {
            // Any method other than exactly "GET", null included, is sent as POST.
            boolean isGet = "GET".equals(request.getMethod());
            connection = open(request.getUrl(), isGet ? "GET" : "POST");
            BLog.d("请求地址:" + request.getUrl());
            if (!isGet) {
                byte[] body;
                if (request.getRequestType() == RequestType.JSON) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // The params map is serialised as one flat JSON object, each value a JSON
                    // string.
                    body = new JSONObject(request.getParams()).toString().getBytes("UTF-8");
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    // The form body arrives already encoded from the request; only the conversion
                    // to UTF-8 bytes happens here.
                    body = request.getRequestBodyString().getBytes("UTF-8");
                }
                // The names only: the values include passwords and SMS codes.
                BLog.d("请求数据:" + request.getParams().keySet());
                connection.setDoOutput(true);
                // Because the length is known, fixed-length mode sends a Content-Length header
                // instead of chunking.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                    out.flush();
                } finally {
                    out.close();
                }
            }
            // For a GET no output stream is opened, so the call to getResponseCode inside
            // readResponse is what sends the request.
            response = readResponse(connection);
            // Any status outside 200–299 counts as a failure; errcode carries it (500, for
            // example), and the failure message carries the body read from the error stream.
            if (response.responseCode < 200 || response.responseCode >= 300) {
                errcode = response.responseCode;
                failure = new IOException("HTTP " + response.responseCode + ": " + response.result);
                response = null;
            }
        } catch (Exception e) {
            failure = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (response != null) {
            // The full answer text is logged only on success; a failure logs just the URL and the
            // exception.
            BLog.d("请求结果:" + response.result);
            httpListener.onSuccess(response);
        } else {
            BLog.e("请求失败:" + request.getUrl() + " " + failure);
            httpListener.onFailure(failure, errcode);
        }
    }

    /**
     * Sets the options both connection classes share. The method is set here, before anything
     * connects; callers add their headers and write the body after this returns.
     */
    static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        connection.setDoInput(true);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept-Charset", "utf-8");
        return connection;
    }

    /**
     * The status and the body as text; the error stream gives the body of a 4xx/5xx answer.
     */
    static Response readResponse(HttpURLConnection connection) throws IOException {
        Response response = new Response();
        response.responseCode = connection.getResponseCode();
        // From 400 upward getInputStream would throw, so the error stream is read instead. That
        // stream can be null, for example when the server sent no body, and the result is then "".
        InputStream in = response.responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        // The bytes are decoded as UTF-8 whatever charset the server names.
        response.result = in == null ? "" : new String(readAll(in), "UTF-8");
        return response;
    }

    /**
     * Reads to end-of-stream in 8 KB steps and closes the stream even when a read throws.
     */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
