/*
 * Static entry point that the game calls for every SDK feature. Each call is forwarded to a
 * manager singleton or to ANMSession. appInit must run first, from the Application, because it
 * stores the context that CHParams.init and later calls read. mainInit then stores the main
 * Activity and starts SDK initialization, and the init callback sets isInitSuccess. login waits on
 * that flag, while pay, exit, the float window, reporting and the lifecycle calls forward at once
 * without checking it.
 */
package anm.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import anm.sdk.common.ANMListener;
import anm.sdk.common.ANMSession;
import anm.sdk.common.CHParams;
import anm.sdk.common.CrashHandler;
import anm.sdk.common.TipsManager;
import anm.sdk.common.oaid.OaidManager;
import anm.sdk.floatwin.FloatWinManager;
import anm.sdk.init.InitListener;
import anm.sdk.init.InitManager;
import anm.sdk.login.ExitGameListener;
import anm.sdk.login.LoginListener;
import anm.sdk.login.LoginManager;
import anm.sdk.login.LoginOutListener;
import anm.sdk.pay.H5PayManager;
import anm.sdk.report.ReportAction;

import java.util.Map;

/**
 * sdk对外调用的接口，
 * 除了SDK的初始化必须强制执行外，游戏能够在任何位置
 * 通过对应的接口，调用SDK程序，实现登录、支付、退出、注销、数据上报等功能
 */
 
public class ANMSDK {
    
    // sdk版本的自定义区域
    static public boolean disableLoading = false;  // 关闭启动加载状态的界面 true：关闭 false：打开
    /**
     * Within this class it is only ever set to true, by the mainInit callback, and login polls it.
     */
    static public boolean isInitSuccess = false; // SDK是否初始化成功
    public static String SDK_VERSION = "1.4.0";
    
    /**
     * 应用app的初始化
     *
     * 使用说明：
     *  - 尽可能早的初始化SDK的基类工具，里面采用了静态的方式，
     *  可以直接在后续的操作中，直接调用ANMSession对象
     *  - 必须调用此方法，初始化SDK
     *  - 包含渠道参数读取、oaid获取、崩溃日志捕捉
     * @param application
     */
    public static void appInit(final Application application) {
        // 保存SDK中的上下文参数，后续通过ANMSession获取
        ANMSession.setApplicationContext(application);

        // sdk参数初始化
        CHParams.init();

        // oaid信息获取
        OaidManager.init(application);
        // The map delivered to this callback replaces the session's OAID info. Until then
        // ANMSession.getOaidInfo returns a fallback map with empty oaid, aaid and vaid entries.
        OaidManager.initMdidSDK(application, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> data, String msg) {
                ANMSession.setOaidInfo(data);
            }
        });

        // 自定义崩溃日志捕捉
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(application);

    }

    /**
     * 游戏内信息的初始化，传入调用回调，必须调用此方法
     * @param mainGameActivity 游戏主Activity
     * @param initListener 初始化完成回调
     * @param dialogListener 注销回调
     */
    static public void mainInit(Activity mainGameActivity,
                                final InitListener initListener,
                                LoginOutListener dialogListener) {
        // 保存游戏主Activity
        ANMSession.setMainActivity(mainGameActivity);

        // 设置全局共享的注销Listener
        LoginManager.getInstance().setLoginOutListener(dialogListener);

        // SDK初始化
        InitManager.getInstance().sdkInit(new InitListener() {

            @Override
            public void initFinish(Object obj) {
                // The flag is set before the game's listener runs, so a login called from inside
                // initFinish goes straight through instead of being deferred. The object from
                // sdkInit is not passed on; the game always receives an empty string.
                isInitSuccess = true;
                initListener.initFinish("");
            }
        });
        
    }

    /**
     * 登录，初始化未完成时延迟重试
     * @param loginListener
     */
    static public void login(final LoginListener loginListener) {
        // Until initialization finishes, the call re-posts itself to the main thread every 200 ms
        // with the same listener. It repeats with no retry limit until isInitSuccess becomes true.
        if (isInitSuccess) {
            LoginManager.getInstance().login(loginListener);
        } else {
            Log.e("ANMSDK", "初始化还没结束，再次尝试登录！");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    login(loginListener);
                }
            }, 200);
        }
       
    }

    /**
     * 付费接口
     * @param paramsMap
     */
    static public void pay(Map<String, String> paramsMap) {
        H5PayManager.getInstance().pay(paramsMap);
    }

    /**
     * 注销
     */
    static public void loginOut() {
        LoginManager.getInstance().gameLoginOut();
    }

    /**
     * 退出游戏
     * @param listener
     */
    static public void exit(ExitGameListener listener) {
        // Uses the Activity stored by mainInit. Before mainInit that is null, and ANMSession
        // prints a warning stack trace.
        TipsManager.getInstance().exitGame(ANMSession.getMainActivity(), listener);
    }

    /**
     * 显示浮窗
     */
    static public void showFloatWin() {
        // The window is created on the Activity stored by mainInit, so mainInit must have run
        // first.
        FloatWinManager.getInstance().createFloatWin(ANMSession.getMainActivity());
    }

    /**
     * 隐藏浮窗
     */
    static public void hideFloatWin() {
        FloatWinManager.getInstance().hideFloatWin();
    }

    /**
     * 上传数据
     * @param args
     */
    static public void dataUpload(Map<String, String> args) {
        ReportAction.report(args);
    }
    
    /**
     * 对应的生命周期，追踪Activity的状态，用于判断
     */
    static public void onResume() {
        // 1 marks the game Activity as resumed and onPause writes 0. The value is kept in
        // ANMSession for getActivityState.
        ANMSession.setActivityState(1);
    }

    /**
     * 对应的生命周期
     */
    static public void onPause() {
        ANMSession.setActivityState(0);
    } 

    /**
     * 对应的生命周期
     */
    static public void onDestory() {
        // 关闭浮窗显示状态
        FloatWinManager.getInstance().hideFloatWin();
    } 

    /***安卓的回调方法*/
    public static void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {

    }

    /**
     * The game Activity must forward its permission results here; they are passed to InitManager
     * unchanged.
     */
    public static void onRequestPermissionsResult(Activity activity,int requestCode,String[] permissions,int[] grantResults){
        InitManager.getInstance().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }

    /**
     * 重置SDK
     */
    public static void resetSDK() {
        InitManager.getInstance().resetSDK();
    }

}
