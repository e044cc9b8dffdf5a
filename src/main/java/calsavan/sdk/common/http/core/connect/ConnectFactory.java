/*
 * A singleton, created when the class loads, that picks the connection class for a request from
 * its RequestType.
 */
package calsavan.sdk.common.http.core.connect;

import calsavan.sdk.common.http.core.IHttpListener;
import calsavan.sdk.common.http.core.Request;

public class ConnectFactory {

    private static ConnectFactory instance = new ConnectFactory();

    private ConnectFactory() {
    }

    public static ConnectFactory getInstance() {
        return instance;
    }

    public IHttpUrlConnect createConnect(Request request, IHttpListener httpListener) {
        switch (request.getRequestType()) {
            case FileUpload:
                return new FileHttpUrlConnect(request, httpListener);
            case Download:
                return new DownLoadConnect(request, httpListener);

            // String and JSON requests both fall through to this case. A null request type makes
            // the enum switch throw a NullPointerException.
            default:
                return new StringHttpUrlConnect(request, httpListener);
        }
    }
}
