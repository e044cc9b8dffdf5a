/*
 * Downloads on the calling thread. It opens the connection with StringHttpUrlConnect's shared
 * settings and turns away statuses outside 2xx. It then streams the body into a cache file and
 * reports the file's path. Every failure reaches onFailure, and the connection is always
 * disconnected.
 */
package anm.sdk.common.http.core.connect;

import anm.sdk.common.ANMSession;
import anm.sdk.common.http.core.IHttpListener;
import anm.sdk.common.http.core.Request;
import anm.sdk.common.http.core.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Download: the answer's body is saved in the app's cache folder under the URL's file name, and
 * the saved file's path is the result.
 */
public class DownLoadConnect implements IHttpUrlConnect {

    private Request request;
    private IHttpListener httpListener;

    public DownLoadConnect(Request request, IHttpListener httpListener) {
        this.request = request;
        this.httpListener = httpListener;
    }

    @Override
    public void connect() {
        HttpURLConnection connection = null;
        try {
            connection = StringHttpUrlConnect.open(request);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                httpListener.onFailure(new IOException("HTTP " + code + " " + connection.getResponseMessage()), code);
                return;
            }
            // The last path segment names the file, e.g. "/files/app-1.apk" gives "app-1.apk". An
            // empty or root path gives "download". A file already there under that name is
            // overwritten.
            String name = new File(connection.getURL().getPath()).getName();
            File file = new File(ANMSession.getApplicationContext().getCacheDir(), name.length() > 0 ? name : "download");
            OutputStream os = new FileOutputStream(file);
            // copy closes the input; the output is closed right after, before the path is
            // reported.
            StringHttpUrlConnect.copy(connection.getInputStream(), os);
            os.close();
            Response response = new Response();
            response.responseCode = code;
            response.result = file.getAbsolutePath();
            httpListener.onSuccess(response);
        } catch (Exception e) {
            // -1 marks failures with no HTTP status, such as a connect or write error.
            httpListener.onFailure(e, -1);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
