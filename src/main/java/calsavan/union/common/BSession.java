/*
 * Keeps process-wide static references to a main activity, a current activity and a logout
 * callback; each getter returns null until its setter has been called.
 */
package calsavan.union.common;

import android.app.Activity;

public class BSession {
	private static CallBack loginOutListener;
	public static Activity getMainActivity() {
		return mainActivity;
	}
	
	public static Activity getCurrentActivity() {
		return currentActivity;
	}
	/**
	 * Replaces the earlier reference, so only the last activity passed in is kept.
	 */
	public static void setCurrentActivity(Activity currentActivity) {
		BSession.currentActivity = currentActivity;
	}
	public static void setMainActivity(Activity mainActivity) {
		BSession.mainActivity = mainActivity;
	}
	private static Activity mainActivity;
	private static Activity currentActivity;
	
	
	public static CallBack getLoginOutListener() {
		return loginOutListener;
	}
	public static void setLoginOutListener(CallBack loginOutListener) {
		BSession.loginOutListener = loginOutListener;
	}

}
