/*
 * Static helpers that report device and status data, mostly as JSON strings, and that work with
 * the clipboard, a URL viewer and Wi-Fi. m_activity is set by init, called from
 * BActivity.onCreate, and is read only for the device id. The other methods get the activity
 * through Cocos2dxHelper.getActivity or Cocos2dxActivity.getContext. Clipboard and URL work is
 * posted to the UI thread.
 */
package com.qualerio;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.qualerio.app.UniqueIDUtils;
import com.qualerio.userSdk.MonitorPowerSignal;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = "[Utils]";

    private static Activity m_activity = null;
    /**
     * Cache written by the UI-thread runnable in getClipboard and returned by it; starts as an
     * empty string.
     */
    private static String clipboardTxt = "";

    public static void init(Activity activity) {
        m_activity = activity;
    }

    /**
     * Builds deviceId, versionRelease, model, versionCode and versionName. Any exception,
     * including one from a null m_activity before init, is caught and turns the result into null.
     */
    public static String getDeviceInfo() {
        try {
            JSONObject jsonObj = new JSONObject();
            Activity _act = Cocos2dxHelper.getActivity();

            String device_id = UniqueIDUtils.getUniqueID(m_activity.getApplicationContext());

            jsonObj.put("deviceId", device_id);
            jsonObj.put("versionRelease", Build.VERSION.RELEASE);
            jsonObj.put("model", Build.MODEL);

            PackageManager pm = _act.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(_act.getPackageName(), 0);
            jsonObj.put("versionCode", pi.versionCode);
            jsonObj.put("versionName", pi.versionName);

            return jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same string serves as both the clip label and the clip text.
     */
    public static void setClipboard(final String s) {
        Log.d(TAG, "setClipboard:" + s);

        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(s, s));
            }
        });
    }

    /**
     * The read is only queued on the UI thread, and the method returns clipboardTxt as it stands
     * at that moment. Called off the UI thread, the result is the text from an earlier finished
     * read, or an empty string before any read. A null clip or null text leaves the cached value
     * unchanged.
     */
    public static String getClipboard() {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cdata = clipboard.getPrimaryClip();
                if (cdata != null) {
                    ClipData.Item item = cdata.getItemAt(0);
                    if (item != null && item.getText() != null) {
                        clipboardTxt = item.getText().toString();
                    }
                }
            }
        });

        return clipboardTxt;
    }

    /**
     * Any exception from startActivity, such as no app handling the URI, is swallowed inside the
     * runnable.
     */
    public static void openUrl(final String uri) {
        Log.d(TAG, "openUrl:" + uri);

        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                try{
                    Cocos2dxHelper.getActivity().startActivity(intent);
                }catch(Exception e){
                    // failure to open the URL is ignored
                }
            }
        });
    }

    /**
     * Returns a WifiManager state constant. If no manager is available it returns 0, which equals
     * WifiManager.WIFI_STATE_DISABLING.
     */
    public static int getWifiState() {
        Context mContext = Cocos2dxActivity.getContext();
        int ret = 0;
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            ret = wifiManager.getWifiState();
        }
        return ret;
    }

    /**
     * Returns signal and power from MonitorPowerSignal as JSON. On failure it returns an empty
     * string rather than the null that getDeviceInfo returns.
     */
    public static String getOtherInfo() {
        try {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put("signal", MonitorPowerSignal.getSignal());
            jsonObj.put("power", MonitorPowerSignal.getPower());

            return jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
