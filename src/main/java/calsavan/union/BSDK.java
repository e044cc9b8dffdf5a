/*
 * Static entry point the game calls. Every call is forwarded to the single channel that
 * BChannelManager picks, so game code stays the same whichever channel is packaged.
 * onApplicationCreate registers lifecycle callbacks that keep the current activity in BSession.
 * mainInit stores the main activity and the logout listener in BSession before starting the
 * channel init, and channel code reads them later. Expected order is attachBaseContext,
 * onApplicationCreate, mainInit, then login, pay and reportData. The activity hooks must be called
 * from the game activity's matching callbacks.
 */
package calsavan.union;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Map;

import calsavan.sdk.common.helper.ParamsHelper;
import calsavan.union.common.BChannelManager;
import calsavan.union.common.BLog;
import calsavan.union.common.BSession;
import calsavan.union.common.CallBack;

public class BSDK {
    /**
     * Logged at application creation and added as the calsavan_sdk_version extend parameter.
     */
    public static final String VERSION = "1.3.2";

    public static void attachBaseContext(Context base) {
        // The first getInstance() call creates the manager and picks the channel by reflection.
        // Whichever call comes first therefore fixes the channel for the rest of the process.
        BChannelManager.getInstance().Channel().attachBaseContext(base);
    }

    public static void onApplicationCreate(Application application) {
        // Only created and resumed events update the current activity. Nothing clears it, so after
        // the last activity is destroyed, BSession still holds that activity.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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
        // For BDefaultChannel this calls ANMSDK.appInit with the application.
        BChannelManager.getInstance().Channel().onApplicationCreate(application);
        ParamsHelper.addExtendParams("calsavan_sdk_version", VERSION);
    }


    public static void mainInit(Activity gameMainActivity, CallBack initListener, CallBack loginOutListener) {
        // Both values must be stored before the channel init. BDefaultChannel's logout callbacks
        // call BSession.getLoginOutListener(), and BChHelper.chOrder reads
        // BSession.getMainActivity() for the IMEI.
        BSession.setMainActivity(gameMainActivity);
        BSession.setLoginOutListener(loginOutListener);
        BChannelManager.getInstance().Channel().mainInit(gameMainActivity, initListener);
    }

    public static void login(CallBack loginListener) {
        BLog.e("调用了SDK的登录方法！");
        // The result comes back through loginListener, not as a return value.
        BChannelManager.getInstance().Channel().login(loginListener);
    }

    public static void pay(Map<String, String> params) {
        // Keys follow the channel pay methods: money in fen, product_des, role_id, role_level,
        // server_name, order_id, custom and notify_url. They are passed on unchanged.
        BChannelManager.getInstance().Channel().pay(params);
    }

    public static void loginOut() {
        BChannelManager.getInstance().Channel().loginOut();
    }

    public static void exit(CallBack exitGameListener) {
        BChannelManager.getInstance().Channel().exit(exitGameListener);
    }

    public static void reportData(Map<String, String> params) {
        // Only reportData is wrapped here. A channel exception is logged instead of reaching the
        // game, while the other forwarders let exceptions propagate.
        try {
            BChannelManager.getInstance().Channel().reportData(params);
        } catch (Exception e) {
            BLog.e("上报数据异常：" + e.toString());
        }
    }

    //activity生命周期
    public static void onCreate(Bundle savedInstanceState) {
        // Call from the game activity's onCreate, and likewise for each lifecycle method below.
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
        BChannelManager.getInstance().Channel().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        BChannelManager.getInstance().Channel().onConfigurationChanged(newConfig);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        BChannelManager.getInstance().Channel().onWindowFocusChanged(hasFocus);
    }
}
