/*
 * Gathers device and app values for the SDK: a kept random id, phone number, IMEI, MAC and IPv4
 * address, package name, version code, app label, and screen size and orientation. Each getter
 * reads one Android service or resource on its own, and the only shared state is loadUUID's
 * preference entry. getPhone uses the session's application context; the others use the context or
 * activity they are given.
 */
package anm.sdk.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import anm.sdk.common.ANMSession;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device and app values. A value the device does not give (no permission, no such service) is
 * "".
 */
public class DeviceHelper {

    /**
     * A random id made on first use and kept in the SDK's preferences, so it stays the same.
     */
    public static String loadUUID() {
        // Empty means no id has been saved yet. length() is called on the result at once, so this
        // relies on loadCustom giving a non-null value.
        String uuid = SPHelper.loadCustom("device_uuid");
        if (uuid.length() == 0) {
            // Made and saved only on the first call; later calls read this same id back.
            uuid = UUID.randomUUID().toString();
            SPHelper.saveCustom("device_uuid", uuid);
        }
        return uuid;
    }

    public static String getPhone() {
        TelephonyManager tm = (TelephonyManager) ANMSession.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String phone = tm.getLine1Number();
        return phone == null ? "" : phone;
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any thrown failure, such as a missing phone permission, and a null id both give "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionCode(Context context) {
        try {
            // Decimal text, e.g. versionCode 12 gives "12". A failed lookup of the app's own
            // package gives "".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first IPv4 address of the device's network interfaces that is not loopback.
     */
    public static String getIPAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the system lists them. With
            // several networks up, such as Wi-Fi and mobile, the result is whichever non-loopback
            // IPv4 address comes first, and IPv6 addresses are passed over.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // An enumeration error is only logged, and the method then falls through to "".
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * In pixels for the current orientation, so width and height swap when the screen turns.
     */
    public static int deviceWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int deviceHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
