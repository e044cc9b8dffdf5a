/*
 * A process-wide static holder for the main activity, the current activity and the logout
 * CallBack. It only stores references. BChHelper reads the main activity for device lookups and
 * BDefaultChannel reads the logout listener, so both must be set before those paths run.
 */
package anm.union.common;

import android.app.Activity;

public class BSession {
    private static Activity currentActivity = null;
    private static Activity mainActivity = null;
    private static CallBack loginOutListener = null;

    public static Activity getMainActivity() {
        return BSession.mainActivity;
    }

    public static Activity getCurrentActivity() {
        return BSession.currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        BSession.currentActivity = currentActivity;
    }

    public static void setMainActivity(Activity mainActivity) {
        BSession.mainActivity = mainActivity;
    }

    public static CallBack getLoginOutListener() {
        return loginOutListener;
    }

    public static void setLoginOutListener(CallBack loginOutListener) {
        BSession.loginOutListener = loginOutListener;
    }
}
