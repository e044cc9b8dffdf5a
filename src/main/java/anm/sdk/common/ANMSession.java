/*
 * Process-wide static store shared across the SDK. It holds the Application and main Activity,
 * device identifiers (GAID, the OAID map and its version), login and user info, and flags for
 * activity state, permission handling and switching. None of it is synchronized. The GAID is
 * filled in by a background thread started in setApplicationContext, so readers may see an empty
 * string until that thread finishes. getOaidInfo and getUserInfo never return null because they
 * substitute defaults, whereas getLoginInfo and getMainActivity can return null.
 */
package anm.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import anm.sdk.common.helper.GoogleHelper;
import anm.sdk.login.LoginInfo;
import anm.sdk.login.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局对象控制器
 * 存放注入内容的当前变量
 *
 */

public class ANMSession {

    /**
     * Created when the class loads and bound to the main looper, so posts to it run on the UI
     * thread whichever thread calls getMainHandler.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    // 是否展示快速登录的功能，默认开启
    public static boolean isShowQuickLogin = true;

    private static Application applicationContext;

    private static Activity mainActivity;

    private static Map<String,Object> oaidInfo;

    /**
     * Set to 1 by ANMSDK.onResume and 0 by onPause; it is 0 before either is called.
     */
    private static int activityState; // 当前Activity的状态

    private static LoginInfo loginInfo;

    private static UserInfo userInfo;
    
    private static String oaidVersion = "";  // 记录当前oaid版本信息
    
    private static boolean isDealPermission = false;  // 当前权限的处理情况
    
    private static boolean switching = false; // 标记切换操作
    
    /**
     * Empty until the background lookup in setApplicationContext succeeds, and it stays empty if
     * that lookup throws.
     */
    private static String gaid = ""; // 谷歌的ID信息

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static String getGaid() {
        return gaid;
    }

    public static void setGaid(String gaidStr) {
        gaid = gaidStr;
    }

    /**
     * 获取当前OAID版本
     * @return
     */
    public static String getOaidVersion(){
        return oaidVersion;
    }
 
    /**
     * 保存当前OAID 版本信息
     * @param oaidVersionStr
     */
    public static void setOaidVersion(String oaidVersionStr){
        oaidVersion = oaidVersionStr;
    }
    
    /**
     * 获取权限处理结果
     * @return
     */
    public static boolean isIsDealPermission() {
        return isDealPermission;
    }

    /**
     * 设置权限处理结果
     * @param isIsDealPermission
     */
    public static void setIsDealPermission(boolean isIsDealPermission) {
        ANMSession.isDealPermission = isIsDealPermission;
    }
    
    /**
     * 获取切换状态信息
     * @return
     */
    public static boolean isSwitching(){
        return switching;
    }
    
    /**
     * 开启 关闭切换状态
     * @param state
     */
    public static void setSwitching(boolean state){
        switching = state;
    }
    
    /**
     * 设置Activity内容，MainActivity即当前执行的Activity内容
     * @param mainActivity
     */
    public static void setMainActivity(Activity mainActivity) {
        ANMSession.mainActivity = mainActivity;
    }

    /**
     * 设置基类上下文，并在后台线程获取GAID
     * @param application
     */
    public static void setApplicationContext(final Application application) {
        ANMSession.applicationContext = application;

        // The lookup runs off the calling thread, so this setter returns at once. Every call
        // starts a new thread, and the last one to finish decides the stored GAID.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    gaid = GoogleHelper.getGoogleAdId(application); // 获取GAID
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 获取Application上下文
     * @return
     */
    public static Application getApplicationContext() {
        return applicationContext;
    }

    /**
     * 获取当前Activity
     * @return 主Activity
     */
    public static Activity getMainActivity() {
        // A missing Activity only prints a stack trace. Null is still returned, so callers must
        // handle it.
        if (mainActivity == null) {
            // 未初始化时打印提示
            new Exception("请先调用初始化接口!").printStackTrace();
        }
        return mainActivity;
    }

    public static Map<String,Object> getOaidInfo() {
        // Lazily builds a fallback map with empty oaid, aaid and vaid entries and keeps it, so
        // every caller sees the same map until setOaidInfo replaces it. Passing null to
        // setOaidInfo brings the fallback back on the next read.
        if (oaidInfo == null) {
            oaidInfo = new HashMap<String, Object>();
            oaidInfo.put("oaid", "");
            oaidInfo.put("aaid", "");
            oaidInfo.put("vaid","");
        }
        return oaidInfo;
    }

    public static void setOaidInfo(Map<String, Object> oaidInfo) {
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
        // When no user is stored, a fresh empty UserInfo is returned on each call and never saved,
        // so changes made to it are lost.
        return ANMSession.userInfo == null ? new UserInfo() : ANMSession.userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        ANMSession.userInfo = userInfo;
    }

    
}
