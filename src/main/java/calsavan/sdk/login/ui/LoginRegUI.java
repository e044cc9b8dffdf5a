/*
 * Builds the registration page with account and password fields. Enter runs login, which applies
 * the same six-character minimum as the quick page and reports the result to the listener as an
 * enter event. Back returns to the account page.
 */
package calsavan.sdk.login.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.BLog;
import calsavan.sdk.common.helper.UIHelper;
import calsavan.sdk.common.ui.UI;
import calsavan.sdk.login.LoginAction;
import calsavan.sdk.login.LoginInfo;

public class LoginRegUI extends UI {
    private EditText mEtAccount;
    private EditText mEtPwd;
    /**
     * Guards against a second request while one is pending; cleared in the callback on both
     * outcomes.
     */
    boolean isLogining = false;

    public LoginRegUI(Context context, LoginUIListener uiListener) {
        super(context, uiListener);
    }

    @Override
    protected View createUI() {
        View view = LayoutInflater.from(context).inflate(UIHelper.layoutID("calsavan_login_reg_view"),null);
        view.findViewById(UIHelper.ID("bg_btn_enter")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        view.findViewById(UIHelper.ID("bg_btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER,null);
            }
        });
        mEtAccount = (EditText) view.findViewById(UIHelper.ID("et_account"));
        mEtPwd = (EditText) view.findViewById(UIHelper.ID("et_pwd"));

        return view;
    }

    private void login() {
        // Both fields must hold at least six characters, checked on the untrimmed text; shorter
        // input only shows a toast.
        if (mEtAccount.getText().length() < 6 || mEtPwd.length() < 6) {
            BLog.toast("账号及密码至少要6位");
            return;
        }
        if (!isLogining) {
            isLogining = true;
            // Registration goes through requestLogin with the flag true, the same call the quick
            // page makes.
            LoginAction.requestLogin(mEtAccount.getText().toString(), mEtPwd.getText().toString(), true, new ANMListener() {
                @Override
                public void onFinish(Map data, String errMsg) {
                    if (errMsg.equals("0")) {
                        LoginInfo info = (LoginInfo) data.get("info");
                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, info);
                    } else {
                        // On failure the data is err_msg:code, a String in place of the LoginInfo
                        // sent on success.
                        String retErrMsg = (String) data.get("err_msg") + ":" + errMsg;
                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, retErrMsg);
                    }
                    isLogining = false;

                }
            });
        }
    }
}
