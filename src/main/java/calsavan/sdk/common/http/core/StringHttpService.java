/*
 * The default IHttpService: it keeps the request and listener, moves a GET body into the query
 * string, and on execute asks ConnectFactory for a connection and opens it.
 */
package calsavan.sdk.common.http.core;

import calsavan.sdk.common.http.core.connect.ConnectFactory;
import calsavan.sdk.common.http.core.connect.IHttpUrlConnect;

public class StringHttpService implements IHttpService {

    private IHttpListener httpListener;
    private Request request;

    @Override
    public void setHttpCallBack(IHttpListener httpListener) {
        this.httpListener = httpListener;
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;

        if (request.getMethod().equals("GET")) {
            String url = request.getUrl();
            url += "?";
            url += request.getRequestBodyString();
            this.request.setUrl(url);
        }

    }

    @Override
    public void execute() {
        // Runs on whatever thread calls execute; HttpTask.run is that caller.
        IHttpUrlConnect httpUrlConnect = ConnectFactory.getInstance().createConnect(request, httpListener);
        httpUrlConnect.connect();
    }
}
