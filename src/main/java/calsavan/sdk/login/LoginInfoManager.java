/*
 * Keeps login history in two stores, preferences through SPHelper and a record file through
 * LoginRecordToSdcardHelper, and saves and deletes in both. Reading uses preferences first. When
 * that list is empty, every file entry is copied into preferences, which are then read again.
 */
package calsavan.sdk.login;

import java.util.List;
import java.util.Map;

import calsavan.sdk.common.helper.SPHelper;

public class LoginInfoManager {

    /**
     * 登录信息历史纪录
     * 1.存sp
     * 2.存文件
     */
    public static void saveLoginInfoHistory(String account, String password){

        // 最后登录的用户
        saveLastLoginInfo(account, password);


        /**
         * 保存用户历史
         */
        SPHelper.saveAccountHistory(account, password);
        LoginRecordToSdcardHelper.getInstance().save(account, password);

    }


    private static void saveLastLoginInfo( String account,
                                          String password){
        SPHelper.saveLastUser(account, password);
    }


    /**
     * 加载最后登陆的用户
     */
    public static Map<String, String> loadLastLoginInfo(){
        return SPHelper.loadLastUser();
    }


    public static List<Map<String, String>> loadAccountHistory(){
        List<Map<String, String>> spMaps = SPHelper.loadAccountHistory();
        if (spMaps.size() == 0) {
            final List<Map<String, String>> sdcardMaps = LoginRecordToSdcardHelper.getInstance().getLoginInfo();
            for (Map<String, String> map : sdcardMaps
                    ) {
                // Each file entry is taken as a map whose first key is the account and whose value
                // is the password; only that first pair is copied.
                String key = map.keySet().iterator().next();
                String val = map.get(key);
                SPHelper.saveAccountHistory(key, val);
            }
        }
        return SPHelper.loadAccountHistory();
    }


    /**
     * Removes the account from both stores, so the file copy cannot bring it back when preferences
     * are empty.
     */
    public static void delLoginInfo(String account){
        SPHelper.clearAccount(account);
        LoginRecordToSdcardHelper.getInstance().del(account);
    }
}
