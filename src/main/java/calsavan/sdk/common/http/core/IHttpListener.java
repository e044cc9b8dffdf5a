/*
 * Callback that receives either a Response or an exception with an integer error code.
 */
package calsavan.sdk.common.http.core;

public interface IHttpListener {
    void onSuccess(Response response);

    void onFailure(Exception exception, int errcode);
}
