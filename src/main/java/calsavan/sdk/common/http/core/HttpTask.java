/*
 * A Runnable that binds a request and a listener to a service when it is built, and calls that
 * service's execute when it runs.
 */
package calsavan.sdk.common.http.core;

public class HttpTask implements Runnable {

    private IHttpService httpService;

    /**
     * The service is set up here, on the constructing thread, so the URL rewrite in setRequest is
     * done before the task is queued.
     */
    public HttpTask(Request request, IHttpService httpService, IHttpListener httpListener) {
        this.httpService = httpService;
        httpService.setRequest(request);
        httpService.setHttpCallBack(httpListener);
    }

    public void run() {
        httpService.execute();
    }
}
