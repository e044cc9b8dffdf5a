/*
 * Builds the page that offers login with the mobile number stored under real_mobile, showing it
 * partly masked. Pressing submit first tries a login with that number and the flag true, and
 * retries once with the flag false if that fails. It reports the outcome to the listener as an
 * enter event, and the other link returns to the account page.
 */
package calsavan.sdk.login.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.helper.SPHelper;
import calsavan.sdk.common.helper.UIHelper;
import calsavan.sdk.common.ui.UI;
import calsavan.sdk.login.LoginAction;
import calsavan.sdk.login.LoginInfo;

public class LoginOneKeyUI extends UI{
    public LoginOneKeyUI(Context context, LoginUIListener uiListener) {
        super(context, uiListener);
    }

    @Override
    protected View createUI() {
        View view = LayoutInflater.from(context).inflate(UIHelper.layoutID("calsavan_login_auto_phone_view"),null);
        TextView tvPhone = (TextView) view.findViewById(UIHelper.ID("tv_phone"));
        final String realMobile = SPHelper.loadCustom("real_mobile");
        String tvStr = "";
        // The number must have at least seven characters or substring throws. For example,
        // 13812345678 becomes 138****5678, keeping the first three characters and everything from
        // index 7. An empty value leaves the label blank.
        if (realMobile.length() > 0) {
            tvStr = realMobile.substring(0,3) + "****" + realMobile.substring(7,realMobile.length());
        }
        tvPhone.setText(tvStr);
        view.findViewById(UIHelper.ID("btn_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginAction.requestLogin(realMobile, "123456", true, new ANMListener() {
                    @Override
                    public void onFinish(Map data, String errMsg) {
                        // A result code of "0" means success; any other code falls through to the
                        // second attempt.
                        if (errMsg.equals("0")) {
                            LoginInfo info = (LoginInfo) data.get("info");
                            uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER,info);
                        } else {
                            LoginAction.requestLogin(realMobile, "123456", false, new ANMListener() {
                                @Override
                                public void onFinish(Map data, String errMsg) {
                                    if (errMsg.equals("0")) {
                                        LoginInfo info = (LoginInfo) data.get("info");
                                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER,info);
                                    } else {
                                        // After both attempts fail, the err_msg and the code are
                                        // joined as message:code and still sent as an enter event,
                                        // with a String in place of a LoginInfo.
                                        String retErrMsg = (String) data.get("err_msg") + ":" + errMsg;
                                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER,retErrMsg);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        view.findViewById(UIHelper.ID("tv_other")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER,null);
            }
        });

        return view;
    }
}
