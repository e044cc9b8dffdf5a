/*
 * Serves as the static entry point the Lua side calls for account, payment and reporting actions,
 * plus lifecycle hooks the host activity forwards. getInfo reports fixed channel settings as JSON,
 * and registerLuaFunc hands Lua callback handles to UserSdkHelper, which later delivers results
 * back to Lua. The payment and notify methods each take one JSON string, read a fixed set of
 * required keys and write them to the debug log. quit ends the process.
 */
package com.qualerio.userSdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSdk {

	/**
	 * Reported to Lua by getInfo as the channel field, as a string.
	 */
	private final static String channel = "1";
	
	/**
	 * These flags are constant false and only reach the Lua side through the JSON built by
	 * getInfo.
	 */
	private final static boolean isDebugMode = false;
	private final static boolean isPayGoods = false;
	private final static boolean isPayGold = false;
	private final static boolean isCustomQuit = false;
	
	/**
	 * Log tag for every debug line written by the payment and notify methods.
	 */
	private final static String TAG = "User";
	
//-- 生命周期 --------------------------
	
	public static void onCreate(Bundle savedInstanceState)
	{
	}

	public static void onStart()
	{
	}

	public static void onRestart()
	{
	}

	public static void onResume()
	{
	}

	public static void onPause()
	{
	}

	public static void onStop()
	{
	}

	public static void onDestroy()
	{
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public static void onNewIntent(Intent intent)
	{
	}

	public static void registerLuaFunc(int onLogin, int onSwitch, int onPay, int onLogout)
	{
		// The four arguments are Lua function handles; UserSdkHelper stores them and releases any
		// handles it held before.
		UserSdkHelper.registerLuaFunc(onLogin, onSwitch, onPay, onLogout);
	}
	//-- 系统接口 ----------------------------
	public static String getInfo()
	{
		// Builds a flat object with keys such as channel "1", subChannel "", subChannel2 "" and
		// the four false flags; both sub-channels are always empty strings.
		JSONObject jsonObj = new JSONObject();

		try
		{
			jsonObj.put("channel", channel);
			jsonObj.put("subChannel", "");
			jsonObj.put("subChannel2", "");
			jsonObj.put("isPayGoods", isPayGoods);
			jsonObj.put("isPayGold", isPayGold);
			jsonObj.put("isCustomQuit", isCustomQuit);
			jsonObj.put("isDebugMode", isDebugMode);
			return jsonObj.toString();
		}catch(JSONException e)
		{

			e.printStackTrace();
		}
		// Reached only when a put throws; the caller then gets null instead of a JSON string, so
		// Lua code has to handle a missing result.
		return null;
	}

	
	public static void login()
	{

	}

	
	public static void switchAccount()
	{

	}

	/**
	 * Expects a JSON object string carrying all twelve keys; getString, getDouble and getInt throw
	 * JSONException on a missing key or a value that cannot be converted, which stops parsing at
	 * that key.
	 */
	public static void payGoods(String data)
	{
		String orderId, notifyUrl, ext;
		double price;
		String goodsId, goodsName;
		String userId;
		int serverId;
		String serverName;
		String playerId;
		String playerName;
		int playerLevel;
		try {
			// Malformed text throws here, before any key is read.
			JSONObject jsonObject = new JSONObject(data);
			orderId = jsonObject.getString("orderId");
			price = jsonObject.getDouble("price");
			notifyUrl = jsonObject.getString("notifyUrl");
			ext = jsonObject.getString("ext");
			goodsId = jsonObject.getString("goodsId");
			goodsName = jsonObject.getString("goodsName");
			userId = jsonObject.getString("userId");
			serverId = jsonObject.getInt("serverId");
			serverName = jsonObject.getString("serverName");
			playerId = jsonObject.getString("playerId");
			playerName = jsonObject.getString("playerName");
			playerLevel = jsonObject.getInt("playerLevel");
			Log.d(TAG, "payGoods: orderId=" + orderId + ",price=" + price + ",notifyUrl=" + notifyUrl + ",ext=" + ext
					+ ",goodsId=" + goodsId + ",goodsName=" + goodsName + ",userId=" + userId + ",serverId=" + serverId
					+ ",serverName=" + serverName + ",playerId=" + playerId + ",playerName=" + playerName + ",playerLevel=" + playerLevel);
		} catch (JSONException e) {
			// Failures are only printed: nothing is logged under TAG, and the caller gets no
			// result or callback.
			e.printStackTrace();
		}
	}

	/**
	 * Same contract as payGoods but with ratio and goldName in place of price and goodsName; all
	 * twelve keys are required.
	 */
	public static void payGold(String data)
	{
		String orderId, notifyUrl, ext;
		double ratio;
		String goldName;
		String goodsId;
		String userId;
		int serverId;
		String serverName;
		String playerId;
		String playerName;
		int playerLevel;
		try {
			JSONObject jsonObject = new JSONObject(data);
			orderId = jsonObject.getString("orderId");
			ratio = jsonObject.getDouble("ratio");
			notifyUrl = jsonObject.getString("notifyUrl");
			ext = jsonObject.getString("ext");
			goldName = jsonObject.getString("goldName");
			goodsId = jsonObject.getString("goodsId");
			userId = jsonObject.getString("userId");
			serverId = jsonObject.getInt("serverId");
			serverName = jsonObject.getString("serverName");
			playerId = jsonObject.getString("playerId");
			playerName = jsonObject.getString("playerName");
			playerLevel = jsonObject.getInt("playerLevel");
			Log.d(TAG, "payGold: orderId=" + orderId + ",ratio=" + ratio + ",notifyUrl=" + notifyUrl + ",ext=" + ext
					+ ",goldName=" + goldName + ",goodsId=" + goodsId + ",userId=" + userId + ",serverId=" + serverId
					+ ",serverName=" + serverName + ",playerId=" + playerId + ",playerName=" + playerName + ",playerLevel=" + playerLevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads five required keys and logs them; time is read as an int, and any failure is only
	 * printed.
	 */
	public static void notifyCreateRole(String data)
	{
		int serverId;
		String serverName;
		String playerId;
		String playerName;
		int time;
		try {
			JSONObject jsonObject = new JSONObject(data);
			serverId = jsonObject.getInt("serverId");
			serverName = jsonObject.getString("serverName");
			playerId = jsonObject.getString("playerId");
			playerName = jsonObject.getString("playerName");
			time = jsonObject.getInt("time");
			Log.d(TAG, "notifyCreateRole:" + "serverId=" + serverId + ",serverName=" + serverName + ",playerId=" + playerId
					+ ",playerName=" + playerName + ",time=" + time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads twelve required keys for the player entering the game; the two time fields are read as
	 * ints.
	 */
	public static void notifyEnterGame(String data)
	{
		String userId;
		String account;
		int serverId;
		String serverName;
		String playerId;
		String playerName;
		int playerLevel;
		int playerVip;
		int gold;
		String guildName;
		int playerCreateTime;
		int lastLevelUpTime;
		try {
			JSONObject jsonObject = new JSONObject(data);
			userId = jsonObject.getString("userId");
			account = jsonObject.getString("account");
			serverId = jsonObject.getInt("serverId");
			serverName = jsonObject.getString("serverName");
			playerId = jsonObject.getString("playerId");
			playerName = jsonObject.getString("playerName");
			playerLevel = jsonObject.getInt("playerLevel");
			playerVip = jsonObject.getInt("playerVip");
			gold = jsonObject.getInt("gold");
			guildName = jsonObject.getString("guildName");
			playerCreateTime = jsonObject.getInt("playerCreateTime");
			lastLevelUpTime = jsonObject.getInt("lastLevelUpTime");
			Log.d(TAG, "notifyEnterGame: userId=" + userId + ",account=" + account + ",serverId=" + serverId
					+ ",serverName=" + serverName + ",playerId=" + playerId + ",playerName=" + playerName
					+ ",playerLevel=" + playerLevel + ",playerVip=" + playerVip + ",gold=" + gold
					+ ",guildName=" + guildName + ",playerCreateTime=" + playerCreateTime + ",lastLevelUpTime=" + lastLevelUpTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the same keys as notifyEnterGame except that time replaces lastLevelUpTime, so a
	 * payload built for one must be adjusted before it is passed to the other.
	 */
	public static void notifyLevelChange(String data)
	{
		String userId;
		String account;
		int serverId;
		String serverName;
		String playerId;
		String playerName;
		int playerLevel;
		int playerVip;
		int gold;
		String guildName;
		int playerCreateTime;
		int time;
		try {
			JSONObject jsonObject = new JSONObject(data);
			userId = jsonObject.getString("userId");
			account = jsonObject.getString("account");
			serverId = jsonObject.getInt("serverId");
			serverName = jsonObject.getString("serverName");
			playerId = jsonObject.getString("playerId");
			playerName = jsonObject.getString("playerName");
			playerLevel = jsonObject.getInt("playerLevel");
			playerVip = jsonObject.getInt("playerVip");
			gold = jsonObject.getInt("gold");
			guildName = jsonObject.getString("guildName");
			playerCreateTime = jsonObject.getInt("playerCreateTime");
			time = jsonObject.getInt("time");
			Log.d(TAG, "notifyLevelChange: userId=" + userId + ",account=" + account + ",serverId=" + serverId
					+ ",serverName=" + serverName + ",playerId=" + playerId + ",playerName=" + playerName
					+ ",playerLevel=" + playerLevel + ",playerVip=" + playerVip + ",gold=" + gold
					+ ",guildName=" + guildName + ",playerCreateTime=" + playerCreateTime + ",time=" + time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void quit()
	{
		// Ends the process through the Cocos2dx helper; this method calls none of the lifecycle
		// methods itself, so nothing here unregisters the battery receiver first.
		Cocos2dxHelper.terminateProcess();
	}
}
