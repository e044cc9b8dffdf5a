/*
 * Sends channel login and channel order requests to the server. Each builds a parameter map and
 * signs it with an MD5 of selected values plus the game secret. It posts the map to a URL whose
 * __CH_TAG__ placeholder is replaced by the channel tag, then reports through CallBack. A
 * successful channel login is chained into LoginAction.requestLogin, so the caller's callback
 * fires once, when that second request ends. Ordering needs a login already held in ANMSession and
 * a main activity registered in BSession. Each failure path shown reports an empty map and false.
 */
package anm.union.common;

import anm.sdk.common.ANMListener;
import anm.sdk.common.ANMSession;
import anm.sdk.common.helper.DeviceHelper;
import anm.sdk.common.helper.ParamsHelper;
import anm.sdk.common.http.BHttp;
import anm.sdk.common.http.UrlContants;
import anm.sdk.login.LoginAction;
import anm.sdk.login.LoginInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BChHelper {

    /**
     * 调用渠道登录
     */
    public static void chLogin(String chTag, String certificate, final CallBack callBack) {
        // The signed string joins certificate, game id, millisecond timestamp and game secret with
        // no separators. The secret is used only inside the digest and is not put in params.
        Map<String, String> params = new HashMap<>();
        String time = "" + System.currentTimeMillis();
        params.put("time", time);
        params.put("certificate", certificate);
        params.put("game_id", ParamsHelper.getGameId());
        String beString = certificate + ParamsHelper.getGameId() + time + ParamsHelper.getGameSecret();
        params.put("sign", BHttp.stringToMD5(beString));

        String url = UrlContants.BG_URL_CHLOGIN.replace("__CH_TAG__", chTag);
        BHttp.post(url, params,
            false, new ANMListener() {
                @Override
                public void onFinish(Map<String, Object> result, String errorType) {
                    // Error type "0" marks success. The response body sits under the result key
                    // data, and the account fields sit in a data object nested inside it.
                    boolean isLoginSuccess = "0".equals(errorType);
                    if (isLoginSuccess) {

                        JSONObject jsonObject = (JSONObject) result.get("data");

                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject == null) {
                            callBack.onResult(new HashMap<String, String>(), false);
                        } else {
                            // optString gives an empty string when userid is absent, and that
                            // value is passed as both of the first two arguments.
                            String userid = dataObject.optString("userid");
                            // optInt gives 0 when the flag is missing, so an absent isExistsInAeDb
                            // is passed to requestLogin as true, the same as an explicit 0.
                            int isExistsInAeDb = dataObject.optInt("isExistsInAeDb");
                            LoginAction.requestLogin(userid, userid, isExistsInAeDb == 0, new ANMListener() {
                                @Override
                                public void onFinish(Map<String, Object> result, String errorType) {
                                    if ("0".equals(errorType)) {
                                        LoginInfo loginInfo = (LoginInfo) result.get("info");
                                        // On success the LoginInfo from the second request is
                                        // flattened into a string map for the caller.
                                        callBack.onResult(GsonHelper.toMap(loginInfo), true);
                                    } else {
                                        callBack.onResult(new HashMap<String, String>(), false);
                                    }
                                }
                            });
                        }


                    } else {
                        callBack.onResult(new HashMap<String, String>(), false);
                    }
                }
            });
    }

    /**
     * Builds an order from the caller's map and the current session. A key missing from params
     * yields null, which is stored in orderParams. In the signed string it appears as the text
     * "null", because Java string concatenation turns null into that word.
     */
    public static void chOrder(String chTag, Map<String, String> params, final CallBack callBack) {
        // Without a logged-in user no request is sent, and the callback gets false immediately.
        if (ANMSession.getLoginInfo() == null) {

            BLog.e("80001，还没登录，请先登录！");
            callBack.onResult(new HashMap<String, String>(), false);
            return;
        }
        String money = params.get("money");
        String product_des = params.get("product_des");
        String productId = params.get("product_id");
        String productCount = params.get("product_count");
        String role_id = params.get("role_id");
        String roleName = params.get("role_name");
        String role_level = params.get("role_level");
        String order_id = params.get("order_id");
        String server_name = params.get("server_name");
        String serverId = params.get("server_id");
        String custom = params.get("custom");
        String notify_url = params.get("notify_url");
        String time = "" + System.currentTimeMillis();
        // A random UUID nonce makes each signature differ, even for identical orders placed in the
        // same millisecond.
        String nonceStr = UUID.randomUUID().toString();
        Map<String, String> orderParams = new HashMap<String, String>();
        orderParams.put("type", "and");
        orderParams.put("user_id", ANMSession.getLoginInfo().getUser_id());

        orderParams.put("user_channel", ParamsHelper.getChannelId());
        orderParams.put("game_id", ParamsHelper.getGameId());
        orderParams.put("role_id", role_id);
        orderParams.put("total_fee", money);
        orderParams.put("body", product_des);
        orderParams.put("role_level", role_level);
        orderParams.put("game_server", server_name);
        orderParams.put("trade_id", order_id);
        orderParams.put("attach", custom);
        orderParams.put("notify_url", notify_url);
        orderParams.put("nonce_str", nonceStr);
        orderParams.put("android_id", DeviceHelper.loadUUID());
        // BSession's main activity must be set before this runs, since its application context is
        // used for the device identifier lookup.
        orderParams.put("imei", DeviceHelper.getIMEI(BSession.getMainActivity().getApplicationContext()));
        orderParams.put("time", time);
        // The sign order is fixed: type, user_id, user_channel, notify_url, nonce_str, android_id,
        // imei, time, attach, trade_id, game_server, role_level, body, total_fee, role_id and
        // game_id, then the game secret, with no separators.
        String beSignString = orderParams.get("type") + orderParams.get("user_id") + orderParams.get("user_channel") + orderParams
            .get("notify_url") + orderParams.get("nonce_str") + orderParams
                .get("android_id") + orderParams.get("imei") + orderParams.get("time") + orderParams.get("attach") + orderParams
                .get("trade_id") + orderParams.get("game_server") + orderParams
                .get("role_level") + orderParams.get("body") + orderParams.get("total_fee") + orderParams
                .get("role_id") + orderParams.get("game_id") + ParamsHelper.getGameSecret();
        orderParams.put("sign", BHttp.stringToMD5(beSignString));

        String url = UrlContants.BG_URL_CHORDER.replace("__CH_TAG__", chTag);
        BHttp.post(url, orderParams, false, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> result, String errorType) {
                // On success the inner data object is converted to a string map and passed back
                // unchanged, so its keys are whatever the server returned.
                if (errorType.equals("0")) {
                    JSONObject jsonObject = (JSONObject) result.get("data");
                    JSONObject dataObjcet = (JSONObject) jsonObject.opt("data");
                    callBack.onResult(GsonHelper.JSONObjectToMap(dataObjcet), true);
                } else {
                    callBack.onResult(new HashMap<String, String>(), false);
                }
            }
        });
    }
}
