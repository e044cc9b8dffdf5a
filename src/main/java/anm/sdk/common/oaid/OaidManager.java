/*
 * Picks the mdid helper for the configured version and turns its device-id lookup into a listener
 * answer. init loads the helper by reflection and stores it in a static field, so initMdidSDK must
 * run after init. initMdidSDK asks that helper for ids and posts a two-second fallback that
 * answers null if nothing has set AbsOaidHelper.isCallBack. Failures are logged and answered with
 * a null map and "0".
 */
package anm.sdk.common.oaid;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import anm.sdk.common.ANMListener;
import anm.sdk.common.ANMSession;
import anm.sdk.common.BLog;
import anm.sdk.common.CHParams;
import anm.sdk.common.oaid.versin.AbsOaidHelper;

public class OaidManager {

    static AbsOaidHelper oaidHelper;

    /**
     * 初始化SDK
     */
    public static void init(Application application) {
        try {
            //动态获取oaid版本号
            String metaOaidVersion = CHParams.getParams("TX_OAID_VERSION");
            // A non-empty TX_OAID_VERSION replaces the version stored in ANMSession; otherwise the
            // stored version is used.
            if (null != metaOaidVersion && metaOaidVersion.length() > 0) {
                ANMSession.setOaidVersion(metaOaidVersion);
            }
            String oaidVersion = ANMSession.getOaidVersion();
            BLog.e("当前oaid版本：" + oaidVersion);
            if (oaidVersion == null || oaidVersion.length() == 0) {
                //未指定版本时默认使用13
                Class<?> oaidHelperClass = Class.forName("anm.sdk.common.oaid.versin.Oaid13Helper");
                oaidHelper = (AbsOaidHelper) oaidHelperClass.newInstance();
            } else {
                // The third dot-separated part names the class, so 1.0.22 gives Oaid22Helper. With
                // fewer than three parts, or no matching class, an exception is thrown and caught
                // below, and no new helper is assigned.
                String[] arr = oaidVersion.split("\\.");
                Class<?> oaidHelperClass = Class.forName("anm.sdk.common.oaid.versin.Oaid" + arr[2] + "Helper");
                oaidHelper = (AbsOaidHelper) oaidHelperClass.newInstance();
            }
            oaidHelper.init(application);
            BLog.e("初始化oaid成功");
        } catch (Exception e) {
            BLog.e("初始化oaid异常:" + e.toString());
            e.printStackTrace();
        }
    }

    public static void initMdidSDK(Context cxt, final ANMListener listener) {
        // Below Android N the lookup is skipped and the listener is answered at once with a null
        // map.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            listener.onFinish(null, "0");
            return;
        }
        // Reset for this call, so its own fallback below can fire.
        AbsOaidHelper.isCallBack = false;
        try {
            if (null != oaidHelper) {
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
        //超时未回调时兜底返回
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AbsOaidHelper.isCallBack) {
                    listener.onFinish(null, "0");
                }
            }
        }, 2000);
    }

}
