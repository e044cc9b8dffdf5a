/*
 * Shows a full-screen splash image from the app assets, picked by screen orientation, then starts
 * the game's main activity, whose class name is read from configuration. If the image asset cannot
 * be opened it moves on at once. Otherwise it waits 2.5 seconds on the main looper first.
 */
package anm.union.common;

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

import anm.sdk.common.CHParams;
import anm.sdk.common.helper.DeviceHelper;
import anm.sdk.common.helper.UIHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * 闪屏界面
 */

public class AESplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView below, or the framework
        // rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
        setContentView(UIHelper.layoutID("anm_splash"));
        ImageView imageView = (ImageView) findViewById(UIHelper.ID("imageView"));
        InputStream managerImageInputStream = null;
        try {
            // The landscape image is the default; portrait devices get the other asset.
            String splashPath = "anm/splash_l.png";
            if (DeviceHelper.isPortrait(this)) {
                splashPath = "anm/splash_p.png";
            }
            managerImageInputStream = AESplashActivity.this.getAssets().open(splashPath);
            Bitmap bit = BitmapFactory.decodeStream(managerImageInputStream);
            managerImageInputStream.close();
            imageView.setImageBitmap(bit);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // The stream stays null only when getAssets().open threw, so a missing asset sends the
        // user straight to the game instead of waiting on a blank screen.
        if (managerImageInputStream == null) {
            BLog.e("不存在闪屏，直接跳过！");
            toGameActivity();
        } else {
            // During the 2500 ms wait the user can press back; the isFinishing check then keeps
            // the game from launching behind a closed splash.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 用户已按返回离开闪屏时，不再启动游戏
                    if (!isFinishing()) {
                        toGameActivity();
                    }
                }
            }, 2500);
        }
    }

    /**
     * Loads the configured activity class by name, starts it, and finishes the splash so back does
     * not return to it. On any failure, such as an unknown class name, the stack trace is printed
     * and the splash stays on screen.
     */
    private void toGameActivity() {
        String mainActivity = CHParams.getParams("bigun.sactivity");
        try {
            Class<?> aClass = Class.forName(mainActivity);
            Intent intent = new Intent(this, aClass);
            startActivity(intent);
            finish();
            BLog.e("触发闪屏");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
