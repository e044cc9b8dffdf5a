/*
 * Looks up resource IDs by type and name within the application's own package, through the
 * session's application context.
 */
package calsavan.sdk.common.helper;

import android.content.Context;

import calsavan.sdk.common.ANMSession;

public class UIHelper {

    /**
     * Returns 0 after printing a stack trace when the SDK context is not set; getIdentifier also
     * returns 0 when no resource of that name and type exists.
     */
    private static int resID(String resType, String resName) {
        Context context = ANMSession.getApplicationContext();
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
