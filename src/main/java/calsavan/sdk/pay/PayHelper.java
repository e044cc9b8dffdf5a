/*
 * Asks the server whether the current user may pay and shows its reply. payCheck builds a request
 * stamped with the time in seconds and signed over the time, game, channel, user and secret. It
 * posts the request and handles the reply in a callback. Code 0 passes the returned text to
 * TipsManager; code -3 opens a dialog whose only button ends the app.
 */
package calsavan.sdk.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.TipsManager;
import calsavan.sdk.common.helper.ParamsHelper;
import calsavan.sdk.common.http.BHttp;
import calsavan.sdk.common.http.UrlContants;

public class PayHelper {

    public static void payCheck(){
        Map<String, String> map = new HashMap<>();
        // Time is in whole seconds, unlike the milliseconds used by H5PayManager.pay; for example,
        // 12345678 ms becomes "12345".
        String time = (System.currentTimeMillis() / 1000) + "";
        map.put("time", time);
        map.put("game_id", ParamsHelper.getGameId());
        map.put("channel_id", ParamsHelper.getChannelId());
        map.put("game_secret", ParamsHelper.getGameSecret());
        // The user id comes from getUserInfo, not from the getLoginInfo object that
        // H5PayManager.pay checked.
        map.put("user_id", ANMSession.getUserInfo().getUser_id());
        // Plain concatenation in this order, for example time 100, game 5, channel 2 and user 9
        // give "100529", which is then followed by the secret and hashed.
        String string = time + ParamsHelper.getGameId() + ParamsHelper.getChannelId() + ANMSession.getUserInfo().getUser_id() + ParamsHelper.getGameSecret();
        map.put("sign", BHttp.stringToMD5(string));

        BHttp.post(UrlContants.BG_URL_CHECKPAY, map, false, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> map2, String errorCode) {
                // The second argument is true only when ext equals need_close_button; the window's
                // callback does nothing.
                if (errorCode.equals("0")) {
                    JSONObject data = (JSONObject) map2.get("data");
                    String ext = data.optString("ext");
                    String info = data.optString("info");
                    TipsManager.getInstance().showRealNameWindow(info, ext.equals("need_close_button"), false, new ANMListener() {
						@Override
						public void onFinish(Map<String, Object> map3, String errorCode2) {
							
						}
					});
                } else if (errorCode.equals("-3")) {
                    // Pressing the button finishes the activity, kills the process and calls
                    // System.exit, so nothing after that runs.
                    try {
                        JSONObject jsonData = (JSONObject) (map2.get("data") );
                        // Without a data object, no dialog is shown.
                        if (jsonData != null) {
                            String title = jsonData.optString("text");
                            String info = jsonData.optString("info");
                            final AlertDialog builder = new AlertDialog.Builder(ANMSession.getMainActivity()).setTitle(title + "").setMessage(info + "")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ANMSession.getMainActivity().finish();
                                            Process.killProcess(Process.myPid());
                                            System.exit(0);
                                        }
                                    }).create();
                            builder.show();
                        }

                    } catch (Exception e) {
                        // Any failure while reading the JSON or building the dialog is only
                        // printed.
                        e.printStackTrace();
                    }
                }
            }
        });
    }



}
