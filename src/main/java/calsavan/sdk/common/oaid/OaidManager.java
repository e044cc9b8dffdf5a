/*
 * Picks and drives an OAID helper. init takes the version from CHParams key TX_OAID_VERSION, or
 * else from the value stored in ANMSession. It loads the matching Oaid<N>Helper by reflection and
 * initialises it. initMdidSDK then asks that helper for device IDs, and every answer reaches the
 * listener through onFinish. The static flag AbsOaidHelper.isCallBack is shared with the helpers
 * and lets a 2000 ms timer send an empty answer when no helper has answered.
 */
package calsavan.sdk.common.oaid;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.BLog;
import calsavan.sdk.common.CHParams;
import calsavan.sdk.common.oaid.versin.AbsOaidHelper;

public class OaidManager {
    /**
     * Null until init reaches the newInstance call; while it is null, initMdidSDK answers at once
     * with a null map.
     */
    static AbsOaidHelper oaidHelper;

    public static void init(Application application) {
        try {
            String metaOaidVersion = CHParams.getParams("TX_OAID_VERSION");
            // A non-empty configured value overrides the session and is saved into it. Otherwise
            // the value stored earlier is used.
            if (null != metaOaidVersion && metaOaidVersion.length() > 0) {
                ANMSession.setOaidVersion(metaOaidVersion);
            }
            String oaidVersion = ANMSession.getOaidVersion();
            BLog.e("当前oaid版本：" + oaidVersion);

            if (oaidVersion == null || oaidVersion.length() == 0) {
                Class<?> oaidHelperClass = Class.forName("calsavan.sdk.common.oaid.versin.Oaid13Helper");
                oaidHelper = (AbsOaidHelper) oaidHelperClass.newInstance();
            } else {
                // The third dot-separated part names the class: version 1.0.22 gives arr[2] = "22"
                // and loads Oaid22Helper. With fewer than three parts, or with no such class, an
                // exception is thrown, the catch below logs it, and oaidHelper keeps its previous
                // value.
                String arr[] = oaidVersion.split("\\.");
                Class<?> oaidHelperClass = Class.forName("calsavan.sdk.common.oaid.versin.Oaid" + arr[2] + "Helper");
                oaidHelper = (AbsOaidHelper) oaidHelperClass.newInstance();
            }
            // oaidHelper is assigned before this call, so if init throws, the helper stays set and
            // initMdidSDK still uses it.
            oaidHelper.init(application);
            BLog.e("初始化oaid成功");
        } catch (Exception e) {
            BLog.e("初始化oaid异常:" + e.toString());
            e.printStackTrace();
        }
    }


    public static void initMdidSDK(Context cxt, final ANMListener listener) {
        // Below Android N no helper is called; the answer is a null map with status "0".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            listener.onFinish(null, "0");
            return;
        }
        // A new request: the timer below answers unless this one is answered first.
        AbsOaidHelper.isCallBack = false;
        try {
            if (oaidHelper != null) {
                oaidHelper.getDeviceId(cxt, listener);
            } else {
                AbsOaidHelper.isCallBack = true;
                listener.onFinish(null, "0");
            }

        } catch (Exception e) {
            e.printStackTrace();
            BLog.e("（此信息不影响SDK正常运行）OAID获取异常：" + e);
            AbsOaidHelper.isCallBack = true;
            listener.onFinish(null, "0");

        }
        //定时器拦截重复回调
        final ANMListener lastListener = listener;
        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // After 2000 ms the timer sends nothing if a helper has already set the flag. The
                // flag is shared, so a newer call that resets it to false also lets this older
                // timer answer.
                if (!AbsOaidHelper.isCallBack) {
                    lastListener.onFinish(null, "0");
                }
            }
        }, 2000);
    }
}
