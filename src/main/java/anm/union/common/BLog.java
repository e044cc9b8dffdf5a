/*
 * Static logging helpers under the tag BLOG that one flag can silence. Toast helpers show a
 * message using the application context held by ANMSession.
 */
package anm.union.common;

import android.util.Log;
import android.widget.Toast;

import anm.sdk.common.ANMSession;

/**
 * 日志
 */
public class BLog {

    private static final String TAG = "BLOG";
    /**
     * Starts true. When false, d and e drop every message, but the toast methods ignore this flag.
     */
    private static boolean debug = true;

    public static void d(String s) {
        // Null messages are dropped, as are all messages while debug is off.
        if ((s == null) || !debug) {
            return;
        }
        Log.d(TAG, s);
    }

    public static void e(String s) {
        if ((s == null) || !debug) {
            return;
        }
        Log.e(TAG, s);
    }

    public static void toast(String msg) {//Toast.LENGTH_LONG
        toast(msg, Toast.LENGTH_LONG);
    }

    public static void toast(final String msg, int time) {

        // Toasts need an application context, so without one, or with an empty message, nothing is
        // shown. Exceptions from Toast, such as a call from a thread with no Looper, are printed
        // instead of thrown.
        if(ANMSession.getApplicationContext() == null){
            return;
        }


        if (msg == null || msg.length() == 0) {
            return;
        }

        try {
            Toast.makeText(ANMSession.getApplicationContext(), msg, time).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDebug() {
        return BLog.debug;
    }

    public static void setDebug(boolean debug) {
        BLog.debug = debug;
    }


}
