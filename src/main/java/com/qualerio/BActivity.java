/*
 * Hosts the Cocos2d-x game and wires several SDKs into the Android activity lifecycle. onCreate
 * first hands this activity to MXJni and Utils and starts the SDKs. It then wipes the engine's
 * writable directory when the installed versionCode differs from the stored one, keeps the screen
 * on, and writes the lock-pattern autolock system setting to 0. Every other lifecycle, result,
 * intent and permission callback calls super first and then forwards to BSDK. Resume, pause and
 * destroy also forward to MonitorPowerSignal. pay parses a JSON order string, logs its fields and
 * hands a payment map to BSDK.pay.
 */
package com.qualerio;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.qualerio.app.MXJni;
import com.qualerio.sdk.account.Sdk;
import com.qualerio.userSdk.MonitorPowerSignal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import calsavan.union.BSDK;

public class BActivity extends Cocos2dxActivity{

    private static final String TAG = "AppActivity";

    /**
     * Used by setBoolean. It is assigned in onCreate after checkVersion and just before
     * setLockPatternEnabled, and it is still null before that point.
     */
    private ContentResolver mContentResolver;

    /**
     * Name of the private preference file, and the key in it, that hold the last versionCode
     * checkVersion acted on.
     */
    private static final String appSettingFile = "qualerioSetting";
    private static final String versionCode = "versionCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MXJni and Utils keep this activity in static fields that their static helpers read
        // later.
        MXJni.init(this);
        Utils.init(this);
        BSDK.onCreate(savedInstanceState);
        MonitorPowerSignal.onCreate(savedInstanceState);

        Sdk.onCreate(this, savedInstanceState);

        // Runs on every onCreate but only wipes data when the stored and installed version codes
        // differ.
        checkVersion();
        // keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mContentResolver = this.getContentResolver();

        // Writes 0 to the lock_pattern_autolock system setting; mContentResolver must already be
        // assigned on the line above.
        setLockPatternEnabled(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BSDK.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        BSDK.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BSDK.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BSDK.onResume();
        MonitorPowerSignal.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BSDK.onPause();
        MonitorPowerSignal.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BSDK.onDestroy();
        MonitorPowerSignal.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BSDK.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * No-op. UtilSdk.hideKingKong reaches it by casting the current Cocos2d-x activity to
     * BActivity.
     */
    public void setFullScreen() {
    }

    /**
     * Example: first launch reads the default 0, and the installed versionCode 12 differs, so the
     * writable path is deleted and 12 is stored; the next launch reads 12 and skips the wipe. Any
     * difference triggers a wipe, a lower code included. If the package lookup throws
     * NameNotFoundException, the stack trace is printed and nothing is deleted or stored.
     */
    private void checkVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            SharedPreferences sharedPreferences = getSharedPreferences(appSettingFile, Context.MODE_PRIVATE);
            int lastVersionCode = sharedPreferences.getInt(versionCode, 0);

            // a new app version wipes the writable path
            if (packageInfo.versionCode != lastVersionCode) {
                Log.d(TAG, "clear writable path."+lastVersionCode+"->"+packageInfo.versionCode);

                String file = Cocos2dxHelper.getCocos2dxWritablePath();
                File f = new File(file);
                deleteDir(f);

                // commit writes synchronously, so the new code is stored before onCreate goes on.
                // If the process dies before this line, the wipe repeats on the next launch.
                sharedPreferences.edit().putInt(versionCode, packageInfo.versionCode).commit();
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete only removes
     * empty directories. The boolean results of delete are ignored. A path that does not exist is
     * not a directory, so only the single delete call runs.
     */
    public static void deleteDir(File f) {
        if (f.isDirectory()) {
            for(File childFile : f.listFiles()) {
                deleteDir(childFile);
            }
        }

        f.delete();
    }

    /**
     * Switches the system lock pattern autolock setting.
     */
    public void setLockPatternEnabled(boolean isEnabled) {
        setBoolean("lock_pattern_autolock", isEnabled);
    }

    /**
     * Stores true as 1 and false as 0 under the given key in Settings.System.
     */
    private void setBoolean(String systemSettingKey, boolean isEnabled) {
        Settings.System.putInt(mContentResolver, systemSettingKey, isEnabled ? 1 : 0);
    }

    /**
     * A null or empty string does nothing. A missing key or a wrong type makes getString or getInt
     * throw JSONException, which is caught and printed, so BSDK.pay is not reached. The parsed
     * fields are only logged; the map sent to BSDK.pay is built from fixed values.
     */
    public void pay(String jsonOrder){
        if(!TextUtils.isEmpty(jsonOrder)){
            try{
                JSONObject jsonObj = new JSONObject(jsonOrder);
                final String sdkUserId = jsonObj.getString("userId");
                final String orderid = jsonObj.getString("orderId");
                String ext = jsonObj.getString("ext");
                int amount = jsonObj.getInt("amount");
                String productId = jsonObj.getString("productId");
                String pproductId = jsonObj.getString("pproductId");
                String productName = jsonObj.getString("productName");
                String productDesc = jsonObj.getString("productDesc");
                String roleId = jsonObj.getString("roleId");
                int roleLv = jsonObj.getInt("roleLv");
                String roleName = jsonObj.getString("roleName");
                String serverId = jsonObj.getString("serverId");
                String serverName = jsonObj.getString("serverName");
                int vip = jsonObj.getInt("vip");
                // The length of ext is logged so its size can be checked against what the SDK
                // accepts.
                Log.d(TAG, "pay: "+
                        "sdkUserId="+sdkUserId+
                        ",orderid="+orderid+
                        ",amount="+amount+
                        ",productId="+productId+
                        ",pproductId="+pproductId+
                        ",productName="+productName+
                        ",productDesc="+productDesc+
                        ",roleId="+roleId+
                        ",roleLv="+roleLv+
                        ",roleName="+roleName+
                        ",serverId="+serverId+
                        ",serverName="+serverName+
                        ",vip="+vip+
                        ",ext="+ext+
                        ",  ==> extlen="+ext.length());


                // fixed test order sent to the SDK
                Map<String, String> payDataMap = new HashMap<String, String>();
                // The order id is the current time in milliseconds as a string, so it differs
                // between calls unless two calls land in the same millisecond.
                payDataMap.put("order_id", "" + System.currentTimeMillis());
                payDataMap.put("money", "600");
                payDataMap.put("product_id", "167");
                payDataMap.put("product_des", "钻石");
                payDataMap.put("product_count", "60");
                payDataMap.put("server_id", "8848");
                payDataMap.put("server_name", "8848pro");
                payDataMap.put("role_name", "小明");
                payDataMap.put("role_id", "169");
                payDataMap.put("role_level", "99");
                payDataMap.put("notify_url", "http://www.baidu.com");
                payDataMap.put("custom", "透传透传");
                BSDK.pay(payDataMap);
            }
            catch(JSONException e){
                e.printStackTrace();
            }

        }

    }
}
