/*
 * Phone-number login screen: the user requests a verification code, then submits the number and
 * code once the agreement checkbox is ticked. sendCode moves the code button through disabled,
 * countdown and retry states. phoneLogin validates the input and uses isLogining to keep only one
 * request in flight. Results and navigation (account login, agreement page) go to the
 * LoginUIListener. The field references are set in createUI, which must run before any click
 * handler.
 */
package anm.sdk.login.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import anm.sdk.common.ANMListener;
import anm.sdk.common.BLog;
import anm.sdk.common.helper.DeviceHelper;
import anm.sdk.common.helper.UIHelper;
import anm.sdk.common.helper.UrlHelper;
import anm.sdk.common.http.UrlContants;
import anm.sdk.common.ui.UI;
import anm.sdk.login.LoginAction;
import anm.sdk.login.LoginInfo;

import java.util.Map;

public class LoginPhoneUI extends UI implements View.OnClickListener
{
    private EditText mEtCode, mEtPhone;
    /**
     * Set before a phone-login request and cleared in its callback; while it is true, further
     * submit taps are ignored.
     */
    boolean isLogining = false;

    public LoginPhoneUI(Context context, LoginUIListener listener)
    {
        super(context, listener);
    }


    /**
     * btnCode is the tapped view passed in from onClick, so its state can be driven across both
     * the request and the countdown.
     */
    private void sendCode(final Button btnCode)
    {
        String phone = mEtPhone.getText().toString();
        if (phone.length() == 0)
        {
            BLog.toast("请输入手机号码");
            return;
        }

        // 请求返回前不能再次发送
        btnCode.setEnabled(false);
        // On success the button stays disabled and is handed to a 60-second countdown. On failure
        // it is re-enabled at once and err_msg is shown.
        LoginAction.requestSendCode(phone, new ANMListener()
        {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode)
            {
                if (errorCode.equals("0"))
                {
                    BLog.toast("发送验证码成功！");
                    // Ticks every 1000 ms for 60000 ms. millis / 1000 uses integer division, so
                    // 59400 ms remaining shows as 59.
                    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000)
                    {
                        /**
                         * 用以表示计时的周期
                         */
                        @Override
                        public void onTick(long millis)
                        {
                            // 当计时没有结束时程序会进入该方法，参数表示剩余时间
                            btnCode.setEnabled(false);
                            btnCode.setText(String.format("已发送(%d)", millis / 1000));
                        }

                        /**
                         * 计时结束时的激活方法
                         */
                        @Override
                        public void onFinish()
                        {
                            // Only the end of the countdown re-enables the button, so no second
                            // code can be requested within the 60 seconds.
                            btnCode.setEnabled(true);
                            btnCode.setText("重新获取");
                        }
                    };
                    countDownTimer.start();
                }
                else
                {
                    btnCode.setEnabled(true);
                    BLog.toast((String) map.get("err_msg"));
                }
            }
        });
    }

    private void phoneLogin()
    {
        // Phone and code are trimmed here, so input made only of whitespace counts as empty and is
        // rejected.
        final String phone = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        if (phone.length() == 0)
        {
            BLog.toast("请输入手机号码");
            return;
        }

        if (code.length() == 0)
        {
            BLog.toast("请输入验证码");
            return;
        }

        // A tap while a request is pending is dropped, not queued.
        if (!isLogining)
        {
            isLogining = true;
            LoginAction.requestPhoneLogin(phone, code, true, new ANMListener()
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
                        // Failure is also sent through TO_ENTER, with a String "err_msg:code"
                        // instead of a LoginInfo.
                        String msg = (String) map.get("err_msg");
                        msg = msg + ":" + errorCode;
                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, msg);
                    }
                    // Cleared on both outcomes so the user can submit again after an error.
                    isLogining = false;
                }
            });
        }
    }

    @Override
    protected View createUI()
    {
        final View v = LayoutInflater.from(context).inflate(UIHelper.layoutID("anm_login_phone_view"), null);
            /** 注册 */
        v.findViewById(UIHelper.ID("bg_btn_enter")).setOnClickListener(this);
            /** 获取验证码 */
        v.findViewById(UIHelper.ID("bg_btn_verify_code")).setOnClickListener(this);

            /* 声明 */
        mEtPhone = v.findViewById(UIHelper.ID("bg_et_phone"));
        mEtCode = v.findViewById(UIHelper.ID("bg_et_code"));
        TextView tvAgreement = v.findViewById(UIHelper.ID("bg_tv_agreement"));
        TextView tvUser = v.findViewById(UIHelper.ID("bg_tv_user"));
        final View closeBtn = v.findViewById(UIHelper.ID("bg_clear"));
        tvAgreement.setOnClickListener(this);
        tvUser.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        /* 下划线及监听文字 */
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mEtPhone.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Runs on every edit, including the prefill and the clear action, so the clear
                // button is visible exactly while the phone field has text.
                closeBtn.setVisibility(mEtPhone.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // Prefill is best-effort. Any exception from the device lookup is swallowed and the field
        // stays empty. The "+86" prefix is removed from the returned number.
        try
        {
            String phone = DeviceHelper.getPhone();
            mEtPhone.setText(phone.replace("+86", ""));
        }
        catch (Exception e)
        {

        }
            /* 点击注册 */
        final CheckBox checkBox = v.findViewById(UIHelper.ID("checkBox"));
        // This replaces the listener that was set to this class earlier on the same view. Submit
        // taps therefore skip onClick and pass through this checkbox gate before phoneLogin.
        v.findViewById(UIHelper.ID("bg_btn_enter")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!checkBox.isChecked())
                {
                    BLog.toast("需要您同意《隐私协议》及《用户协议》，才能注册");
                    return;
                }
                phoneLogin();
            }
        });

        /** 隐私协议 */
        v.findViewById(UIHelper.ID("tv_privacy")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                UrlHelper.openUrl(UrlContants.BG_URL_PRIVACY);
            }
        });

        /** 用户协议 */
        v.findViewById(UIHelper.ID("tv_agreement")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                UrlHelper.openUrl(UrlContants.BG_URL_AGREEMENT);
            }
        });

        return v;
    }

    /**
     * Handles the views that createUI routes to this class by comparing the clicked id against ids
     * resolved by name. Each test is a separate if, and only the matching one acts.
     */
    @Override
    public void onClick(View view)
    {
        /** 返回登录页 */
        if (view.getId() == UIHelper.ID("bg_tv_user"))
        {
            uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER, null);
        }

            /** 用户协议 */
        if (view.getId() == UIHelper.ID("bg_tv_agreement"))
        {
            uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_AGREEMENT, null);
        }

            /** 重置 */
        if (view.getId() == UIHelper.ID("bg_clear"))
        {
            // Clearing the phone field also fires the text watcher, which hides the clear button
            // again.
            mEtPhone.setText("");
            mEtCode.setText("");
        }

        if (view.getId() == UIHelper.ID("bg_btn_verify_code"))
        {
            // The clicked view is cast to Button and handed to sendCode, which uses it to show the
            // countdown.
            sendCode((Button) view);
        }
    }
}
