/*
 * Downloads a URL through the system DownloadManager, starting from the constructor, and reports
 * through DownloadListener. The finished file is the MD5 hex of the URL plus ".apk" in the app's
 * external Downloads folder. If that file already exists, onFinish(path, 1) fires at once.
 * Otherwise the download writes to the path plus ".tmp". A Handler then polls the download every
 * second, reporting progress and renaming the temp file when it completes. onFinish flags: 1 means
 * done, with the path as result; 2 failed; 3 pending; 4 fell back to the browser, with a message
 * as result.
 */
package anm.sdk.common.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import anm.sdk.common.BLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownloadHelper {
    private Context mContext;
    private String url;
    private DownloadListener mListener;
    private DownloadManager downloadManager;
    private long downloadId;

    /**
     * A single runnable instance, so postDelayed and removeCallbacks act on the same object.
     */
    private final QueryRunnable mQueryProgressRunnable = new QueryRunnable();
    private String pathstr;
    /**
     * new Handler() binds to the looper of the constructing thread. The constructor must therefore
     * run on a thread that has one, such as the main thread; otherwise Handler throws.
     */
    private Handler mHandler = new Handler();

    public DownloadHelper(Context context, String url, DownloadListener listener) {
        mContext = context;
        mListener = listener;
        this.url = url;
        downloadAPK(url);
    }

    /**
     * 下载apk
     */
    private void downloadAPK(String url) {
        String apkFileName = checkIfDownloaded(url);
        if (apkFileName != null) {//已经下载过了此apk，直接安装
            BLog.d("已经下载过");
            if (mListener != null) {
                mListener.onFinish(apkFileName, 1);
            }
            return;
        } else { //没有下载过，需要开启下载
            BLog.d("下载apk:" + url);
            // Downloads to a temporary file, renamed when complete, so a partial file never
            // stands at the finished path.
            File file = new File(getFinishApkFileByUrl(mContext, url) + ".tmp");
            // Removes any temp file left by an earlier attempt before the new download is pointed
            // at the same path.
            file.delete();
            pathstr = file.getAbsolutePath();

            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setAllowedOverRoaming(false)//漫游网络是否可以下载
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        .setTitle("新版游戏")
                        .setVisibleInDownloadsUi(true)
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                        .setDestinationUri(Uri.fromFile(file))
                        .allowScanningByMediaScanner();//表示允许MediaScanner扫描到这个文件
                //获取系统服务
                downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                //把请求加入队列，开始下载,并返回下载downloadId
                downloadId = downloadManager.enqueue(request);

                //如果正在下载，开始轮询查看下载进度
                startQuery();
            } catch (Exception e) {
                //当请求失败的时候，改用浏览器进行下载，用户可能会重复下载
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);

                mContext.startActivity(intent);
                if (mListener != null) {
                    mListener.onFinish("由于设备原因，将通过浏览器进行下载", 4);
                }
            }
        }
    }


    /**
     * 进度查询
     */
    private void startQuery() {
        // downloadId stays 0 unless enqueue set it, and then no polling starts.
        if (downloadId != 0) {
            mHandler.post(mQueryProgressRunnable);
        }
    }

    /**
     * 循环调用的handle
     */
    private class QueryRunnable implements Runnable {

        @Override
        public void run() {
            // Polling goes on every 1000 ms while queryState returns true. Once it returns false,
            // removeCallbacks drops any post still pending.
            if (queryState()) {
                mHandler.postDelayed(mQueryProgressRunnable, 1000);
            } else {
                BLog.d("下载结束");
                mHandler.removeCallbacks(mQueryProgressRunnable);
            }
        }
    }

    /**
     * 查询当前下载状态
     */
    private boolean queryState() {
        Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        // No row for the id, for example after the entry was removed from the download list,
        // counts as a failure (flag 2).
        if (c == null || (!c.moveToFirst())) {
            BLog.d("下载失败101");
            if (c != null) {
                c.close();
            }
            if (mListener != null) {
                mListener.onFinish("下载失败", 2);
            }
            return false;
        }
        int mDownload_so_far = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));//当前下载进度
        // DownloadManager reports the total size as -1 until it is known, which is why progress is
        // sent only when the total is positive.
        int mDownload_all = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));//文件总大小
        int download_status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

        BLog.d("下载进度:" + mDownload_so_far + " 总大小:" + mDownload_all + " 状态值:" + download_status);
        if (mDownload_all > 0 && mListener != null) {
            //更新进度条
            mListener.onProgress(mDownload_so_far,mDownload_all);
        }
        if (!c.isClosed()) {
            c.close();
        }
        if (download_status == DownloadManager.STATUS_FAILED) {
            BLog.d("下载失败");
            if (mListener != null) {
                mListener.onFinish("下载失败", 2);
            }
            return false;
        }
        // Done means a successful status or equal counts. For example, 5,000,000 of 5,000,000
        // counts as done even while the status is still running, but 0 against an unknown -1 does
        // not.
        if (download_status == DownloadManager.STATUS_SUCCESSFUL || mDownload_so_far == mDownload_all) {
            //下载完成安装APK
            BLog.d("下载完成");
            File file = new File(pathstr);
            String apkFileName = getFinishApkFileByUrl(mContext, url);
            // Moves the temp file to the name checkIfDownloaded looks for. A later construction
            // with the same URL then skips the download.
            file.renameTo(new File(apkFileName));

            BLog.e("pathstr文件路径：" + pathstr);
            BLog.e("file文件路径：" + file.getAbsolutePath());
            if (mListener != null) {
                mListener.onFinish(apkFileName, 1);
            }
            return false;
        }
        // While pending, flag 3 is sent on every poll, once a second, and polling continues.
        if (download_status == DownloadManager.STATUS_PENDING) {
            BLog.d("即将开始下载");
            if (mListener != null) {
                mListener.onFinish("等待下载中", 3);
            }
        }
        return true;
    }

    /**
     * Only the finished file counts; a leftover .tmp file is ignored.
     */
    private String checkIfDownloaded(String url) {
        File file = new File(getFinishApkFileByUrl(mContext, url));
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    private static String getFinishApkFileByUrl(Context context, String url) {
        // The same URL always maps to the same name: a 32-hex-digit MD5 of the URL plus ".apk"
        // under the app's external Downloads folder.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + md5(url) + ".apk";
    }

    private static String md5(String content) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support MD5 and UTF-8, so both exceptions are
            // only wrapped as unchecked.
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads values below 0x10 so each byte gives exactly two digits: 0x0a becomes "0a", not
            // "a". The & 0xFF turns the signed byte -1 into 255, giving "ff". Sixteen bytes give
            // 32 characters.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }


    public interface DownloadListener {
        public abstract void onProgress(int soFar, int total);//更新进度条

        public abstract void onFinish(String result, int flag);//flag为状态码
    }
}
