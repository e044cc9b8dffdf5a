/*
 * Builds a Request for each call, sends it through BigunHttp with a callback, and turns the answer
 * into a map for an ANMListener. send is the common path: it copies the parameters and optionally
 * shows Loading, and its callback closes Loading, then either parses the JSON envelope or, for
 * simpleGet, wraps the raw body. Failures pass URL, status and message through
 * BException.netWorkFail, whose returned code the listener gets. stringToMD5 is a separate digest
 * helper.
 */
package calsavan.sdk.common.http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.BException;
import calsavan.sdk.common.BLog;
import calsavan.sdk.common.ErrorCode;
import calsavan.sdk.common.http.core.BigunHttp;
import calsavan.sdk.common.http.core.IHttpListener;
import calsavan.sdk.common.http.core.Request;
import calsavan.sdk.common.http.core.Response;
import calsavan.sdk.common.ui.Loading;

/**
 * The SDK's calls to its server. The server answers {"code":"0","err_msg":"","data":{...}}; the
 * listener gets, on the main thread, a map with "code" (a String, "0" for success), "err_msg" and
 * "data" (a JSONObject, when the body has one), and the same code as its second argument. A
 * network failure, a non-2xx answer or a body that is not JSON still reaches the listener, with a
 * non-"0" code and a readable "err_msg".
 */
public class BHttp {
    public static void post(String url, Map<String, String> params, boolean showLoading, ANMListener listener) {
        send("POST", url, params, showLoading, listener, false);
    }

    public static void get(String url, Map<String, String> params, boolean showLoading, ANMListener listener) {
        send("GET", url, params, showLoading, listener, false);
    }

    /**
     * GETs the URL as it is and hands the raw body on under "result", code "0".
     */
    public static void simpleGet(String url, ANMListener listener) {
        // StringHttpService appends "?" and the parameters to a GET URL, so a query the URL
        // already has is moved into the parameters.
        Map<String, String> params = new LinkedHashMap<>();
        String baseUrl = url;
        int q = url == null ? -1 : url.indexOf('?');
        if (q >= 0) {
            baseUrl = url.substring(0, q);
            for (String pair : url.substring(q + 1).split("&")) {
                // Skips empty pieces, as from "&&" or a trailing "&".
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                // A repeated key keeps the later value, at the place of its first occurrence in
                // the map.
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        // raw=true skips JSON parsing, and no loading dialog is shown.
        send("GET", baseUrl, params, false, listener, true);
    }

    private static void send(String method, final String url, Map<String, String> params,
                             final boolean showLoading, final ANMListener listener, final boolean raw) {
        Request request = Request.create();
        request.setUrl(url);
        // A LinkedHashMap copy keeps the caller's order and keeps later changes to the caller's
        // map out of the request; null becomes an empty map.
        request.setParams(params == null ? new HashMap<String, String>() : new LinkedHashMap<>(params));
        if (showLoading) {
            // Loading is shown on the main thread, at once when already there, else posted.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    Loading.show();
                }
            });
        }
        IHttpListener callback = new IHttpListener() {
            @Override
            public void onSuccess(Response response) {
                if (showLoading) {
                    // Loading is closed before the listener runs, on success and failure alike.
                    Loading.dismiss();
                }
                Map<String, Object> map = raw ? rawResult(response.result) : parse(url, response.result);
                finish(listener, map);
            }

            @Override
            public void onFailure(Exception exception, int errcode) {
                if (showLoading) {
                    Loading.dismiss();
                }
                // A missing exception gives ""; a null message becomes "null" through
                // String.valueOf.
                String body = exception == null ? "" : String.valueOf(exception.getMessage());
                String code = BException.netWorkFail(url, String.valueOf(errcode), body);
                Map<String, Object> map = new HashMap<>();
                map.put("code", code);
                map.put("err_msg", "网络请求失败，请检查网络后重试(" + code + ")");
                finish(listener, map);
            }
        };
        if ("GET".equals(method)) {
            BigunHttp.get(request, callback);
        } else {
            BigunHttp.post(request, callback);
        }
    }

    private static Map<String, Object> rawResult(String body) {
        Map<String, Object> map = new HashMap<>();
        // Any body, even an empty one, counts as success.
        map.put("code", ErrorCode.SUCCESS);
        map.put("err_msg", "");
        map.put("result", body);
        return map;
    }

    private static Map<String, Object> parse(String url, String body) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(body);
            // A body without "code" is treated like one that is not JSON; optString turns a number
            // into text, so {"code":0} and {"code":"0"} both give "0".
            map.put("code", json.has("code") ? json.optString("code") : ErrorCode.NET_ERROR_EXCEPTION_JSON);
            map.put("err_msg", json.optString("err_msg"));
            // "data" is put only when it is a JSON object; an array or string under it is left
            // out.
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                map.put("data", data);
            }
        } catch (Exception e) {
            BLog.e("解析返回数据异常:" + url + " " + e);
            map.put("code", ErrorCode.NET_ERROR_EXCEPTION_JSON);
            map.put("err_msg", "数据解析异常(" + ErrorCode.NET_ERROR_EXCEPTION_JSON + ")");
        }
        return map;
    }

    private static void finish(ANMListener listener, Map<String, Object> map) {
        if (listener != null) {
            // A null listener drops the result; the code is read back out of the map, so every
            // path puts a String under "code".
            listener.onFinish(map, (String) map.get("code"));
        }
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes; "" for null.
     */
    public static String stringToMD5(String string) {
        if (string == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two lower-case hex digits, 0xaf giving 'a' then 'f', so the
                // result is always 32 characters.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            BLog.e("MD5异常:" + e);
            return "";
        }
    }
}
