/*
 * Builds the forgot-password screen, where the user requests an SMS code for a phone number and
 * then submits phone, code and new password through LoginAction. createUI inflates the layout and
 * stores the three inputs that sendCode and smsAlterPassword later read, and sends every tap to
 * the single onClick, which tells views apart by resource id. Returning to account login goes
 * through the shared LoginUIListener, both from the back button and after a successful change. The
 * support link fetches contact info and copies part of it to the clipboard.
 */
package anm.sdk.login.ui;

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

import anm.sdk.common.ANMListener;
import anm.sdk.common.ANMSession;
import anm.sdk.common.BLog;
import anm.sdk.common.helper.UIHelper;
import anm.sdk.common.ui.UI;
import anm.sdk.login.LoginAction;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginForgetPwdUI extends UI implements View.OnClickListener {

    /**
     * Set in createUI; sendCode and smsAlterPassword read them, so they rely on the view having
     * been built.
     */
    private EditText mEtCode;
    private EditText mEtPhone;
    private EditText mEtPwd;


    public LoginForgetPwdUI(Context context, LoginUIListener uiListener) {
        super(context, uiListener);
    }

    /**
     * The button passed in is the one tapped, so its own text shows the countdown.
     */
    private void sendCode(final Button btnCode){

        String phoneNum = mEtPhone.getText().toString();
        if(phoneNum.length() == 0){
            BLog.toast("请输入手机号码");
            return;
        }

        // 请求返回前不能再次发送
        btnCode.setEnabled(false);
        // "0" means the code was sent; any other code comes with param "err_msg" as the text to
        // show.
        LoginAction.requestSendCode(phoneNum, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> param, String error) {
                if (error.equals("0")){
                    BLog.toast("发送验证码成功！");

                    // 60000 ms in total with 1000 ms ticks; integer division floors the seconds,
                    // e.g. 45500 ms left shows 已发送(45).
                    new CountDownTimer(1000*60, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Disabled again on every tick so the button stays off for the whole
                            // minute.
                            btnCode.setEnabled(false);
                            btnCode.setText(String.format("已发送(%d)",millisUntilFinished/1000));
                        }

                        @Override
                        public void onFinish() {
                            btnCode.setEnabled(true);
                            btnCode.setText("重新获取");
                        }
                    }.start();

                }else {
                    // On failure the button comes back at once so the user can retry.
                    btnCode.setEnabled(true);
                    BLog.toast((String) param.get("err_msg"));
                }
            }
        });
    }

    /**
     * Blocks a second submit while a change request is pending; cleared in the callback after both
     * success and failure.
     */
    boolean isLogining = false;
    //修改密码
    private void smsAlterPassword(){

        // Inputs are trimmed, so spaces around the password are dropped and a password of only
        // spaces counts as empty.
        String phoneNum = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        String newPwd = mEtPwd.getText().toString().trim();//不允许有空格

        // Only lengths are checked: phone at least 6 characters, code at least 1, password at
        // least 6 after trimming, e.g. " abc12 " becomes "abc12" and is rejected.
        if(phoneNum.length()<6){
            BLog.toast("请输入正确的手机号码");
            return;
        }
        if(code.length()==0){
            BLog.toast("请输入验证码");
            return;
        }
        if(newPwd.length()<6){
            BLog.toast("请输入正确的密码");//有种情况是带有空格
            return;
        }

        // A tap while a request is pending is ignored without any message.
        if(!isLogining){
            isLogining = true;
            LoginAction.requestAlterPassword(phoneNum, code, newPwd, new ANMListener() {
                @Override
                public void onFinish(Map<String, Object> param, String error) {
                    if (error.equals("0")){
                        BLog.toast("修改密码成功");

                        //返回账号登录界面
                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER,null);

                    }else {
                        // On failure the server text is toasted and the screen stays open with the
                        // inputs kept.
                        String msg = (String) param.get("err_msg");
                        BLog.toast(msg);
                    }

                    // Reset after either branch so the next tap can submit again.
                    isLogining = false;
                }
            });
        }

    }

    @Override
    protected View createUI() {


        // The layout and every id below are looked up by resource name through UIHelper.
        View view = LayoutInflater.from(context).inflate(UIHelper.layoutID("anm_login_forgetpwd_view"), null);

        //返回
        view.findViewById(UIHelper.ID("bg_btn_back")).setOnClickListener(this);
        //确定、发送验证码
        view.findViewById(UIHelper.ID("bg_btn_confirm")).setOnClickListener(this);
        view.findViewById(UIHelper.ID("bg_btn_verify_code")).setOnClickListener(this);
        // The two clear buttons empty the phone and password fields; the code field has none.
        final View clearBtn1 = view.findViewById(UIHelper.ID("bg_clear"));
        final View clearBtn2 = view.findViewById(UIHelper.ID("bg_clear2"));

        final TextView tvConnectkf = view.findViewById(UIHelper.ID("bg_tv_connectkf"));

        mEtCode = (EditText) view.findViewById(UIHelper.ID("bg_et_code"));
        mEtPhone = (EditText) view.findViewById(UIHelper.ID("bg_et_phone"));
        mEtPwd = (EditText) view.findViewById(UIHelper.ID("bg_et_pwd"));

        clearBtn1.setOnClickListener(this);
        clearBtn2.setOnClickListener(this);
        tvConnectkf.setOnClickListener(this);
        // Underlines the support link text.
        tvConnectkf.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the phone clear button only while the field has text; before the first
                // edit its visibility is whatever the layout sets.
                clearBtn1.setVisibility(mEtPhone.length()>0?View.VISIBLE:View.GONE);
            }
        });
        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                clearBtn2.setVisibility(mEtPwd.length()>0?View.VISIBLE:View.GONE);
            }
        });


        //显示密码开关
        ((ToggleButton) view.findViewById(UIHelper.ID("bg_tg_look"))).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 显示密码
                    mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 隐藏密码
                    mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // Moves the cursor to the end after switching between plain and masked text.
                mEtPwd.setSelection(mEtPwd.getText().length());
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {

        // Each branch compares the clicked id with an id resolved by name, so adding a button
        // means adding its id here.
        if(v.getId() == UIHelper.ID("bg_btn_back")){

            uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER,null);

        }
        if(v.getId() == UIHelper.ID("bg_btn_confirm")){
            //点击确定
            smsAlterPassword();
        }

        if(v.getId() == UIHelper.ID("bg_clear")){
            mEtPhone.setText("");
        }
        if(v.getId() == UIHelper.ID("bg_clear2")){
            mEtPwd.setText("");
        }

        // v is the verify-code view itself, so the Button cast depends on that layout view being a
        // Button.
        if(v.getId() == UIHelper.ID("bg_btn_verify_code")){
            sendCode((Button) v);
        }

        if(v.getId() == UIHelper.ID("bg_tv_connectkf")){
            // On "0" param "data" is a JSONObject whose result field holds the contact text.
            LoginAction.requestCustomerInfo(new ANMListener() {
                @Override
                public void onFinish(Map<String, Object> param, String error) {
                    if (!error.equals("0")) {
                        BLog.toast((String) param.get("err_msg"));
                        return;
                    }
                    try {
                        JSONObject jsonObject = (JSONObject) param.get("data");
                        String info = jsonObject.optString("result");
                        // Keeps the part before the first "____", e.g. "12345____weekdays" gives
                        // "12345"; with no separator the whole result is used.
                        String qq = info.split("____")[0];
                        // The clipboard is written twice; setPrimaryClip runs last, so the
                        // untrimmed value is what remains.
                        ClipboardManager cmb = (ClipboardManager) ANMSession.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(qq.trim());
                        // 新建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                        ClipData clipData = ClipData.newPlainText(null, qq);
                        // 把数据集设置（复制）到剪贴板
                        cmb.setPrimaryClip(clipData);
                        BLog.toast("已复制客服qq："+qq);
                    } catch (Exception e) {
                        BLog.toast("获取客服信息失败");
                    }
                }
            });
        }
    }

    /**
     * Scans every installed package and returns true when one matches either listed package name,
     * ignoring case.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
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

    public static boolean isValidIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // True when at least one installed activity resolves the intent.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return !activities.isEmpty();
    }
}
