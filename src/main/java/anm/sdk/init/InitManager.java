/*
 * Singleton that drives SDK start-up. sdkInit sends the quick-login switch request, which sets
 * ANMSession.isShowQuickLogin when it returns. It also stores the listener and posts the privacy
 * prompt to the main activity's decor view. When the prompt's callback fires, bgSDKinit runs
 * InitAction.init at most once, guarded by isInit, and always ends with initFinish(null). resetSDK
 * clears that guard so a later prompt callback runs init again.
 */
package anm.sdk.init;

import android.app.Activity;

import anm.sdk.common.ANMListener;
import anm.sdk.common.ANMSession;
import anm.sdk.common.BLog;
import anm.sdk.common.TipsManager;
import anm.sdk.floatwin.FloatWinManager;
import anm.sdk.login.LoginAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class InitManager {

	private static InitManager instance = null;

	private InitManager() {

	}

	public static InitManager getInstance() {

		if (instance == null) {
			instance = new InitManager();
		}
		return instance;
	}

	private List<String> mPermissions = new ArrayList<String>();

	private InitListener initListener;

	private Timer timer = new Timer();

	public void sdkInit(InitListener initListener) {

		// This request is not awaited: init may finish before isShowQuickLogin is set.
		LoginAction.requestFunSwitch(new ANMListener() {
			@Override
			public void onFinish(Map<String, Object> map, String errorCode) {
				if (errorCode.equals("0")) {
					ANMSession.isShowQuickLogin = true;
				} else {
					ANMSession.isShowQuickLogin = false;
				}
			}
		});

		// Must be stored before the prompt can complete, because bgSDKinit reads it in its
		// callback.
		this.initListener = initListener;

		ANMSession.getMainActivity().getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				TipsManager.getInstance().showPrivacy(new ANMListener() {
					@Override
					public void onFinish(Map<String, Object> map, String errorCode) {
						bgSDKinit();
					}
				});
			}
		});

	}

	private boolean isInit = false;

	private void bgSDKinit() {
		// A repeated prompt callback does nothing until resetSDK clears the flag.
		if (isInit) {
			return;
		}
		isInit = true;
		InitAction.init(new ANMListener() {
			@Override
			public void onFinish(Map<String, Object> map, String errorCode) {
				// The init result is discarded; the listener always receives null.
				initListener.initFinish(null);
			}
		});
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1180 is handled; each returned permission is dropped from mPermissions
		// and marks the session as having handled permissions.
		if (requestCode == 1180) {
			for (String permission : permissions) {
				mPermissions.remove(permission);
				ANMSession.setIsDealPermission(true);
				BLog.e("已处理权限：" + permission);
			}
		}
	}

	public void resetSDK() {
		isInit = false;
		FloatWinManager.getInstance().hideFloatWin();
	}

}
