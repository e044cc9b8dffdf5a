/*
 * Full-screen splash screen that shows an image from assets matching the current orientation.
 * After 2.5 seconds it starts the game activity named by the bigun.sactivity channel parameter and
 * finishes itself. If the image asset cannot be opened, it skips straight to the game.
 */
package calsavan.union.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import calsavan.sdk.common.CHParams;
import calsavan.sdk.common.helper.DeviceHelper;
import calsavan.sdk.common.helper.UIHelper;

public class AESplashActivity extends Activity {
	private Handler mHandler;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int resId = UIHelper.layoutID("calsavan_splash");
		setContentView(resId);
		
		ImageView iv = (ImageView)findViewById(UIHelper.ID("imageView"));

		InputStream is = null;
		try {
			String splashPath="anm/splash_l.png";//横屏时切图地址
			// Portrait uses splash_p.png; any other orientation keeps splash_l.png.
			if (DeviceHelper.isPortrait(this)){//竖屏时使用竖屏闪屏图片
				splashPath="anm/splash_p.png";//竖屏时切图地址
			}
			is = getAssets().open(splashPath);//splash_l.png or splash_p.png
			Bitmap splashBmp = BitmapFactory.decodeStream(is);
			is.close();
			iv.setImageBitmap(splashBmp);
		} catch (IOException e) {
			e.printStackTrace();
		}


		// is stays null only when getAssets().open threw, for example when the asset is missing.
		// If decoding or close() fails after a successful open, is is non-null and the normal
		// delay still runs.
		if(is==null){
			BLog.e("不存在闪屏，直接跳过！");
			toGameActivity();
		}else{
			// A main-looper handler runs toGameActivity on the UI thread 2500 ms later.
			mHandler = new Handler(Looper.getMainLooper());
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					toGameActivity();
				}
			}, 2500);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 闪屏被返回键关掉时，不再延时进入游戏
		if (mHandler != null) {
			// Passing null removes every pending runnable, so the delayed launch cannot fire after
			// the splash has gone.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	private void toGameActivity() {
		// If the parameter is missing, or no class has that name, Class.forName throws. The
		// exception is caught and printed, and the splash stays open.
		String activity = CHParams.getParams("bigun.sactivity");

		try {
			Class<?> clazz = Class.forName(activity);
			Intent intent = new Intent(this, clazz);
			startActivity(intent);
			// Finishing after the launch removes the splash from the back stack.
			finish();
			BLog.e("触发闪屏");
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
}
