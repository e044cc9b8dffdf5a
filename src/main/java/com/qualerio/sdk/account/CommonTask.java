/*
 * Delivers account and payment results from Java to Lua callbacks registered through the Cocos2d-x
 * Lua bridge. registerLuaFunc stores four Lua function handles in shared static fields. Each on*
 * method builds a JSON object with a "status" code plus optional "userId", "token", "msg" and
 * "ext" entries, serializes it, and, if the matching handle is nonzero, posts a call with that
 * string to the GL thread. Results that arrive before registration are not delivered.
 * getMethodAndExcute separately invokes a static method by reflection, logging any failure and
 * returning normally.
 */
package com.qualerio.sdk.account;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonTask {
	/**
	 * Paired result codes per operation: 0 for success, 1 for failure.
	 */
	static final int LOGIN_RESULT_FAIL = 1;
	static final int LOGIN_RESULT_SUCCESS = 0;
	static final int SWITCH_RESULT_FAIL = 1;
	static final int SWITCH_RESULT_SUCCESS = 0;
	static final int LOGOUT_RESULT_FAIL = 1;
	static final int LOGOUT_RESULT_SUCCESS = 0;
	static final int PAY_RESULT_FAIL = 1;
	static final int PAY_RESULT_SUCCESS = 0;
	
	/**
	 * Zero means no Lua function is registered; a nonzero value is a bridge handle held here until
	 * it is replaced.
	 */
	private static int loginFuncId = 0;
	private static int switchFuncId = 0;
	private static int payFuncId = 0;
	private static int logoutFuncId = 0;
	
	/**
	 * Each old handle is released before being overwritten so the previous Lua function is not
	 * kept alive; passing 0 for a slot clears it, and later results for that slot are not
	 * delivered.
	 */
	public static void registerLuaFunc(int loginId, int switchId, int payId, int logoutId){
		if(loginFuncId != 0){
			Cocos2dxLuaJavaBridge.releaseLuaFunction(loginFuncId);
		}
		loginFuncId = loginId;
		
		if(switchFuncId != 0){
			Cocos2dxLuaJavaBridge.releaseLuaFunction(switchFuncId);
		}
		switchFuncId = switchId;
		
		if(logoutFuncId != 0){
			Cocos2dxLuaJavaBridge.releaseLuaFunction(logoutFuncId);
		}
		logoutFuncId = logoutId;
		
		if(payFuncId != 0){
			Cocos2dxLuaJavaBridge.releaseLuaFunction(payFuncId);
		}
		payFuncId = payId;
	}
	
	/**
	 * True only for a non-null, non-empty string; whitespace such as " " still counts as present.
	 */
	public static boolean checkString(String temp){
		if(temp != null && !temp.equals("") ){
			return true;
		}
		return false;
	}
	
	//反射加载类、调用静态方法
	public static void getMethodAndExcute(String className, String methodName, Class[] paramType,Object[] parameter) {
	        try {
				Class<?> cls = Class.forName(className);
				try {
					// getDeclaredMethod finds only methods declared on this class itself, not
					// inherited ones, and paramType must match the declared parameter types
					// exactly.
					Method method = cls.getDeclaredMethod(methodName, paramType);
					try {
						Log.d("CommonTask", method.getName());
						// The null receiver means methodName must be static.
						method.invoke(null, parameter);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					Log.d("CommonTask",className+"has no method "+methodName);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
	        
	}
	
	//登陆回调
	public static void onLogin(int result, String uid, String sessionId, String error) {
		try {
			// Null or empty fields are left out rather than sent as empty strings, so a successful
			// login with a null error yields e.g. {"status":0,"userId":"42","token":"abc"}.
			JSONObject  jsonObj = new JSONObject();
			jsonObj.put("status", result);
			
			if (CommonTask.checkString(uid)) {
				jsonObj.put("userId", uid);
			}
			
			if (CommonTask.checkString(sessionId)) {
				jsonObj.put("token", sessionId);
			}

			if (CommonTask.checkString(error)) {
				jsonObj.put("msg", error);
			}
			
			// Serialized on the calling thread, so the posted Runnable carries only a finished
			// string.
			final String jsonString = jsonObj.toString();
			if(loginFuncId != 0){
				// The handle is read when the Runnable runs on the GL thread, not when it is
				// posted, so a registerLuaFunc call in between changes which Lua function receives
				// the result.
				Cocos2dxHelper.runOnGLThread(new Runnable() {
		    		@Override
		    		public void run() {
		    			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFuncId, jsonString);
		    		}
		    	});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//登陆回调，带扩展信息
	public static void onLogin(int result, String uid, String sessionId, String error, JSONObject ext) {
		try {
			JSONObject  jsonObj = new JSONObject();
			jsonObj.put("status", result);
			
			if (CommonTask.checkString(uid)) {
				jsonObj.put("userId", uid);
			}
			
			if (CommonTask.checkString(sessionId)) {
				jsonObj.put("token", sessionId);
			}
			
			if (CommonTask.checkString(error)) {
				jsonObj.put("msg", error);
			}
			
			// ext must be non-null because toString is called on it directly; an empty JSONObject
			// prints as "{}", which passes checkString, so "ext" is always added here as a nested
			// object.
			if (CommonTask.checkString(ext.toString())) {
				jsonObj.put("ext", ext);
			}
			
			final String jsonString = jsonObj.toString();
			if(loginFuncId != 0){
				Cocos2dxHelper.runOnGLThread(new Runnable() {
		    		@Override
		    		public void run() {
		    			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFuncId, jsonString);
		    		}
		    	});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//切换回调
	public static void onSwitch(int result, String uid, String sessionId, String error) {
		try {
			JSONObject  jsonObj = new JSONObject();
			jsonObj.put("status", result);
			
			if (CommonTask.checkString(sessionId)) {
				jsonObj.put("token", sessionId);
			}
			
			if (CommonTask.checkString(uid)) {
				jsonObj.put("userId", uid);
			}
			
			if (CommonTask.checkString(error)) {
				jsonObj.put("msg", error);
			}
			
			// Unlike the other methods, the JSON is serialized only when a switch handle is
			// registered.
			if(switchFuncId != 0){
				final String jsonString = jsonObj.toString();
				Cocos2dxHelper.runOnGLThread(new Runnable() {
		    		@Override
		    		public void run() {
		    			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(switchFuncId, jsonString);
		    		}
		    	});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//切换回调，带扩展信息，结果交给登陆回调
	public static void onSwitch(int result, String uid, String sessionId, String error, JSONObject ext) {
		try {
			JSONObject  jsonObj = new JSONObject();
			jsonObj.put("status", result);
			
			if (CommonTask.checkString(uid)) {
				jsonObj.put("userId", uid);
			}
			
			if (CommonTask.checkString(sessionId)) {
				jsonObj.put("token", sessionId);
			}
			
			if (CommonTask.checkString(error)) {
				jsonObj.put("msg", error);
			}
			
			if (CommonTask.checkString(ext.toString())) {
				// Here ext is stored as its string form, so Lua receives "ext" as an escaped JSON
				// string, not a nested object as in onLogin.
				jsonObj.put("ext", ext.toString());
			}
			
			final String jsonString = jsonObj.toString();
			if(loginFuncId != 0){
				Cocos2dxHelper.runOnGLThread(new Runnable() {
		    		@Override
		    		public void run() {
		    			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginFuncId, jsonString);
		    		}
		    	});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//登出回调
	public static void onLogout(int result, String error) {
		try {
			// Only "status" and an optional "msg" are sent; a failure with a null error yields
			// just {"status":1}.
			JSONObject  jsonObj = new JSONObject();
			jsonObj.put("status", result);
			
			if (CommonTask.checkString(error)) {
				jsonObj.put("msg", error);
			}
			
			final String jsonString = jsonObj.toString();
			if(logoutFuncId != 0){
				Cocos2dxHelper.runOnGLThread(new Runnable() {
		    		@Override
		    		public void run() {
		    			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(logoutFuncId, jsonString);
		    		}
		    	});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//支付回调
	public static void onPay(int result, String error) {
		try {
			// Same shape as onLogout: "status" plus "msg" only when error is non-empty.
			JSONObject  jsonObj = new JSONObject();
			jsonObj.put("status", result);
			
			if (CommonTask.checkString(error)) {
				jsonObj.put("msg", error);
			}
			
			final String jsonString = jsonObj.toString();
			if(payFuncId != 0){
				Cocos2dxHelper.runOnGLThread(new Runnable() {
		    		@Override
		    		public void run() {
		    			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(payFuncId, jsonString);
		    		}
		    	});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
