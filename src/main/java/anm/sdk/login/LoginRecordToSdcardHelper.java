/*
 * Keeps a list of account names in one file on shared external storage, each written as ","
 * followed by the AES ciphertext of the account plus "-". getLoginInfo parses that file into
 * one-entry maps; save and del read the whole list, change it in memory and hand it to update,
 * which deletes and rewrites the file. Passwords never reach the file, because update writes only
 * each map's key, so every value read back is "". Each read and write first checks the storage
 * permission and does nothing without it.
 */
package anm.sdk.login;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import anm.sdk.common.ANMSession;
import anm.sdk.common.helper.AES;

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

/**
 * 所有关于登录记录的SDCare读写操作
 */
public class LoginRecordToSdcardHelper {

    /**
     * Eagerly created; the class holds no per-instance state, so all callers share the one file.
     */
    private static LoginRecordToSdcardHelper helper = new LoginRecordToSdcardHelper();
    private LoginRecordToSdcardHelper(){ }
    public static LoginRecordToSdcardHelper getInstance(){
        return helper;
    }

    /**
     * Fixed folder under /sdcard; records live in login_info inside it.
     */
    private static String tx_folder = "/sdcard/示例公司";

    /**
     * 获取登陆信息
     * @return
     */
    public List<Map<String,String>> getLoginInfo(){
        String filePath = tx_folder + "/login_info";


        String loginInfo = readFile(filePath);

        List<Map<String,String>> maps = new ArrayList<>();

        // An empty string stands for a missing file, a missing permission or an empty list, and
        // all of them give an empty result.
        if(loginInfo.length()>0){
            // substring(1) drops the comma that starts every record, e.g. ",A,B" gives ["A","B"];
            // records are assumed to contain no comma.
            String[] loginInfos = loginInfo.substring(1).split(",");
            for(String li:loginInfos){
                try {
                    // A record that fails to decrypt throws and is skipped, so one bad record does
                    // not lose the others.
                    li = AES.decrypt(li);
                    // 以最后一个 "-" 分开：账号里可以有 "-"，密码不写入此文件（为空）
                    String[] s = li.split("-(?=[^-]*$)", 2);
                    Map<String, String> map = new HashMap<>();
                    // Example: "ab-c-" splits at its last dash into "ab-c" and "", while "ab" with
                    // no dash gives one part and maps "ab" to "".
                    if (s.length == 1){
                        map.put(s[0], "");
                    } else {
                        map.put(s[0], s[1]);
                    }
                    // Each map holds exactly one entry, account to password; callers read it with
                    // keySet().iterator().next().
                    maps.add(map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return maps;
    }

    private String readFile(String filePath) {

        if(!havePermission()){
            return "";
        }

        // Lines are joined with no separator, so a file broken over several lines parses as one
        // line.
        String context = "";

        File file = new File(filePath);
        if(!file.exists()){
            return context;
        }

        try {
            InputStreamReader reader = new InputStreamReader(new FileInputStream(filePath),"UTF-8");
            BufferedReader br = new BufferedReader(reader);

            //读取一行
            String str = br.readLine();

            while (str != null) {
                context += str;
                str = br.readLine();
            }
            br.close();
        } catch (FileNotFoundException e) {
            // Read errors are only logged; whatever was read before the failure is returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return context;
    }

    /**
     * 保存进文本的形式：每条记录为 ","加上 AES 加密后的 "账号-"（密码只存在应用私有的SP里，不写入共享存储）
     * @param account
     * @param pwd
     */
    public void save(String account,String pwd){

        // pwd changes only the in-memory map; update writes keys alone, so an existing account
        // leaves the file content unchanged and a new one is appended at the end.
        List<Map<String, String>> loginInfos = getLoginInfo();
        boolean isSaved = false;
        for(Map<String,String> map :loginInfos){
            String key = map.keySet().iterator().next();
            // Every matching entry is updated, so duplicate accounts already in the file remain
            // duplicated.
            if(key.equals(account)){
                map.put(key,pwd);
                isSaved = true;
            }
        }
        if(!isSaved){
            Map<String, String> map = new HashMap<>();
            map.put(account,pwd);
            loginInfos.add(map);
        }
        update(loginInfos);
    }

    public void del(String account){
        List<Map<String, String>> loginInfos = getLoginInfo();
        // If nothing matches, this empty map equals no one-entry map, so nothing is removed and
        // the file is rewritten unchanged.
        Map<String, String> beDelMap = new HashMap<>();
        for(Map<String,String> map :loginInfos){
            String key = map.keySet().iterator().next();
            if(key.equals(account)){
                beDelMap = map;
            }
        }
        // List.remove uses equals and removes the first equal map, that is the first entry with
        // the same account and value as the last match.
        loginInfos.remove(beDelMap);
        update(loginInfos);
    }

    private void update(List<Map<String,String>> loginInfos){
        FileWriter fw = null;
        PrintWriter pw = null;

        try{
            // Returning here still runs the finally block, with both writers null.
            if(!havePermission()){
                return;
            }

            File folder = new File(tx_folder);
            folder.mkdirs();
            File file = new File(tx_folder + "/login_info");
            // Deleting and recreating empties the file before the append-mode writer starts; an
            // empty list leaves an empty file, which reads back as no accounts.
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();

            fw = new FileWriter(file, true);
            pw = new PrintWriter(fw);

            for (Map<String, String> map : loginInfos) {
                String key = map.keySet().iterator().next();

                // The trailing dash lets getLoginInfo split at the last dash even when the account
                // itself contains dashes.
                String encodeString = AES.encrypt(key+"-");
                pw.print("," + encodeString);
                pw.flush();
            }

            if(fw != null)
                fw.flush();

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if(fw != null)
                fw.close();

                if(pw != null)
                pw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断应用是否有sdcard读写权限
     * @return
     */
    private boolean havePermission(){
        // Below Android 6.0 the manifest grant suffices and this returns true; from 6.0 on it asks
        // the main activity, so ANMSession must hold one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取读取和写入SD卡的权限
            int granted = ANMSession.getMainActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
}
