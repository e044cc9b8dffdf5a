/*
 * Account-and-password login screen. getNewAccount can fill the fields with a generated account,
 * and login submits them once the agreement checkbox is ticked and both values have at least six
 * characters. isLogining keeps only one request in flight. On success,
 * ApkHelper.createAccountBitmap is called with the credentials before the LoginInfo reaches the
 * listener. checkSavePermission is a static check for storage-write permission through the main
 * activity.
 */
package anm.sdk.login.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import anm.sdk.common.ANMListener;
import anm.sdk.common.ANMSession;
import anm.sdk.common.BLog;
import anm.sdk.common.helper.ApkHelper;
import anm.sdk.common.helper.UIHelper;
import anm.sdk.common.helper.UrlHelper;
import anm.sdk.common.http.UrlContants;
import anm.sdk.common.ui.UI;
import anm.sdk.login.LoginAction;
import anm.sdk.login.LoginInfo;

import java.util.Map;

public class LoginQuickUI extends UI
{
    /**
     * Assigned in createUI and null until then, which getNewAccount checks for before filling
     * them.
     */
    private EditText mEtAccount, mEtPwd;
    boolean isLogining = false;

    public LoginQuickUI(Context context, LoginUIListener listener)
    {
        super(context, listener);
    }

    @Override
    protected View createUI()
    {
        View v = LayoutInflater.from(context).inflate(UIHelper.layoutID("anm_login_quick_view"), null);

        final CheckBox checkBox = v.findViewById(UIHelper.ID("checkBox"));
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
                login();
            }
        });

        v.findViewById(UIHelper.ID("bg_tv_user")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER, null);
            }
        });

        mEtAccount = v.findViewById(UIHelper.ID("et_account"));
        mEtPwd = v.findViewById(UIHelper.ID("et_pwd"));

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
     * Requests a generated account and writes its account and password into the fields. On
     * failure, only the raw error code is toasted, not err_msg.
     */
    public void getNewAccount()
    {
        LoginAction.requestNewAccount(new ANMListener()
        {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode)
            {
                if (errorCode.equals("0"))
                {
                    // The request may finish before createUI has built the view. mEtAccount and
                    // mEtPwd are assigned together, so checking one covers both.
                    if (mEtAccount != null)
                    {
                        mEtAccount.setText((String) map.get("account"));
                        mEtPwd.setText((String) map.get("password"));
                    }
                }
                else
                {
                    BLog.toast(errorCode);
                }
            }
        });

    }

    private void login()
    {
        // Both values need at least 6 characters, untrimmed. "abc12" (5) is rejected before any
        // request, while "abc123" passes.
        if (mEtAccount.getText().length() < 6 || mEtPwd.length() < 6)
        {
            BLog.toast("账号及密码至少要6位");
            return;
        }

        if (!isLogining)
        {
            isLogining = true;
            LoginAction.requestLogin(mEtAccount.getText().toString(), mEtPwd.getText().toString(), true, new ANMListener()
            {
                @Override
                public void onFinish(Map<String, Object> map, String errorCode)
                {
                    if (errorCode.equals("0"))
                    {
                        // The fields are read again when the callback runs, so edits made while
                        // the request was pending change what is saved. The result only decides
                        // whether the toast appears, and login continues either way.
                        boolean isSuccess = ApkHelper.createAccountBitmap(mEtAccount.getText().toString(), mEtPwd.getText().toString());
                        if (isSuccess)
                            toast("已成功保存账号截图！");
                        LoginInfo info = (LoginInfo) map.get("info");
                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, info);
                    }
                    else
                    {
                        // A failure still goes out as TO_ENTER, with a String "err_msg:code".
                        String msg = (String) map.get("err_msg");
                        msg = msg + ":" + errorCode;
                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, msg);
                    }
                    // Reset on both outcomes so the user can try again.
                    isLogining = false;
                }
            });
        }
    }

    /**
     * Below API 23 this returns true without checking. From API 23 on, it checks the runtime grant
     * of WRITE_EXTERNAL_STORAGE on the main activity.
     */
    public static boolean checkSavePermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int permissionCheck = ANMSession.getMainActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }
}
