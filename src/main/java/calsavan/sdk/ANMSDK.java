/*
 * Static entry point the host game calls. appInit stores the Application, loads channel
 * parameters, starts OAID retrieval and installs the crash handler. mainInit stores the game
 * activity, shows the splash, registers the account-switch listener and starts SDK initialisation.
 * Later calls such as login, pay, exit and the float window delegate to singleton managers, and
 * some read the activity back from ANMSession, so appInit and mainInit must run first. The
 * isInitSuccess flag, set by the init callback, gates login, which polls on the main thread until
 * it turns true.
 */
package calsavan.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.CHParams;
import calsavan.sdk.common.CrashHandler;
import calsavan.sdk.common.TipsManager;
import calsavan.sdk.common.oaid.OaidManager;
import calsavan.sdk.floatwin.FloatWinManager;
import calsavan.sdk.init.InitListener;
import calsavan.sdk.init.InitManager;
import calsavan.sdk.login.ExitGameListener;
import calsavan.sdk.login.LoginListener;
import calsavan.sdk.login.LoginManager;
import calsavan.sdk.login.LoginOutListener;
import calsavan.sdk.pay.H5PayManager;
import calsavan.sdk.report.ReportAction;

public class ANMSDK {


    public static String SDK_VERSION = "1.4.0";


    /***
     * 禁用加载动画
     */
    public static boolean disableLoading = false;

    /***
     * 初始化SDK
     */
    public static void appInit(Application application) {
        // Stored before CHParams.init because reading the META-INF parameters and the manifest
        // meta-data both take the Application from ANMSession. This call also starts the
        // background advertising-ID fetch.
        ANMSession.setApplicationContext(application);

        //首先加载channel参数
        CHParams.init();

        OaidManager.init(application);
        // The callback replaces the session's OAID map with whatever data arrives. Until then,
        // ANMSession.getOaidInfo returns a placeholder whose oaid, aaid and vaid are empty
        // strings.
        OaidManager.initMdidSDK(application, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> data, String msg) {
                ANMSession.setOaidInfo(data);
            }
        });
        //注册异常处理器
        CrashHandler.getInstance().init(application);
    }
    
    /***
     * 玩游戏的主activity里必须调用这个方法
     * @param mainActivity 主游戏activity
     * @param initListener 初始化回调
     * @param loginOutListener 账号切换回调
     */
    public static void mainInit(final Activity mainActivity, final InitListener initListener, LoginOutListener loginOutListener) {
        // Must be stored before exit or showFloatWin is called, because both read the activity
        // back from ANMSession.
        ANMSession.setMainActivity(mainActivity);

        //显示启动图
        TipsManager.getInstance().showSplash(mainActivity);
        //存储账号切换监听器
        LoginManager.getInstance().setLoginOutListener(loginOutListener);

        //SDK自身初始化
        InitManager.getInstance().sdkInit(new InitListener() {
            @Override
            public void initFinish(Object result) {
                // The flag is set before the game's listener runs, so a login call made inside
                // initFinish goes straight to LoginManager. The SDK's own result object is not
                // passed on; the game receives an empty string.
                isInitSuccess = true;
                initListener.initFinish("");
            }
        });
	
    }

    /**
     * Stays false until the init callback in mainInit fires; nothing in this class sets it back to
     * false.
     */
    public static boolean isInitSuccess = false;

    /***
     * 登录
     * @param loginListener 回调接口
     */
    public static void login(final LoginListener loginListener) {

        //初始化未完成时延迟重试登录
        if (isInitSuccess) {
            LoginManager.getInstance().login(loginListener);
        } else {
            Log.e("ANMSDK", "初始化还没结束，再次尝试登录！");
            // Re-posts itself on the main looper every 200 ms, calling login again with the same
            // listener. A login requested before init finishes is therefore deferred rather than
            // dropped, and the retries continue while the flag is false.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    login(loginListener);
                }
            }, 200);
        }
    }

    /***
     * 支付， 根据支付参数进行支付
     * @param params SDK需要的额外的支付参数
     */
    public static void pay(Map<String, String> params) {
        H5PayManager.getInstance().pay(params);
    }

    public static void loginOut() {
        LoginManager.getInstance().gameLoginOut();
    }

    /***
     * 退出
     */
    public static void exit(ExitGameListener exitGameListener) {
        // Uses the activity stored by mainInit; if none was stored, ANMSession prints a stack
        // trace and returns null.
        TipsManager.getInstance().exitGame(ANMSession.getMainActivity(), exitGameListener);
    }

    /***
     * 显示浮窗
     */
    public static void showFloatWin() {
        FloatWinManager.getInstance().createFloatWin(ANMSession.getMainActivity());
    }
    /***
     * 隐藏浮窗
     */
    public static void hideFloatWin() {
        FloatWinManager.getInstance().hideFloatWin();
    }

    /***
     * 上报游戏数据
     * @param params 上报的数据参数
     */
    public static void dataUpload(Map<String, String> params) {
        ReportAction.report(params);
    }

    public static void onResume() {
        // onResume records 1 and onPause records 0 as the session's activity state.
        ANMSession.setActivityState(1);
    }

    public static void onPause() {
        ANMSession.setActivityState(0);
    }

    public static void onDestory() {
        // Only hides the float window; session state, including the stored activity, is kept.
        FloatWinManager.getInstance().hideFloatWin();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }


    /***
     * 权限申请回调处理
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        //检查权限申请回调
        InitManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 重置 SDK
     */
    public static void resetSDK() {
        InitManager.getInstance().resetSDK();
    }
}
