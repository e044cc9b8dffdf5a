/*
 * Tracks the device's cellular signal and battery charge in static fields that callbacks keep
 * current, and turns them into small levels on request. onCreate registers a phone-state listener
 * that stores the GSM strength and a battery-change receiver that stores a percentage. getPower
 * and the cellular branch of getSignal only read what those callbacks last wrote, while getSignal
 * queries Wi-Fi directly when Wi-Fi is the active network. onCreate must run before onResume,
 * onPause or onDestroy, since those use the manager, listener and receiver it creates.
 */
package com.qualerio.userSdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MonitorPowerSignal {
	private static BroadcastReceiver batteryLevelRcvr;
	private static IntentFilter batteryLevelFilter;
	
	private static TelephonyManager telephoneManager;
	private static PhoneStateListener phoneStateListener;
	/**
	 * Last GSM strength in ASU as written by the listener; it stays 0 until the first callback
	 * arrives.
	 */
	public static int signalStrength = 0;
	/**
	 * Battery charge as a whole-number percentage, or -1 when a broadcast lacks a usable level or
	 * scale; 0 until the first broadcast.
	 */
	public static float powerRate = 0;
	
	public MonitorPowerSignal() {
		
	}
	
	public static void onCreate(Bundle savedInstanceState) 
	{
		monitorSignal();
		monitorPower();
	}
	
	private static void monitorSignal() {
		telephoneManager = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new PhoneStateListener(){
			
			@Override
			public void onSignalStrengthsChanged(SignalStrength _signalStrength){
				super.onSignalStrengthsChanged(_signalStrength);
				// Only the GSM reading is kept, so the thresholds in getSignal are in ASU.
				signalStrength = _signalStrength.getGsmSignalStrength();
			}
		};
		telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	
	private static void monitorPower() {
		Activity act = Cocos2dxHelper.getActivity();
		
		batteryLevelRcvr = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int level = -1;
				if (rawlevel >= 0 && scale > 0) {
					// Integer division happens before widening to float, e.g. level 45 on scale 50
					// gives 90; the scale guard above prevents division by zero.
					level = (rawlevel * 100) / scale;
				}
				powerRate = level;
			}
		};
		
		batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
		// soon as it is registered instead of waiting for the next change.
		act.registerReceiver(batteryLevelRcvr, batteryLevelFilter);
	}
	
	
	private static boolean isWifi(){
		ConnectivityManager cm = (ConnectivityManager) Cocos2dxHelper.getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
	
	private static int getWifiLevel() {
		Context context = Cocos2dxHelper.getActivity();
		WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifinfo = wifiManager.getConnectionInfo();
		if (wifinfo.getBSSID() != null) {
			// calculateSignalLevel with three levels maps the RSSI to 0, 1 or 2, the same range
			// the cellular branch returns; a null BSSID means no associated access point and gives
			// 0.
			int signalLevel = WifiManager.calculateSignalLevel(
					wifinfo.getRssi(), 3);
			Log.d("sysn", "-------------signalLevel: " + signalLevel);
			return signalLevel;
		}
		return 0;
	}
	
	public static int getSignal() {
		if(isWifi()) {
			int level = getWifiLevel();
			Log.d("sysn", "-------------WifiLevel: " + level);
			return level;
		}

		Log.d("sysn", "-------------signalStrength: " + signalStrength);
		
		// ASU 24 or more gives 2, 12 to 23 gives 1, and anything below 12 gives 0, as does 99,
		// the value for an unknown strength.
		if (signalStrength == 99)
			return 0;

		if (signalStrength >= 24)
			return 2;
		
		if (signalStrength >= 12)
			return 1;
		
		return 0;
	}
	
	public static float getPower() {
		return powerRate;
	}
	
	public static void onStart() 
	{
	}
	
	public static void onRestart() 
	{
	}
	
	public static void onResume() 
	{
		// Re-subscribes after onPause; it throws if onCreate never ran, because the manager is
		// still null.
		telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	
	public static void onPause() 
	{
		// Stops signal updates while paused, so signalStrength keeps its last value until onResume
		// subscribes again.
		telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	public static void onStop() 
	{
	}
	
	public static void onDestroy() 
	{
		Activity act = Cocos2dxHelper.getActivity();
		// Removes the receiver that monitorPower registered on the same activity.
		act.unregisterReceiver(batteryLevelRcvr);
	}
}
