/*
 * Adds game, channel, session-user, device and version fields to the caller's map, signs it, and
 * sends it with BHttp.get to the report URL. The listener's body is empty, so the request's result
 * is ignored.
 */
package anm.sdk.report;

import anm.sdk.ANMSDK;
import anm.sdk.common.ANMListener;
import anm.sdk.common.ANMSession;
import anm.sdk.common.helper.DeviceHelper;
import anm.sdk.common.helper.ParamsHelper;
import anm.sdk.common.http.BHttp;
import anm.sdk.common.http.UrlContants;

import java.util.Map;

public class ReportAction {


    public static void report(Map<String, String> params) {
        // The caller's map is changed in place, so it must be mutable, and these keys overwrite
        // any caller values of the same name.
        params.put("game_id", ParamsHelper.getGameId());
        params.put("channel_id", ParamsHelper.getChannelId());
        params.put("user_id", ANMSession.getLoginInfo().getUser_id());
        params.put("device_id", DeviceHelper.loadUUID());
        params.put("app_version", DeviceHelper.getVersionCode(ANMSession.getMainActivity()));
        params.put("sdk_version", ANMSDK.SDK_VERSION);
        params.put("user_name", ANMSession.getLoginInfo().getNickname());
        params.put("source", ANMSession.getLoginInfo().getSource());

        //签名
        StringBuffer signBuffer = new StringBuffer();
        // The signature covers these seven fields in this fixed order, then the game secret.
        // role_id, role_name, server_id and login_time must come from the caller. If one is
        // missing, StringBuffer appends the text "null".
        signBuffer.append(params.get("game_id"));
        signBuffer.append(params.get("channel_id"));
        signBuffer.append(params.get("user_id"));
        signBuffer.append(params.get("role_id"));
        signBuffer.append(params.get("role_name"));
        signBuffer.append(params.get("server_id"));
        signBuffer.append(params.get("login_time"));
        signBuffer.append(ParamsHelper.getGameSecret());

        // The secret goes only into the hashed text, never into params.
        String sign = BHttp.stringToMD5(signBuffer.toString());
        params.put("sign", sign);


        BHttp.get(UrlContants.URL_REPORT, params, false, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> resultMap, String message) {
            }
        });

    }


}
