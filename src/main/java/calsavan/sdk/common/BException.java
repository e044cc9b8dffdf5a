/*
 * Appends error reports to a per-day log file on external storage. netWorkFail tags the response
 * body with an error code, writes it through writeExectionStringToFile and returns the tagged
 * code. Writing is skipped when storage is not mounted, and failures inside the write block are
 * caught and logged through BLog.
 */
package calsavan.sdk.common;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BException {

    private static final String ERROR_FOLDER_PATH = "/sdcard/ExampleStudio";

    /**
     * 将网络异常写入文件，传递进去参数请求url，错误码，服务器返回响应的内容
     */
    public static String netWorkFail(String url, String netWorkErrorCode, String responseString) {
        // Example: code 500 becomes "500-88", which is both the returned code and part of the
        // ErrorType header.
        StringBuilder errorCodeBuilder = new StringBuilder(netWorkErrorCode);
        errorCodeBuilder.append("-");
        errorCodeBuilder.append("88");
        writeExectionStringToFile(responseString, "NetWorkFail - " + errorCodeBuilder);
        //返回主sdk错误码
        return errorCodeBuilder.toString();
    }


    /**
     * 将异常信息写入到sdcard中
     */
    public static void writeExectionStringToFile(String errorStr, String errorType) {
        // Mount state is checked first; when storage is not mounted only a log line is written and
        // no folder is created.
        boolean isSDCardExit = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (!isSDCardExit) {
            BLog.e("SDCard不存在，无法写入异常信息");
            return;
        }

        try {
            //创建日期对象
            java.util.Date d = new Date();
            //创建时间格式化对象
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            //将当前时间进行格式化
            String date = sdf.format(d);
            // One file per calendar day in the default time zone, so all entries from the same day
            // are appended to the same file.
            String fileName = "error-" + date + ".log";
            File errorFolder = new File(ERROR_FOLDER_PATH);
            //创建异常文件夹
            errorFolder.mkdirs();
            //文件数达到7个时清空文件夹
            if (errorFolder.listFiles() != null && errorFolder.listFiles().length >= 7) {
                for (File f : errorFolder.listFiles()) {
                    f.delete();
                }
            }

            File file = new File(ERROR_FOLDER_PATH + "/" + fileName);
            if (!file.exists()) {
                //创建文件
                file.createNewFile();
            }
            //带时间和错误类型的记录头
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateTime = timeFormat.format(d) + "   ErrorType:" + errorType;
            // Opened in append mode so earlier entries from the same day are kept. Each entry is a
            // separator with timestamp and type, then the message, with CRLF line ends. The
            // finally block closes the writer even if a write fails.
            FileWriter fileWriter = new FileWriter(file, true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            try {
                bufferedWriter.write(" ===========\r\n" + dateTime);
                bufferedWriter.write("\r\n");
                bufferedWriter.write(errorStr);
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
