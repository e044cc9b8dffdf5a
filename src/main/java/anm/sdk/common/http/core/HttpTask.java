package anm.sdk.common.http.core;

public class HttpTask implements Runnable{
    private IHttpService httpService;

    public HttpTask(Request request, IHttpService cs, IHttpListener cl) {
        this.httpService = cs;
        httpService.setRequest(request);
        httpService.setHttpCallBack(cl);
    }

    @Override
    public void run() {
        httpService.execute();
    }
}
