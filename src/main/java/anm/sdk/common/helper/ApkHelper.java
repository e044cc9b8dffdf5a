/*
 * Static helpers that work through ANMSession's main activity or application context, so a session
 * must be set up before any call. installAPK changes the file mode, then launches the system
 * installer through a view intent. On Android 7 and later it passes a content URI; on older
 * releases it passes a file URI. Other methods check for an installed package or a pinned
 * shortcut, load asset bitmaps, and render an account card to JPEG files. saveNetImage first
 * checks the storage permission, then downloads an image on a worker thread and saves it to DCIM.
 * The class keeps no state of its own.
 */
package anm.sdk.common.helper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import anm.sdk.common.ANMSession;
import anm.sdk.common.BFileProvider;
import anm.sdk.common.BLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkHelper {
    public final static int REQUEST_CODE_APP_INSTALL = 1001;

    //安装应用
    public static void installAPK(String apkPath) {
        // The mode change runs before the intent is built, and a failure is only logged, so
        // installation goes ahead either way.
        setPermission(apkPath);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The installer opens in a task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = androidNInstallApk(intent, apkPath);
        } else {
            Uri uri = Uri.fromFile(new File(apkPath));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }

        ANMSession.getMainActivity().startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Intent androidNInstallApk(Intent intent, String apkPath) {
        File apkFile = new File(apkPath);
        // The authority must equal the one the provider is registered under: the package name plus
        // ".fileprovider". For package com.example.game, that is com.example.game.fileprovider.
        Uri contentUri = BFileProvider.getUriForFile(ANMSession.getMainActivity(),
                ANMSession.getMainActivity().getPackageName() + ".fileprovider", apkFile);

        // addFlags, not setFlags, so NEW_TASK set by the caller is kept. The flag lets the
        // installer read the content URI for the life of that activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * 修改文件权限
     *
     * @param absolutePath 要修改的文件
     */
    private static void setPermission(String absolutePath) {
        // The installer only reads the file: others may read it, only the owner may write it.
        String command = "chmod 644 " + absolutePath;
        Runtime runtime = Runtime.getRuntime();
        try {
            // exec starts the chmod process and returns without waiting for it to finish. Only a
            // failure to start the process is caught.
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
            BLog.d("setPermission：" + e.toString());
        }
    }

    //判断应用是否安装
    public static boolean checkPackInfo(String packname) {
        PackageInfo packageInfo = null;

        try {
            // With flags 0 only basic package data is fetched. NameNotFoundException means the
            // package is not installed, and the method then returns false.
            packageInfo = ANMSession.getApplicationContext().getPackageManager().getPackageInfo(packname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Android 7.1中快捷启动图标是动态跟随用户需求添加和删除的，所以，要检查快捷图标是否在桌面上存在
     * 请注意，这里的id指的是shortcutId。
     *
     * @param id shortcut id.
     */
    public static boolean isExistShortcut(String id) {
        boolean isCreateShorcut = false;
        // ShortcutManager exists only from API 25, so on older devices the method always returns
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = (ShortcutManager) ANMSession.getApplicationContext().getSystemService(Context.SHORTCUT_SERVICE);
            //判断当前添加快捷方式的ID是否已经存在
            for (ShortcutInfo pinnedScInfo : shortcutManager.getPinnedShortcuts()) {
                // Only pinned shortcuts are compared, not dynamic ones. id must be non-null, or
                // equals throws NullPointerException.
                if (id.equals(pinnedScInfo.getId())) {
                    isCreateShorcut = true;
                    break;
                }
            }
        }
        return isCreateShorcut;
    }

    /**
     * Inflates the anm_account_view layout and fills in the app name, account and password. It
     * lays the view out at full screen size, draws it onto a white bitmap, and writes it as a
     * quality-100 JPEG twice: once to a fixed folder and once to DCIM, followed by a media-scan
     * broadcast. Any exception returns false; otherwise it returns true.
     */
    public static boolean createAccountBitmap(String account, String pwd) {
        /**
         * view转bitmap
         */
        FileOutputStream fos = null;
        String appName = DeviceHelper.getAppName(ANMSession.getMainActivity());
        // A fixed absolute folder, which receives the first copy.
        String folderName = "/sdcard/ExampleStudio";

        LayoutInflater inflater = LayoutInflater.from(ANMSession.getMainActivity());
        View rootView = inflater.inflate(UIHelper.layoutID("anm_account_view"), null);
        TextView bg_game_name = rootView.findViewById(UIHelper.ID("bg_game_name"));
        TextView bg_game_account = rootView.findViewById(UIHelper.ID("bg_game_account"));
        TextView bg_game_pwd = rootView.findViewById(UIHelper.ID("bg_game_pwd"));

        bg_game_name.setText(appName); //游戏名称
        bg_game_account.setText("您的账号：" + account); //账号
        bg_game_pwd.setText("账号密码：" + pwd); //密码

        // EXACTLY specs force the root to the full device size whatever its layout params say. On
        // a 1080x1920 screen the ARGB_8888 bitmap takes 1080*1920*4 = 8,294,400 bytes.
        int measureWidth = View.MeasureSpec.makeMeasureSpec(DeviceHelper.deviceWidth(ANMSession.getMainActivity()), View.MeasureSpec.EXACTLY);
        int measureHeight = View.MeasureSpec.makeMeasureSpec(DeviceHelper.deviceHeight(ANMSession.getMainActivity()), View.MeasureSpec.EXACTLY);
        rootView.measure(measureWidth, measureHeight);
        // layout must follow measure so that getWidth and getHeight are non-zero. createBitmap
        // throws on a zero dimension.
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A white fill goes down first because JPEG has no alpha, so areas the view leaves
        // transparent come out white.
        canvas.drawColor(Color.WHITE);
        rootView.draw(canvas);

        try {
            File file = new File(folderName);
            file.mkdirs();// 创建文件夹
            // The name is the app name plus the current milliseconds. Each copy reads the clock
            // again, so the two file names can differ by a few milliseconds.
            String imgFileName = folderName + "/" + appName + "_" + System.currentTimeMillis() + ".jpg";

            File myCaptureFile = new File(imgFileName);
            // createNewFile returns false if the file already exists. The stream below truncates
            // it either way.
            myCaptureFile.createNewFile();

            fos = new FileOutputStream(imgFileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // The stream is closed here before fos is reused, because finally only reaches the
            // stream fos holds last. Closing a FileOutputStream twice does nothing.
            fos.close();

            //save to the system gallary
            String dcimPath = Environment.getExternalStorageDirectory() + "/" + Environment
                            .DIRECTORY_DCIM;
            File imgPath = new File(dcimPath);
            imgPath.mkdirs();
            String dcimFileName = dcimPath + "/" + appName + "_" + System.currentTimeMillis() + ".jpg";

            File dcimFile = new File(dcimFileName);
            dcimFile.createNewFile();

            fos = new FileOutputStream(dcimFileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            //notify update the system gallary
            ANMSession.getMainActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dcimFileName)));
        } catch (Exception e) {
            e.printStackTrace();
            BLog.e(e.toString());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // createBitmap succeeded, so the bitmap is recycled on every path, success included.
            // It must not be touched after this method.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return true;
    }


    //从资产文件获取bitmap
    public static Bitmap getImageFromAssetsFile(Context c, String fileName) {
        Bitmap image = null;
        AssetManager am = c.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    //保存网络图片
    public static void saveNetImage(final String url) {
        // Without permission it only asks for it. Nothing is saved in this call, so the caller
        // must call again once permission is granted.
        if(!checkSavePermission()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ANMSession.getMainActivity());
            builder.setMessage("保存图片，需您开启存储权限，是否开启？")
                    .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // requestPermissions exists only from API 23. The result, under
                            // request code 1, goes to the main activity's
                            // onRequestPermissionsResult.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ANMSession.getMainActivity().requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        } else {
            // The download runs on a new thread because Android forbids network access on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        //建立连接
                        URL mURL = new URL(url);
                        conn = (HttpURLConnection) mURL.openConnection();
                        conn.setRequestMethod("GET");
                        // Connecting and reading each time out after 3000 ms. A timeout is caught
                        // below and logged as a failure.
                        conn.setConnectTimeout(3000);
                        conn.setReadTimeout(3000);
                        conn.connect();
                        //获取文件流
                        int responseCode = conn.getResponseCode();
                        // Only HTTP 200 is accepted; any other code, such as 404, is logged with
                        // its number.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream is = conn.getInputStream();
                            //把流转换为Bitmap格式.
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            if (bitmap != null) {
                                FileOutputStream fos = null;
                                try {
                                    String appName = DeviceHelper.getAppName(ANMSession.getMainActivity());
                                    //save to the system gallary
                                    String dcimPath = Environment.getExternalStorageDirectory() + "/" + Environment
                                            .DIRECTORY_DCIM;
                                    File imgPath = new File(dcimPath);
                                    imgPath.mkdirs();
                                    // The name follows createAccountBitmap's pattern: DCIM, then
                                    // the app name, an underscore, the current milliseconds and
                                    // .jpg.
                                    String dcimFileName = dcimPath + "/" + appName + "_" + System.currentTimeMillis() + ".jpg";

                                    File dcimFile = new File(dcimFileName);
                                    dcimFile.createNewFile();

                                    fos = new FileOutputStream(dcimFileName);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.flush();
                                    fos.close();
                                    //notify update the system gallary
                                    ANMSession.getMainActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dcimFileName)));
                                    BLog.e("保存图片成功：" + dcimFileName);

                                    // A toast must be shown from the main thread, so it is posted
                                    // through the main handler from this worker thread.
                                    ANMSession.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            BLog.toast("图片保存成功！");
                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    BLog.e("保存图片失败：" + e.toString());
                                } finally {
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } else {
                            BLog.e("保存图片失败：" + responseCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        BLog.e("保存图片失败：" + e.toString());
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 检查是否有对应权限
     */
    private static boolean checkSavePermission() {
        // Runtime permissions start at API 23. Older releases grant them at install, so the method
        // returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ANMSession.getMainActivity().checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if(permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

}
