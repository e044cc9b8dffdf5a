/*
 * Runs one form request on the calling thread and holds helpers the other connect classes share.
 * open applies the URL, the method and the timeouts. report sorts the answer by status, and
 * readString and copy move the bytes. connect writes the encoded params only for POST and then
 * reports. Any thrown error reaches onFailure with -1, and the connection is always disconnected.
 */
package anm.sdk.common.http.core.connect;

import anm.sdk.common.http.core.IHttpListener;
import anm.sdk.common.http.core.Request;
import anm.sdk.common.http.core.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain form request: POST sends the params as the body; a GET's query is already in the URL.
 */
public class StringHttpUrlConnect implements IHttpUrlConnect {

    /**
     * Milliseconds, used for both the connect and the read timeout, so a stalled server fails the
     * call after 10 s in either phase.
     */
    private static final int TIMEOUT = 10000;

    private Request request;
    private IHttpListener httpListener;

    public StringHttpUrlConnect(Request request, IHttpListener httpListener) {
        this.request = request;
        this.httpListener = httpListener;
    }

    @Override
    public void connect() {
        HttpURLConnection connection = null;
        try {
            connection = open(request);
            // Only "POST" gets a body; every other method sends none. A null method throws here
            // and ends in onFailure.
            if (request.getMethod().equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = connection.getOutputStream();
                os.write(request.getRequestBodyString().getBytes("UTF-8"));
                os.close();
            }
            report(connection, httpListener);
        } catch (Exception e) {
            httpListener.onFailure(e, -1);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static HttpURLConnection open(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod(request.getMethod());
        return connection;
    }

    /**
     * A 2xx answer goes to onSuccess with its body; any other status to onFailure with that
     * status.
     */
    static void report(HttpURLConnection connection, IHttpListener httpListener) throws IOException {
        // getResponseCode sends the request if it has not gone yet, then waits for the status
        // line.
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            httpListener.onFailure(new IOException("HTTP " + code + " " + connection.getResponseMessage()), code);
            return;
        }
        Response response = new Response();
        response.responseCode = code;
        response.result = readString(connection.getInputStream());
        httpListener.onSuccess(response);
    }

    static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // The whole body is held in memory and read as UTF-8, whatever charset the server states.
        return out.toString("UTF-8");
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        // Closed here after end of stream, so callers need not close the input; the output stays
        // open.
        in.close();
    }
}
