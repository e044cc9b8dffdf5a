/*
 * Holds the Lua callback handles registered through UserSdk and delivers account and payment
 * results to them as JSON strings. Each result method builds an object with status plus whichever
 * string fields are non-empty, serializes it, and posts a Runnable to the GL thread that passes
 * the string to a stored Lua function, skipping delivery when that handle is 0. Every result
 * method then switches the host activity to full screen, so that activity must be a BActivity.
 * getMethodAndExcute is a separate reflective helper that calls a static method by name.
 */
package com.qualerio.userSdk;

import android.util.Log;

import com.qualerio.BActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSdkHelper {

	/**
	 * Lua function handles; 0 means nothing is registered, and each delivery checks for it before
	 * posting.
	 */
	private static int loginFuncId = 0; // 登录回调
	private static int switchFuncId = 0; // 切换帐号回调
	private static int payFuncId = 0; // 支付回调
	private static int logoutFuncId = 0; // 注销回调
	
	/**
	 * Status values: 0 for success and 1 for failure, one pair per callback kind; the status
	 * argument itself is sent to Lua unchanged.
	 */
	final static int LOGIN_RESULT_SUCCESS = 0;
	final static int LOGIN_RESULT_FAIL = 1;
	
	final static int SWITCH_RESULT_SUCCESS = 0;
	final static int SWITCH_RESULT_FAIL = 1;
	
	final static int PAY_RESULT_SUCCESS = 0;
	final static int PAY_RESULT_FAIL = 1;
	
	final static int LOGOUT_RESULT_SUCCESS = 0;
	final static int LOGOUT_RESULT_FAIL = 1;
	
	public static void registerLuaFunc(int onLogin, int onSwitch, int onPay, int onLogout) {
		// Releases the old handle in the bridge before overwriting it so its Lua reference is
		// freed; passing 0 clears a slot without registering a new function.
		if (UserSdkHelper.loginFuncId != 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(UserSdkHelper.loginFuncId);
		}
		UserSdkHelper.loginFuncId = onLogin;
		
		if (UserSdkHelper.switchFuncId != 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(UserSdkHelper.switchFuncId);
		}
		UserSdkHelper.switchFuncId = onSwitch;
		
		if (UserSdkHelper.logoutFuncId != 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(logoutFuncId);
		}
		UserSdkHelper.logoutFuncId = onLogout;
		
		if (UserSdkHelper.payFuncId != 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(UserSdkHelper.payFuncId);
		}
		UserSdkHelper.payFuncId = onPay;
	}

	public static boolean checkString(String str) {
		// Treats null and "" as absent, so the result methods leave out those keys instead of
		// sending empty values.
		if (str == null || str.equals("")) {
			return false;
		}

		return true;
	}
	
	public static void getMethodAndExcute(String fullPathClass, String methodName, Class[] cls, Object[] params) {
		
		Class clazz;
		try {
			clazz = Class.forName(fullPathClass);
			try {
				// getDeclaredMethod needs the exact parameter types and finds only methods
				// declared on that class, not inherited ones.
				Method method = clazz.getDeclaredMethod(methodName, cls);
				try {
					Log.d("CommonTask", method.getName());
					// The null receiver means the target must be static; its return value is
					// discarded.
					method.invoke(null, params);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} catch (NoSuchMethodException e) {
				// A missing method is logged, not thrown, so the caller cannot tell success from
				// failure.
				Log.d("CommonTask", fullPathClass + "has no method " + methodName);
			}
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	public static void onLogin(final int status, String userId, String token,
			String msg) {
		try {
			JSONObject jsonObj = new JSONObject();

			// Example: status 0, userId "u1", token null and msg "" yield
			// {"status":0,"userId":"u1"}.
			jsonObj.put("status", status);
			if (checkString(userId)) {
				jsonObj.put("userId", userId);
			}
			if (checkString(token)) {
				jsonObj.put("token", token);
			}
			if (checkString(msg)) {
				jsonObj.put("msg", msg);
			}
			// Serialized here so the Runnable carries a fixed string; loginFuncId, by contrast, is
			// read only when the Runnable runs, so a re-registration in between changes the
			// target.
			final String jsonString = jsonObj.toString();
			
			if (loginFuncId != 0) {
			Cocos2dxHelper.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
							loginFuncId, jsonString);
				}

			});}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even when no callback is registered or the JSON step failed; the cast throws if the
		// current activity is not a BActivity.
		BActivity act = ((BActivity) Cocos2dxHelper.getActivity());
		act.setFullScreen();
	}
	
	public static void onLogin(int status, String userId, String token,
			String msg, JSONObject ext) {
		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("status", status);
			if (checkString(userId)) {
				jsonObj.put("userId", userId);
			}
			if (checkString(token)) {
				jsonObj.put("token", token);
			}
			if (checkString(msg)) {
				jsonObj.put("msg", msg);
			}
			// ext must be non-null because toString is called on it; an empty object prints as {}
			// and is still included, nested as an object rather than as a string.
			if (checkString(ext.toString())) {
				jsonObj.put("ext", ext);
			}
			
			final String jsonString = jsonObj.toString();
			if (loginFuncId != 0) {
				Cocos2dxHelper.runOnGLThread(new Runnable() {
	
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								loginFuncId, jsonString);
					}
	
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BActivity act = ((BActivity) Cocos2dxHelper.getActivity());
		act.setFullScreen();
	}
	
	public static void onSwitch(int status, final String userId, String token, final String msg) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("status", status);
			if (checkString(token)) {
				jsonObj.put("token", token);
			}
			if (checkString(userId)) {
				jsonObj.put("userId", userId);
			}
			if (checkString(msg)) {
				jsonObj.put("msg", msg);
			}

			// When no switch callback is registered, the object is never serialized and nothing is
			// posted.
			if (switchFuncId != 0) {
				final String jsonString = jsonObj.toString();
				Cocos2dxHelper.runOnGLThread(new Runnable() {
	
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(switchFuncId,
								jsonString);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BActivity act = ((BActivity) Cocos2dxHelper.getActivity());
		act.setFullScreen();
	}
	
	public static void onSwitch(final int status, String userId, String token,
			final String msg, JSONObject ext) {
		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("status", status);
			if (checkString(userId)) {
				jsonObj.put("userId", userId);
			}
			if (checkString(token)) {
				jsonObj.put("token", token);
			}
			if (checkString(msg)) {
				jsonObj.put("msg", msg);
			}
			if (checkString(ext.toString())) {
				// Here ext is stored as its string form, so Lua receives a quoted JSON string,
				// unlike the nested object sent by the onLogin overload.
				jsonObj.put("ext", ext.toString());
			}
			
			final String jsonString = jsonObj.toString();

			if (loginFuncId != 0) {
				Cocos2dxHelper.runOnGLThread(new Runnable() {
	
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								loginFuncId, jsonString);
					}
	
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BActivity act = ((BActivity) Cocos2dxHelper.getActivity());
		act.setFullScreen();
	}
	
	/**
	 * Sends only status and an optional msg; payFuncId is read when the Runnable runs, and full
	 * screen is restored afterwards as in the login path.
	 */
	public static void onPay(int status, String msg) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("status", status);
			if (checkString(msg)) {
				jsonObj.put("msg", msg);
			}
			final String jsonString = jsonObj.toString();
			if (payFuncId != 0) {
				Cocos2dxHelper.runOnGLThread(new Runnable() {
	
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(payFuncId,
								jsonString);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BActivity act = ((BActivity) Cocos2dxHelper.getActivity());
		act.setFullScreen();
	}
	
	/**
	 * Follows the same pattern as onPay, delivering to the logout handle.
	 */
	public static void onLogout(int status, String msg) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("status", status);
			if (checkString(msg)) {
				jsonObj.put("msg", msg);
			}
			final String jsonString = jsonObj.toString();
			if (logoutFuncId != 0) {
				Cocos2dxHelper.runOnGLThread(new Runnable() {
	
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								logoutFuncId, jsonString);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BActivity act = ((BActivity) Cocos2dxHelper.getActivity());
		act.setFullScreen();
	}
}
