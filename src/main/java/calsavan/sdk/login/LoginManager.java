/*
 * Runs the SDK login flow through one lazily created instance. login first tries an automatic
 * login with the last stored account and password, and falls back to a login popup. Both paths end
 * in loginSuccess, which clears the switching flag, creates the floating window, starts the
 * real-name check and notifies the caller's LoginListener. mPopWin and mLoginListener are shared
 * by these callbacks, so a result reaches a listener only after login has stored one.
 * switchAccount and gameLoginOut both delete the stored last user and set the switching flag;
 * logout is reported only through the listener given to setLoginOutListener.
 */
package calsavan.sdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import org.json.JSONObject;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.BLog;
import calsavan.sdk.common.TipsManager;
import calsavan.sdk.common.helper.SPHelper;
import calsavan.sdk.common.helper.UIHelper;
import calsavan.sdk.common.ui.BPopWindow;
import calsavan.sdk.floatwin.FloatWinManager;
import calsavan.sdk.login.ui.LoginNavigationView;

public class LoginManager {

    /**
     * Set by setLoginOutListener; while it is null, gameLoginOut only prints a stack trace and
     * returns.
     */
    private LoginOutListener mLoginOutListener;
    /**
     * The login popup now on screen, or null; showLoginView replaces any earlier one, and the
     * popup's callback drops results once this is null.
     */
    private BPopWindow mPopWin;
    private static LoginManager instance = null;
    /**
     * Listener from the most recent login call; results from both the automatic and the popup path
     * go to it, and switchAccount reuses it.
     */
    private LoginListener mLoginListener;

    private LoginManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LoginManager getInstance() {
        if(instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Reached from both the automatic login and the popup, each time after the switch-account tips
     * callback has fired.
     */
    public void loginSuccess(LoginInfo info) {
        // Clears the flag that switchAccount and gameLoginOut set.
        ANMSession.setSwitching(false);
        FloatWinManager.getInstance().createFloatWin(ANMSession.getMainActivity());
        TipsManager.getInstance().showRealNameWindow(new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> responseMap, String msg) {
                // Only message "-3" is handled: the response's "data" object supplies the dialog
                // title from "text" and the body from "info". Any other code leaves the game
                // running.
                if (msg.equals("-3")) {
                    JSONObject jsonObject = (JSONObject) responseMap.get("data");
                    String title = jsonObject.optString("text");
                    String info = jsonObject.optString("info");
                    new AlertDialog.Builder(ANMSession.getMainActivity())
                            .setTitle(""+title)
                            .setMessage(""+info)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming the dialog finishes the main activity and then
                                    // ends the whole process, so the game cannot go on past it.
                                    ANMSession.getMainActivity().finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                }
                            }).create().show();
                }
            }
        });
        // The caller is told of success whatever the real-name result is; a null listener is
        // skipped.
        if(mLoginListener != null) {
            mLoginListener.loginSuccess(info);
        }
    }

    public void login(LoginListener loginListener) {
        performLogin(loginListener);
    }

    private void performLogin(LoginListener loginListener) {
        // Stored before either branch so that the popup path can also report to it.
        mLoginListener = loginListener;
        Map<String, String> lastLoginInfo = LoginInfoManager.loadLastLoginInfo();
        String account = lastLoginInfo.get("last_user");
        String pwd = lastLoginInfo.get("last_pwd");
        // An empty or missing last_user skips the network request and opens the popup directly.
        if(!TextUtils.isEmpty(account)) {
            LoginAction.requestLogin(account, pwd, new ANMListener() {
                @Override
                public void onFinish(Map<String, Object> responseMap, String msg) {
                    // "0" is the success code. Any other code, for example a saved password the
                    // server now rejects, shows the expired toast and falls back to the popup.
                    if (msg.equals("0")) {
                        final LoginInfo loginInfo = (LoginInfo) responseMap.get("info");
                        TipsManager.getInstance().showSwitchAccoutTips(new ANMListener() {
                            @Override
                            public void onFinish(Map<String, Object> responseMap, String msg) {
                                BLog.d("自动登录成功");
                                loginSuccess(loginInfo);
                            }
                        });
                    } else {
                        BLog.toast("登录过期!");
                        showLoginView();
                    }
                }
            });
        } else {
            showLoginView();
        }
    }

    /**
     * Without a main activity it only shows a toast and returns, so no listener hears about this
     * attempt.
     */
    private void showLoginView() {
        Activity activity = ANMSession.getMainActivity();
        if(activity == null) {
            BLog.toast("请先初始化SDK!");
            return;
        }

        // Any popup left from an earlier call is closed first, so only one exists and the old
        // popup's callback sees mPopWin as null.
        if(mPopWin != null) {
            BLog.d("showLoginView--isShow："+mPopWin.isShowing()+", reset status.");
            mPopWin.closePopWin();
            mPopWin = null;
        }
        LoginNavigationView view = new LoginNavigationView(activity, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> responseMap, String msg) {
                // A null mPopWin means this popup was already closed or replaced, so a late result
                // is ignored.
                if(mPopWin == null) {
                    return;
                }
                final Object object = responseMap.get("info");
                // The view reports a LoginInfo on success and a String message on failure. On
                // failure the popup stays open for another try, and loginFail receives the same
                // message.
                if (object instanceof LoginInfo) {
                    mPopWin.closePopWin();
                    mPopWin = null;
                    TipsManager.getInstance().showSwitchAccoutTips(new ANMListener() {
                        @Override
                        public void onFinish(Map<String, Object> responseMap, String msg) {
                            BLog.d("登录成功");
                            loginSuccess((LoginInfo) object);
                        }
                    });
                } else {
                    BLog.toast((String) object);
                    if(mLoginListener != null) {
                        mLoginListener.loginFail((String) object);
                    }
                }
            }
        });

        mPopWin = new BPopWindow(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup is anchored to the activity's content view and centered on it.
        View parentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        mPopWin.setAnimationStyle(UIHelper.styleID("bg_popwin_bulletin_anim_style"));
        mPopWin.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Unlike gameLoginOut, this neither hides the floating window nor calls the logout listener;
     * it goes straight to the popup.
     */
    public void switchAccount() {
        SPHelper.delLastUser();
        ANMSession.setSwitching(true);
        showLoginView();
    }



    /**
     * setLoginOutListener must be called first. This method only ever calls loginOutSuccess,
     * always with null data.
     */
    public void gameLoginOut() {
        if(mLoginOutListener == null) {
            new Exception("没有接入切换账号回调接口").printStackTrace();
            return;
        }
        SPHelper.delLastUser();
        FloatWinManager.getInstance().hideFloatWin();
        ANMSession.setSwitching(true);
        mLoginOutListener.loginOutSuccess(null);
    }

    public void setLoginOutListener(LoginOutListener listener) {
        mLoginOutListener = listener;
    }

}
