/*
 * Runs one string request. setRequest prepares the URL, and execute asks ConnectFactory for a
 * connection that matches the request type and starts it on the calling thread.
 */
package anm.sdk.common.http.core;

import anm.sdk.common.http.core.connect.ConnectFactory;
import anm.sdk.common.http.core.connect.IHttpUrlConnect;

public class StringHttpService implements IHttpService{

    private Request request;
    private IHttpListener httpListener;

    @Override
    public void setHttpCallBack(IHttpListener httpListener) {
        this.httpListener = httpListener;
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
        //处理GET请求
        if (request.getMethod().equals("GET")) {
            String url = request.getUrl();
            url += "?";
            url += request.getRequestBodyString();
            this.request.setUrl(url);
        }
    }

    @Override
    public void execute() {
        //初始化一个连接,发送连接请求
        IHttpUrlConnect httpUrlConnect = ConnectFactory.getInstance().createConnect(request, httpListener);
        httpUrlConnect.connect();
    }
}
