/*
 * Builds the common request parameter map for the SDK from device data, stored configuration
 * values and two sources of extra pairs: a registered listener asked on every build, and a static
 * map filled through addExtendParams. commonParams writes keys in a fixed order so that later puts
 * win. Built-in keys replace listener pairs of the same name, and the static extra pairs replace
 * everything. The result is a new map in which each null value has been turned into an empty
 * string.
 */
package anm.sdk.common.helper;

import android.content.Context;
import android.os.Build;

import anm.sdk.ANMSDK;
import anm.sdk.common.ANMSession;
import anm.sdk.common.BLog;
import anm.sdk.common.CHParams;

import java.util.HashMap;
import java.util.Map;

public class ParamsHelper {
    // 拓展参数，需要全局配置
    private static Map<String, String> extendParams = new HashMap<>();
    /**
     * Stays empty until addExtendParams receives the key anm_sdk_version.
     */
    private static String mSDKVersion = "";

    public static String getSDKVersion() {
        return mSDKVersion;
    }

    public interface ExtendParamsListener {
        public Map<String, String> getSpecialExtParams();
    }

    private static ExtendParamsListener extendParamsListener = null;

    public static void setExtendParamsListener(ExtendParamsListener listener) {
        extendParamsListener = listener;
    }

    /**
     * 获取通用参数
     */
    public static Map<String, String> commonParams() {
        Context context = ANMSession.getApplicationContext();
        Map<String, String> params = new HashMap<>();


        // 设置包名
        params.put("package_name", DeviceHelper.getPackageName(context));

        String oaid = "";
        if (ANMSession.getOaidInfo() != null) {
            try {
                // A value of another type makes the cast throw; the catch logs it and oaid stays
                // empty.
                oaid = (String)ANMSession.getOaidInfo().get("oaid");
            } catch (Exception e) {
                BLog.e("获取oaid异常：" + e.toString());
            }
        }
        // oaid
        params.put("oaid", oaid);

        // 打包工具版本
        params.put("tools_version", CHParams.getParams("TX_PACKTOOL_VERSION"));

        // 扩展监听器提供的额外参数
        if (extendParamsListener != null) {
            // Put before the built-in keys, so a listener key such as device_id is replaced by the
            // value set below.
            params.putAll(extendParamsListener.getSpecialExtParams());
        }

        // 设置deviceid
        params.put("device_id", DeviceHelper.loadUUID());
        // 游戏版本号
        params.put("app_version", DeviceHelper.getVersionCode(context));

        // app包名
        params.put("app_bundle_identifier", DeviceHelper.getPackageName(context));
        // 系统版本号
        params.put("os_version", "android:" + Build.VERSION.RELEASE);
        // 系统设备
        params.put("device_model", Build.MODEL);
        // 设备类型
        params.put("device_type", "android");
        // 设置游戏id
        params.put("game_id", ParamsHelper.getGameId());
        // 设备mac地址
        params.put("device_mac", DeviceHelper.getMacAddress(context) == null ? "" : DeviceHelper.getMacAddress(context));
        // 设置渠道id
        params.put("channel_id", ParamsHelper.getChannelId());
        // 设备id 同device_id
        params.put("device_uuid", DeviceHelper.loadUUID());
        // 时间戳, 秒
        params.put("timestamp", System.currentTimeMillis() / 1000 + "");

        params.put("ip", DeviceHelper.getIPAddress(context));

        params.put("imei", DeviceHelper.getIMEI(context));
        params.put("sdk_type", "android_sy");
        params.put("sdk_version", ANMSDK.SDK_VERSION);
        params.putAll(extendParams);
        return removeNullParams(params);
    }

    public static String getGameId() {
       return CHParams.getParams("ANM_GAME_ID");
    }
    public static String getChannelId() {
        return CHParams.getParams("ANM_CHANNEL_ID");
    }
    public static String getGameSecret() {
        return CHParams.getParams("ANM_GAME_SECRET");
    }

    public static void addExtendParams(String key, String val) {
        extendParams.put(key, val);
        // key must be non-null because equals is called on it; this one key is also copied into
        // mSDKVersion for getSDKVersion.
        if (key.equals("anm_sdk_version")) {
            mSDKVersion = val;
        }
    }

    /**
     * 去除所有参数中的null值
     */
    public static Map<String, String> removeNullParams(Map<String, String> extParams) {
        // Fills a new map rather than editing the input, so the caller's map keeps its nulls; for
        // example {ip: null} comes back as {ip: ""}.
        Map<String, String> newParams = new HashMap<>();
        for (String key : extParams.keySet()) {
            String value = extParams.get(key);
            value = value == null ? "" : value;
            newParams.put(key, value);
        }
        return newParams;
    }
}
