/*
 * Appends error entries to a dated log file in a fixed folder on external storage, one file per
 * day. netWorkFail builds an error code from the caller's code and the fixed network category 88,
 * writes the error text under that type, and returns the code. Writing is skipped when external
 * storage is not mounted. Any I/O failure is caught and only logged.
 */
package anm.sdk.common;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 异常信息收集类，
 * 生成异常日志到sdcard上存储
 * 
 * 异常编号如下：
 *  HTTP(网络)请求  88        Exception错误
 * 
 */

public class BException {
    
    // 错误记录文件夹路径
    private final static String ERROR_FOLDER_PATH = "/sdcard/DemoStudio";

    /**
     * 将网络请求错误写入到记录文件中
     * @param loadUrl
     * @param netWorkErrorCode
     * @param errInfo
     * @return 错误编号
     */
    public static String netWorkFail(String loadUrl, String netWorkErrorCode, String errInfo) {
        // The code is the caller's code, a hyphen, then 88: for "404" it returns "404-88" and logs
        // the type "NetWorkFail - 404-88". A null code throws NullPointerException here, before
        // anything is written.
        StringBuilder errorCode = new StringBuilder(netWorkErrorCode);
        errorCode.append("-");
        errorCode.append(88);
        
        String errorType = "NetWorkFail" + " - " + errorCode;
        // It is written as ErrorType inside the entry. The file itself is the log for the
        // day.
        writeExectionStringToFile(errInfo, errorType);
        
        return errorCode.toString();
    }
    
    /**
     * 生成错误日志
     *
     * @param contentString
     * @param errorType
     */
    public static void writeExectionStringToFile(String contentString, String errorType) {
        boolean sdExsist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (!sdExsist) {
            BLog.e("SDCard不存在，无法写入异常信息");
            return;
        }
        try {
            Date d = new Date();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String fileName = "error" + "-" + sdf.format(d) + ".log";
            
            // 文件达到7个时全部清除
            File floader = new File(ERROR_FOLDER_PATH);
            floader.mkdirs();
            // Once the folder holds seven or more entries, every one is deleted, today's file
            // included. The file written next therefore starts empty.
            if (floader.listFiles() != null && floader.listFiles().length >= 7) {
                for (File f : floader.listFiles()) {
                    f.delete();
                }
            }

            File file = new File(ERROR_FOLDER_PATH + "/" + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String messageInfo = time.format(d); // 时间戳
            messageInfo += "   ";
            messageInfo += "ErrorType" + ":" + errorType;

            // Opened in append mode so that several errors on the same day collect in one file.
            // Each entry is a separator line, then the timestamp with the type, then the content,
            // each ended by CRLF.
            FileWriter fileWriter = new FileWriter(file, true);  
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            try {
                bufferedWriter.write(" ===========") ;
                bufferedWriter.write("\r\n");
                bufferedWriter.write(messageInfo) ;
                bufferedWriter.write("\r\n");
                bufferedWriter.write(contentString);
                bufferedWriter.write("\r\n");
                bufferedWriter.flush();
            } finally {
                bufferedWriter.close();
            }


        } catch (Exception e) {
            e.printStackTrace();
            BLog.e(e.toString());
        }
    }
    
}
