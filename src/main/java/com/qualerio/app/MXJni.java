/*
 * Static bridge called from Lua through Cocos2dxLuaJavaBridge. Each getter takes a Lua function
 * handle, calls it with a string result and then releases the handle. mContext is set by init from
 * BActivity.onCreate, and every method with a non-empty body depends on it. Several entry points
 * have empty bodies or post empty runnables to the UI thread.
 */
package com.qualerio.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.util.Log;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class MXJni {
    private static String appRootPath;
    public static Cocos2dxActivity mContext = null;

    public static void init(Cocos2dxActivity _Context) {
        mContext = _Context;
    }

    public static void restart(){
    }

    public static void initPaySDK() {
    }

    public static void initUpdateSDK() {
    }

    public static void setOrientation(final int screenOrientation) {
    }

    public static void doLogin() {
    }

    public static void doLogout() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void doPay(String billInfo,float money) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }


    public static void initShareSDK() {
    }

    public static void openShareBoard(final String title, final String content, final String url) {
		Log.i("MXApp", "openShareBoard>>>");
		mContext.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

    /**
     * The MAC address of the current Wi-Fi connection goes to Lua. The handle is released after
     * the callback and must not be reused.
     */
    public static void getLocalMacAddress(int luaCb) {
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCb, info.getMacAddress());
        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCb);
    }

    /**
     * Falls back to "1" when the package lookup fails. The callback and release share one try, so
     * a failure there is only logged.
     */
    public static void getVersionName(int luaCb) {
        String app_ver = "1";
        try {
            app_ver = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("MXApp", e.getMessage());
        }
        try {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCb, app_ver);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCb);
        } catch (Exception e) {
            Log.v("MXJni MXApp ", e.getMessage());
        }

    }

    /**
     * The value is sent as a float string; 20480 kB of private dirty memory becomes "20480.0".
     */
    public static void getThisProcessMemeryInfo(int luaCb) {
        float programmPrivateDirty = doGetMemeryInfo();

        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCb, String.valueOf(programmPrivateDirty));
        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCb);
    }

    /**
     * Only this process's pid is queried, so the returned array holds one entry, read at index 0;
     * the value is in kilobytes.
     */
    public static float doGetMemeryInfo() {
        ActivityManager aManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        int[] pids = new int[]{pid};
        Debug.MemoryInfo[] info = aManager.getProcessMemoryInfo(pids);// 获得当前进程的内存信息

        return info[0].getTotalPrivateDirty();
    }


    /**
     * A Toast must be created on the UI thread, so it is posted through runOnUiThread.
     */
    public static void showToast(final String msg) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void sendLog(String tag, String msg) {
    }

}
