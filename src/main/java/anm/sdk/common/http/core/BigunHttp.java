/*
 * Entry point for asynchronous requests. post and get set the method on the Request. sendRequest
 * then wraps the request in a StringHttpService and a main-thread StringHttpListener and gives an
 * HttpTask to the shared thread pool.
 */
package anm.sdk.common.http.core;

public class BigunHttp {

    public static void post(Request request, IHttpListener listener) {
        request.setMethod("POST");
        sendRequest(request, listener);
    }

    public static void get(Request request, IHttpListener listener) {
        request.setMethod("GET");
        sendRequest(request, listener);
    }

    public static void sendRequest(Request request, IHttpListener listener) {
        IHttpService httpService = new StringHttpService();
        IHttpListener httpListener = new StringHttpListener(request, listener);
        HttpTask task = new HttpTask(request, httpService, httpListener);
        ThreadPoolManager.getInstance().execute(task);
    }

}
