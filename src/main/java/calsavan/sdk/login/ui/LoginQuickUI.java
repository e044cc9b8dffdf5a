/*
 * Builds the page that logs in with a generated account and password. The host calls getNewAccount
 * to fill both fields from the server. Pressing enter checks storage permission and either asks
 * for it first or logs in directly. After a successful login it tries to save the account and
 * password as an image through ApkHelper, then reports an enter event to the listener.
 */
package calsavan.sdk.login.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.BLog;
import calsavan.sdk.common.helper.ApkHelper;
import calsavan.sdk.common.helper.UIHelper;
import calsavan.sdk.common.ui.UI;
import calsavan.sdk.login.LoginAction;
import calsavan.sdk.login.LoginInfo;

public class LoginQuickUI extends UI {
    private EditText mEtAccount;
    private EditText mEtPwd;
    /**
     * Set while a login request is pending so repeated taps send nothing; reset in the callback.
     */
    boolean isLogining = false;

    public LoginQuickUI(Context context, LoginUIListener uiListener) {
        super(context, uiListener);
    }

    @Override
    protected View createUI() {
        View view = LayoutInflater.from(context).inflate(UIHelper.layoutID("calsavan_login_quick_view"),null);
        view.findViewById(UIHelper.ID("bg_btn_enter")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission a dialog is shown. Accepting only requests the
                // permission (request code 1, API 23 and up) and does not log in, so the user must
                // tap enter again. Declining logs in without the permission.
                if (!checkSavePermission()) {
                    new AlertDialog.Builder(context)
                            .setTitle("建议保存账号")
                            .setMessage("为防止账号丢失，建议保存账号到相册，需开启存储权限，是否开启？")
                            .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                        ANMSession.getMainActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                                    }
                                }
                            })
                            .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    login();
                                }
                            })
                            .create()
                            .show();
                } else {
                    login();
                }
            }
        });
        view.findViewById(UIHelper.ID("bg_tv_user")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER,null);
            }
        });
        mEtAccount = (EditText) view.findViewById(UIHelper.ID("et_account"));
        mEtPwd = (EditText) view.findViewById(UIHelper.ID("et_pwd"));

        return view;
    }

    /**
     * Fills the fields from the account and password keys of a successful response. A non-zero
     * code is shown as a toast of the code itself rather than of an err_msg.
     */
    public void getNewAccount() {

        LoginAction.requestNewAccount(new ANMListener() {
            @Override
            public void onFinish(Map data, String errMsg) {
                if (errMsg.equals("0")) {
                    // The fields are set only once createUI has run and assigned them.
                    if (mEtAccount != null) {
                        mEtAccount.setText((String) data.get("account"));
                        mEtPwd.setText((String) data.get("password"));
                    }
                } else {
                    BLog.toast(errMsg);
                }
            }
        });
    }

    private void login() {
        // Both values need at least six characters; for example, a five-character password stops
        // here with a toast and no request.
        if (mEtAccount.getText().length() < 6 || mEtPwd.length() < 6) {
            BLog.toast("账号及密码至少要6位");
            return;
        }
        if (!isLogining) {
            isLogining = true;
            LoginAction.requestLogin(mEtAccount.getText().toString(), mEtPwd.getText().toString(), true, new ANMListener() {
                @Override
                public void onFinish(Map data, String errMsg) {
                    if (errMsg.equals("0")) {
                        // The fields are read again when the response arrives, so the saved image
                        // holds whatever they contain at that moment.
                        boolean isSuccess = ApkHelper.createAccountBitmap(mEtAccount.getText().toString(), mEtPwd.getText().toString());
                        if (isSuccess) {
                            toast("已成功保存账号截图！");
                        } else {
                            toast("建议绑定手机号，防止账号丢失！");
                        }
                        LoginInfo info = (LoginInfo) data.get("info");
                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, info);
                    } else {
                        // Failure data is err_msg:code, passed as the enter event's data instead
                        // of a LoginInfo.
                        String retErrMsg = (String) data.get("err_msg") + ":" + errMsg;
                        uiListener.onUIChange(LoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, retErrMsg);
                    }
                    isLogining = false;
                }
            });
        }
    }

    /**
     * Static so callers can check without a page instance. Below API 23 it always returns true,
     * since permissions are granted at install; otherwise it asks the main activity held by
     * ANMSession.
     */
    public static boolean checkSavePermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int permissionCheck = ANMSession.getMainActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }

    }
}
