/*
 * The callback pair for one request: a Response on success, or the exception and a response code
 * on failure.
 */
package anm.sdk.common.http.core;

public interface IHttpListener {
    public void onSuccess(Response response);

    public void onFailure(Exception e, int responseCode);
}
