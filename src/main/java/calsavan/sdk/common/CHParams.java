/*
 * Resolves channel parameters from three sources in priority order: JSON from the APK's v2 signing
 * block read by ChannelInfoReader, a JSON file inside the APK's META-INF folder, and the manifest
 * meta-data. init loads the first two and must run after the Application is stored in ANMSession.
 * getParams then checks them on each call and reads meta-data last. Read or parse failures in init
 * are logged and leave the matching field as it was.
 */
package calsavan.sdk.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

import calsavan.sdk.common.helper.v2sign.ChannelInfoReader;

public class CHParams {

    private static JSONObject metaInfParams;
    static JSONObject v2ChannelInfo = null;

    /***
     * 获取渠道参数
     */
    public static String getParams(String key) {
        // A present v2 object wins whenever it has the key. If the key is missing, getString
        // throws, the exception is printed, and lookup moves on to the META-INF object. An empty
        // META-INF value also falls through to meta-data.
        String result = "";
        try {
            if (v2ChannelInfo != null) {
                return v2ChannelInfo.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (metaInfParams != null) {
            //如果等于空，则继续从AndroidManifest取出
            result = metaInfParams.optString(key);
            if (result.length() > 0) {
                return result;
            }
        }
        return getMetaData(key);
    }

    /**
     * Called from ANMSDK.appInit right after the Application is stored. Calling it again re-reads
     * both sources but replaces a field only when its source yields parseable JSON.
     */
    public static void init() {
        //读取META-INF参数文件
        readMETAINFParams();
        //读取V2参数
        getV2SignChannelInfo();
    }

    /***
     * 从AndroidManifest的meta-data取出渠道参数
     */
    private static String getMetaData(String key) {
        // Without a stored Application there is no package manager to ask, so an empty string is
        // returned after a stack trace is printed.
        if (ANMSession.getApplicationContext() == null) {
            new Exception("请初始化SDK").printStackTrace();
            return "";
        }
        //获取MetaData数据
        ApplicationInfo appInfo = null;
        try {
            appInfo = ANMSession.getApplicationContext().getPackageManager().getApplicationInfo(ANMSession.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            BLog.e(e.toString());
        }
        if (appInfo.metaData != null) {
            // Any value type is turned into a string, then every "ANM" and "anm" is removed.
            // Example: "ANM123" yields "123", while mixed case such as "Anm" is left as is.
            Object value = appInfo.metaData.get(key);
            if (value != null) {
                //去除ANM字符
                return (value + "").replace("ANM", "").replace("anm", "");
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /***
     * 读取zip包里面的文件
     */
    public static String readZipFile(File file, String zipFileName) throws Exception {
        ZipFile zf = new ZipFile(file);
        ZipEntry entry = new ZipEntry(zipFileName);
        zf.getInputStream(entry);

        StringBuffer mFileData = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(
                    zf.getInputStream(entry)));
            String line;
            // Lines are appended without separators, so a multi-line JSON file becomes one string.
            // This still parses, because newlines in JSON are only whitespace.
            while ((line = br.readLine()) != null) {
                mFileData.append(line);
            }

        } catch (Exception e) {
            // Any read failure is reported as the entry not being found, and the underlying
            // exception is not attached.
            throw new Exception("没有找到文件：" + zipFileName);
        } finally {
            if (br != null) {
                br.close();
            }
            // The zip is closed in finally even when reading fails.
            zf.close();
        }

        return mFileData.toString();
    }

    /***
     * 读取META-INF文件夹的渠道参数信息
     */
    private static void readMETAINFParams() {
        // sourceDir is the installed APK path, so the parameter file is read from inside the
        // package.
        ApplicationInfo ai = ANMSession.getApplicationContext().getApplicationInfo();
        String sourceDir = ai.sourceDir;
        String result = "";
        try {
            result = readZipFile(new File(sourceDir), "META-INF/abc_ch_params.txt");
            BLog.d("读取参数文件成功：" + result);
        } catch (Exception e) {
            e.printStackTrace();
            BLog.d("读取参数文件异常：" + e.toString());
        }
        // An empty or unreadable file leaves metaInfParams unchanged, and so does a JSON parse
        // error.
        if (result.length() > 0) {
            try {
                metaInfParams = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                BLog.d("解析参数文件异常：" + e.toString());
            }
        }
    }

    /***
     * 检测apk是否有v2签名，有的话就取出渠道信息
     */
    private static void getV2SignChannelInfo() {
        // A null result leaves v2ChannelInfo as it was. A non-null string that is not valid JSON
        // is logged and also leaves it unchanged.
        String channelInfo = new ChannelInfoReader().getChannelInfo(ANMSession.getApplicationContext());

        BLog.e("获取v2签名的渠道信息：" + channelInfo);

        if (channelInfo != null) {
            try {
                v2ChannelInfo = new JSONObject(channelInfo);
                BLog.e("正常解析json：" + v2ChannelInfo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                BLog.e("json异常：" + e.toString());
            }

        }
    }
}
