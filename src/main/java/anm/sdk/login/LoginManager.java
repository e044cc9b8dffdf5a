/*
 * Runs the SDK login flow: login() first tries a silent login with the last saved account and
 * falls back to a popup of login screens, and every successful path ends in loginSuccess. The
 * singleton keeps the open popup, the caller's login listener and the logout listener between
 * calls, so a later switchAccount reports to the listener given to the most recent login. The
 * session's switching flag is raised by switchAccount and gameLoginOut and cleared only in
 * loginSuccess. ANMSession must already hold a main activity before any of these run.
 */
package anm.sdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import anm.sdk.common.ANMListener;
import anm.sdk.common.ANMSession;
import anm.sdk.common.BLog;
import anm.sdk.common.TipsManager;
import anm.sdk.common.helper.SPHelper;
import anm.sdk.common.helper.UIHelper;
import anm.sdk.common.ui.BPopWindow;
import anm.sdk.floatwin.FloatWinManager;
import anm.sdk.login.ui.LoginNavigationView;

import java.util.Map;

import org.json.JSONObject;

public class LoginManager {

    private static LoginManager instance = null;

    private LoginManager() {}

    public static LoginManager getInstance(){
        if(instance == null){
            instance = new LoginManager();
        }
        return instance;
    }


    /**
     * The popup now showing the login screens, or null when none is open; the navigation callback
     * uses that null to drop results from a closed popup.
     */
    private BPopWindow mPopWin;
    /**
     * Set by each login call and notified both by popup failures and by loginSuccess, including
     * logins started from switchAccount.
     */
    private LoginListener mLoginListener;
    private LoginOutListener mLoginOutListener;
    //登录成功的操作放在这里
    public void loginSuccess(final LoginInfo info){

        // Clears the switching flag set by switchAccount or gameLoginOut, then shows the float
        // window and starts the real-name check before success is reported.
        ANMSession.setSwitching(false);

        //创建浮标
        FloatWinManager.getInstance().createFloatWin(ANMSession.getMainActivity());

        //请求实名制接口
        TipsManager.getInstance().showRealNameWindow(new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> param, String error) {
                // Codes are compared with equals, so the callback must pass a non-null code; on
                // "-3" param "data" must be a JSONObject with text and info fields.
                if(error.equals("-3")){//未实名注册
                    JSONObject jsonObject = (JSONObject) param.get("data");
                    String title = jsonObject.optString("text");
                    // This local info shadows the LoginInfo parameter inside the callback; the
                    // outer info is the one given to the listener below.
                    String info = jsonObject.optString("info");
                    new AlertDialog.Builder(ANMSession.getMainActivity()).setTitle(title + "")
                            .setMessage(info + "").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The only button ends the app: it finishes the main activity, kills
                            // this process and exits the VM.
                            ANMSession.getMainActivity().finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    }).create().show();
                }
            }
        });

        // Runs as soon as showRealNameWindow returns, whatever its callback reports later, and
        // only if login was given a listener.
        if(mLoginListener != null){
            mLoginListener.loginSuccess(info);
        }
    }

    public void login(LoginListener listener){
        performLogin(listener);
    }

    //进行登录
    private void performLogin(LoginListener loginListener) {

        // Stored first so that both the silent path and the popup path report to this listener.
        mLoginListener = loginListener;

        //判断上一次登录状态
        Map<String, String> lastLoginInfo = LoginInfoManager.loadLastLoginInfo();
        //返回--------username\password
        String account = lastLoginInfo.get("last_user");
        // An empty or missing last_user skips the silent attempt and goes straight to the popup.
        String pwd = lastLoginInfo.get("last_pwd");
        if (!TextUtils.isEmpty(account)) {
            LoginAction.requestLogin(account, pwd, new ANMListener() {
                @Override
                public void onFinish(Map<String, Object> param, String error) {
                    // "0" means the saved credentials were accepted and param "info" holds the
                    // LoginInfo; any other code is shown as expired and the popup opens.
                    if (error.equals("0")) {
                        // loginSuccess is called only from inside the tips callback, so success is
                        // reported once the switch-account tip finishes, whatever code it passes.
                        final LoginInfo loginInfo = (LoginInfo) param.get("info");
                        //登录成功
                        TipsManager.getInstance().showSwitchAccoutTips(new ANMListener() {
                            @Override
                            public void onFinish(Map<String, Object> param, String error) {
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

    private void showLoginView() {
        final Activity mainActivity = ANMSession.getMainActivity();
        // Without a main activity the method returns after the toast and the listener hears
        // neither success nor failure.
        if(mainActivity == null){
            BLog.toast("请先初始化SDK!");
            return;
        }
        // Closes a popup left from an earlier call so only one login popup is open at a time.
        if(mPopWin !=null){
            BLog.d("showLoginView--isShow："+mPopWin.isShowing()+", reset status.");
            mPopWin.closePopWin();
            mPopWin = null;
        }

        LoginNavigationView loginNavigationView = new LoginNavigationView(mainActivity, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> param, String error) {

                // A null popup means it was already closed, so a late result from its screens is
                // dropped.
                if (mPopWin == null) return;

                final Object object = param.get("info");
                // The screens report a LoginInfo on success and a String message on failure, both
                // under "info"; e.g. "wrong password" is toasted and passed to loginFail while the
                // popup stays open.
                if (object instanceof LoginInfo) {
                    // Closed and cleared before the tips run, so a second result from the same
                    // screens hits the null check above.
                    mPopWin.closePopWin();
                    mPopWin = null;
                    //登录成功
                    TipsManager.getInstance().showSwitchAccoutTips(new ANMListener() {
                        @Override
                        public void onFinish(Map<String, Object> param, String error) {
                            BLog.d("登录成功");
                            loginSuccess((LoginInfo) object);
                        }
                    });

                } else {
                    BLog.toast((String) object);

                    if(mLoginListener!=null)
                        mLoginListener.loginFail((String) object);
                }
            }
        });

        mPopWin = new BPopWindow(mainActivity, loginNavigationView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The content view serves only as the anchor for a popup centred with offset 0,0; width
        // and height wrap the navigation view.
        View rootview = mainActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        // The animation style is resolved by resource name at runtime through UIHelper.
        mPopWin.setAnimationStyle(UIHelper.styleID("bg_popwin_bulletin_anim_style"));

        mPopWin.showAtLocation(rootview, Gravity.CENTER, 0,0);
    }

    public void switchAccount(){
        // Deleting the saved last user stops a later login() from silently signing back into it;
        // the switching flag stays set until loginSuccess.
        SPHelper.delLastUser();
        ANMSession.setSwitching(true);
        showLoginView();
    }

    public void gameLoginOut(){
        // Without a logout listener nothing changes; the new exception is only printed, never
        // thrown.
        if(mLoginOutListener == null){
            new Exception("没有接入切换账号回调接口").printStackTrace();
        }else{
            // Same cleanup as switchAccount plus hiding the float window, but instead of opening
            // the popup it calls loginOutSuccess with a null info.
            SPHelper.delLastUser();
            FloatWinManager.getInstance().hideFloatWin();
            ANMSession.setSwitching(true);
            mLoginOutListener.loginOutSuccess(null);
        }
    }

    public void setLoginOutListener(LoginOutListener listener){
        mLoginOutListener = listener;
    }
}
