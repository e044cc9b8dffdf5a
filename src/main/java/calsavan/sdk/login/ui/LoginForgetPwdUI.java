/*
 * Screen for resetting a password by SMS code, with phone, code and new-password fields, a
 * send-code button, a contact link and a visibility toggle. createUI inflates the layout and sends
 * every click to onClick, which picks the action by view id: sending a code, changing the
 * password, clearing a field, going back to the account screen, or copying the contact number to
 * the clipboard. mEtPhone, mEtCode and mEtPwd are assigned in createUI, so the action methods can
 * only run after it. isLogining blocks a second change request while one is pending.
 */
package calsavan.sdk.login.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.BLog;
import calsavan.sdk.common.helper.UIHelper;
import calsavan.sdk.common.ui.UI;
import calsavan.sdk.login.LoginAction;

public class LoginForgetPwdUI  extends UI implements View.OnClickListener{
    /**
     * True from sending a change request until its callback returns.
     */
    boolean isLogining = false;
    private EditText mEtCode;
    private EditText mEtPhone;
    private EditText mEtPwd;

    public LoginForgetPwdUI(Context context, LoginUIListener listener) {
        super(context, listener);
    }

    /**
     * Only an empty phone is rejected here, unlike the six-character minimum in smsAlterPassword.
     * The button is disabled during the request so repeated taps cannot send twice.
     */
    private void sendCode(final Button btnCode) {
        String phone = mEtPhone.getText().toString();
        if(phone.length() == 0) {
            BLog.toast("请输入手机号码");
            return;
        }

        btnCode.setEnabled(false);
        LoginAction.requestSendCode(phone, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> responseMap, String msg) {
                if (msg.equals("0")) {
                    BLog.toast("发送验证码成功！");
                    // Counts down 60 seconds in one-second ticks; l / 1000 truncates, so 45999 ms
                    // left shows 45. onFinish enables the button again.
                    new CountDownTimer(1000 * 60, 1000) {
                        @Override
                        public void onTick(long l) {
                            btnCode.setEnabled(false);
                            btnCode.setText(String.format("已发送(%d)", l / 1000));
                        }

                        @Override
                        public void onFinish() {
                            btnCode.setEnabled(true);
                            btnCode.setText("重新获取");
                        }
                    }.start();

                } else {
                    // On failure the button is enabled again at once, and the server's err_msg is
                    // shown.
                    btnCode.setEnabled(true);
                    String err_msg = (String) responseMap.get("err_msg");
                    BLog.toast(err_msg);
                }
            }
        });
    }

    /**
     * Checks phone, code and password in that order and stops at the first failure with a toast.
     * Inputs are trimmed first, so "12345 " counts as five characters and is rejected.
     */
    private void smsAlterPassword() {
        String account = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        if (account.length() < 6) {
            BLog.toast("请输入正确的手机号码");
            return;
        }
        if (code.length() == 0) {
            BLog.toast("请输入验证码");
            return;
        }
        if (pwd.length() < 6) {
            BLog.toast("请输入正确的密码");
            return;
        }
        if (!isLogining) {
            isLogining = true;

            LoginAction.requestAlterPassword(account, code, pwd, new ANMListener() {
                @Override
                public void onFinish(Map<String, Object> responseMap, String msg) {
                    if(msg.equals("0")) {
                        BLog.toast("修改密码成功");
                        // On success it returns to the account screen.
                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER, null);
                    } else {
                        String err_msg = (String) responseMap.get("err_msg");
                        BLog.toast(err_msg);
                    }
                    // Cleared on both outcomes so that the user can try again.
                    isLogining = false;
                }
            });
        }

    }

    @Override
    protected View createUI() {
        View view = LayoutInflater.from(context).inflate(UIHelper.layoutID("calsavan_login_forgetpwd_view"), null);

        view.findViewById(UIHelper.ID("bg_btn_back")).setOnClickListener(this);
        view.findViewById(UIHelper.ID("bg_btn_confirm")).setOnClickListener(this);
        view.findViewById(UIHelper.ID("bg_btn_verify_code")).setOnClickListener(this);
        final View clearBtn1 = view.findViewById(UIHelper.ID("bg_clear"));
        final View clearBtn2 = view.findViewById(UIHelper.ID("bg_clear2"));
        final TextView tvConnectkf = (TextView) view.findViewById(UIHelper.ID("bg_tv_connectkf"));
        mEtCode = (EditText) view.findViewById(UIHelper.ID("bg_et_code"));
        mEtPhone = (EditText)view.findViewById(UIHelper.ID("bg_et_phone"));
        mEtPwd = (EditText)view.findViewById(UIHelper.ID("bg_et_pwd"));
        clearBtn1.setOnClickListener(this);
        clearBtn2.setOnClickListener(this);
        tvConnectkf.setOnClickListener(this);

        tvConnectkf.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button shows only while the phone field has text.
                clearBtn1.setVisibility(mEtPhone.length() >0?View.VISIBLE:View.GONE);
            }

        });
        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The second clear button follows the password field the same way.
                clearBtn2.setVisibility(mEtPwd.length() >0?View.VISIBLE:View.GONE);
            }

        });
        ToggleButton tgBtn = (ToggleButton) view.findViewById(UIHelper.ID("bg_tg_look"));
        tgBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text; unchecked masks it again.
                if(b) {
                    //输入框显示文字
                    mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //输入框隐藏文字
                    mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //切换后将EditText光标置于末尾
                mEtPwd.setSelection(mEtPwd.getText().length());
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        // Each check is a separate if against a UIHelper id lookup, and a click matches at most
        // one of them.
        if (view.getId() == UIHelper.ID("bg_btn_back")) {
            uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER, null);
        }

        if (view.getId() == UIHelper.ID("bg_btn_confirm")) {
            smsAlterPassword();
        }
        if (view.getId() == UIHelper.ID("bg_clear")) {
            mEtPhone.setText("");
        }
        if (view.getId() == UIHelper.ID("bg_clear2")) {
            mEtPwd.setText("");
        }
        if (view.getId() == UIHelper.ID("bg_btn_verify_code")) {
            sendCode((Button) view);
        }
        if (view.getId() == UIHelper.ID("bg_tv_connectkf")) {
            // The contact link fetches the contact number and copies it to the clipboard.
            LoginAction.requestCustomerInfo(new ANMListener() {
                @Override
                public void onFinish(Map<String, Object> responseMap, String msg) {
                    try {
                        JSONObject data = (JSONObject) responseMap.get("data");
                        // Keeps the text before the first "____": "12345____x" gives "12345". A
                        // missing "data" or any cast failure falls into the catch, which shows
                        // err_msg.
                        String qq = data.optString("result").split("____")[0];
                        ClipboardManager cmb = (ClipboardManager) ANMSession.getApplicationContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(qq.trim());

                        // Both calls write the clipboard; the later ClipData holds the untrimmed
                        // text.
                        ClipData clipData = ClipData.newPlainText(null, qq);
                        cmb.setPrimaryClip(clipData);

                        BLog.toast("已复制客服qq："+qq);
                    } catch (Exception e) {
                        BLog.toast((String) responseMap.get("err_msg"));
                    }
                }
            });
        }
    }

    /**
     * Scans every installed package for either of two fixed names, ignoring case; a null list
     * gives false.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when at least one activity can handle the intent.
     */
    public static boolean isValidIntent(Context context, Intent intent) {
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

        return !infos.isEmpty();
    }
}
