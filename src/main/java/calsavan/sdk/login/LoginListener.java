/*
 * Callback receiving the login info on success or an error text on failure.
 */
package calsavan.sdk.login;

public interface LoginListener {
    void loginSuccess(LoginInfo info);
    void loginFail(String errorLog);
}
