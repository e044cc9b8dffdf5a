/*
 * A Runnable that binds the request and callback to the service in its constructor, so the service
 * is fully set up before a pool thread calls run.
 */
package anm.sdk.common.http.core;

public class HttpTask implements Runnable{
    private IHttpService httpService;

    public HttpTask(Request request, IHttpService httpService, IHttpListener httpListener) {
        this.httpService = httpService;
        httpService.setRequest(request);
        httpService.setHttpCallBack(httpListener);
    }

    @Override
    public void run() {
        httpService.execute();
    }
}
