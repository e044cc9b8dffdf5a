/*
 * Turns the SDK's requests into BigunHttp calls and brings every answer into one map shape for an
 * ANMListener. post and get build a Request, can show the Loading indicator, and pass a
 * SdkHttpListener. That listener hides the indicator, parses the JSON body and reports its code.
 * Transport errors and bodies that do not parse reach the listener in the same shape through fail.
 * simpleGet skips the JSON step and gives back the raw body.
 */
package anm.sdk.common.http;

import anm.sdk.common.ANMListener;
import anm.sdk.common.BException;
import anm.sdk.common.ErrorCode;
import anm.sdk.common.http.core.BigunHttp;
import anm.sdk.common.http.core.IHttpListener;
import anm.sdk.common.http.core.Request;
import anm.sdk.common.http.core.Response;
import anm.sdk.common.ui.Loading;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK requests. The server answers {"code":"0","err_msg":"","data":{...}}; the listener gets a map
 * with "code", "err_msg" and "data" (a JSONObject) and the code ("0" is success), on the main
 * thread. A failed request still answers, with a code other than "0" and a readable err_msg.
 */
public class BHttp {

    public static void post(String url, Map<String, String> params, boolean showLoading, ANMListener listener) {
        send("POST", url, params, showLoading, listener);
    }

    public static void get(String url, Map<String, String> params, boolean showLoading, ANMListener listener) {
        send("GET", url, params, showLoading, listener);
    }

    private static void send(String method, String url, Map<String, String> params, boolean showLoading, ANMListener listener) {
        Request request = Request.create();
        request.setMethod(method);
        request.setUrl(url);
        request.setParams(params);
        // Shown before sending. The listener gets the same flag and dismisses the indicator on
        // success and on failure alike.
        if (showLoading) {
            Loading.show();
        }
        BigunHttp.sendRequest(request, new SdkHttpListener(url, showLoading, listener));
    }

    /**
     * Fetches the URL as it is and hands back the raw body under "result". The query the URL
     * carries goes into the params, since the GET request adds the params' query to the URL.
     */
    public static void simpleGet(final String url, final ANMListener listener) {
        Request request = Request.create();
        Map<String, String> params = new HashMap<>();
        int index = url.indexOf('?');
        request.setUrl(index < 0 ? url : url.substring(0, index));
        if (index >= 0) {
            for (String pair : url.substring(index + 1).split("&")) {
                // Limit 2 keeps any '=' inside a value. A key with no '=' gets "", and a repeated
                // key keeps its last value.
                String[] kv = pair.split("=", 2);
                params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        request.setParams(params);
        BigunHttp.get(request, new IHttpListener() {
            @Override
            public void onSuccess(Response response) {
                Map<String, Object> map = new HashMap<>();
                map.put("result", response.result);
                // Only the raw body is handed back, with no code or data keys. The listener's code
                // is ErrorCode.SUCCESS whatever the body says.
                listener.onFinish(map, ErrorCode.SUCCESS);
            }

            @Override
            public void onFailure(Exception e, int responseCode) {
                fail(listener, BException.netWorkFail(url, String.valueOf(responseCode), e.toString()), "网络请求失败，请检查网络");
            }
        });
    }

    public static String stringToMD5(String string) {
        try {
            // Hex of the MD5 of the UTF-8 bytes, always 32 lowercase characters. Masking turns
            // byte -1 into "ff", and %02x turns byte 10 into "0a".
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Java platforms must provide MD5 and UTF-8, so this is not expected. It is rethrown
            // unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static void fail(ANMListener listener, String code, String errMsg) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("err_msg", errMsg);
        // An empty object, so every failure hands the listener a data object to read.
        map.put("data", new JSONObject());
        listener.onFinish(map, code);
    }

    private static class SdkHttpListener implements IHttpListener {
        private final String url;
        private final boolean showLoading;
        private final ANMListener listener;

        SdkHttpListener(String url, boolean showLoading, ANMListener listener) {
            this.url = url;
            this.showLoading = showLoading;
            this.listener = listener;
        }

        @Override
        public void onSuccess(Response response) {
            if (showLoading) {
                Loading.dismiss();
            }
            JSONObject body;
            try {
                // A body that is not a JSON object ends here. The listener then gets
                // ErrorCode.NET_ERROR_EXCEPTION_JSON both in the map and as its code.
                body = new JSONObject(response.result);
            } catch (JSONException e) {
                fail(listener, ErrorCode.NET_ERROR_EXCEPTION_JSON, "数据解析失败");
                return;
            }
            // The server's code passes through unchanged. data is null when the body has no object
            // under "data".
            String code = body.optString("code");
            Map<String, Object> map = new HashMap<>();
            map.put("code", code);
            map.put("err_msg", body.optString("err_msg"));
            map.put("data", body.optJSONObject("data"));
            listener.onFinish(map, code);
        }

        @Override
        public void onFailure(Exception e, int responseCode) {
            if (showLoading) {
                Loading.dismiss();
            }
            // The code is the text BException.netWorkFail builds from the URL, the status and the
            // error. The status is -1 when the connect classes failed before getting an answer.
            fail(listener, BException.netWorkFail(url, String.valueOf(responseCode), e.toString()), "网络请求失败，请检查网络");
        }
    }
}
