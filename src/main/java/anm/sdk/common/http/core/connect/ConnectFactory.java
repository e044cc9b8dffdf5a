/*
 * A stateless singleton that maps a request's RequestType to a connection. FileUpload and Download
 * get their own classes, and every other type gets the string connection. Each call builds a new
 * connection bound to the given request and listener.
 */
package anm.sdk.common.http.core.connect;

import anm.sdk.common.http.core.IHttpListener;
import anm.sdk.common.http.core.Request;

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
            default:
                return new StringHttpUrlConnect(request, httpListener);
        }

    }
}
