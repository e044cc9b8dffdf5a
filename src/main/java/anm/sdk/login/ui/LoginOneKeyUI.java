/*
 * Shows a masked phone number read from saved custom storage and logs in with it in one tap, with
 * one retry if the first request fails. Results go to the LoginUIListener: a LoginInfo on success
 * or a text message on failure. The other link switches to account login.
 */
package anm.sdk.login.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import anm.sdk.common.ANMListener;
import anm.sdk.common.helper.SPHelper;
import anm.sdk.common.helper.UIHelper;
import anm.sdk.common.ui.UI;
import anm.sdk.login.LoginAction;
import anm.sdk.login.LoginInfo;

import java.util.Map;

public class LoginOneKeyUI extends UI
{
    public LoginOneKeyUI(Context context, LoginUIListener listener)
    {
        super(context, listener);
    }

    @Override
    protected View createUI()
    {
        View v = LayoutInflater.from(context).inflate(UIHelper.layoutID("anm_login_auto_phone_view"), null);
        TextView tv_phone = v.findViewById(UIHelper.ID("tv_phone"));
        // Read once when the view is built, and both click handlers capture this value, so later
        // changes to the stored number are not seen until createUI runs again.
        final String realMobile = SPHelper.loadCustom("real_mobile");
        String mobile = "";
        // An empty stored value leaves the label blank. Otherwise the first three characters and
        // everything from index 7 are kept, so "13812345678" shows as "138****5678". The substring
        // calls need at least seven characters.
        if (realMobile.length() > 0)
        {
            mobile = realMobile.substring(0, 3) + "****" + realMobile.substring(7, realMobile.length());
        }
        tv_phone.setText(mobile);
        v.findViewById(UIHelper.ID("btn_submit")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The first attempt passes true as the flag. Only a non-"0" error code leads to
                // the second request below.
                LoginAction.requestLogin(realMobile, "123456", true, new ANMListener()
                {
                    @Override
                    public void onFinish(Map<String, Object> map, String errorCode)
                    {
                        if (errorCode.equals("0"))
                        {
                            LoginInfo info = (LoginInfo) map.get("info");
                            uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, info);
                        }
                        else
                        {
                            // Retry with the flag set to false. Its outcome is final and no
                            // further attempt is made.
                            LoginAction.requestLogin(realMobile, "123456", false, new ANMListener()
                            {
                                @Override
                                public void onFinish(Map<String, Object> map, String errorCode)
                                {
                                    if (errorCode.equals("0"))
                                    {
                                        LoginInfo info = (LoginInfo) map.get("info");
                                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, info);
                                    }
                                    else
                                    {
                                        // Failure is still sent as TO_ENTER, but with a String
                                        // "err_msg:code" instead of a LoginInfo, so the listener
                                        // has to check the type of info.
                                        String msg = (String) map.get("err_msg");
                                        msg = msg + ":" + errorCode;
                                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, msg);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

        v.findViewById(UIHelper.ID("tv_other")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER, null);
            }
        });

        return v;
    }

}
