/*
 * Keeps SDK data in SharedPreferences files on the application context: pending orders mapped to
 * an error code, order details by order id, login history, the real-name pass time, custom fields
 * and the last logged-in user. Each method opens its file by name, then reads it or edits it and
 * commits with apply, which writes to disk asynchronously. Passwords go through AES before they
 * are stored and are decrypted on load. A history key is the save time in milliseconds, a comma
 * and the account, which lets loadAccountHistory order the entries and clearAccount find them by
 * account.
 */
package anm.sdk.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

import anm.sdk.common.ANMSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SPHelper {

    private static final String SP_History = "anmSPHistory"; // 历史用户
    private static final String SP_RealName = "anmSPRealName"; // 实名认证
    private static final String SP_Orders = "anmSPOrders"; // 订单
    private static final String SP_OrderInfo = "anmSPOrderInfo"; // 订单

    private static final String SP_Custom = "anmSPCustom"; // 自定义参数记录
    private static final String SP_LastLogin = "anmLastLogin"; // 最后一次登录账号信息
    private static final String SP_Switch_Login_History = "anmSPSwitchLoginHistory"; // 记录切换账号的field

    /**
     * Each file name is the prefix from getExpend plus a constant; the prefix is empty, so the
     * names equal the constants.
     */
    public static String getSP_History() {
        return getExpend() + SP_History;
    }
    public static String getSP_RealName() {
        return getExpend() + SP_RealName;
    }
    public static String getSP_Orders() {
        return getExpend() + SP_Orders;
    }
    public static String getSP_OrderInfo() {
        return getExpend()  + SP_OrderInfo;
    }
    public static String getSP_Custom() {
        return getExpend()  + SP_Custom;
    }
    public static String getSP_Switch_Login_History() {
        return getExpend() + SP_Switch_Login_History;
    }

    /**
     * Changing this prefix renames every file built by the getSP_ methods and hides data already
     * saved under the old names; SP_LastLogin does not use it.
     */
    private static String getExpend() {
        return "";
    }

    /**
     * 保存订单
     */
    public static void saveOrder(String order, int errCode) {
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_Orders(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // Keyed by the order string, so saving the same order again replaces its earlier code.
        e.putInt(order, errCode);
        e.apply();
    }

    /**
     * 加载订单
     */
    public static Map<String, ?> loadOrders() {
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_Orders(), Context.MODE_PRIVATE);
        // Returns every saved order with its Integer code, or an empty map when none are stored.
        return sp.getAll();
    }

    /**
     * 删除订单
     */
    public static void delOrder(String order) {
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_Orders(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // Removing an order that is not stored changes nothing.
        e.remove(order);
        e.apply();
    }

    /**
     * 保存订单信息
     */
    public static void saveOrderInfo(String orderId, String order) {
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_OrderInfo(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(orderId, order);
        e.apply();
    }

    /**
     * 加载订单信息
     */
    public static String loadOrderInfo(String orderId) {
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_OrderInfo(), Context.MODE_PRIVATE);
        // An unknown id gives an empty string, not null.
        return sp.getString(orderId, "");
    }

    /**
     * 加载订单信息
     */
    public static Map<String, ?> loadOrderInfos() {
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_OrderInfo(), Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 删除订单信息
     */
    public static void delOrderInfo(String orderId) {
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_OrderInfo(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.remove(orderId);
        e.apply();
    }

    /**
     * 保存登录账号
     */
    public static void saveAccountHistory(String account, String password) {
        // Any earlier entry for this account is removed first, so each account appears once in the
        // history, under its latest timestamp.
        clearAccount(account);
        // For example, saving alice at 1000 ms gives the key "1000,alice"; the account is
        // everything after the first comma.
        String key = System.currentTimeMillis() + "," + account;
        String value = password;
        String enval = null;
        try {
            enval = AES.encrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_History(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // An empty password is stored as an empty string without encryption; password must be
        // non-null because equals is called on it.
        e.putString(key, value.equals("") ? "" : enval);
        e.apply();
    }

    /**
     * 加载用户登录记录
     *
     * @return ArrayList
     */
    public static List<Map<String, String>> loadAccountHistory() {
        List<Map<String, String>> accountList = new ArrayList<>();
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_History(), Context.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();
        Map<String, String> tempMap = new HashMap<>();

        for (Map.Entry<String, ?> entry : map.entrySet()) {
            try {
                // An entry whose value fails to decrypt is left out of the result.
                tempMap.put(entry.getKey(), AES.decrypt((String) entry.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //内存缓存排序
        List<Map.Entry<String, String>> infoIds = new ArrayList<>(tempMap.entrySet());
        //排序
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // Compares whole keys as strings in descending order, so when timestamps have the
                // same length the newest save comes first: "2000,bob" sorts before "1000,alice".
                return o2.getKey().compareTo(o1.getKey());
            }
        });

        for (Map.Entry<String, String> item : infoIds) {
            if (item.getKey() == null || item.getKey().equals(""))
                continue;

            //用来存放MAP对象
            String key = item.getKey().substring(item.getKey().indexOf(",") + 1);
            String val = item.getValue();
            if (val != null) {
                Map<String, String> map1 = new HashMap<>();
                map1.put(key, val);
                // Each list element is a one-entry map from account to decrypted password.
                accountList.add(map1);
            }
        }

        return accountList;
    }

    /**
     * 清空指定登录账号信息
     */
    public static void clearAccount(String account) {
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_History(), Context.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();
        for (String key : map.keySet()) {
            // Matches the account after the timestamp's comma, whole.
            if (key.substring(key.indexOf(",") + 1).equals(account)) {
                // Each matching key is removed and applied with its own editor.
                sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_History(), Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.remove(key);
                e.apply();
            }
        }
    }

    /**
     * 保存通过实名认证的时间
     */
    public static void savePassRealnameTime(long time) {
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_RealName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // Clearing first leaves the file holding only the latest real_name time.
        e.clear();
        e.putLong("real_name", time);
        e.apply();
    }

    /**
     * 加载通过实名认证的时间
     */
    public static long loadPassRealnameTime() {
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_RealName(), Context.MODE_PRIVATE);
        // 0 means no pass time has been saved.
        return sp.getLong("real_name", 0);
    }

    /**
     * 保存自定义参数
     */
    public static void saveCustom(String field, String val) {
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_Custom(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(field, val);
        e.apply();
    }

    /**
     * 加载自定义参数
     */
    public static String loadCustom(String field) {
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_Custom(), Context.MODE_PRIVATE);
        // A missing field reads as an empty string.
        return sp.getString(field, "");
    }

    /**
     * 删除自定义参数
     */
    public static void delCustom(String field) {
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(getSP_Custom(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.remove(field);
        e.apply();
    }

    /**
     * 保存用户信息
     */
    public static void saveLastUser(String username, String password) {
        String enPwd = "";
        // A null or empty password stays as an empty string; if encryption throws, the empty
        // string is stored instead.
        if (password != null && !password.equals("")) {
            try {
                enPwd = AES.encrypt(password);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Uses SP_LastLogin directly, without the getExpend prefix that the other files get.
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(SP_LastLogin, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString("last_user", username);
        e.putString("last_pwd", enPwd);
        e.apply();
    }

    /**
     * 加载用户信息
     */
    public static Map<String, String> loadLastUser() {
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(SP_LastLogin, Context.MODE_PRIVATE);
        Map<String, String> map = new HashMap<>();
        map.put("last_user", sp.getString("last_user", ""));
        map.put("last_pwd", decryptPwd(sp.getString("last_pwd", "")));
        return map;
    }

    /**
     * Returns "" for empty input. Otherwise it returns the decrypted text, or the stored string
     * unchanged when decryption throws or returns null.
     */
    private static String decryptPwd(String stored) {
        if (stored == null || stored.equals("")) {
            return "";
        }
        try {
            String val = AES.decrypt(stored);
            return val == null ? stored : val;
        } catch (Exception ex) {
            return stored;
        }
    }

    /**
     * 删除用户信息
     */
    public static void delLastUser() {
        SharedPreferences sp = ANMSession.getApplicationContext().getSharedPreferences(SP_LastLogin, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // Removes both keys in one edit, so loadLastUser then returns an empty string for each.
        e.remove("last_user");
        e.remove("last_pwd");
        e.apply();
    }
}
