package anm.sdk.login;

/**
 * 登出接口
 */
public interface LoginOutListener {
    /**
     * 注销成功
     */
    void loginOutSuccess(Object info);
    /**
     * 注销失败
     */
    void loginOutFail(String msg);
}
