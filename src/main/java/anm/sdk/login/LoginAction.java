/*
 * Static request helpers for account flows. Each one builds a parameter map, usually from
 * ParamsHelper.commonParams, adds an MD5 sign over values ending with the game secret, and posts
 * through BHttp. Phone and password logins both go through login, which tags the source and, on
 * success, parses LoginInfo. It then saves the credentials to history, stores the login in
 * ANMSession and fetches the user info before reporting. The bind, password-change and real-name
 * helpers read ANMSession.getUserInfo, so they need a finished login.
 */
package anm.sdk.login;

import anm.sdk.common.ANMListener;
import anm.sdk.common.ANMSession;
import anm.sdk.common.BLog;
import anm.sdk.common.gson.Gson;
import anm.sdk.common.helper.ParamsHelper;
import anm.sdk.common.http.BHttp;
import anm.sdk.common.http.UrlContants;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginAction {

	/**
	 * These select the source tag that login adds: "SJ" for phone and "KD" for normal.
	 */
	private static final int LOGIN_TYPE_PHONE = 1;
	private static final int LOGIN_TYPE_NORMAL = 2;

	/**
	 * Reports "0" only when the transport code and the response code are both "0" and
	 * data.show_tip equals "show"; every other case reports "-1" with an empty map. The time is in
	 * seconds, and the sign is MD5 of time, gameId and secret.
	 */
	public static void requestFunSwitch(final ANMListener anmListener) {

		Map<String, String> params = new HashMap<String, String>();

		String timeString = (System.currentTimeMillis() / 1000) + "";
		params.put("time", timeString);
		params.put("type", "and");
		params.put("game_id", ParamsHelper.getGameId());
		params.put("channel_id", ParamsHelper.getChannelId());

		String sign = BHttp.stringToMD5(timeString + ParamsHelper.getGameId() + ParamsHelper.getGameSecret());
		params.put("sign", sign);

		BHttp.post(UrlContants.BG_URL_LOGIN_FUNC_SWITCH, params, false, new ANMListener() {
			@Override
			public void onFinish(Map<String, Object> map, String errorCode) {
				if (errorCode.equals("0")) {
					String code = (String) map.get("code");
					JSONObject jsonObject = (JSONObject) map.get("data");
					if (code.equals("0")) {

						String show_tip = jsonObject.optString("show_tip");
						if (show_tip.equals("show")) {
							anmListener.onFinish(new HashMap<String, Object>(), "0");
						} else {
							anmListener.onFinish(new HashMap<String, Object>(), "-1");
						}
					} else {
						// A non-zero response code also shows the server's msg as a toast.
						String code_msg = jsonObject.optString("msg");
						BLog.toast(code_msg);
						anmListener.onFinish(new HashMap<String, Object>(), "-1");
					}
				} else {
					anmListener.onFinish(new HashMap<String, Object>(), "-1");
				}
			}
		});
	}

	public static void requestPhoneLogin(final String account, final String code, boolean isReg, ANMListener listener) {

		Map<String, String> params = ParamsHelper.commonParams();

		// random six-digit password
		String new_password = String.valueOf(100000 + new SecureRandom().nextInt(900000));
		String password;
		// Registration sends a single MD5 of the generated value, and login sends MD5 applied
		// twice; the plain value is what gets saved to history.
		if (isReg) {
			password = BHttp.stringToMD5(new_password);
		} else {
			password = BHttp.stringToMD5(BHttp.stringToMD5(new_password));
		}

		params.put("user_name", account);
		params.put("user_passwd", password);
		params.put("is_login", isReg ? "0" : "1");
		params.put("verify_code", code);
		String sign = BHttp.stringToMD5(account + ParamsHelper.getGameId() + ParamsHelper.getChannelId() + "SJ" + ParamsHelper.getGameSecret());
		params.put("sign", sign);
		// On success the history is keyed by the account, with the generated plain password as its
		// value.
		login(UrlContants.BG_URL_LOGIN, params, account, new_password, LOGIN_TYPE_PHONE, listener);

	}

	public static void requestLogin(final String account, final String password, ANMListener listener) {
		requestLogin(account, password, false, listener);
	}

	/**
	 * Matches exactly eleven digits starting with 1; ten digits, twelve digits or any other first
	 * digit fail.
	 */
	public static boolean isPhoneNumber(String str) {
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * The password is MD5-hashed once for the request, while the plain password given is what
	 * login saves to history on success.
	 */
	public static void requestLogin(final String account, final String password, boolean isReg, ANMListener listener) {
		Map<String, String> params = ParamsHelper.commonParams();

		params.put("user_name", account);
		params.put("is_login", isReg ? "0" : "1");
		String password_new = BHttp.stringToMD5(password);
		params.put("user_passwd", password_new);

		String sign = BHttp.stringToMD5(account + ParamsHelper.getGameId() + ParamsHelper.getChannelId() + "KD" + ParamsHelper.getGameSecret());
		params.put("sign", sign);
		login(UrlContants.BG_URL_LOGIN, params, account, password, LOGIN_TYPE_NORMAL, listener);
	}

	public static void chTokenLogin(Map<String, String> paramsNew, ANMListener listener) {
		Map<String, String> params = ParamsHelper.commonParams();
		params.putAll(paramsNew);
	}

	/**
	 * The source tag is added into the caller's map before the post, so the same map object is
	 * sent.
	 */
	private static void login(String url, Map<String, String> params, final String saveKey, final String saveVal, int type, final ANMListener listener) {

		if (type == LOGIN_TYPE_NORMAL) {
			params.put("source", "KD");
		}
		if (type == LOGIN_TYPE_PHONE) {
			params.put("source", "SJ");
		}

		BHttp.post(url, params, true, new ANMListener() {
			@Override
			public void onFinish(Map<String, Object> map, String error) {
				if (error.equals("0")) {
					// The data value is converted to a string and parsed with Gson; game_id is
					// then overwritten with the local gameId.
					LoginInfo loginInfo = new Gson().fromJson(map.get("data").toString(), LoginInfo.class);
					loginInfo.setGame_id(ParamsHelper.getGameId());
					LoginInfoManager.saveLoginInfoHistory(saveKey, saveVal);
					ANMSession.setLoginInfo(loginInfo);
					// The nickname is passed as user_name for the user-info request.
					LoginAction.requestUserInfo(loginInfo.getNickname(), new ANMListener() {
						@Override
						public void onFinish(Map<String, Object> map, String errorCode) {

							if (errorCode.equals("0")) {
								JSONObject jsonObject = (JSONObject) map.get("data");
								// The user record is nested one level down, at data.data of the
								// response.
								UserInfo userInfo = new Gson().fromJson(jsonObject.optJSONObject("data").toString(), UserInfo.class);
								ANMSession.setUserInfo(userInfo);
							}
							// The listener always receives the LoginInfo, but with the user-info
							// code, so a successful login is reported with a non-zero code if that
							// fetch fails.
							Map<String, Object> data = new HashMap<>();
							data.put("info", loginInfo);
							listener.onFinish(data, errorCode);

						}
					});

				} else {
					listener.onFinish(map, error);
				}

			}
		});

	}

	/**
	 * Uses a timestamp in milliseconds, unlike the seconds used elsewhere; the sign covers
	 * account, timestamp, gameId and secret.
	 */
	public static void requestSendCode(String account, ANMListener listener) {
		String timestamp = System.currentTimeMillis() + "";
		Map<String, String> params = ParamsHelper.commonParams();
		params.put("user_name", account);
		params.put("timestamp", timestamp);
		String sign = BHttp.stringToMD5(account + timestamp + ParamsHelper.getGameId() + ParamsHelper.getGameSecret());
		params.put("sign", sign);

		BHttp.post(UrlContants.BG_URL_SEND_CODE, params, true, listener);
	}

	/**
	 * Builds the account locally with no network call, and reports "0" to the listener at once.
	 */
	public static void requestNewAccount(ANMListener listener) {
		String str = "abcdefghijklmnopqrstuvwxyz";
		char[] dic = str.toCharArray();
		Random random = new Random();
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			letters.append(dic[random.nextInt(dic.length)]);
		}

		String end = String.valueOf(dic[random.nextInt(dic.length)]);

		long time = System.currentTimeMillis();
		String account = time / 1000 + "";
		// Drops the first and last digit of the seconds value; for example, "1234567890" becomes
		// "23456789". One letter and eight letters are then put in front of it.
		account = account.substring(1, account.length() - 1);
		account = end + letters + account;

		// random six-digit password
		String new_password = String.valueOf(100000 + new SecureRandom().nextInt(900000));
		Map<String, Object> map = new HashMap<>();
		map.put("account", account);
		map.put("password", new_password);
		listener.onFinish(map, "0");
	}

	/**
	 * Only the new password is hashed; the sign covers account, verify code and secret.
	 */
	public static void requestAlterPassword(String account, String verify_code, String newPassword, ANMListener listener) {

		Map<String, String> params = ParamsHelper.commonParams();
		params.put("user_name", account);
		params.put("user_new_password", BHttp.stringToMD5(newPassword));
		params.put("verify_code", verify_code);
		String sign = BHttp.stringToMD5(account + verify_code + ParamsHelper.getGameSecret());
		params.put("sign", sign);

		BHttp.post(UrlContants.BG_URL_SMS_ALTER_PASSWORD, params, true, listener);

	}

	/**
	 * The old and new passwords are sent as given, with no hashing; user_key comes from the
	 * logged-in user.
	 */
	public static void requestAlterPasswordByOld(String userName, String oldPassword, String newPassword, ANMListener listener) {

		Map<String, String> params = ParamsHelper.commonParams();
		params.put("user_key", ANMSession.getUserInfo().getUser_key());
		params.put("password_old", oldPassword);
		params.put("password", newPassword);
		params.put("password_sure", newPassword);

		BHttp.post(UrlContants.BG_URL_ALTER_PWD, params, true, listener);

	}

	/**
	 * The sign is MD5 of the seconds timestamp and the secret only.
	 */
	public static void requestCustomerInfo(ANMListener listener) {
		Map<String, String> params = new HashMap<String, String>();

		String timeString = (System.currentTimeMillis() / 1000) + "";
		params.put("time", timeString);
		params.put("type", "and");
		params.put("game_id", ParamsHelper.getGameId());

		String sign = BHttp.stringToMD5(timeString + ParamsHelper.getGameSecret());
		params.put("sign", sign);

		BHttp.post(UrlContants.BG_URL_GET_CUSTOMER_QQ, params, false, listener);
	}

	public static void requestUserInfo(String user_name, ANMListener listener) {
		Map<String, String> params = ParamsHelper.commonParams();
		params.put("user_name", user_name);
		// The sign uses the timestamp that commonParams put in the map, so it must be computed
		// after that map is built.
		String sign = BHttp.stringToMD5(user_name + ParamsHelper.getGameId() + params.get("timestamp") + ParamsHelper.getGameSecret());
		params.put("sign", sign);
		BHttp.post(UrlContants.BG_URL_GET_USER_INFO, params, false, listener);
	}

	/**
	 * The user_key comes from the session, so a login must have stored the user info first.
	 */
	public static void bindPhone(String phoneNumber, String verifyCode, ANMListener listener) {
		Map<String, String> params = ParamsHelper.commonParams();
		params.put("phone_number", phoneNumber);
		params.put("verify_code", verifyCode);
		params.put("user_key", ANMSession.getUserInfo().getUser_key());

		BHttp.post(UrlContants.BG_URL_BIND_PHONE, params, false, listener);
	}

	public static void sendSmsToBind(String phone, ANMListener listener) {
		Map<String, String> params = ParamsHelper.commonParams();
		params.put("phone_number", phone);
		// Sends the fixed type "2" along with the current user's key.
		params.put("type", "2");
		params.put("user_key", ANMSession.getUserInfo().getUser_key());
		BHttp.post(UrlContants.BG_URL_SEND_CODE_BIND, params, false, listener);
	}

	/**
	 * Works in two stages: a game-level check first, then, only if that returns "0", a user-level
	 * check with the session's user_id. A failed first stage reports an empty map with its code.
	 */
	public static void checkNeedRealName(final ANMListener listener) {
		Map<String, String> params = new HashMap<String, String>();

		String timeString = (System.currentTimeMillis() / 1000) + "";

		params.put("game_id", ParamsHelper.getGameId());
		params.put("channel_id", ParamsHelper.getChannelId());
		params.put("game_secret", ParamsHelper.getGameSecret());
		params.put("time", timeString);

		String sign = BHttp.stringToMD5(timeString + ParamsHelper.getGameId() + ParamsHelper.getChannelId() + ParamsHelper.getGameSecret());
		params.put("sign", sign);

		BHttp.post(UrlContants.BG_URL_REAL_NAME_CHECK_GAME, params, false, new ANMListener() {

			@Override
			public void onFinish(Map<String, Object> map, String errorCode) {
				if (errorCode.equals("0")) {

					Map<String, String> params = new HashMap<String, String>();

					String timeString = (System.currentTimeMillis() / 1000) + "";

					params.put("time", timeString);
					params.put("game_id", ParamsHelper.getGameId());
					params.put("channel_id", ParamsHelper.getChannelId());
					params.put("game_secret", ParamsHelper.getGameSecret());
					params.put("user_id", ANMSession.getUserInfo().getUser_id());
					String sign = BHttp.stringToMD5(timeString + ParamsHelper.getGameId() + ParamsHelper.getChannelId() + ANMSession.getUserInfo().getUser_id() + ParamsHelper.getGameSecret());
					params.put("sign", sign);

					BHttp.post(UrlContants.BG_URL_REAL_NAME_CHECK_USER, params, false, listener);

				} else {
					listener.onFinish(new HashMap<String, Object>(), errorCode);
				}
			}
		});
	}

	public static void realNameAuth(String name, String cardNo, ANMListener listener) {
		Map<String, String> params = new HashMap<String, String>();

		String timeString = (System.currentTimeMillis() / 1000) + "";

		params.put("time", timeString);
		params.put("game_id", ParamsHelper.getGameId());
		params.put("channel_id", ParamsHelper.getChannelId());
		params.put("game_secret", ParamsHelper.getGameSecret());
		params.put("user_id", ANMSession.getUserInfo().getUser_id());
		params.put("card_no", cardNo);
		params.put("real_name", name);

		// The sign joins time, gameId, channelId, user_id, card number, name and secret in that
		// order.
		String sign = BHttp.stringToMD5(timeString + ParamsHelper.getGameId() + ParamsHelper.getChannelId() + ANMSession.getUserInfo().getUser_id() + cardNo + name + ParamsHelper.getGameSecret());
		params.put("sign", sign);

		BHttp.post(UrlContants.BG_URL_REAL_NAME_AUTH, params, false, listener);

	}

}
