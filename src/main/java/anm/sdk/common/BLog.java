/*
 * Thin wrapper over Android Log with the tag BG_SDK, plus toast helpers that use the stored
 * application context. Log output is dropped for null messages or when debug is false; the toasts
 * ignore that flag.
 */
package anm.sdk.common;

import android.util.Log;
import android.widget.Toast;

/**
 * SDK中的日志打印
 *
 */

public class BLog {

    private static final String TAG = "BG_SDK";
    private static boolean debug = true; // 调试状态，debug模式的时候，开启日志打印

    public static void d(final String message) {
        if (message == null || !debug) {
            return;
        }
        Log.d(TAG, message);
    }

    public static void e(final String e) {
        if (e == null || !debug) {
            return;
        }
        Log.e(TAG, e);
    }

    public static void toast(final String text) {
        toast(text, Toast.LENGTH_LONG);
    }

    /**
     * Returns silently before appInit has stored a context, or for empty text. An exception thrown
     * while showing the toast is printed and swallowed.
     */
    public static void toast(final String text, final int length) {
        if (ANMSession.getApplicationContext() == null) {
            return;
        }
        if (text != null && text.length() != 0) {
            try {
                Toast.makeText(ANMSession.getApplicationContext(), text, length).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(final boolean debug) {
        BLog.debug = debug;
    }

}
