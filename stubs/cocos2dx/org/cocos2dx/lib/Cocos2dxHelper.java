/*
 * Stand-in for the Cocos2d-x engine's helper (the engine is a host that is not rebuilt here).
 * The GL thread is played by the main looper; the writable path is a folder of the app's own.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class Cocos2dxHelper {

    private static Activity sActivity = null;

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static String getCocos2dxWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }

    public static void terminateProcess() {
        Process.killProcess(Process.myPid());
    }
}
