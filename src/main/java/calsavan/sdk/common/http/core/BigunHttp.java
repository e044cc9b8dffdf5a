/*
 * post and get set the HTTP method on the Request and then call sendRequest. sendRequest wraps the
 * request in a new service, a listener that reports on the main thread, and a task, then passes
 * that task to ThreadPoolManager.
 */
package calsavan.sdk.common.http.core;

public class BigunHttp {

    public static void post(final Request request, final IHttpListener callback) {
        request.setMethod("POST");
        sendRequest(request, callback);
    }

    public static void get(final Request request, final IHttpListener callback) {
        request.setMethod("GET");
        sendRequest(request, callback);
    }

    /**
     * Callers who use this directly must set the method first, because
     * StringHttpService.setRequest reads it while the task is being built.
     */
    public static void sendRequest(final Request request, final IHttpListener callback) {
        IHttpService httpService = new StringHttpService();
        IHttpListener httpListener = new StringHttpListener(request, callback);
        HttpTask httpTask = new HttpTask(request, httpService, httpListener);
        ThreadPoolManager.getInstance().execute(httpTask);
    }
}
