/*
 * The service contract: setRequest and setHttpCallBack must be called before execute performs the
 * call.
 */
package anm.sdk.common.http.core;

public interface IHttpService {
    public void setRequest(Request request);
    public void setHttpCallBack(IHttpListener httpListener);
    public void execute();
}
