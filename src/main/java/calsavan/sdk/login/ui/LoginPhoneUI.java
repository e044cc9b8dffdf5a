/*
 * Builds the page for logging in with a phone number and an SMS code. All buttons and links route
 * to one onClick that dispatches on view id. The verify button runs sendCode, which starts a
 * 60-second countdown after a successful send, and the enter button runs phoneLogin, which reports
 * the result to the listener as an enter event. The phone field is prefilled from the device when
 * possible.
 */
package calsavan.sdk.login.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.BLog;
import calsavan.sdk.common.helper.DeviceHelper;
import calsavan.sdk.common.helper.UIHelper;
import calsavan.sdk.common.ui.UI;
import calsavan.sdk.login.LoginAction;
import calsavan.sdk.login.LoginInfo;

public class LoginPhoneUI extends UI implements View.OnClickListener {

    private EditText mEtPhone;
    private EditText mEtCode;
    /**
     * True while a phone login request is in flight; it blocks repeat taps until the callback
     * clears it.
     */
    boolean isLogining = false;

    public LoginPhoneUI(Context context, LoginUIListener uiListener) {
        super(context, uiListener);
    }

    @Override
    protected View createUI() {
        View view = LayoutInflater.from(context).inflate(UIHelper.layoutID("calsavan_login_phone_view"),null);
        view.findViewById(UIHelper.ID("bg_btn_enter")).setOnClickListener(this);
        view.findViewById(UIHelper.ID("bg_btn_verify_code")).setOnClickListener(this);
        mEtPhone = (EditText) view.findViewById(UIHelper.ID("bg_et_phone"));
        mEtCode = (EditText) view.findViewById(UIHelper.ID("bg_et_code"));
        final TextView tvAgreement = (TextView) view.findViewById(UIHelper.ID("bg_tv_agreement"));
        final TextView tvUser = (TextView) view.findViewById(UIHelper.ID("bg_tv_user"));
        final View closeBtn = view.findViewById(UIHelper.ID("bg_clear"));
        tvAgreement.setOnClickListener(this);
        tvUser.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the phone field has text.
                closeBtn.setVisibility(mEtPhone.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // Any exception while reading the device number is swallowed, leaving the field empty.
        // Every occurrence of the +86 prefix is removed from the string.
        try {
            String phone = DeviceHelper.getPhone();
            String newStr = phone.replace("+86","");
            mEtPhone.setText(newStr);
        } catch (Exception e) {

        }

        return view;
    }

    private void sendCode(final Button btnCode) {
        String phone = mEtPhone.getText().toString();
        // The number is sent untrimmed; only an empty field is rejected here.
        if (phone.length() == 0) {
            BLog.toast("请输入手机号码");
            return;
        }
        // Disabled before the request so a code cannot be requested twice meanwhile; the failure
        // path re-enables it.
        btnCode.setEnabled(false);
        LoginAction.requestSendCode(phone, new ANMListener() {
            @Override
            public void onFinish(Map data, String errMsg) {
                if (errMsg.equals("0")) {
                    BLog.toast("发送验证码成功！");
                    // Ticks every second for 60 seconds, and the label shows whole seconds left by
                    // integer division, e.g. 45900 ms left reads 45. When the countdown ends, the
                    // button becomes active again with a retry label.
                    new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            btnCode.setEnabled(false);
                            btnCode.setText(String.format("已发送(%d)", millisUntilFinished / 1000));
                        }

                        @Override
                        public void onFinish() {
                            btnCode.setEnabled(true);
                            btnCode.setText("重新获取");
                        }
                    }.start();
                } else {
                    btnCode.setEnabled(true);
                    BLog.toast((String) data.get("err_msg"));
                }
            }
        });
    }


    private void phoneLogin() {
        // Both fields are trimmed, and a value that is empty after trimming stops the login with a
        // toast.
        final String phone = mEtPhone.getText().toString().trim();
        final String code = mEtCode.getText().toString().trim();
        if (phone.length() == 0) {
            BLog.toast("请输入手机号码");
            return;
        }
        if (code.length() == 0) {
            BLog.toast("请输入验证码");
            return;
        }

        if (!isLogining) {
            isLogining = true;
            LoginAction.requestPhoneLogin(phone, code, true, new ANMListener() {
                @Override
                public void onFinish(Map data, String errMsg) {
                    if (errMsg.equals("0")) {
                        LoginInfo info = (LoginInfo) data.get("info");
                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, info);
                    } else {
                        // On failure the err_msg and the code are joined as message:code and sent
                        // as the enter event's data in place of a LoginInfo.
                        String retErrMsg = (String) data.get("err_msg") + ":" + errMsg;
                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, retErrMsg);
                    }
                    // Cleared on success and failure alike, so a later tap can start a new
                    // request.
                    isLogining = false;

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id with an id looked up by name through
        // UIHelper.
        if (v.getId() == UIHelper.ID("bg_btn_enter")) {
            phoneLogin();
        }
        if (v.getId() == UIHelper.ID("bg_tv_user")) {
            uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER, null);
        }
        if (v.getId() == UIHelper.ID("bg_tv_agreement")) {
            uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_AGREEMENT, null);
        }
        if (v.getId() == UIHelper.ID("bg_clear")) {
            // Clearing resets both the phone field and the code field.
            mEtPhone.setText("");
            mEtCode.setText("");
        }
        if (v.getId() == UIHelper.ID("bg_btn_verify_code")) {
            sendCode((Button) v);
        }
    }
}
