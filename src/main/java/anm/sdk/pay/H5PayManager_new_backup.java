/*
 * Adds login, device and game fields to the caller's map, signs a fixed subset of them, and posts
 * them to a pay-init endpoint. On success it loads the returned pay_page URL in a WebView inside a
 * full-screen popup. The page calls back through window.JSModel: OrderInfo hands http(s) links to
 * a native handler found by reflection, weixinH5Pay loads a URL and feeds the body into aa, and aa
 * launches an app by scheme. The webView, mView and popWindow fields hold the current session and
 * are replaced by each pay call.
 */
package anm.sdk.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import anm.sdk.ANMSDK;
import anm.sdk.common.ANMListener;
import anm.sdk.common.ANMSession;
import anm.sdk.common.BLog;
import anm.sdk.common.helper.DeviceHelper;
import anm.sdk.common.helper.ParamsHelper;
import anm.sdk.common.helper.UIHelper;
import anm.sdk.common.http.BHttp;
import anm.sdk.common.http.UrlContants;
import anm.sdk.common.ui.BPopWindow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class H5PayManager_new_backup {
    /**
     * Eager singleton, so every session shares webView, mView and popWindow, and only the latest
     * popup is tracked.
     */
    private static final H5PayManager_new_backup instance = new H5PayManager_new_backup();
    private WebView webView;
    private View mView;
    public String payId = "";
    /**
     * Created only after pay-init succeeds, so it stays null until the first page URL arrives.
     */
    private BPopWindow popWindow;

    private H5PayManager_new_backup() {

    }

    public static H5PayManager_new_backup getInstance() {
        return instance;
    }

    /**
     * Requires a login, otherwise it toasts and returns. The caller's map is changed in place and
     * later sent as the init request body.
     */
    public void pay(Map<String, String> map) {
        if (ANMSession.getLoginInfo() == null) {
            BLog.toast("你尚未登录！");
            return;
        }
        PayHelper.payCheck();
        map.put("device_type", "android");
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("app_version", DeviceHelper.getVersionCode(ANMSession.getMainActivity()));
        map.put("device_id", DeviceHelper.loadUUID());
        map.put("sdk_version", ANMSDK.SDK_VERSION);
        map.put("device_model", android.os.Build.MODEL);
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("game_id", ParamsHelper.getGameId());
        map.put("channel_id", ParamsHelper.getChannelId());
        map.put("user_id", ANMSession.getLoginInfo().getUser_id());
        Random random = new Random();
        // Addition runs before concatenation, so draws 5 and 40 give "45"; the range is
        // 0..1999998.
        map.put("nonce_str", random.nextInt(1000000) + random.nextInt(1000000) + "");

        // Added after game_id and user_id so sign2 can read them.
        map.put("sign", sign2(map));

        alertPayWin(map);
    }

    /**
     * Joins the values of user_id, game_id, trade_id, role_id and total_fee in that order,
     * skipping absent keys, then appends the game secret and hashes the result. For example "7",
     * "3", absent, "R2", "600" give "73R2600" before the secret.
     */
    private String sign2(Map<String, String> srcData) {
        String[] signKeys = {
                "user_id", "game_id", "trade_id", "role_id", "total_fee"
        };

        StringBuilder signStr = new StringBuilder();
        for (String key : signKeys) {
            String val = srcData.get(key);
            if (val != null) {
                signStr.append(val);
            }
        }
        // Logged before the secret is added.
        BLog.d("待加签：" + signStr);
        signStr.append(ParamsHelper.getGameSecret());
        String result = BHttp.stringToMD5(signStr.toString());
        BLog.d("加签完：" + result);
        return result;
    }

    /**
     * Opening the popup waits for the server's reply, so nothing shows if init fails.
     */
    private void alertPayWin(final Map<String, String> params) {
        final Activity activity = ANMSession.getMainActivity();
        // 支付跳转时隐藏的上一个支付窗，关闭并销毁
        if (webView != null && popWindow != null && mView.getVisibility() == View.GONE) {
            // Reached only when the previous view was hidden with GONE by a native hand-off. The
            // old popup is closed and its WebView destroyed before the fields are overwritten.
            popWindow.closePopWin();
            webView.destroy();
        }
        mView = LayoutInflater.from(activity).inflate(UIHelper.layoutID("anm_new_pay_view"), null);
        // The JavaScript interface and the settings below are applied before any URL loads, so the
        // page can find window.JSModel.
        webView = (WebView) mView.findViewById(UIHelper.ID("bg_webview"));

        // 添加JS回调接口
        webView.addJavascriptInterface(this, "JSModel");
        //WebSetting的设置
        PayHelper.webSet(webView, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {
                // PayHelper.webSet reports "1" through this listener, which closes the current
                // popup if one is open.
                if (errorCode.equals("1")) {
                    if (popWindow != null) {
                        popWindow.closePopWin();
                    }
                }
            }
        });

        // 支付初始化
        BHttp.post(UrlContants.BG_URL_PAY_INIT, params, false, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {
                // Assumes the response map holds a JSONObject under "data"; errno 1 is the only
                // value treated as success.
                JSONObject jsonObject =  (JSONObject)map.get("data");
                // 支付初始化失败
                if (jsonObject.optInt("errno") != 1) {
                    return;
                }

                // The page URL is read from a nested data object; optString yields an empty string
                // when pay_page is missing.
                String url = jsonObject.optJSONObject("data").optString("pay_page");
                BLog.d("8888url:" + url);
                // 加载指定的url
                load(url);

                // 显示WebView
                popWindow = new BPopWindow(activity, mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
                popWindow.setAnimationStyle(UIHelper.styleID("bg_popwin_toptips_anim_style"));
                // Shown at the top of the decor view with a MATCH_PARENT popup, covering the whole
                // window.
                popWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);

                // 返回键关闭支付页
                mView.findViewById(UIHelper.ID("gz_iv_back")).setOnClickListener(new View.OnClickListener() {
                    // Set only after a successful init. Closes the popup, blanks and destroys the
                    // WebView, and clears webView so load() does nothing afterwards.
                    @Override
                    public void onClick(View v) {
                        if (webView != null) {
                            try {
                                popWindow.closePopWin();
                                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                                webView.clearHistory();
                                webView.destroy();
                                webView = null;
                            } catch (Exception e) {
                                BLog.d("捕获到异常：" + e.toString());
                            }
                        }
                    }
                });
            }
        });
    }


    private String getUrl(Map<String, String> params) {
        // Sets eight keys to empty strings, replacing any values the caller had, then builds the
        // query URL through PayHelper.changeUrl; params is changed in place.
        String url = "http://192.168.18.21:8200/pay/" + "index.html";

        params.put("app_bundle_identifier", "");
        params.put("ip", "");
        params.put("device_uuid", "");
        params.put("device_mac", "");
        params.put("sdk_type", "");
        params.put("game_secret", "");
        params.put("productid", "");
        params.put("ordertype", "");

        url = PayHelper.changeUrl(url, params);

        // Logs the full parameter map, including the values just set.
        BLog.e(params.toString());

        return url;
    }


    /**
     * Does nothing once the back button has cleared webView.
     */
    private void load(String url) {
        if (webView != null) {
            BLog.d("加载url：" + url);
            webView.loadUrl(url);
        }
    }

    /**
     * Called from page script, not on the UI thread. Records the order id and builds the order URL
     * from raw path segments, for example "/id/9/total_fee/6.00/body/gem" after URL_ZFB.
     */
    @JavascriptInterface
    public void OrderInfo(final String id, final String total_fee, final String body) {
        BLog.d("js调用安卓：OrderInfo --- id：" + id + " --total_fee:" + total_fee + " --body:" + body);

        payId = id;

        final String sb = UrlContants.URL_ZFB + "/id/" + id + "/total_fee/" + total_fee + "/body/" + body;


        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread and reads the current webView field at that moment.
                pay(id, sb, webView);
            }
        });

    }


    /**
     * Replaces the client so that every navigation is checked by the native handler first, then
     * loads url into the webView field.
     */
    public void pay(final String id, final String url, WebView webView) {
        // 如果页面中链接，如果希望点击链接继续在当前browser中响应， 而不是新开Android的系统browser中响应该链接，
        // 必须覆盖 webview的WebViewClient对象
        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // startsWith("http") already covers https.
                if (url.startsWith("http") || url.startsWith("https")) {
                    boolean isIntercepted = false;
                    try {
                        Class<?> cls = Class.forName("anm.fun.BGAlipay");
                        Method method = cls.getMethod("H5ToNativePay", Activity.class, WebView.class, String.class);
                        // Reflective static call; if the class or method is missing, the error is
                        // logged, isIntercepted stays false and the link loads in the WebView.
                        isIntercepted = (boolean) method.invoke(null, ANMSession.getMainActivity(), view, url);

                        // GONE marks the view for cleanup by the next alertPayWin.
                        if (isIntercepted && mView != null) {
                            mView.setVisibility(View.GONE);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        BLog.e(e.toString());
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        BLog.e(e.toString());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        BLog.e(e.toString());
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        BLog.e(e.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!isIntercepted) {
                        view.loadUrl(url);
                    }
                    // Both branches return true; only http(s) links are loaded, and other schemes
                    // are not navigated to.
                    return true;
                } else {
                    return true;
                }
            }
        });
        load(url);
    }


    @JavascriptInterface
    public void weixinH5Pay(final String url) {
        BLog.d("js调用安卓：weixinH5Pay");
        // Cleared even when the URL is null or empty and the call returns early.
        payId = "";
        if (url == null || url.length() <= 0)
            return;
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    mView.setVisibility(View.GONE);
                }
                // This client replaces the hand-off client; after each page finishes it passes the
                // body's innerHTML back into aa.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        load("javascript: window.JSModel.aa(document.getElementsByTagName('body')[0].innerHTML);");
                        super.onPageFinished(view, url);
                    }
                });
                load(url);
            }
        });
    }

    @JavascriptInterface
    public void aa(final String url) {
        BLog.d("js调用安卓：aa");
        String compatibleEntity = "&amp;";
        String compatibleChar = "&";
        // 若url中还包含"&amp;"实体，把"&amp;"替换成"&"
        final String newUrl = url.contains(compatibleEntity) ? url.replace(compatibleEntity, compatibleChar) : url;
        // Undoes innerHTML's "&amp;" escaping, then moves to the UI thread to resolve and launch
        // the target app.
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mView != null) {
                        mView.setVisibility(View.GONE);
                    }
                    // Malformed text throws here and is caught below, with the view already
                    // hidden.
                    Intent intent = Intent.parseUri(newUrl, Intent.URI_INTENT_SCHEME);
                    // 匹配intent scheme是否能被Android手机的任意一个应用匹配
                    // 若不能即判断目标app没有安装
                    ComponentName componentName = intent.resolveActivity(ANMSession.getMainActivity().getPackageManager());
                    // 若没有安装app，也有可能该intent的scheme代表着一个Android内置app里的页面
                    // 所以保险起见，可以判断目标app的包名不为空再进行跳转
                    if (componentName != null && H5PayManager.PAY_APP_SCHEMES.contains(Uri.parse(newUrl).getScheme())) {
                        // Launches only if an activity resolves the intent and the scheme appears
                        // in H5PayManager.PAY_APP_SCHEMES.
                        ANMSession.getMainActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl)));
                    }
                } catch (Exception e) {
                    // 捕获下异常，避免闪退
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Posts an empty body to the query URL with the raw id appended as a path segment.
     */
    public void queryPayOrder(String id) {
        String url = UrlContants.URL_QUERY_PAY_ORDER + "/id/" + id;
        BHttp.post(url, new HashMap(), false, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {
                // "0" means success: the id and status are read from the data object and logged;
                // any other code logs a failure.
                if (errorCode.equals("0")) {
                    JSONObject data = (JSONObject) map.get("data");
                    String id = data.optString("id");
                    String status = data.optString("status");
                    BLog.d("查询订单成功：" + data);
                    switch (status) {
                        case "0":
                            break;
                        case "1":
                            break;
                        case "2":
                            break;
                        case "3":
                            break;
                        case "4":
                            break;
                    }

                } else {
                    BLog.d("查询订单失败");
                }
            }
        });
    }

}
