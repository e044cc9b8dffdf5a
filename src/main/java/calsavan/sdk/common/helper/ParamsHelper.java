/*
 * Builds the common parameter map sent with SDK requests from the session's application context,
 * DeviceHelper, CHParams channel settings, an optional listener and a static map of extended
 * parameters. extendParams and mSDKVersion are static and are filled through addExtendParams, so
 * that call must come before commonParams for those values to appear. Inside commonParams, the
 * order of puts decides which source wins for a repeated key. Listener values are overwritten by
 * the fixed keys that follow, and extendParams, merged last, overrides all of them.
 */
package calsavan.sdk.common.helper;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import calsavan.sdk.ANMSDK;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.BLog;
import calsavan.sdk.common.CHParams;

public class ParamsHelper {
    /**
     * Stays "" until addExtendParams is called with the key calsavan_sdk_version.
     */
    private static String mSDKVersion = "";
    /**
     * Lives for the whole process, and every entry is copied into each commonParams result.
     */
    private static Map<String, String> extendParams = new HashMap<>();

    //获取当前SDK版本号
    public static String getSDKVersion() {
        return mSDKVersion;
    }

    /**
     * Null until setExtendParamsListener is called; only one listener is kept, and a later call
     * replaces it.
     */
    private static ExtendParamsListener extendParamsListener;

    public interface ExtendParamsListener {

        //获取需要增加的额外参数
        Map<String, String> getSpecialExtParams();
    }

    public static void setExtendParamsListener(ExtendParamsListener listener) {
        extendParamsListener = listener;

    }

    //公共参数
    public static Map<String, String> commonParams() {
        Context context = ANMSession.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        params.put("package_name", DeviceHelper.getPackageName(context));

        // Falls back to "" when there is no OAID info or the lookup throws, for example when the
        // stored value is not a String.
        String oaid = "";

        //获取oaid
        if (ANMSession.getOaidInfo() != null) {
            try {
                oaid = (String) ANMSession.getOaidInfo().get("oaid");
            } catch (Exception e) {
                BLog.e("获取oaid异常：" + e.toString());
            }
        }
        params.put("oaid", oaid);//oaid
        params.put("tools_version", CHParams.getParams("TX_PACKTOOL_VERSION"));//渠道工具版本号

        //增加需要增加的公有参数
        if (extendParamsListener != null) {
            // The listener must return a non-null map, since putAll throws on null; any key it
            // shares with the puts below, such as device_id, is replaced by them.
            params.putAll(extendParamsListener.getSpecialExtParams());
        }
        params.put("device_id", DeviceHelper.loadUUID());//设备id
        params.put("app_version", DeviceHelper.getVersionCode(context));//app版本号
        params.put("app_bundle_identifier", DeviceHelper.getPackageName(context));// 包名
        params.put("os_version", "android:" + android.os.Build.VERSION.RELEASE);//系统信息
        params.put("device_model", Build.MODEL);//设备型号
        params.put("device_type", "android");
        params.put("game_id", ParamsHelper.getGameId());

        //校验下MAC地址，如果为null则赋值""
        params.put("device_mac", DeviceHelper.getMacAddress(context) == null ? "" : DeviceHelper.getMacAddress(context));
        params.put("channel_id", ParamsHelper.getChannelId());
        params.put("device_uuid", DeviceHelper.loadUUID());
        // Whole seconds, truncated: 1700000000999 ms gives "1700000000".
        params.put("timestamp", "" + System.currentTimeMillis() / 1000);
        params.put("ip", DeviceHelper.getIPAddress(context));
        params.put("imei", DeviceHelper.getIMEI(context));
        params.put("sdk_type", "android_sy");
        params.put("sdk_version", ANMSDK.SDK_VERSION);
        //加入初始化的扩展参数
        params.putAll(extendParams);
        // Returns a fresh map in which null values from any source, such as a null IMEI or IP,
        // become "".
        return ParamsHelper.removeNullParams(params);
    }

    public static String getGameId() {
        return CHParams.getParams("calsavan_GAME_ID");
    }

    public static String getChannelId() {
        return CHParams.getParams("calsavan_CHANNEL_ID");
    }

    public static String getGameSecret() {
        return CHParams.getParams("calsavan_GAME_SECRET");
    }

    /**
     * 增加初始化的扩展参数
     *
     * @param key
     * @param val
     */
    public static void addExtendParams(String key, String val) {
        // The key must not be null: the put accepts it, but key.equals then throws. The
        // "calsavan_sdk_version" key is also sent as a parameter on every request.
        extendParams.put(key, val);
        if (key.equals("calsavan_sdk_version")) {
            // getSDKVersion returns this field; a later call with the same key replaces both the
            // map entry and this field.
            mSDKVersion = val;
        }
    }

    /**
     * 将参数表中值为null的参数替换为""
     */
    public static Map<String, String> removeNullParams(Map<String, String> params) {
        // The input map is left unchanged and every key is kept, so {imei=null,
        // device_type=android} becomes {imei="", device_type=android}.
        Map<String, String> newParams = new HashMap<>();
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            String value = params.get(name);
            if (value == null) {
                value = "";
            }
            newParams.put(name, value);
        }
        return newParams;
    }
}
