/*
 * Sends the request's params as one multipart form and passes the answer to
 * StringHttpUrlConnect.report, so status handling is the same as for plain requests. Parts follow
 * the params map's order. Each part opens with the boundary line and ends with CRLF, and a closing
 * boundary with trailing dashes ends the body.
 */
package anm.sdk.common.http.core.connect;

import anm.sdk.common.http.core.IHttpListener;
import anm.sdk.common.http.core.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * File upload: the params go as a multipart/form-data body; a param whose value is the path of
 * an existing file is sent as that file's content.
 */
public class FileHttpUrlConnect implements IHttpUrlConnect {

    private Request request;
    private IHttpListener httpListener;

    public FileHttpUrlConnect(Request request, IHttpListener httpListener) {
        this.request = request;
        this.httpListener = httpListener;
    }

    @Override
    public void connect() {
        HttpURLConnection connection = null;
        try {
            connection = StringHttpUrlConnect.open(request);
            // The time suffix makes the boundary differ per request. The boundary must not occur
            // inside any part's content, or the server splits the body wrongly.
            String boundary = "----BHttpBoundary" + System.currentTimeMillis();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream os = connection.getOutputStream();
            for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                // A null value becomes the path "null". A value naming an existing regular file is
                // sent as that file's bytes, and anything else as text.
                File file = new File(String.valueOf(entry.getValue()));
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
                if (file.isFile()) {
                    os.write((head + "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // copy closes the file stream once the file is written.
                    StringHttpUrlConnect.copy(new FileInputStream(file), os);
                } else {
                    os.write((head + "\r\n\r\n" + entry.getValue()).getBytes("UTF-8"));
                }
                os.write("\r\n".getBytes("UTF-8"));
            }
            os.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            os.close();
            StringHttpUrlConnect.report(connection, httpListener);
        } catch (Exception e) {
            httpListener.onFailure(e, -1);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
