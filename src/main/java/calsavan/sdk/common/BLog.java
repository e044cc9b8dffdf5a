/*
 * Logging and toast helpers used across the SDK. Log lines go under one tag and are dropped when
 * the text is null or debug is off; debug starts true and changes only through setDebug. Toasts
 * need the Application stored in ANMSession and skip empty text.
 */
package calsavan.sdk.common;

import android.util.Log;
import android.widget.Toast;

public class BLog {
    private static final String TAG = "BG_SDK";
    private static boolean debug = true;

    public static void d(String logText) {
        if (null != logText && debug) {
            Log.d(TAG, logText);
        }
    }

    public static void e(String logText) {
        if (null != logText && debug) {
            Log.e(TAG, logText);
        }
    }

    /***
     * 弹出默认时间的Toast
     */
    public static void toast(String info) {
        // The single-argument form always uses the long duration.
        toast(info, Toast.LENGTH_LONG);
    }

    /***
     * 弹出Toast
     *
     * @param info     显示内容
     * @param duration 显示时长
     */
    public static void toast(final String info, final int duration) {
        if (ANMSession.getApplicationContext() == null) {
            return;
        }
        if (info == null || info.length() == 0) {
            return;
        }
        // Errors from creating or showing the toast, such as calling from a thread without a
        // looper, are caught and only printed.
        try {
            Toast.makeText(ANMSession.getApplicationContext(), info, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        BLog.debug = debug;
    }
}
