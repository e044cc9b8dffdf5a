/*
 * Game-side callback registered through LoginManager.setLoginOutListener and invoked by
 * gameLoginOut.
 */
package calsavan.sdk.login;

public interface LoginOutListener {
    void loginOutSuccess(Object data);
    void loginOutFail(String reason);
}
