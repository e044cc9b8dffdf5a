/*
 * Runs SDK start-up: it builds the signed common parameters, then runs a phone-number lookup
 * chain, and only when that chain reports does it post the init request with the caller's
 * listener. The chain posts to the one-key init endpoint, reads data.info.location, fetches that
 * URL, unwraps the reply into JSON, and posts the token, operator and mobile to the get-phone
 * endpoint, storing info.phone as "real_mobile". The static hasReturn flag is shared by the fetch
 * callback, the get-phone callback and a 1500 ms main-thread timer, so whichever claims it first
 * reports and the other stays silent.
 */
package anm.sdk.init;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import anm.sdk.common.ANMListener;
import anm.sdk.common.ANMSession;
import anm.sdk.common.BLog;
import anm.sdk.common.helper.DeviceHelper;
import anm.sdk.common.helper.ParamsHelper;
import anm.sdk.common.helper.SPHelper;
import anm.sdk.common.http.BHttp;
import anm.sdk.common.http.UrlContants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InitAction {
	public static void init(final ANMListener listener) {

		final Map<String, String> params = ParamsHelper.commonParams();
		// The sign is the MD5 of gameId, channelId, device UUID and game secret joined in that
		// order, so the server must hash the same order.
		String str = ParamsHelper.getGameId() + ParamsHelper.getChannelId() + DeviceHelper.loadUUID() + ParamsHelper.getGameSecret();

		String signString = BHttp.stringToMD5(str);

		params.put("sign", signString);
		params.put("app_bundle_identifier", DeviceHelper.getPackageName(ANMSession.getMainActivity()));

		try {
			// The lookup's map and error code are ignored: the init post goes out once the lookup
			// reports, whether it succeeded, failed or timed out.
			getMobliePhone(new ANMListener() {
				@Override
				public void onFinish(Map<String, Object> map, String errorCode) {
					BHttp.post(UrlContants.BG_URL_INIT, params, false, listener);
				}
			});
		} catch (Exception e) {
			
		}

	}

	/**
	 * Set to true by whichever of the timeout or the fetch callback runs first; reset to false
	 * before each fetch starts.
	 */
	static boolean hasReturn = false;

	/**
	 * After 1500 ms on the main looper, if nothing has reported yet, it claims the flag and
	 * reports "-1" with an empty map.
	 */
	private static void timeOutCheck(final ANMListener listener) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hasReturn == false) {
					hasReturn = true;
					Log.e("BG_SDK", "超时返回!!");
					listener.onFinish(new HashMap<String, Object>(), "-1");
				}
			}
		}, 1500);
	}

	private static void getMobliePhone(final ANMListener listener) {
		BHttp.post(UrlContants.BG_URL_ONEKEY_INIT, new HashMap(), false, new ANMListener() {
			@Override
			public void onFinish(Map<String, Object> map, String errorCode) {
				JSONObject dataObject = (JSONObject) map.get("data");
				// Without a data.info object the lookup reports "1" with the original map, and no
				// timer is started.
				if (map != null && dataObject != null && dataObject.optJSONObject("info") != null) {
					String url = dataObject.optJSONObject("info").optString("location");
					
					// 每次查询重新开始计时
					hasReturn = false;
					// The timer only races the fetch: once the fetch callback claims the flag, the
					// later get-phone post is not timed.
					timeOutCheck(listener);
					
					BHttp.simpleGet(url, new ANMListener() {
						@Override
						public void onFinish(Map<String, Object> map, String errorCode) {

							// Claims the flag; if the timer already claimed it, the caller has
							// received "-1", so this late reply is dropped.
							if (hasReturn == false) {
								hasReturn = true;
							} else {
								// 已超时返回，不再处理
								return;
							}
							
							if (errorCode.equals("0")) {
								String result = (String) map.get("result");
								// Unwraps the reply. For example, "reply({"data":{}});" loses
								// "reply(" and then its last two characters ");", leaving
								// {"data":{}}.
								result = result.replace("reply(", "");
								result = result.substring(0, result.length() - 2);

								BLog.e("处理结果：" + result);

								try {
									JSONObject json = new JSONObject(result);
									// If there is no data object, json becomes null and the next
									// line throws; the catch then reports the exception text.
									json = json.optJSONObject("data");
									String mobile = json.optString("mobile");
									String operator_type = json.optString("operatorType");
									String accessCode = json.optString("accessCode");

									Map<String, String> params = new HashMap<String, String>();

									// The accessCode from the reply is sent as the token, msg_id
									// is the current time in milliseconds, and Idfa is the device
									// UUID.
									params.put("token", accessCode);
									params.put("code", "0");
									params.put("msg", "调用成功");
									params.put("operator_type", operator_type);
									params.put("mobile", mobile);
									params.put("msg_id", (System.currentTimeMillis() + ""));
									params.put("game_id", ParamsHelper.getGameId());
									params.put("Idfa", DeviceHelper.loadUUID());

									BHttp.post(UrlContants.BG_URL_ONEKEY_GET_PHONE, params, false, new ANMListener() {
										@Override
										public void onFinish(Map<String, Object> map, String errorCode) {
											JSONObject data = (JSONObject) map.get("data");
											// The phone number is saved only when info is present,
											// but the listener is called either way with the
											// server's map and code.
											if (data != null && data.optJSONObject("info") != null) {
												String phone = data.optJSONObject("info").optString("phone");
												SPHelper.saveCustom("real_mobile", phone);
											}

											hasReturn = true;
											listener.onFinish(map, errorCode);

										}
									});

								} catch (Exception e) {
									e.printStackTrace();
									// The listener gets an "error" entry together with the fetch's
									// code, which is always "0" on this branch.
									Map<String, Object> params = new HashMap<>();
									params.put("error", e.toString());
									hasReturn = true;
									listener.onFinish(params, errorCode);

								}
							} else {
								hasReturn = true;
								listener.onFinish(map, errorCode);

							}
						}
					});

				} else {
					listener.onFinish(map, "1");
				}
			}
		});
	}
}
