/*
 * Resolves channel parameters by key from three sources in priority order: JSON carried in the
 * APK's v2 signing block, JSON in META-INF/abc_ch_params.txt inside the installed APK, and the app
 * manifest's meta-data. init must run after ANMSession has the application context, since both
 * loaders read it. init fills the two JSON fields once; getParams then checks them on every call
 * and falls back to the manifest last. A source that fails to read or parse leaves its field null
 * and is skipped.
 */
package anm.sdk.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import anm.sdk.common.helper.v2sign.ChannelInfoReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道参数，用于存储各个渠道用到各个参数内容
 * 直接通过此类的getParams(key) 获取内容
 * 
 */

public class CHParams {

    private static JSONObject metaInfParams = null;
    
    static JSONObject v2ChannelInfo = null;
    
    public static String getParams(String keyStr) {
        
        try {
            // 优先读取V2签名中的渠道信息
            if (v2ChannelInfo != null) {
                // getString throws when the key is missing from the v2 JSON. That exception is
                // caught, so the lookup falls through; for example, a key present only in the
                // META-INF file returns that file's value.
                return v2ChannelInfo.getString(keyStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (metaInfParams != null) {
            // optString yields an empty string for a missing key, so an empty value here also
            // falls through to the manifest.
            String val = metaInfParams.optString(keyStr);
            if (val.length() > 0) {
                return val;
            }
        }

        // 除了渠道参数，还从主项目Manifest文件中读取参数
        return getMetaData(keyStr);
    }
 
    public static void init() {
        // 读取META-INF渠道参数
        readMETAINFParams();

        // V2签名渠道信息获取
        getV2SignChannelInfo();
    }

    /**
     * 获取ManifestMeta的内容
     * @param keyStr
     * @return
     */
    private static String getMetaData(String keyStr) {
        if (ANMSession.getApplicationContext() == null) {
            new Exception("请初始化SDK").printStackTrace();
            return "";
        }
        
        ApplicationInfo info = null;
        try {
            info = ANMSession.getApplicationContext().getPackageManager().getApplicationInfo(
                    ANMSession.getApplicationContext().getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            BLog.e(e.toString());
        }
        if (info.metaData != null) {
            Object value = info.metaData.get(keyStr);
            if (value != null) {
                // Any value type is turned into a string, and every "ANM" and "anm" substring is
                // removed: meta-data "ANM1001" gives "1001". With no context, no meta-data or no
                // such key, the result is an empty string.
                return (value + "").replace("ANM", "").replace("anm", "");
            }
        }
        return "";
    }

    /**
     * 读取Zip文件中指定的内容
     * @param zipFile
     * @param type
     * @return
     * @throws Exception
     */
    public static String readZipFile(File zipFile, String type)
            throws Exception {
        @SuppressWarnings("resource")
        ZipFile zf = new ZipFile(zipFile);
        // The entry is looked up by name only. Lines are joined with their line breaks dropped.
        // Any failure while reading, a missing entry included, is rethrown as a not-found
        // exception naming the path.
        ZipEntry zipEntry = new ZipEntry(type);
        zf.getInputStream(zipEntry);
        BufferedReader br = null;
        StringBuffer mFileData = new StringBuffer();
        try {
            br = new BufferedReader(new InputStreamReader(
                    zf.getInputStream(zipEntry)));
            String mData = null;
            while ((mData = br.readLine()) != null) {
                mFileData.append(mData);
            }
        } catch (Exception e) {
            throw new Exception("没有找到文件：" + type);
        } finally {
            if (br != null) {
                br.close();
            }
            zf.close();
        }
        return mFileData.toString();
    }

    /**
     * 读取MetaInf中携带的渠道参数内容
     */
    private static void readMETAINFParams() {
        ApplicationInfo app_info = ANMSession.getApplicationContext()
                .getApplicationInfo();
        String sourcePath = app_info.sourceDir; // apk的路径
        String paramsStr = "";
        try {
            paramsStr = readZipFile(new File(sourcePath),
                    "META-INF/abc_ch_params.txt");
            BLog.d("读取参数文件成功：" + paramsStr);
        } catch (Exception e) {
            e.printStackTrace();

            BLog.d("读取参数文件异常：" + e.toString() );

        }

        // Empty content from a failed read leaves metaInfParams null, so getParams skips this
        // source.
        if (paramsStr.length() > 0) {
            try {
                metaInfParams = new JSONObject(paramsStr);
            } catch (JSONException e) {
                e.printStackTrace();

                BLog.d("解析参数文件异常：" + e.toString());
            }
        }
    }

    /**
     * V2签名获取对应的渠道信息
     */
    private static void getV2SignChannelInfo() {
        ChannelInfoReader channelInfoReader = new ChannelInfoReader();
        String channelInfo = channelInfoReader.getChannelInfo(ANMSession.getApplicationContext());
        BLog.e("获取v2签名的渠道信息："+ channelInfo);
        // Only a non-null channel string is parsed. Invalid JSON leaves v2ChannelInfo null, so
        // lookups fall back to the other sources.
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
