/*
 * Logging and toast helper. d and e write under the tag BLOG only while the debug flag is on, and
 * they skip null text. toast shows a message through the ANMSession application context and does
 * nothing if there is no context or the text is empty.
 */
package calsavan.union.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import calsavan.sdk.common.ANMSession;

/**
 * 调试工具类
 */
public class BLog {
	private static final String TAG = "BLOG";
	/**
	 * A single static flag, true by default. setDebug(false) silences all BLog output from every
	 * class.
	 */
	private static boolean debug = true;

	public static void d(String text) {
		if (text == null || debug == false){
			return;
		}else {
			Log.d(TAG, text);
		}
	}

	public static void e(String text) {
		if (text == null || debug == false){
			return;
		}else {
			Log.e(TAG, text);
		}
	}

	public static void toast(String text) {
		toast(text, Toast.LENGTH_LONG);
	}
	public static void toast(String text, int length) {
		Context context = ANMSession.getApplicationContext();

		if (context == null) {
			return;
		}

		if (text == null || text.length() == 0) {
			return;
		}

		try {
			// Exceptions from Toast are caught and printed, for example when it is called from a
			// thread without a Looper.
			Toast.makeText(context, text, length).show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		BLog.debug = debug;
	}
}
