/*
 * Connects the Cocos2d-x game code to the BSDK account, payment and reporting calls through static
 * methods, so all callers share one stored activity and two status flags. onCreate stores the
 * activity and starts BSDK initialization. login then either reuses that initialization or runs a
 * new one first, and hands login and logout results to CommonTask. The payment and report methods
 * take a JSON string, read named keys from it and rebuild them into the string maps that BSDK.pay
 * and BSDK.reportData take. The remaining methods return device or configuration values, log their
 * input, or end the process.
 */
package com.qualerio.sdk.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qualerio.BActivity;
import com.qualerio.PayRunnable;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import calsavan.union.BSDK;
import calsavan.union.common.CallBack;

public class Sdk {

    private static final String TAG = "CalsaVan_EN Sdk";


    private static final String spid = "";
    private static final String p5gwUrl = "http://gateway.example";
    /**
     * These four flags are fixed at compile time and leave this class only through getInfo, which
     * serializes them for the caller.
     */
    private static final boolean isSdkPay = true;
    private static final boolean isCustomQuit = false;
    private static final boolean isNotifyEnterGame = false;
    private static final boolean isNotifyCreateRole = false;

    /**
     * Set to true by a success result on either init callback and never set back to false in this
     * class. After one successful initialization, login can take the direct path while no login is
     * active.
     */
    private static Boolean InitSDKOK = false; // 初始化sdk
    /**
     * True after a successful BSDK.login callback. A failed login or the logout callback
     * registered with mainInit sets it back to false. While it is true, the next login call
     * initializes again before logging in.
     */
    private static Boolean SDKlOGINSUCCESS = false;

    /**
     * Stays null until onCreate runs, so onInitSdk, the re-initialization inside login and
     * getPackName all need onCreate to have run first.
     */
    private static Activity activity = null;
    /**
     * The activity is stored before onInitSdk is called because mainInit is handed this same
     * field; reversing the two lines would pass null.
     */
    public static void onCreate(BActivity context, Bundle savedInstanceState) {
        activity = context;
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Sdk.java : onCreate >>");
        onInitSdk();
    }

    /**
     * This hook and the others down to onWindowFocusChanged have empty bodies, so forwarding
     * lifecycle events here does not change SDK state.
     */
    public static void onStart() {
    }


    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
    }

    public static void onRestart() {
    }

    public static void onConfigurationChanged(Configuration newConfig) {
    }

    public static void onSaveInstanceState(Bundle outState) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Starts BSDK with two callbacks. The first reports the init result, and only a success
     * changes state; a failure leaves InitSDKOK false, so the next login tries initialization
     * again. The second callback clears the login flag and informs CommonTask. A failed result on
     * either callback is ignored without a log.
     */
    public static void onInitSdk() {

        BSDK.mainInit(activity,  new CallBack() {
            @Override
            public void onResult(Map<String, String> data, boolean isSucess) {
                if (isSucess) {
                    InitSDKOK = true;

                }
            }
        }, new CallBack() {
            @Override
            public void onResult(Map<String, String> data, boolean isSucess) {

                if (isSucess) {  //登出在这里
                    SDKlOGINSUCCESS = false;
                    Log.d(TAG, "登出成功================>");
                    CommonTask.onLogout(CommonTask.LOGOUT_RESULT_SUCCESS, "");
                }
            }
        });

    }
    /**
     * Passes the four ids to CommonTask unchanged and in the same order; this class keeps no copy
     * of them.
     */
    public static void registerLuaFunc(int loginFuncId, int switchFuncID, int payFuncId, int logoutFuncId) {
        CommonTask.registerLuaFunc(loginFuncId, switchFuncID, payFuncId, logoutFuncId);
    }

    /**
     * Builds a JSON object from the six fixed configuration values and returns its text.
     */
    public static String getInfo() {
        //isSdkPay：true为接入了sdk自己的p5gw支付，false则透传
        //isCustomQuit，true为游戏自已实现预退出回调功能，false则为sdk默认的退出对话框
        //isNotifyEnterGame,true为游戏自已实现进入游戏的上报(配合notifyEnterGame)，false为sdk自行处理
        //isNotifyCreateRole，true为游戏自已实现创建角色的上报,false为sdk自行处理
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("spid", spid);
            jsonObj.put("p5gwUrl", p5gwUrl);
            jsonObj.put("isSdkPay", isSdkPay);
            jsonObj.put("isCustomQuit", isCustomQuit);
            jsonObj.put("isNotifyEnterGame", isNotifyEnterGame);
            jsonObj.put("isNotifyCreateRole", isNotifyCreateRole);

            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when one of the put calls threw JSONException, so the caller must allow for
        // a null result.
        return null;
    }

    /**
     * All work runs on the UI thread of the Cocos2d-x activity, and results arrive through
     * callbacks, so this method returns before login finishes. Example: after onCreate with a
     * successful init (InitSDKOK true, SDKlOGINSUCCESS false), the first call logs in directly. A
     * second call after that login succeeded sees SDKlOGINSUCCESS true and runs mainInit again
     * before logging in.
     */
    public static void login() {
        Log.d(TAG, "Sdk.java :: login ");
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 未初始化或已登录时重新初始化再登录
                if (!InitSDKOK || SDKlOGINSUCCESS) {

                    // This re-initialization registers the same logout handler as onInitSdk, so
                    // logout results still reach CommonTask afterwards. Login is attempted only in
                    // the success branch. A failed init leaves both flags as they were and reports
                    // nothing to CommonTask.
                    BSDK.mainInit(activity, new CallBack() {
                        @Override
                        public void onResult(Map<String, String> data, boolean isSucess) {
                            if (isSucess) {  // 初始化成功

                                InitSDKOK = true;

                                BSDK.login( new CallBack() {
                                    @Override
                                    public void onResult(Map<String, String> data, boolean isSucess) {
                                        if (isSucess) {  //登录成功
                                            String game_id = data.get("game_id");
                                            String user_id = data.get("user_id");
                                            String token = data.get("token");

                                            SDKlOGINSUCCESS = true;
                                            Log.d(TAG,"219登录成功 ==================> userId= "+user_id+"   game_id="+game_id);
                                            // Concatenating with an empty string makes a String
                                            // even when the key is missing: an absent user_id
                                            // reaches CommonTask as the text null.
                                            CommonTask.onLogin(CommonTask.LOGIN_RESULT_SUCCESS, "" + user_id, token, null);
                                        } else {
                                            // A failed login only clears the flag and logs; no
                                            // CommonTask call is made, so the game side gets no
                                            // login result for this case.
                                            SDKlOGINSUCCESS = false;
                                            Log.d(TAG,"登录失败");
                                        }
                                    }
                                });
                            }
                        }
                    }, new CallBack() {
                        @Override
                        public void onResult(Map<String, String> data, boolean isSucess) {

                            if (isSucess) {  //登出在这里
                                SDKlOGINSUCCESS = false;
                                Log.d(TAG, "登出成功================>");
                                CommonTask.onLogout(CommonTask.LOGOUT_RESULT_SUCCESS, "");
                            }
                        }
                    });

                }else {                            // 直接登录
                    BSDK.login( new CallBack() {
                        @Override
                        public void onResult(Map<String, String> data, boolean isSucess) {
                            if (isSucess) {  //以是否是true判断
                                String game_id = data.get("game_id");
                                String user_id = data.get("user_id");

                                String token = data.get("sign");   // 这里用的是sign

                                String sign = data.get("token");

                                SDKlOGINSUCCESS =true;
                                Log.d(TAG,"196登录成功 ==================> userId= "+user_id+"   game_id="+game_id);
                                CommonTask.onLogin(CommonTask.LOGIN_RESULT_SUCCESS, "" + user_id, token, null);
                            } else {
                                SDKlOGINSUCCESS = false;
                                Log.d(TAG,"登录失败");
                            }
                        }
                    });

                }

            }
        });
    }

    public static void logout() {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void switchAccount() {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Returns at once for null or empty data. Every key read below must be present with the right
     * type, including userId, amount, productId, productName, productDesc and vip, which are not
     * copied into the payment map. getString or getInt throws JSONException on a missing or
     * mistyped key, and the catch then drops the payment after printing the stack trace.
     */
    public static void pay(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                // Text that is not a JSON object makes this constructor throw JSONException, which
                // takes the same catch path.
                JSONObject jsonObject = new JSONObject(data);
                String sdkUserId = jsonObject.getString("userId");
                String orderid = jsonObject.getString("orderId");
                String ext = jsonObject.getString("ext");
                int amount = jsonObject.getInt("amount");
                String productId = jsonObject.getString("productId");
                String pproductId = jsonObject.getString("pproductId");
                String productName = jsonObject.getString("productName");
                String productDesc = jsonObject.getString("productDesc");
                String roleId = jsonObject.getString("roleId");
                int roleLv = jsonObject.getInt("roleLv");
                String roleName = jsonObject.getString("roleName");
                String serverId = jsonObject.getString("serverId");
                String serverName = jsonObject.getString("serverName");
                int vip = jsonObject.getInt("vip");
                int money = jsonObject.getInt("money");

                String des = jsonObject.getString("des");
                String nUrl = jsonObject.getString("notify_url");
                Log.d(TAG,"支付  === "+ nUrl);

                // Carries the payment map to the main thread. setPayData stores the map, and run
                // hands it to BSDK.pay when the posted task runs.
                PayRunnable ra = new PayRunnable() {
                    private Map<String, String> payInfo = new HashMap<>();
                    @Override
                    public PayRunnable setPayInfo(String info){
                        return null;
                    }

                    @Override
                    public PayRunnable setPayData(Map<String, String> payInfo){
                        this.payInfo = payInfo;
                        return null;
                    }


                    @Override
                    public void run() {
                        BSDK.pay(payInfo);
                    }

                };


                //order_id，订单号
                //money，支付金额（以元为单位,小数部分为零则不用填，比如600元）
                //product_id，商品id
                //product_des，商品描述（简要描述）
                //product_count，商品数量（填1）
                //server_id，服务器id，数字
                //server_name，服务器名称
                //role_name，玩家角色id或者名称
                //role_id，玩家角色id
                //role_level，如果没有可以填1
                //notify_url，通知游戏服url
                //custom，透传参数，用来传递cp的用户信息。
                Map<String, String> payInfo = new HashMap<>();
                payInfo.put("order_id", orderid);
                // The amount sent comes from the money key, not amount, converted to decimal text;
                // money 6 becomes the string 6.
                payInfo.put("money", ""+money);

                // The product id comes from pproductId, and the description on the next lines
                // comes from des rather than productDesc.
                payInfo.put("product_id", pproductId);
                payInfo.put("product_des", des);
                payInfo.put("product_count", "1");

                payInfo.put("server_id", serverId);
                payInfo.put("server_name", serverName);
                payInfo.put("role_name", roleName);
                payInfo.put("role_id", roleId);

                payInfo.put("role_level", ""+roleLv);

                payInfo.put("notify_url", nUrl);

                payInfo.put("custom", ext);   // 透传

                // The map must be stored before posting because run reads the field only when it
                // executes. Without this call, it would pay with the empty map created in the
                // runnable's field initializer. The return value of setPayData is not used.
                ra.setPayData(payInfo);
                // Posting to a main-looper Handler makes BSDK.pay run on the UI thread even when
                // pay is called from another thread. pay itself returns before the payment starts.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(ra);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires and logs the same input keys as pay, except money, des and notify_url, which it
     * does not read. The map passed to BSDK.pay is built from constants only, with the order id
     * taken from the current time in milliseconds. BSDK.pay is called on the calling thread.
     */
    public static void pay_bak2(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String sdkUserId = jsonObject.getString("userId");
                String orderid = jsonObject.getString("orderId");
                String ext = jsonObject.getString("ext");
                int amount = jsonObject.getInt("amount");
                String productId = jsonObject.getString("productId");
                String pproductId = jsonObject.getString("pproductId");
                String productName = jsonObject.getString("productName");
                String productDesc = jsonObject.getString("productDesc");
                String roleId = jsonObject.getString("roleId");
                int roleLv = jsonObject.getInt("roleLv");
                String roleName = jsonObject.getString("roleName");
                String serverId = jsonObject.getString("serverId");
                String serverName = jsonObject.getString("serverName");
                int vip = jsonObject.getInt("vip");

                // ext cannot be null here: getString throws on a missing key before this point, so
                // the length call is reached only with a string.
                Log.d(TAG, "pay: " +
                        "sdkUserId=" + sdkUserId +
                        ",orderid=" + orderid +
                        ",amount=" + amount +
                        ",productId=" + productId +
                        ",pproductId=" + pproductId +
                        ",productName=" + productName +
                        ",productDesc=" + productDesc +
                        ",roleId=" + roleId +
                        ",roleLv=" + roleLv +
                        ",roleName=" + roleName +
                        ",serverId=" + serverId +
                        ",serverName=" + serverName +
                        ",vip=" + vip +
                        ",ext=" + ext +
                        ",  ==> extlen=" + ext.length());


                // 固定的测试支付参数
                Map<String, String> payInfo = new HashMap<>();
                payInfo.put("order_id", "" + System.currentTimeMillis());
                payInfo.put("money", "600");
                payInfo.put("product_id", "167");
                payInfo.put("product_des", "钻石");
                payInfo.put("product_count", "60");


                payInfo.put("server_id", "8848");
                payInfo.put("server_name", "8848pro");
                payInfo.put("role_name", "小明");
                payInfo.put("role_id", "169");

                payInfo.put("role_level", "99");

                payInfo.put("notify_url", "http://www.baidu.com");

                payInfo.put("custom", "透传透传");  // 透传
                BSDK.pay(payInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same parsing and logging as pay_bak2. Here the order id, product id, server, role and custom
     * fields come from the input, while money, description, count and notify URL are constants.
     * Unlike pay, BSDK.pay is called directly on the calling thread instead of being posted to the
     * main looper.
     */
    public static void pay_bak(String data) {
        Log.d(TAG, "Sdk.java : pay >>>>>>>>>>>>>>>>>>>>>> "+data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String sdkUserId = jsonObject.getString("userId");
                String orderid = jsonObject.getString("orderId");
                String ext = jsonObject.getString("ext");
                int amount = jsonObject.getInt("amount");
                String productId = jsonObject.getString("productId");
                String pproductId = jsonObject.getString("pproductId");
                String productName = jsonObject.getString("productName");
                String productDesc = jsonObject.getString("productDesc");
                String roleId = jsonObject.getString("roleId");
                int roleLv = jsonObject.getInt("roleLv");
                String roleName = jsonObject.getString("roleName");
                String serverId = jsonObject.getString("serverId");
                String serverName = jsonObject.getString("serverName");
                int vip = jsonObject.getInt("vip");


                Log.d(TAG, "pay: " +
                        "sdkUserId=" + sdkUserId +
                        ",orderid=" + orderid +
                        ",amount=" + amount +
                        ",productId=" + productId +
                        ",pproductId=" + pproductId +
                        ",productName=" + productName +
                        ",productDesc=" + productDesc +
                        ",roleId=" + roleId +
                        ",roleLv=" + roleLv +
                        ",roleName=" + roleName +
                        ",serverId=" + serverId +
                        ",serverName=" + serverName +
                        ",vip=" + vip +
                        ",ext=" + ext +
                        ",  ==> extlen="+ext.length()
                );


                Map<String, String> payInfo = new HashMap<>();
                payInfo.put("order_id", orderid);
                payInfo.put("money", "600");
                payInfo.put("product_id", pproductId);
                payInfo.put("product_des", "钻石");
                payInfo.put("product_count", "60");


                payInfo.put("server_id", serverId);
                payInfo.put("server_name", serverName);
                payInfo.put("role_name", roleName);
                payInfo.put("role_id", roleId);

                payInfo.put("role_level", ""+roleLv);

                payInfo.put("notify_url", "http://www.baidu.com");

                payInfo.put("custom", ext);  // 透传
                BSDK.pay(payInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the process through Cocos2dxHelper; no BSDK call or flag reset happens first.
     */
    public static void quit() {

        Cocos2dxHelper.terminateProcess();

    }

    /**
     * Logs the text and delegates, so the same key and type rules apply to its input.
     */
    public static void notifyEnterGame(String data) {

        Log.i(TAG, "notifyEnterGame"+" ==== > " + data);

        notifyCalsaVan(data);
    }

    /**
     * All keys but moneyNum, which the game does not send and the report does not use, must be
     * present. serverId, roleLevel, roleCreateTime, power, vip and subType must be integers. Any
     * failure means nothing is reported.
     */
    public static void notifyCalsaVan(String data){


        try {
            JSONObject jsonObject = new JSONObject(data);
            int serverId = jsonObject.getInt("serverId");
            String serverName = jsonObject.getString("serverName");
            String roleName = jsonObject.getString("roleName");
            int roleLevel = jsonObject.getInt("roleLevel");
            String roleId = jsonObject.getString("roleId");
            int roleCreateTime = jsonObject.getInt("roleCreateTime");
            int power = jsonObject.getInt("power");
            int vip = jsonObject.getInt("vip");
            int subType = jsonObject.getInt("subType");
            System.out.println("notifyEnterGame: " + subType);


            // 游戏的状态值转换为SDK的上报类型
            if (subType == 2) {
                subType = 4;
            }

            // The two checks must stay in this order. Game subtype 2 becomes 4 first, then 1
            // becomes 2, so a 2 produced here is not mapped again. If the checks were reversed, an
            // input of 1 would become 2 and then 4. Any other value, such as 3, is sent unchanged.
            if (subType == 1) {
                subType = 2;
            }

            Map<String, String> params = new HashMap<String, String>();

            // 上报类型
            params.put("report_type",""+subType);

            params.put("server_id", "" + serverId);    // 游戏服务器ID
            params.put("server_name", serverName); // 游戏服务器名称

            params.put("role_id", roleId);    // 角色ID
            params.put("role_name", roleName); // 角色名称
            params.put("role_level",""+roleLevel);  // 角色等级

            // Sex, party id and party name are constants, so every report carries the same values
            // for them whatever the input.
            params.put("role_sex","男");  // 角色性别

            params.put("role_power", "" + power);                        // 玩家战力

            params.put("role_create_time", ""+roleCreateTime);      // 玩家创建时间 秒

            params.put("role_vip_level", "" + vip);                        // 玩家vip等级
            params.put("party_id", "" + 2);  // 公会ID 没有填2
            params.put("party_name", "没有");  // 公会名称 没有填 没有

            Log.i(TAG,"茄子上报 ============>"+  subType);
            // Runs on whichever thread called this method; unlike pay, nothing here posts to the
            // UI thread.
            BSDK.reportData(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void commonNotify(String data) {

        // Logs the text and parses nothing.
        Log.i(TAG, "commonNotify"+" single param ==== > " + data);
    }

    /**
     * Every key read below, including moneyNum, must be present with the right type, or the catch
     * ends the call after printing the stack trace. The map takes report_type from the subType
     * argument and constants for every other entry.
     */
    public static void commonNotify(String data, int subType) {

        Log.i(TAG, "commonNotify"+" ==== > subType = " + subType+"  data = "+data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            int serverId = jsonObject.getInt("serverId");
            String serverName = jsonObject.getString("serverName");
            String roleName = jsonObject.getString("roleName");
            int roleLevel = jsonObject.getInt("roleLevel");
            String roleId = jsonObject.getString("roleId");
            int moneyNum = jsonObject.getInt("moneyNum");
            int roleCreateTime = jsonObject.getInt("roleCreateTime");
            int power = jsonObject.getInt("power");
            int vip = jsonObject.getInt("vip");

            Map<String, String> params = new HashMap<String, String>();
            // 上报类型
            params.put("report_type",""+subType);
            params.put("server_id", "10086");    // 游戏服务器ID
            params.put("server_name", "10086s"); // 游戏服务器名称

            params.put("role_id", "8848");    // 角色ID
            params.put("role_name", "小强"); // 角色名称
            params.put("role_level","99");  // 角色等级

            params.put("role_sex","男");  // 角色性别

            params.put("role_power", "" + 5);                        // 玩家战力

            params.put("role_create_time", ""+1630655714);      // 玩家创建时间 秒

            params.put("role_vip_level", "" + 1);                        // 玩家vip等级
            params.put("party_id", "" + 2);  // 公会ID 没有填2
            params.put("party_name", "学习公会");  // 公会名称

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Parses two type names and two integer values and logs them. The instanceof check logs false
     * until onCreate has stored the activity, because instanceof is false for null.
     */
    public static void appFlyer(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String afType = jsonObject.getString("afType");
            int afVal = jsonObject.getInt("afVal");
            String fbType = jsonObject.getString("fbType");
            int fbVal = jsonObject.getInt("fbVal");

            Log.d(TAG, "afType=" + afType + ",afVal=" + afVal + ",fbType=" + fbType + ",fbVal=" + fbVal + ",instanceof Activity=" + (activity instanceof Activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or non-string sdkEtType throws before runOnUiThread is reached, so nothing is
     * posted in that case.
     */
    public static void sdkEventTrack(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String sdkEtType = jsonObject.getString("sdkEtType");
            Log.d(TAG, "sdkEtType=" + sdkEtType);
            Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取系统默认时区
     */
    public static String getTimeZone() {

        // Logs three views of the default zone: the short standard-time name, the ID and the raw
        // offset. It then returns the short name. Daylight saving is not reflected because the
        // first argument of getDisplayName is false.
        Log.i(TAG,"系统默认时区 ："+" ="+ TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        Log.i(TAG,"系统默认时区 ："+" ="+ TimeZone.getDefault().getID());
        Log.i(TAG,"系统默认时区 ："+" ="+ TimeZone.getDefault().getRawOffset());
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }


    /**
     * Raw offset in milliseconds, without daylight saving; a zone eight hours east of UTC gives 8
     * × 3600 × 1000 = 28800000.
     */
    public static int getTimeRawOffset() {
        return TimeZone.getDefault().getRawOffset();
    }

    /**
     * Reads the package name from the stored activity, so a call before onCreate throws
     * NullPointerException.
     */
    public static String getPackName() {
        String pkName = activity.getPackageName();


        Log.i(TAG,"包名 "+pkName);
        return pkName;
    }
}
