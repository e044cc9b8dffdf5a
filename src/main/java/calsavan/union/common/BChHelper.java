/*
 * Server calls for third-party channels. chLogin trades a channel certificate for a platform user
 * id and then logs in through LoginAction. chOrder builds and signs an order for the logged-in
 * user. Both sign an MD5 of fields joined in a fixed order ending with the game secret, and post
 * to a URL whose __CH_TAG__ is replaced by the channel tag. Results arrive later through CallBack
 * with a success flag, and every failure delivers an empty map.
 */
package calsavan.union.common;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.helper.DeviceHelper;
import calsavan.sdk.common.helper.ParamsHelper;
import calsavan.sdk.common.http.BHttp;
import calsavan.sdk.common.http.UrlContants;
import calsavan.sdk.login.LoginAction;
import calsavan.sdk.login.LoginInfo;

public class BChHelper {
    /**
     * 第三方渠道登录接口
     *
     * @param chTag
     * @param certificate
     * @param callBack
     */
    public static void chLogin(String chTag, final String certificate, final CallBack callBack) {
        final Map<String, String> params = new HashMap<String, String>();
        // The same millisecond timestamp string goes into both the request and the signed text.
        final String time = "" + System.currentTimeMillis();
        params.put("time", time);
        params.put("certificate", certificate);
        params.put("game_id", ParamsHelper.getGameId());

        // Field order is part of the digest, so changing it changes the sign. For example,
        // certificate "abc", game "12" and time "1000" give "abc121000" followed by the secret.
        final String beString = certificate
                + ParamsHelper.getGameId()
                + time
                + ParamsHelper.getGameSecret();
        final String sign = BHttp.stringToMD5(beString);
        params.put("sign", sign);
        String url = UrlContants.BG_URL_CHLOGIN.replace("__CH_TAG__", chTag);
        BHttp.post(url, params, false, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {
                // Error code "0" means success. The response body is a JSONObject under the
                // listener map's "data" key, and that object's own "data" field holds the user.
                if ("0".equals(errorCode)){
                    JSONObject json = (JSONObject) map.get("data");
                    JSONObject datajson = json.optJSONObject("data");
                    if (datajson==null){
                        callBack.onResult(new HashMap<String, String>(),false);
                        return;
                    }
                    String userid = datajson.optString("userid");
                    // optInt returns 0 when the field is absent, so a missing field makes the flag
                    // passed to requestLogin true.
                    int isExistsInAeDb = datajson.optInt("isExistsInAeDb");

                    // The channel userid is passed as both the first and the second argument.
                    LoginAction.requestLogin(userid, userid, isExistsInAeDb == 0, new ANMListener() {
                        @Override
                        public void onFinish(Map<String, Object> map, String errorCode) {
                            if ("0".equals(errorCode)){
                                LoginInfo loginInfo = (LoginInfo) map.get("info");
                                // On success the game receives the LoginInfo converted to a string
                                // map by GsonHelper.
                                callBack.onResult(GsonHelper.toMap(loginInfo),true);
                            }else {
                                callBack.onResult(new HashMap<String, String>(),false);
                            }
                        }
                    });

                }else {
                    callBack.onResult(new HashMap<String, String>(),false);
                }
            }
        });

    }

    /**
     * 第三方渠道下单接口
     *
     * @param chTag
     * @param params
     * @param callBack
     */
    public static void chOrder(String chTag, Map<String, String> params, final CallBack callBack) {
        // With no recorded login, the order is refused before any request, and the callback gets
        // an empty map with false.
        if (ANMSession.getLoginInfo() == null) {
            BLog.e("80001，还没登录，请先登录！");
            callBack.onResult(new HashMap<String, String>(),false);
            return;
        }

        final String money = params.get("money");//支付金额 单位 分
        final String product_des = params.get("product_des");//商品描述
        final String product_id = params.get("product_id");//商品，道具， 充值表 ID
        final String product_count = params.get("product_count");//商品，道具， 充值表 数量
        final String role_id = params.get("role_id");//角色 ID
        final String role_name = params.get("role_name");//角色名称
        final String role_level = params.get("role_level");//角色等级
        final String order_id = params.get("order_id");//订单 ID
        final String server_name = params.get("server_name");//服务器名称
        final String server_id = params.get("server_id");//区服id
        final String custom = params.get("custom");//自定义参数 回调时 会 返回
        final String notify_url = params.get("notify_url");//游戏自己的充值自定义通知地址 可以 null



        final String time = "" + System.currentTimeMillis();

        // A random nonce per order makes two orders created in the same millisecond sign
        // differently.
        final String nonceStr = UUID.randomUUID().toString();

        // Game keys are renamed for the server: money to total_fee, product_des to body,
        // server_name to game_server, order_id to trade_id, and custom to attach.
        Map<String, String> orderParams = new HashMap<>();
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
        // This relies on BSDK.mainInit having stored the main activity in BSession.
        orderParams.put("imei", DeviceHelper.getIMEI(BSession.getMainActivity().getApplicationContext()));
        orderParams.put("time", time);

        // Sixteen fields are joined in this fixed order, not key order, then the secret. Null
        // values such as an absent notify_url appear as "null".
        final String beSignString = orderParams.get("type")
                + orderParams.get("user_id")
                + orderParams.get("user_channel")
                + orderParams.get("notify_url")
                + orderParams.get("nonce_str")
                + orderParams.get("android_id")
                + orderParams.get("imei")
                + orderParams.get("time")
                + orderParams.get("attach")
                + orderParams.get("trade_id")
                + orderParams.get("game_server")
                + orderParams.get("role_level")
                + orderParams.get("body")
                + orderParams.get("total_fee")
                + orderParams.get("role_id")
                + orderParams.get("game_id")
                + ParamsHelper.getGameSecret();
        final String sign = BHttp.stringToMD5(beSignString);
        BLog.e("----99====:" + sign);
        orderParams.put("sign", sign);
        String url = UrlContants.BG_URL_CHORDER.replace("__CH_TAG__", chTag);
        BHttp.post(url, orderParams, false, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {
                if (errorCode.equals("0")) {
                    JSONObject json = (JSONObject) map.get("data");
                    // The server's inner data object becomes the success map. Channels read
                    // order_id from it.
                    JSONObject dataObjcet = (JSONObject) json.opt("data");
                    callBack.onResult(GsonHelper.JSONObjectToMap(dataObjcet),true);
                } else {
                    callBack.onResult(new HashMap<String, String>(),false);
                }
            }
        });

    }
}
