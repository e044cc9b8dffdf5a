/*
 * Callback through which login screens ask for navigation or report a login result, keyed by the
 * event-type constants below.
 */
package anm.sdk.login.ui;

public interface  LoginUIListener
{
    /**
     * 登录界面事件类型：快速登录
     */
    int LOGIN_UIEVENT_TYPE_TO_QUICK = 0x01;

    /**
     * 登录界面事件类型：忘记密码
     */
    int LOGIN_UIEVENT_TYPE_TO_FORGET = 0x02;

    /**
     * 登录界面事件类型：用户协议
     */
    int LOGIN_UIEVENT_TYPE_TO_AGREEMENT = 0x03;

    /**
     * 登录界面事件类型：手机注册
     */
    int LOGIN_UIEVENT_TYPE_TO_PHONE = 0x04;

    /**
     * 登录界面事件类型：账号登录
     */
    int LOGIN_UIEVENT_TYPE_TO_USER = 0x05;

    /**
     * 登录界面事件类型：进入游戏
     */
    int LOGIN_UIEVENT_TYPE_TO_ENTER = 0x06;

    /**
     * For TO_ENTER, info is a LoginInfo on success or an error String on failure; navigation
     * events pass null.
     */
    void onUIChange(int type, Object info);
}
