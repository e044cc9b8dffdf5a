/*
 * Adds game, channel, user, device and version fields from the session and helpers to a caller's
 * report map, then signs part of it with an MD5 digest that ends in the game secret. The signed
 * map is sent as a GET to the report endpoint, and the response is ignored.
 */
package calsavan.sdk.report;

import java.util.Map;

import calsavan.sdk.ANMSDK;
import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.helper.DeviceHelper;
import calsavan.sdk.common.helper.ParamsHelper;
import calsavan.sdk.common.http.BHttp;
import calsavan.sdk.common.http.UrlContants;

public class ReportAction {

    /**
     * The map must be mutable because fields are written into it in place. getLoginInfo() is
     * dereferenced three times with no check, so a login must be recorded first.
     */
    public static void report(Map<String, String> params) {
        params.put("game_id", ParamsHelper.getGameId());
        params.put("channel_id", ParamsHelper.getChannelId());
        params.put("user_id", ANMSession.getLoginInfo().getUser_id());
        params.put("device_id", DeviceHelper.loadUUID());
        params.put("app_version", DeviceHelper.getVersionCode(ANMSession.getMainActivity()));
        params.put("sdk_version", ANMSDK.SDK_VERSION);
        params.put("user_name", ANMSession.getLoginInfo().getNickname());
        params.put("source", ANMSession.getLoginInfo().getSource());

        // role_id, role_name, server_id and login_time are never set here, so the caller must
        // supply them. A missing key is concatenated as the text "null". For example, game "7",
        // channel "2", user "u1" and no role_id give "72u1null" followed by the rest.
        String beSignString = params.get("game_id")
                + params.get("channel_id")
                + params.get("user_id")
                + params.get("role_id")
                + params.get("role_name")
                + params.get("server_id")
                + params.get("login_time")
                + ParamsHelper.getGameSecret();
        String sign = BHttp.stringToMD5(beSignString);
        params.put("sign", sign);

        BHttp.get(UrlContants.URL_REPORT, params, false, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {

            }
        });

    }
}
