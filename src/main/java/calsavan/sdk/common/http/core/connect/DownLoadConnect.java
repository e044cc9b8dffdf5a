/*
 * Streams a GET body to a file on the calling thread and then reports once to the listener.
 * connect opens the connection through StringHttpUrlConnect, checks the status, copies the body in
 * 8 KB chunks, and only after disconnecting calls onSuccess or onFailure.
 */
package calsavan.sdk.common.http.core.connect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import calsavan.sdk.common.BLog;
import calsavan.sdk.common.http.core.IHttpListener;
import calsavan.sdk.common.http.core.Request;
import calsavan.sdk.common.http.core.Response;

/**
 * Downloads the request's URL (a GET, the query already in the URL) into the request's download
 * file. On success the Response carries the status and the file's absolute path; a partial file
 * is deleted on failure.
 */
public class DownLoadConnect implements IHttpUrlConnect {
    private final Request request;
    private final IHttpListener httpListener;

    public DownLoadConnect(Request request, IHttpListener httpListener) {
        this.request = request;
        this.httpListener = httpListener;
    }

    @Override
    public void connect() {
        Response response = null;
        Exception failure = null;
        // Stays -1 for failures without an HTTP status, such as no download file or a network
        // error; a non-2xx answer puts its status here.
        int errcode = -1;
        HttpURLConnection connection = null;
        File target = request.getDownloadFile();
        // Set just before the file is opened, so a failure before that, e.g. a 404, leaves any
        // file already at the target untouched.
        boolean writing = false;
        try {
            if (target == null) {
                throw new IOException("没有指定下载文件");
            }
            connection = StringHttpUrlConnect.open(request.getUrl(), "GET");
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                errcode = code;
                InputStream err = connection.getErrorStream();
                // The error body goes into the exception message, which reaches the listener and
                // the log.
                String body = err == null ? "" : new String(StringHttpUrlConnect.readAll(err), "UTF-8");
                throw new IOException("HTTP " + code + ": " + body);
            }
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null) {
                // The mkdirs result is not checked; a missing folder shows up as an exception from
                // the FileOutputStream below.
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            writing = true;
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
            response = new Response();
            response.responseCode = code;
            response.result = target.getAbsolutePath();
        } catch (Exception e) {
            failure = e;
            if (writing) {
                target.delete();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The listener is called outside the try, so an exception it throws is not taken for a
        // download failure and never leads to a second callback.
        if (response != null) {
            httpListener.onSuccess(response);
        } else {
            BLog.e("下载失败:" + request.getUrl() + " " + failure);
            httpListener.onFailure(failure, errcode);
        }
    }
}
