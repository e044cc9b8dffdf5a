/*
 * Sends the request's upload file as a multipart/form-data POST and reports the outcome to the
 * listener with one call. connect runs the whole exchange on the calling thread. It borrows
 * StringHttpUrlConnect.open for the connection settings and readResponse for the status and body,
 * so both classes judge an answer the same way. The body holds each parameter as its own part,
 * then the file part, then the closing boundary. A missing file, a transport error or a non-2xx
 * status ends in onFailure rather than in an exception to the caller.
 */
package calsavan.sdk.common.http.core.connect;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.UUID;

import calsavan.sdk.common.BLog;
import calsavan.sdk.common.http.core.IHttpListener;
import calsavan.sdk.common.http.core.Request;
import calsavan.sdk.common.http.core.Response;

/**
 * Uploads the request's file as a multipart/form-data POST, the parameters as plain form fields
 * beside it. The answer is reported as StringHttpUrlConnect reports it.
 */
public class FileHttpUrlConnect implements IHttpUrlConnect {
    private static final String LINE_END = "\r\n";

    private final Request request;
    private final IHttpListener httpListener;

    public FileHttpUrlConnect(Request request, IHttpListener httpListener) {
        this.request = request;
        this.httpListener = httpListener;
    }

    @Override
    public void connect() {
        Response response = null;
        // failure and errcode keep these values unless a step sets them: errcode stays -1 for a
        // missing file or a transport error, and becomes the HTTP status for a non-2xx answer.
        Exception failure = null;
        int errcode = -1;
        HttpURLConnection connection = null;
        try {
            File file = request.getUploadFile();
            // A null file or a directory fails before any connection opens, so connection stays
            // null and the finally block has nothing to disconnect.
            if (file == null || !file.isFile()) {
                throw new IOException("没有要上传的文件: " + file);
            }
            // The boundary is a fixed prefix plus a random UUID with its dashes removed (32 hex
            // digits), so the file's bytes are unlikely to contain it.
            String boundary = "----calsavan" + UUID.randomUUID().toString().replace("-", "");
            connection = StringHttpUrlConnect.open(request.getUrl(), "POST");
            connection.setDoOutput(true);
            // Chunk length 0 asks HttpURLConnection for its default chunk size, so the file
            // streams out without its whole length being known or buffered first.
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            try {
                // Each parameter becomes one part: boundary line, Content-Disposition with the key
                // as name, a blank line, then the value and CRLF; a null value is sent as an empty
                // part.
                for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                    out.write(("--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                            + LINE_END
                            + (entry.getValue() == null ? "" : entry.getValue()) + LINE_END).getBytes("UTF-8"));
                }
                // The file part's headers end with the blank line, so the raw file bytes follow
                // directly after them.
                out.write(("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + request.getUploadFieldName()
                        + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END
                        + LINE_END).getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                // The leading CRLF ends the file's bytes, and the boundary with a trailing "--"
                // marks the last part, so the server knows the body is complete.
                out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
                out.flush();
            } finally {
                out.close();
            }
            // The response is read only after the output stream is closed, so the whole body has
            // been sent by then.
            response = StringHttpUrlConnect.readResponse(connection);
            // Same 2xx rule as StringHttpUrlConnect: a 413, for example, sets errcode to 413, puts
            // the error body into the failure message and drops the response, so the failure
            // branch runs.
            if (response.responseCode < 200 || response.responseCode >= 300) {
                errcode = response.responseCode;
                failure = new IOException("HTTP " + response.responseCode + ": " + response.result);
                response = null;
            }
        } catch (Exception e) {
            failure = e;
        } finally {
            // Disconnecting in finally frees the connection on every path, including an exception
            // thrown by readResponse.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The listener is called after the finally block and outside the try, so an exception from
        // the listener itself cannot be caught and turned into a second callback.
        if (response != null) {
            httpListener.onSuccess(response);
        } else {
            BLog.e("上传失败:" + request.getUrl() + " " + failure);
            httpListener.onFailure(failure, errcode);
        }
    }
}
