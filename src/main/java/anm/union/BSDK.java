/*
 * A static entry point the game calls, forwarding each call to the channel object returned by
 * BChannelManager.getInstance().Channel(). Application-level setup comes first: attachBaseContext,
 * then onApplicationCreate, which tracks the current activity in BSession and records the SDK
 * version. mainInit must run before login, pay and the other calls, because it stores the main
 * activity and logout listener in BSession before the channel initialises. The remaining methods
 * pass lifecycle and result events straight through.
 */
package anm.union;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import anm.sdk.common.helper.ParamsHelper;
import anm.union.common.BChannelManager;
import anm.union.common.BLog;
import anm.union.common.BSession;
import anm.union.common.CallBack;

import java.util.Map;

public class BSDK {
    /**
     * Logged at startup and sent to the backend as the anm_sdk_version extend parameter.
     */
    public static final String VERSION = "1.3.2";

    /*
    需要只在一些类中在 super 前实现的内容可以写在 attachBaseContext 中
    * */
    public static void attachBaseContext(Context base) {
        // Forwarded to the channel for work that must happen in attachBaseContext, before the rest
        // of the application starts.
        BChannelManager.getInstance().Channel().attachBaseContext(base);
    }

    /*
     * 需要在application的onCreate方法中调用的内容写在这里
     * */
    public static void onApplicationCreate(Application application) {


        // Registered once per application. BSession's current activity is then updated for every
        // activity in the app, not just the game's main one.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                // Setting it both on create and on resume keeps BSession pointing at the activity
                // most recently created or brought to the front. For example, after a second
                // screen closes, the first one's resume sets it back.
                BSession.setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                BSession.setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        BLog.e("当前SDK版本--:" + VERSION);
        BLog.e("当前游戏包名--:" + application.getPackageName());
        BChannelManager.getInstance().Channel().onApplicationCreate(application);

        // Adds the SDK version to the extra parameters that ParamsHelper keeps for the session.
        ParamsHelper.addExtendParams("anm_sdk_version", VERSION);

    }

    public static void mainInit(Activity gameMainActivity, CallBack initListener, CallBack loginOutListener) {
        // Both values are stored before the channel's mainInit, so the channel can read them
        // during its own initialisation.
        BSession.setMainActivity(gameMainActivity);
        BSession.setLoginOutListener(loginOutListener);
        BChannelManager.getInstance().Channel().mainInit(gameMainActivity, initListener);
    }

    public static void login(CallBack loginListener) {
        BLog.e("调用了SDK的登录方法！");
        // The listener goes straight to the channel, which decides when and whether to call it.
        BChannelManager.getInstance().Channel().login(loginListener);


    }

    public static void pay(Map<String, String> payParams) {

        BChannelManager.getInstance().Channel().pay(payParams);

    }

    public static void loginOut() {

        BChannelManager.getInstance().Channel().loginOut();

    }

    public static void exit(CallBack exitGameListener) {

        BChannelManager.getInstance().Channel().exit(exitGameListener);

    }

    public static void reportData(Map<String, String> roleParam) {


        // Only reporting is guarded. A failure inside the channel's reportData is logged and does
        // not reach the game. Every other call here lets exceptions pass through.
        try {
            BChannelManager.getInstance().Channel().reportData(roleParam);
        } catch (Exception exp){
            BLog.e("上报数据异常："+ exp.toString());
        }

    }


    /**
     * These lifecycle hooks mirror the Activity callbacks of the same names. Each passes its
     * arguments to the channel unchanged.
     */
    public static void onCreate(Bundle savedInstanceState) {
        BChannelManager.getInstance().Channel().onCreate(savedInstanceState);
    }

    public static void onStart() {
        BChannelManager.getInstance().Channel().onStart();
    }

    public static void onRestart() {
        BChannelManager.getInstance().Channel().onRestart();
    }

    public static void onResume() {
        BChannelManager.getInstance().Channel().onResume();
    }

    public static void onPause() {
        BChannelManager.getInstance().Channel().onPause();
    }

    public static void onStop() {
        BChannelManager.getInstance().Channel().onStop();
    }

    public static void onDestroy() {
        BChannelManager.getInstance().Channel().onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        BChannelManager.getInstance().Channel().onNewIntent(intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BChannelManager.getInstance().Channel().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        BChannelManager.getInstance().Channel().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Configuration and focus changes are passed on to the channel in the same way.
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        BChannelManager.getInstance().Channel().onConfigurationChanged(newConfig);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        BChannelManager.getInstance().Channel().onWindowFocusChanged(hasFocus);
    }
}
