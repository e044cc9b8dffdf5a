/*
 * Keeps a list of remembered accounts in a file on shared external storage, through one eagerly
 * created instance. The file holds comma-prefixed entries, each the AES encryption of the account
 * followed by "-". getLoginInfo decrypts these into single-entry maps. save and del each read the
 * whole list, change it in memory and rewrite the file through update. Without the storage
 * permission, reads return an empty list and writes do nothing.
 */
package calsavan.sdk.login;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.helper.AES;

public class LoginRecordToSdcardHelper {

    private static LoginRecordToSdcardHelper helper = new LoginRecordToSdcardHelper();
    private LoginRecordToSdcardHelper() {
    }

    public static LoginRecordToSdcardHelper getInstance() {
        return helper;
    }

    /**
     * Folder for the login_info file; update creates it with mkdirs when it is missing.
     */
    private static String tx_folder = "/sdcard/海纳姆游戏";

    public List<Map<String, String>> getLoginInfo() {
        String filePath = tx_folder+"/login_info";
        String loginInfo = readFile(filePath);
        List<Map<String, String>> maps = new ArrayList<>();
        // The contents look like ",E1,E2": substring(1) drops the leading comma, so split yields
        // ["E1","E2"]. A missing or empty file yields an empty list.
        if(loginInfo.length() > 0) {
            String[] loginInfos = loginInfo.substring(1).split(",");
            for (String li : loginInfos) {
                try {
                    // 以最后一个 "-" 分开：账号里可以有 "-"，密码不写入此文件（为空）
                    String[] s = AES.decrypt(li).split("-(?=[^-]*$)", 2);
                    Map<String, String> map = new HashMap<>();
                    // A decrypted entry with no dash gives one part and an empty password. Entries
                    // written by update end in "-", so "ab-c-" gives key "ab-c" and value "".
                    if(s.length == 1) {
                        map.put(s[0], "");
                    } else {
                        map.put(s[0], s[1]);
                    }
                    maps.add(map);
                } catch (Exception e) {
                    // An entry that fails to decrypt is skipped, and the rest still load.
                    e.printStackTrace();
                }
            }
        }
        return maps;
    }

    /**
     * 读取指定文件的内容
     */
    private String readFile(String filePath){
        // A missing permission and a missing file both read as empty content.
        if(!havePermission()){
            return "";
        }
        File file= new File(filePath);
        if (!file.exists()){
            return "";
        }

        BufferedReader bufferedReader = null;
        String context = "";
        try {
            InputStreamReader inReader = new InputStreamReader(new FileInputStream(filePath),"UTF-8");
            bufferedReader = new BufferedReader(inReader);

            String aLine = bufferedReader.readLine();
            while(aLine!=null) {
                // Lines are joined without separators, so entries are told apart only by commas.
                context += aLine;
                aLine = bufferedReader.readLine();
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return context;
    }

    /**
     * Each map holds exactly one account key. A known account has its value replaced; a new one is
     * appended at the end. pwd stays in memory only, because update writes keys alone.
     */
    public void save(String account, String pwd) {
        List<Map<String, String>> loginInfos = getLoginInfo();
        boolean exist = false;
        for (Map<String, String> map : loginInfos) {
            String key = map.keySet().iterator().next();
            if(key.equals(account)) {
                map.put(key, pwd);
                exist = true;
            }
        }
        if(!exist) {
            Map<String, String> map = new HashMap<>();
            map.put(account, pwd);
            loginInfos.add(map);
        }

        update(loginInfos);
    }

    public void del(String account) {
        List<Map<String, String>> loginInfos = getLoginInfo();

        Map<String, String> beDelMap = new HashMap<>();
        // If several entries match, the last one is removed. If none match, the empty map is not
        // in the list, so the list is unchanged but the file is still rewritten.
        for (Map<String, String> map : loginInfos) {
            String key = map.keySet().iterator().next();
            if(key.equals(account)) {
                beDelMap = map;
            }
        }
        loginInfos.remove(beDelMap);
        update(loginInfos);
    }

    /**
     * Deletes and recreates the file and then appends every account, so the file always mirrors
     * the list passed in. Exceptions are only printed.
     */
    private void update(List<Map<String, String>> loginInfos) {
        FileWriter fw = null;
        PrintWriter pw = null;

        try {
            if (havePermission()) {

                File folder = new File(tx_folder);
                folder.mkdirs();//可以创建多层级目录
                File file = new File(tx_folder+"/login_info");
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                fw = new FileWriter(file, true);
                pw = new PrintWriter(fw);
                for (Map<String, String> map : loginInfos) {
                    String key = map.keySet().iterator().next();

                    // 共享存储上只存账号，密码只存在应用私有的 SP 里
                    String encodeString = AES.encrypt(key + "-");
                    // The leading comma on each entry is what the substring(1) and split in
                    // getLoginInfo expect.
                    pw.print(","+encodeString);
                    pw.flush();
                }
                if(fw !=null) {
                    fw.flush();
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            try {
                if(fw !=null) {
                    fw.close();
                }
                if(pw !=null) {
                    pw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Before Android 6.0 (M), permissions are granted at install time, so this returns true. From
     * M on it checks WRITE_EXTERNAL_STORAGE against the main activity, for reads as well as
     * writes.
     */
    private boolean havePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Activity context = ANMSession.getMainActivity();
            int checkReadSDPermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkReadSDPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }else{
            return true;
        }
    }

}
