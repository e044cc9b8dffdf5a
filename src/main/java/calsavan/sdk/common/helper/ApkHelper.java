/*
 * Static helpers built around the activity and application context that ANMSession returns. They
 * install an APK through the system installer, check for installed packages and pinned shortcuts,
 * render an account and password card into JPEG files, and load images from assets or download
 * them over HTTP. Image saving writes to external storage and announces each file with a
 * media-scanner broadcast so the gallery lists it. The network download runs on its own thread and
 * posts its success toast back through the main handler.
 */
package calsavan.sdk.common.helper;

import android.Manifest;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.BFileProvider;
import calsavan.sdk.common.BLog;

public class ApkHelper {
	public static final int REQUEST_CODE_APP_INSTALL = 1001;

	/**
	 * Sends a VIEW intent with the APK MIME type so the system installer opens the file. The file
	 * is made readable to all first, because the installer is a separate app and on older versions
	 * it reads the raw file path.
	 */
	public static void installAPK(String apkPath) {
		//提升读权限
		setPermission(apkPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent = androidNInstallApk(intent, apkPath);
		} else {
			intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		}

		ANMSession.getMainActivity().startActivity(intent);
	}

	//android N 安装apk
	private static Intent androidNInstallApk(Intent intent, String apkPath) {
		// The authority is the package name plus .fileprovider, so package a.b gives
		// a.b.fileprovider, and it has to match the provider's declared authority.
		File apkFile = new File(apkPath);

		Uri apkUri = BFileProvider.getUriForFile(ANMSession.getMainActivity(),
				ANMSession.getMainActivity().getPackageName() + ".fileprovider",
				apkFile);

		// Grants the installer temporary read access to the content Uri; without this grant it
		// cannot open the file.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

		return intent;
	}

	//安装APK提升读权限
	private static void setPermission(String filePath) {
		try {
			// setReadable(true, false) grants read access to everyone, not only the owner. A false
			// return is ignored, and only a SecurityException is caught and logged.
			new File(filePath).setReadable(true, false);
		} catch (SecurityException e) {
			e.printStackTrace();
			BLog.d("setPermission："+e.toString());
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a name that is not installed, which leaves
	 * packageInfo null and makes the result false.
	 */
	public static boolean checkPackInfo(String packname) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = ANMSession.getApplicationContext().getPackageManager().getPackageInfo(packname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			 
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns true when any pinned shortcut's id equals adtag. ShortcutManager exists only from
	 * Android 7.1 (N_MR1), so on earlier versions this always returns false.
	 */
	public static boolean isExistShortcut(String adtag){
		boolean isExists=false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			ShortcutManager shortcutManager = (ShortcutManager)ANMSession.getApplicationContext().getSystemService(Context.SHORTCUT_SERVICE);
			List<ShortcutInfo> shortcutInfoList=shortcutManager.getPinnedShortcuts();
			for (ShortcutInfo si:shortcutInfoList){
				if(adtag.equals(si.getId())){
					isExists = true;
				}
			}
		}
		return isExists;
	}

	/**
	 * Writes the same rendered card twice, first to a DemoGames folder and then to DCIM, and only
	 * the DCIM copy is followed by a scan broadcast. It returns true only when the DCIM write
	 * completes, and any exception in either write returns false.
	 */
	public static boolean createAccountBitmap(String accout,String pwd){
		boolean result=false;

		View calsavan_account_view =null;
		String game_name = DeviceHelper.getAppName(ANMSession.getMainActivity());
		LayoutInflater inflater = LayoutInflater.from(ANMSession.getMainActivity());
		calsavan_account_view = inflater.inflate(UIHelper.layoutID("calsavan_account_view"), null);

		((TextView)calsavan_account_view.findViewById(UIHelper.ID("bg_game_name"))).setText(game_name);
		((TextView)calsavan_account_view.findViewById(UIHelper.ID("bg_game_account"))).setText("您的账号："+accout);
		((TextView)calsavan_account_view.findViewById(UIHelper.ID("bg_game_pwd"))).setText("账号密码："+pwd);


		// An inflated view that is never attached has zero size, so it is measured and laid out by
		// hand at the full screen size. Without this, getWidth and getHeight are 0 and
		// createBitmap throws.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(DeviceHelper.deviceWidth(ANMSession.getMainActivity()), View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(DeviceHelper.deviceHeight(ANMSession.getMainActivity()), View.MeasureSpec.EXACTLY);
		calsavan_account_view.measure(widthSpec, heightSpec);
		calsavan_account_view.layout(0, 0, calsavan_account_view.getMeasuredWidth(), calsavan_account_view.getMeasuredHeight());

		Bitmap canvasBitmap = Bitmap.createBitmap(calsavan_account_view.getWidth(),
				calsavan_account_view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(canvasBitmap);
		// An ARGB_8888 bitmap starts out transparent and JPEG has no alpha, so the white fill sets
		// the card's background colour.
		c.drawColor(Color.WHITE);

		calsavan_account_view.draw(c);

		try {
			//存到sdcard
			String dirPath = Environment.getExternalStorageDirectory() + "/DemoGames";
			File systemfile = new File(dirPath);
			systemfile.mkdirs();

			// The name is the app name, an underscore and the current time in milliseconds, so
			// repeated saves get distinct files.
			String imgPath = dirPath + "/" + game_name + "_" + System.currentTimeMillis() + ".jpg";
			File imgFile = new File(imgPath);
			// 创建文件
			imgFile.createNewFile();
			// Quality 100 is the highest JPEG setting, and try-with-resources closes the stream
			// again after the explicit close.
			try (FileOutputStream fos = new FileOutputStream(imgFile)) {
				canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}

			//存到图库
			dirPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM;

			systemfile = new File(dirPath);
			systemfile.mkdirs();

			imgPath = dirPath + "/" + game_name + "_" + System.currentTimeMillis() + ".jpg";

			imgFile = new File(imgPath);
			// 创建文件
			imgFile.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(imgFile)) {
				canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();

				//只有发送这个广播的通知能拿到刷新图片
				ANMSession.getMainActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imgPath)));
				// Set only after the second file is written and announced; a failure in the first
				// write skips straight to the catch.
				result=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			BLog.e(e.toString());
			result=false;
		} finally {
			// Frees the bitmap's pixel memory on every path, including failures, so canvasBitmap
			// must not be used after this point.
			if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
				canvasBitmap.recycle();
			}
		}

		return result;
	}

	/**
	 * 从assets目录下拿到图片
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		// Stays null when the asset cannot be opened, because the IOException is only printed, or
		// when the data cannot be decoded.
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	//保存远程图片
	public static void saveNetImage(final String url) {
		// Without storage permission, this call only shows a prompt and asks for the permission,
		// and nothing is downloaded or saved. The caller has to call again once the permission is
		// granted.
		if(!checkSavePermission()){
			// 如果权限被拒绝，则向用户解释为何需要此权限
			new AlertDialog.Builder(ANMSession.getMainActivity())
					.setMessage("保存图片，需您开启存储权限，是否开启？")
					.setPositiveButton("开启", new DialogInterface.OnClickListener() {
						// checkSavePermission returns true below Android M, so this dialog only
						// appears on M and above; the version check guards the requestPermissions
						// call.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 请求权限
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								//来提供一个非零的请求码requestCode，允许我们在回调中识别该权限请求
								ANMSession.getMainActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
							}
						}
					})
					.setNegativeButton("取消",null)
					.create().show();


		}else {
			//创建一个子线程访问网络(因为访问网络不能在主线程中进行)
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection conn = null;
					try {
						URL mURL = new URL(url);
						conn = (HttpURLConnection) mURL.openConnection();
						conn.setRequestMethod("GET");

						//设置连接超时时间为3秒钟
						conn.setConnectTimeout(3000);
						// A stalled read of the response body also fails after 3000 ms, and the
						// exception is logged in the outer catch.
						conn.setReadTimeout(3000);
						conn.connect();

						//发起网络请求，获取服务器的响应代码
						int responseCode = conn.getResponseCode();
						// Any status other than 200 is only logged with its code.
						if (responseCode == HttpURLConnection.HTTP_OK) {
							InputStream is = conn.getInputStream();
							//将InputStream转换成bitmap
							Bitmap bitmap = BitmapFactory.decodeStream(is);

							// decodeStream returns null for data that is not an image, and then
							// nothing is saved and no message is shown.
							if(bitmap!=null){
								//存到图库
								try {
									String game_name = DeviceHelper.getAppName(ANMSession.getMainActivity());
									String dirPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM;
									File systemfile = new File(dirPath);
									systemfile.mkdirs();

									String imgPath = dirPath + "/" + game_name + "_" + System.currentTimeMillis() + ".jpg";

									File imgFile = new File(imgPath);
									// 创建文件
									imgFile.createNewFile();
									try (FileOutputStream fos = new FileOutputStream(imgFile)) {
										bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
										fos.flush();
										fos.close();

										//只有发送这个广播的通知能拿到刷新图片
										ANMSession.getMainActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imgPath)));
										BLog.e("保存图片成功："+imgPath);
										// A toast needs a Looper thread and this worker thread has
										// none, so the message is posted to the main handler.
										ANMSession.getMainHandler().post(new Runnable() {
											@Override
											public void run() {
												BLog.toast("图片保存成功！");
											}
										});
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						} else {
							BLog.e("保存图片失败："+responseCode);
						}
					} catch (Exception e) {
						e.printStackTrace();
						BLog.e("保存图片失败："+e.toString());
					} finally {
						// Runs on every path, including failures, to release the connection.
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
			});
			thread.start();

		}
	}

	/**
	 * 检查存储权限
	 */
	private static boolean checkSavePermission() {
		boolean hasPermission = true;
		// Runtime permissions exist only from Android 6.0 (M), so on earlier versions the
		// permission counts as granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permission = ANMSession.getMainActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			//存储权限
			if (permission != PackageManager.PERMISSION_GRANTED) {
				hasPermission = false;
			}
		}
		return hasPermission;
	}
}
