/*
 * Login outcome callback: a failure code, or the parsed LoginInfo on success.
 */
package anm.sdk.login;

/**
 * 接口要实现的方法
 *
 */
public interface LoginListener {

	void loginFail(String code);

	void loginSuccess(LoginInfo loginInfo);

}
