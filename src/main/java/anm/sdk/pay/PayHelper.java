/*
 * Payment-side helpers. payCheck asks the server whether the signed-in user may pay, and answers
 * with a real-name window or a dialog that ends the game. webSet prepares a pay page and reports
 * when it closes itself. changeUrl builds a query URL. payCheck needs a logged-in user and a main
 * activity in ANMSession.
 */
package anm.sdk.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Process;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import anm.sdk.common.ANMListener;
import anm.sdk.common.ANMSession;
import anm.sdk.common.TipsManager;
import anm.sdk.common.helper.ParamsHelper;
import anm.sdk.common.http.BHttp;
import anm.sdk.common.http.UrlContants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayHelper {

    /**
     * Asks the server whether the user may pay: "0" opens the real-name window with the
     * server's info, "-3" shows its text and info and ends the game on confirm.
     */
    public static void payCheck() {
        Map<String, String> map = new HashMap<>();
        // Unix time in seconds, e.g. 1700000000123 ms gives "1700000000". The same text goes into
        // both the params and the sign.
        String time = (System.currentTimeMillis() / 1000) + "";
        map.put("time", time);
        map.put("game_id", ParamsHelper.getGameId());
        map.put("channel_id", ParamsHelper.getChannelId());
        map.put("game_secret", ParamsHelper.getGameSecret());
        map.put("user_id", ANMSession.getUserInfo().getUser_id());
        // The values are joined in this order with no separators, an order unlike the one the
        // params are put in. E.g. time "100", game "7", channel "2", user "55" and secret "s" give
        // "1007255s" before hashing.
        String sign = time + ParamsHelper.getGameId() + ParamsHelper.getChannelId() + ANMSession.getUserInfo().getUser_id() + ParamsHelper.getGameSecret();
        map.put("sign", BHttp.stringToMD5(sign));

        // No loading indicator. Codes other than "0" and "-3", network failures included, lead to
        // no action.
        BHttp.post(UrlContants.BG_URL_CHECKPAY, map, false, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> result, String errorCode) {
                if (errorCode.equals("0")) {
                    JSONObject data = (JSONObject) result.get("data");
                    String ext = data.optString("ext");
                    String info = data.optString("info");
                    // The close-button flag is true only when ext is exactly "need_close_button".
                    // optString gives "" for a missing key, so a missing ext means no button.
                    TipsManager.getInstance().showRealNameWindow(info, ext.equals("need_close_button"), false, new ANMListener() {
                        @Override
                        public void onFinish(Map<String, Object> map, String code) {
                        }
                    });
                } else if (errorCode.equals("-3")) {
                    JSONObject data = (JSONObject) result.get("data");
                    if (data != null) {
                        // Only when data is present. The dialog has a single confirm button, and
                        // missing keys show as empty text.
                        new AlertDialog.Builder(ANMSession.getMainActivity())
                                .setTitle(data.optString("text") + "")
                                .setMessage(data.optString("info") + "")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirm finishes the activity and then kills the
                                        // process, ending the game outright.
                                        ANMSession.getMainActivity().finish();
                                        Process.killProcess(Process.myPid());
                                        System.exit(0);
                                    }
                                }).create().show();
                    }
                }
            }
        });
    }

    /**
     * Pay page settings (H5PayManager's). Links open in the view; when the page closes itself
     * (window.close()) the listener gets code "1".
     */
    public static void webSet(WebView webView, final ANMListener listener) {
        H5PayManager.getInstance().webSet(webView);
        // Replaces any WebViewClient set before it, so links open inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                // The listener gets an empty map; code "1" alone signals the close.
                listener.onFinish(new HashMap<String, Object>(), "1");
            }
        });
    }

    /**
     * The URL with the params as its query: url?k1=v1&k2=v2, each value URL-encoded.
     */
    public static String changeUrl(String url, Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder(url).append("?");
        for (String key : map.keySet()) {
            // Keys are appended as they are, and only values are encoded. The url must not already
            // carry a query, since a '?' is always added.
            stringBuilder.append(key).append("=").append(Uri.encode(map.get(key))).append("&");
        }
        // Drops the trailing '&', or the '?' when the map is empty. E.g. "u" with {a=1} gives
        // "u?a=1", and with no params just "u".
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }
}
