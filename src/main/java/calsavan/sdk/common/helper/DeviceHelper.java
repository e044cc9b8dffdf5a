/*
 * Reads device and app facts, each from a null-checked Context and, where Android guards it, only
 * after granted confirms the permission for the app's own process. Every reader catches its own
 * exceptions, logs them with BLog and falls back to "" or empty metrics, so callers never handle
 * failure. loadUUID is the one stateful member: its static fields carry an id from before the
 * application context exists to the first call after, when it is written to SPHelper's custom
 * store.
 */
package calsavan.sdk.common.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.BLog;

/**
 * Device and app facts sent with the SDK's requests. A value the device does not give (no
 * permission, no SIM, no Wi-Fi) comes back as "".
 */
public class DeviceHelper {
    private static final String KEY_UUID = "device_uuid";
    /**
     * The id handed out so far; null until the first loadUUID call.
     */
    private static String sUUID;
    /**
     * Set once the id is in the custom store; from then on loadUUID returns sUUID without reading
     * preferences.
     */
    private static boolean sUUIDSaved;

    /**
     * A random UUID made once and kept in the SDK's custom preferences, so it stays the same
     * across starts. Before appInit has set the application it is kept in memory, and saved at
     * the first call after.
     */
    public static synchronized String loadUUID() {
        if (sUUIDSaved) {
            return sUUID;
        }
        // No application context yet: hand out an in-memory id, kept in sUUID so repeated early
        // calls agree.
        if (ANMSession.getApplicationContext() == null) {
            if (sUUID == null) {
                sUUID = UUID.randomUUID().toString();
            }
            return sUUID;
        }
        String saved = SPHelper.loadCustom(KEY_UUID);
        // Nothing stored yet: an id already handed out in memory is the one saved, so early
        // callers keep their id.
        if (TextUtils.isEmpty(saved)) {
            if (sUUID == null) {
                sUUID = UUID.randomUUID().toString();
            }
            SPHelper.saveCustom(KEY_UUID, sUUID);
        } else {
            sUUID = saved;
        }
        sUUIDSaved = true;
        return sUUID;
    }

    /**
     * The SIM's own number where the app may read it, else "".
     */
    public static String getPhone() {
        Context context = ANMSession.getApplicationContext();
        // Either permission is enough; the second is named by its string.
        if (context == null || !(granted(context, Manifest.permission.READ_PHONE_STATE)
                || granted(context, "android.permission.READ_PHONE_NUMBERS"))) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number gives null when no number is available; that becomes "".
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            BLog.e("获取手机号异常：" + e);
            return "";
        }
    }

    /**
     * The device id where READ_PHONE_STATE is granted and the system still gives it, else "".
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        if (context == null || !granted(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // From Android 10 the id is kept from ordinary apps (SecurityException).
            BLog.e("获取IMEI异常：" + e);
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /**
     * The app's versionCode as a String, "" when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getVersionCode(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The int versionCode as text, e.g. 12 gives "12"; a package the manager cannot find
            // throws and ends as "".
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            BLog.e("获取版本号异常：" + e);
            return "";
        }
    }

    /**
     * The Wi-Fi MAC address as the system reports it (a fixed placeholder from Android 6), else "".
     */
    public static String getMacAddress(Context context) {
        if (context == null || !granted(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "";
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            BLog.e("获取MAC异常：" + e);
            return "";
        }
    }

    /**
     * The Wi-Fi IPv4 address, else the first non-loopback IPv4 address of any interface (mobile
     * data), else "".
     */
    public static String getIPAddress(Context context) {
        try {
            if (context != null && granted(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
                // 0 means no Wi-Fi address (no connection info or not connected), so the interface
                // scan below runs instead.
                int ip = info == null ? 0 : info.getIpAddress();
                if (ip != 0) {
                    return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
                }
            }
            // Interfaces and addresses come in the system's order and the first non-loopback IPv4
            // wins; IPv6 addresses are passed over. A null list from getNetworkInterfaces throws
            // inside Collections.list and ends as "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            BLog.e("获取IP异常：" + e);
        }
        return "";
    }

    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = info.loadLabel(pm);
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            BLog.e("获取应用名异常：" + e);
            return "";
        }
    }

    public static int deviceWidth(Activity activity) {
        // For a null activity the metrics are empty, so width and height are 0.
        return metrics(activity).widthPixels;
    }

    public static int deviceHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    public static boolean isPortrait(Context context) {
        // False for a null context and for landscape or undefined orientation.
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The size of the activity's display (its resources' metrics when it has no window yet).
     */
    @SuppressWarnings("deprecation")
    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        if (activity == null) {
            return dm;
        }
        try {
            // Fills dm from the window's display; if that throws, the resources' metrics are used
            // instead.
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        } catch (Exception e) {
            dm = activity.getResources().getDisplayMetrics();
        }
        return dm;
    }

    private static boolean granted(Context context, String permission) {
        // Checks against this process's own pid and uid, so any Context works and no Activity is
        // needed.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
