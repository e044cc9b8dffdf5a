/*
 * Persists SDK state in private SharedPreferences files of the session's application context:
 * order status and order info keyed by order ID, a login history of accounts with AES-encrypted
 * passwords, a real-name pass time, free key-value pairs and the last logged-in user. Each method
 * opens its file by name, so the application context must be set before any call. Writes go
 * through apply, so they reach disk asynchronously, while later reads in the same process already
 * see them. History keys take the form "millis,account"; saving first removes older keys for that
 * account, and loading decrypts each value and returns accounts newest first.
 */
package calsavan.sdk.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calsavan.sdk.common.ANMSession;

public class SPHelper {
    private static final String SP_History = "anmSPHistory";
    private static final String SP_RealName = "anmSPRealName";
    private static final String SP_Orders = "anmSPOrders";
    private static final String SP_OrderInfo = "anmSPOrderInfo";
    private static final String SP_Custom = "anmSPCustom";
    /**
     * Used directly as a file name, not passed through getExpend.
     */
    private static final String SP_LastLogin = "anmLastLogin";

    private static final String SP_Switch_Login_History = "anmSPSwitchLoginHistory";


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
        return getExpend() + SP_OrderInfo;
    }

    public static String getSP_Custom() {
        return getExpend() + SP_Custom;
    }

    public static String getSP_Switch_Login_History() {
        return getExpend() + SP_Switch_Login_History;
    }

    /**
     * Returns "", so every getSP_* name equals its constant; changing it would point those methods
     * at new files and leave data under the old names unread.
     */
    private static String getExpend() {
        return "";
    }

    /**
     * Stores one int status per order ID; saving the same ID again replaces its status.
     */
    public static void saveOrder(String orderId, int orderStatus) {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_Orders(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putInt(orderId, orderStatus);
        e.apply();
    }

    /**
     * Returns every order ID with its status as an Integer; per Android, the map from getAll must
     * not be modified.
     */
    public static Map<String, ?> loadOrders() {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_Orders(), Context.MODE_PRIVATE);
        return sharedPreferences.getAll();
    }

    public static void delOrder(String orderId) {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_Orders(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.remove(orderId);
        e.apply();
    }

    /**
     * Order info lives in a separate file from order status, so removing an order fully takes both
     * delOrder and delOrderInfo.
     */
    public static void saveOrderInfo(String orderId, String orderInfo) {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_OrderInfo(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(orderId, orderInfo);
        e.apply();
    }

    public static String loadOrderInfo(String orderId) {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_OrderInfo(), Context.MODE_PRIVATE);
        // Gives "" for an unknown order ID.
        return sharedPreferences.getString(orderId, "");
    }

    public static Map<String, ?> loadOrderInfos() {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_OrderInfo(), Context.MODE_PRIVATE);
        return sharedPreferences.getAll();
    }

    public static void delOrderInfo(String orderId) {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_OrderInfo(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.remove(orderId);
        e.apply();
    }

    /**
     * md5Password must not be null, since the equals check below would throw. Calling clearAccount
     * first keeps at most one history entry per account.
     */
    public static void saveAccountHistory(String account, String md5Password) {
        clearAccount(account);
        // The millisecond prefix orders entries by save time, e.g. "1700000000000,player1".
        String key = System.currentTimeMillis() + "," + account;
        String value = md5Password;
        String enval = null;
        try {
            // If encryption throws, enval stays null, and putString with a null value removes the
            // key, so the entry is then not stored at all.
            enval = AES.encrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_History(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        // An empty password is stored as "" without encryption.
        e.putString(key, value.equals("") ? "" : enval);
        e.apply();
    }

    public static List<Map<String, String>> loadAccountHistory() {
        List<Map<String, String>> accountList = new ArrayList<>();
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_History(), Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();

        Map<String, String> tempMap = new HashMap<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {

            try {
                // An entry whose value cannot be decrypted, or is not a String, is dropped here
                // because the exception is caught.
                tempMap.put(entry.getKey(), AES.decrypt((String) entry.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<Map.Entry<String, String>> infoIds = new ArrayList<>(tempMap.entrySet());
        // Compares keys as strings; while the millisecond prefixes have the same number of digits
        // this matches time order, so the newest save comes first.
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // 按key降序排序
                return (o2.getKey()).compareTo(o1.getKey());
            }
        });
        for (Map.Entry<String, String> item : infoIds) {
            if (item.getKey() == null || item.getKey().isEmpty()) {
                continue;
            }
            // Every key must contain a comma. The account is all after the first one, commas and all.
            String key = item.getKey().split(",", 2)[1];
            String val = item.getValue();
            // Each entry becomes its own one-element map of account to decrypted password, and
            // null decrypt results are left out.
            if (val != null) {
                Map<String, String> map1 = new HashMap<>();
                map1.put(key, val);
                accountList.add(map1);
            }
        }
        return accountList;
    }

    /**
     * Removes every history key ending in "," plus the account, so clearing "b" also removes the
     * entry for an account named "a,b"; each match is removed through its own editor.
     */
    public static void clearAccount(String account) {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_History(), Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();
        for (String key : map.keySet()) {
            // key 格式为 "时间戳,账号"
            if (key.endsWith("," + account)) {
                sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_History(), Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sharedPreferences.edit();
                e.remove(key);
                e.apply();
            }
        }
    }

    public static void savePassRealnameTime(long time) {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_RealName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        // clear drops any other key in this file, so after a save it holds only real_name.
        e.clear();
        e.putLong("real_name", time);
        e.apply();
    }

    public static long loadPassRealnameTime() {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_RealName(), Context.MODE_PRIVATE);
        // Gives 0 when no time was ever saved.
        return sharedPreferences.getLong("real_name", 0);
    }

    public static void saveCustom(String key, String val) {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_Custom(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(key, val);
        e.apply();
    }

    public static String loadCustom(String key) {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_Custom(), Context.MODE_PRIVATE);
        // Gives "" when the key is absent.
        return sharedPreferences.getString(key, "");
    }

    public static void delCustom(String key) {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(getSP_Custom(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.remove(key);
        e.apply();
    }

    /**
     * A null or empty password, or one whose encryption throws, is stored as "".
     */
    public static void saveLastUser(String user, String pwd) {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(SP_LastLogin, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        String enpwd = "";
        if (pwd != null && !pwd.equals("")) {
            try {
                enpwd = AES.encrypt(pwd);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        e.putString("last_user", user);
        e.putString("last_pwd", enpwd);
        e.apply();
    }

    public static Map<String, String> loadLastUser() {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(SP_LastLogin, Context.MODE_PRIVATE);
        Map<String, String> map = new HashMap<>();
        map.put("last_user", sharedPreferences.getString("last_user", ""));
        map.put("last_pwd", readLastPwd(sharedPreferences.getString("last_pwd", "")));

        return map;
    }

    /**
     * Falls back to the stored text when decryption throws or returns null, so a value that was
     * never encrypted is returned unchanged.
     */
    private static String readLastPwd(String stored) {
        if (stored == null || stored.equals("")) {
            return "";
        }
        try {
            String pwd = AES.decrypt(stored);
            return pwd == null ? stored : pwd;
        } catch (Exception e) {
            return stored;
        }
    }

    public static void delLastUser() {
        SharedPreferences sharedPreferences = ANMSession.getApplicationContext().getSharedPreferences(SP_LastLogin, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.remove("last_user");
        e.remove("last_pwd");
        e.apply();
    }

}
