/*
 * Process-wide static store for the SDK: the Application and main activity, device identifiers
 * (GAID, OAID map and version), account data, the foreground state and two flags. Storing the
 * Application also starts a background thread that fetches the advertising ID, so getGaid returns
 * an empty string until that thread finishes, or for good if it fails. The OAID map and user info
 * getters return fallbacks instead of null, while getMainActivity only prints a stack trace when
 * the activity is missing.
 */
package calsavan.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import calsavan.sdk.common.helper.GoogleHelper;
import calsavan.sdk.login.LoginInfo;
import calsavan.sdk.login.UserInfo;

public class ANMSession {
    /**
     * Created when the class loads and bound to the main looper, so anything posted to it runs on
     * the UI thread whichever thread posts it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Application applicationContext;
    private static Activity mainActivity;
    private static Map<String, Object> oaidInfo;
    private static int activityState;

    private static UserInfo userInfo;
    private static LoginInfo loginInfo;
    private static String oaidVersion = "";

    private static boolean isDealPermission = false;

    private static boolean switching = false;

    public static Handler getMainHandler() {
        return mainHandler;
    }


    /**
     * Holds the empty default until the fetch started in setApplicationContext completes, and
     * keeps it if that fetch throws.
     */
    private static String gaid = "";

    public static String getGaid() {
        return gaid;
    }

    public static void setGaid(String gaid) {
        ANMSession.gaid = gaid;
    }

    public static String getOaidVersion() {
        return oaidVersion;
    }

    public static void setOaidVersion(String oaidVersion) {
        ANMSession.oaidVersion = oaidVersion;
    }

    public static boolean isIsDealPermission() {
        return isDealPermission;
    }

    public static void setIsDealPermission(boolean isDealPermission) {
        ANMSession.isDealPermission = isDealPermission;
    }

    public static boolean isSwitching() {
        return switching;
    }

    public static void setSwitching(boolean switching) {
        ANMSession.switching = switching;
    }

    public static void setMainActivity(Activity mainActivity) {
        ANMSession.mainActivity = mainActivity;
    }

    public static void setApplicationContext(final Application applicationContext) {
        ANMSession.applicationContext = applicationContext;
        //异步获取GAID，Google需要在子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ANMSession.gaid = GoogleHelper.getGoogleAdId(applicationContext);
                } catch (Exception e) {
                    // A failure only prints the stack trace and leaves gaid empty.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static Application getApplicationContext() {
        return applicationContext;
    }

    public static Activity getMainActivity() {
        // A missing activity is reported by printing a stack trace, not by throwing, so callers
        // receive null.
        if (mainActivity == null) {
            new Exception("请先调用初始化接口!").printStackTrace();
        }
        return mainActivity;
    }

    public static Map<String, Object> getOaidInfo() {
        // Lazily builds a placeholder with empty oaid, aaid and vaid values. The same map object
        // is returned until setOaidInfo replaces it.
        if (oaidInfo == null) {
            oaidInfo = new HashMap<>();
            oaidInfo.put("oaid", "");
            oaidInfo.put("aaid", "");
            oaidInfo.put("vaid", "");
        }
        return oaidInfo;
    }

    public static void setOaidInfo(Map<String, Object> oaidInfo) {
        // Replaces the whole map, including any placeholder already handed out. Passing null makes
        // the next getOaidInfo build a fresh placeholder.
        ANMSession.oaidInfo = oaidInfo;
    }

    public static int getActivityState() {
        return activityState;
    }

    public static void setActivityState(int activityState) {
        ANMSession.activityState = activityState;
    }

    public static LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public static void setLoginInfo(LoginInfo loginInfo) {
        ANMSession.loginInfo = loginInfo;
    }

    public static UserInfo getUserInfo() {
        // When no user is stored, a new empty UserInfo is returned without being saved. Edits to
        // it stay out of the session unless setUserInfo is called.
        return userInfo == null ? new UserInfo() : userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        ANMSession.userInfo = userInfo;
    }
}
