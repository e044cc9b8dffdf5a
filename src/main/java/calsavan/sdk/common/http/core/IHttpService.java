/*
 * Contract for a service: give it a request and a callback, then call execute to send.
 */
package calsavan.sdk.common.http.core;

public interface IHttpService {
    void setHttpCallBack(IHttpListener httpListener);

    void setRequest(Request request);

    void execute();
}
