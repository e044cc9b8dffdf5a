/*
 * Event codes that login pages send to their host through onUIChange, with optional data such as a
 * LoginInfo or an error string.
 */
package calsavan.sdk.login.ui;

public interface LoginUIListener {
    int LOGIN_UIEVENT_TYPE_TO_QUICK = 1;
    int LOGIN_UIEVENT_TYPE_TO_FORGET = 2;
    int LOGIN_UIEVENT_TYPE_TO_AGREEMENT = 3;
    int LOGIN_UIEVENT_TYPE_TO_PHONE = 4;
    int LOGIN_UIEVENT_TYPE_TO_USER = 5;
    int LOGIN_UIEVENT_TYPE_TO_ENTER = 6;
    int LOGIN_UIEVENT_TYPE_TO_REG = 7;

    void onUIChange(int type, Object data);
}
