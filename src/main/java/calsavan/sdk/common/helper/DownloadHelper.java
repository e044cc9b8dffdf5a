/*
 * Downloads an APK through the system DownloadManager and reports the outcome to a
 * DownloadListener. The constructor starts everything. If a file named after the MD5 of the URL is
 * already in the app's external Downloads folder, success is reported at once. Otherwise a request
 * is enqueued and its status is polled once a second on the constructing thread's Handler until
 * the download fails or completes.
 */
package calsavan.sdk.common.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import calsavan.sdk.common.BLog;

/**
 * 使用系统提供的DownloadManager下载
 */
public class DownloadHelper {
    /**
     * One shared runnable instance, so that removeCallbacks cancels exactly the pending poll.
     */
    private final QueryRunnable mQueryProgressRunnable = new QueryRunnable();

    private Handler mHandler;
    private Context mContext;
    private DownloadManager downloadManager;
    private DownloadListener mListener;
    /**
     * Stays 0 until enqueue succeeds, and startQuery does not poll while it is 0.
     */
    private long downloadId;
    private String pathstr;
    private String url;

    public DownloadHelper(Context mContext, String url, DownloadListener mListener) {
        // The Handler binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one. All polling and listener callbacks then happen on that thread.
        mHandler = new Handler();
        this.mContext = mContext;
        this.mListener = mListener;
        this.url = url;
        // The download starts right away, so onFinish can fire before the constructor returns and
        // the listener must be ready when passed in.
        downloadAPK(url);
    }

    private void downloadAPK(String url) {

        String path = checkIfDownloaded(url);

        if (path != null) {
            BLog.d("已经下载过");
            if (mListener != null) {
                mListener.onFinish(path, 1);
            }
        } else {
            BLog.d("下载apk:"+url);
            // This is the same path that checkIfDownloaded looks for, so a finished download is
            // found on the next call without using the network.
            File targetFile = new File(getFinishApkFileByUrl(mContext, url));
            pathstr = targetFile.getAbsolutePath();
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setAllowedOverRoaming(false).
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED).//下载显示通知栏
                        setTitle("新版游戏").
                        setVisibleInDownloadsUi(true).//下载管理器界面可见
                        setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI).//移动网络或者Wifi下载
                        setDestinationUri(Uri.fromFile(targetFile)).
                        allowScanningByMediaScanner();

                downloadManager =
                        (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadId = downloadManager.enqueue(request);
                startQuery();
            } catch (Exception e) {
                //当无法调用三方下载时
                Intent i = new Intent();
                // If building or enqueueing the request throws, the URL opens in a browser instead
                // and code 4 is reported with a message rather than a path.
                i.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                i.setData(content_url);
                mContext.startActivity(i);
                if (mListener != null) {
                    mListener.onFinish("由于设备原因，将通过浏览器进行下载", 4);
                }
            }
        }
    }

    private void startQuery() {
        if (downloadId != 0) {
            mHandler.post(mQueryProgressRunnable);
        }
    }

    private boolean queryState() {
        final DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // No row for the id means the download record is gone, so code 2 is reported and false
        // stops the polling.
        if (cursor == null || !cursor.moveToFirst()) {
            //下载失败
            BLog.d("下载失败101");
            if (cursor != null)
                cursor.close();
            if (mListener != null)
                mListener.onFinish("下载失败", 2);
            return false;
        }

        // The total size reads as -1 until it is known, which is why progress is only reported
        // once the total is positive.
        int mDownload_so_far = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        int mDownload_all = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        int download_status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        BLog.d("下载进度:" + mDownload_so_far + " 总大小:" + mDownload_all + " 状态值:" + download_status);

        if (mDownload_all > 0) {
            //计算下载进度
            mListener.onProgress(mDownload_so_far, mDownload_all);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        if (download_status == DownloadManager.STATUS_FAILED) {
            //下载失败
            if (mListener != null)
                mListener.onFinish("下载失败", 2);
            return false;
        }

        // Success is also assumed when the bytes downloaded equal the total, for example 5242880
        // of 5242880, even before the status says successful.
        if (download_status == DownloadManager.STATUS_SUCCESSFUL || mDownload_so_far == mDownload_all) {
            //下载成功
            BLog.d("下载完成");
            //下载APK完成
            File file = new File(pathstr);
            String storageFile = getFinishApkFileByUrl(mContext, url);
            file.renameTo(new File(storageFile));

            BLog.e("pathstr文件路径：" + pathstr);
            BLog.e("file文件路径：" + file.getAbsolutePath());

            if (mListener != null)
                mListener.onFinish(file.getAbsolutePath(), 1);
            return false;
        } else if (download_status == DownloadManager.STATUS_PENDING) {
            BLog.d("即将开始下载");
            //等待下载中
            if (mListener != null)
                mListener.onFinish("等待下载中", 3);
            return true;
        }

        // Running and paused states fall through to here and keep the polling going.
        return true;
    }

    private class QueryRunnable implements Runnable {
        @Override
        public void run() {
            // true schedules the next poll 1000 ms later, and false ends the loop.
            if (queryState()) {
                mHandler.postDelayed(mQueryProgressRunnable, 1000);
            } else {
                BLog.d("下载结束");
                mHandler.removeCallbacks(mQueryProgressRunnable);
            }
        }
    }

    /**
     * Codes passed to onFinish: 1 means finished and filePath is a path, 2 means failed, 3 means
     * pending, and 4 means handed to the browser. For codes 2 to 4, filePath carries a message.
     */
    public interface DownloadListener {

        void onProgress(int current, int max);

        void onFinish(String filePath, int code);

    }

    /**
     * 检查是否已经下载了
     */
    private String checkIfDownloaded(String url) {
        File targetFile = new File(getFinishApkFileByUrl(mContext, url));
        if (targetFile.exists()) {
            return targetFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    //获取下载地址通过url
    private static String getFinishApkFileByUrl(Context context, String url) {
        // Gives the app's external files dir, then Download, then 32 hex characters followed by
        // .apk, so each URL maps to one fixed file.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + md5(url) + ".apk";
    }

    /**
     * MD5加密
     */
    private static String md5(String string) {
        // MD5 and UTF-8 are always present on Java platforms, so the wrapped checked exceptions
        // are not expected to occur.
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }

        // Each byte becomes two hex digits. b & 0xFF maps negative bytes to 0 to 255, so -1
        // becomes ff. toHexString drops the leading zero, so 0x0a would give only "a" without the
        // padding below.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }
}
