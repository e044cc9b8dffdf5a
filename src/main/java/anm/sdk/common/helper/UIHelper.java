/*
 * Looks up Android resource IDs by type and name in the application's own package, for layouts,
 * drawables, animations, styles and view IDs.
 */
package anm.sdk.common.helper;

import android.content.Context;

import anm.sdk.common.ANMSession;

public class UIHelper {

    private static int resID(String resType, String resName) {
        Context context = ANMSession.getApplicationContext();
        // Without an application context, the stack trace is printed and 0 is returned, the same
        // value getIdentifier gives for a name it cannot find.
        if (context == null) {
            new Exception("请初始化SDK").printStackTrace();
            return 0;
        }
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    public static int layoutID(String resName) {
        return resID("layout", resName);
    }

    public static int drawableID(String resName) {
        return resID("drawable", resName);
    }

    public static int animID(String resName) {
        return resID("anim", resName);
    }

    public static int styleID(String resName) {
        return resID("style", resName);
    }

    public static int ID(String resName) {
        return resID("id", resName);
    }
}
