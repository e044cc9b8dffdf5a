/*
 * A variant of the Utils helpers. getDeviceInfo reports an empty deviceId and adds
 * isShowOtherInfo. It also sets bLuaInit, so isLuaInit returns true once getDeviceInfo has been
 * called at least once. hideKingKong casts the current Cocos2d-x activity to BActivity and calls
 * setFullScreen.
 */
package com.qualerio.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.qualerio.BActivity;
import com.qualerio.userSdk.MonitorPowerSignal;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class UtilSdk {

    private static final String TAG = "[Utils]";
    private static Activity m_activity = null;
    private static boolean bLuaInit=false;


	public static boolean isLuaInit(){
		return bLuaInit;
	}


    public static void init(Activity activity) {
        m_activity = activity;
    }

    public static String getDeviceInfo() {
        // The flag is set before the try, so it stays true even when building the JSON fails and
        // null is returned.
        bLuaInit=true;
        try {
            JSONObject jsonObj = new JSONObject();
            Activity _act = Cocos2dxHelper.getActivity();

            jsonObj.put("deviceId", "");
            jsonObj.put("versionRelease", Build.VERSION.RELEASE);
            jsonObj.put("model", Build.MODEL);

            PackageManager pm = _act.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(_act.getPackageName(), 0);
            jsonObj.put("versionCode", pi.versionCode);
            jsonObj.put("versionName", pi.versionName);
            // Always 1; the receiver of this JSON reads it as a flag.
            jsonObj.put("isShowOtherInfo", 1);
            return jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	public static void setClipboard(final String s) {
		Log.d(TAG, "setClipboard:"+s);

		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
				ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(s, s));
		    }
		});
	}

	public static void openUrl(final String uri) {
		Log.d(TAG, "openUrl:"+uri);

		// Unlike Utils.openUrl, startActivity here is not wrapped in a try.
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(uri));
				Cocos2dxHelper.getActivity().startActivity(intent);
		    }
		});
	}

	/**
	 * Private dirty memory of this process in kilobytes, read from the single entry returned for
	 * its own pid.
	 */
	public static float getMemeryInfo(){
        ActivityManager aManager = (ActivityManager)Cocos2dxActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        int[] pids = new int[] {pid};
        Debug.MemoryInfo[] info = aManager.getProcessMemoryInfo(pids);// 获得当前进程的内存信息
        return info[0].getTotalPrivateDirty();
	}

	/**
	 * Returns a WifiManager state constant, or 0 when no manager is available.
	 */
	public static int getWifiState(){
		Context mContext=Cocos2dxActivity.getContext();
		int ret=0;
			WifiManager wifiManager = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				ret = wifiManager.getWifiState();
			}
		return ret;
	}

	/**
	 * Returns signal and power as JSON, or an empty string if building it throws.
	 */
	public static String getOtherInfo() {
		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("signal",MonitorPowerSignal.getSignal());
			jsonObj.put("power",MonitorPowerSignal.getPower());
			return jsonObj.toString();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}

    /**
     * The current Cocos2d-x activity must be a BActivity, or the cast throws ClassCastException.
     */
    public static void hideKingKong() {
        BActivity act = (BActivity)Cocos2dxHelper.getActivity();
        act.setFullScreen();
    }
}
