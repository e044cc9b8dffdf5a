/*
 * Singleton that starts SDK initialisation once. On API 23 and above, sdkInit requests phone-state
 * and storage permissions if either is missing, then calls bgSDKinit without waiting for the
 * user's answer. The isInit and isInitDone flags make repeated calls answer the stored listener at
 * once after the first init has finished. resetSDK clears both flags, so the next sdkInit runs
 * InitAction again.
 */
package calsavan.sdk.init;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.BLog;
import calsavan.sdk.floatwin.FloatWinManager;

public class InitManager {

    private static InitManager instance = null;

    private InitManager() {
        mPermissions = new ArrayList<>();
    }

    public static InitManager getInstance() {
        if (instance == null) {
            instance = new InitManager();
        }
        return instance;
    }

    private Timer timer = new Timer();
    private List<String> mPermissions;
    /**
     * Replaced on every sdkInit; the init callback reads this field when it fires, so the most
     * recent listener gets the answer.
     */
    private InitListener initListener;




    public void sdkInit(InitListener initListener) {
        this.initListener = initListener;
        if (android.os.Build.VERSION.SDK_INT >= 23 && ANMSession.getMainActivity() != null) {
            int readPhoneState = ANMSession.getMainActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            int readStorage = ANMSession.getMainActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readPhoneState != PackageManager.PERMISSION_GRANTED || readStorage != PackageManager.PERMISSION_GRANTED) {
                BLog.e("BGSDK正在申请电话和存储权限！");
                mPermissions.add(Manifest.permission.READ_PHONE_STATE);
                mPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Both permissions are requested together even when only one is missing, and
                // onRequestPermissionsResult matches on this request code.
                ANMSession.getMainActivity().requestPermissions(mPermissions.toArray(new String[mPermissions.size()]), 1180);
            }
        }
        // Init starts right after the request, not after the permission result arrives.
        bgSDKinit();
    }

    /**
     * isInit means an init has been started and isInitDone means InitAction has called back. A
     * call made while an init is still pending returns without answering, because the pending
     * callback will answer the latest listener.
     */
    private boolean isInit = false;
    private boolean isInitDone = false;

    private void bgSDKinit() {
        if (isInit) {
            // Init already answered: a later mainInit (Sdk.login re-inits when logged in) is
            // answered at once, or the login that waits for it never starts.
            if (isInitDone) initListener.initFinish(null);
            return;
        }
        isInit = true;
        InitAction.init(new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> data, String errCode) {
                // Set on any result, success or failure, since the error code is not checked.
                isInitDone = true;
                initListener.initFinish(null);
            }
        });
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 1180) {
            for (String string : permissions) {
                // Each answered permission is removed whatever the user chose; grantResults is not
                // read.
                mPermissions.remove(string);
                ANMSession.setIsDealPermission(true);
                BLog.e("已处理权限：" + string);
            }
        }
    }

    /**
     * Clears both flags so the next sdkInit runs InitAction again, and hides the floating window.
     */
    public void resetSDK() {
        isInit = false;
        isInitDone = false;
        FloatWinManager.getInstance().hideFloatWin();
    }
}
