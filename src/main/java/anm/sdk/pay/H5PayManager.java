/*
 * Shows a payment web page as a full-window overlay on the main activity and bridges that page to
 * native payment handling. pay(map) adds device, game, user and nonce fields to the caller's order
 * map and signs it. alertPayWin then builds a WebView whose URL carries every field as a query
 * string. The page calls back through the "JSModel" interface: OrderInfo routes an order link to a
 * reflectively loaded Alipay bridge, weixinH5Pay loads a page and feeds its body HTML to aa, and
 * aa opens an allowed payment app. The mView and webView fields always refer to the latest
 * overlay, and JS callbacks post to the main handler because WebView work must run on the UI
 * thread.
 */
package anm.sdk.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class H5PayManager {

    /**
     * Eagerly created singleton, so every caller shares the same mView, webView and payId state.
     */
    private static final H5PayManager instance = new H5PayManager();
    public String oldUrl = "";

    private H5PayManager() {
    }

    public static H5PayManager getInstance() {
        return instance;
    }

    /**
     * Requires a logged-in session; otherwise it shows a toast and returns without touching the
     * map. The caller's map is changed in place, so any of these keys the caller already set are
     * overwritten.
     */
    public void pay(Map<String ,String> map){
        if(ANMSession.getLoginInfo()==null){
            BLog.toast("你尚未登录！");
            return ;
        }
        //验证支付参数
        PayHelper.payCheck();
        map.put("device_type", "android");
        // Epoch milliseconds written as a decimal string.
        map.put("timestamp",System.currentTimeMillis()+"");
        map.put("app_version", DeviceHelper.getVersionCode(ANMSession.getMainActivity()));
        map.put("device_id", DeviceHelper.loadUUID());
        map.put("sdk_version", ANMSDK.SDK_VERSION);
        map.put("device_model", android.os.Build.MODEL);
        map.put("os_version",android.os.Build.VERSION.RELEASE);

        map.put("game_id", ParamsHelper.getGameId());
        map.put("channel_id", ParamsHelper.getChannelId());
        map.put("user_id",ANMSession.getLoginInfo().getUser_id());
        // The nonce is the sum of two draws in 0..999999, so it ranges from 0 to 1999998; for
        // example 123456 + 654321 gives "777777".
        Random random = new Random();
        map.put("nonce_str",(random.nextInt(1000000)+random.nextInt(1000000))+"");
        // The sign is computed after all other fields are in place and is then added to the map,
        // so it also travels in the page URL.
        map.put("sign",sign2(map));
        alertPayWin(map);
    }

    //定义签名方式
    private String sign2(Map<String ,String> srcData){
        // Only these five fields are signed, in this fixed order, joined with no separators, and
        // absent keys are skipped. For example, user_id "7", game_id "3" and total_fee "100" give
        // "73100", which gets the game secret appended before the MD5 hash.
        String[] signKetList=new String[]{"user_id","game_id","trade_id","role_id","total_fee"};
        StringBuilder signStr=new StringBuilder();
        for (String key:signKetList){
            String val=srcData.get(key);
            if(val!=null){
                signStr.append(val);
            }
        }
        BLog.d("待加签："+signStr);
        signStr.append(ParamsHelper.getGameSecret());
        String result=BHttp.stringToMD5(signStr.toString());
        BLog.d("加签完："+result);
        return result;
    }

    /**
     * Sorts keys alphabetically, joins non-empty values except "sign" as key=value&, appends key=
     * plus the secret, and returns the upper-cased MD5. For {b=2, a=1, c=""} the string hashed is
     * "a=1&b=2&key=" followed by the secret.
     */
    private String sign(Map<String ,String> srcData,String secreatKey){
        SortedMap<String, String> params = new TreeMap<String, String>(srcData);
        StringBuilder stringBuilder = new StringBuilder();
        Set<String> sets = params.keySet();
        for (String key : sets) {
            String val = params.get(key);
            if (!key.equals("sign") && val != null && val.length() > 0) {
                stringBuilder.append(key).append("=").append(val).append("&");
            }
        }
        String beSignStr = stringBuilder.toString() + "key=" + secreatKey;
        BLog.d("准备签名值："+stringBuilder.toString());
        String signResult=BHttp.stringToMD5(beSignStr).toUpperCase();
        return signResult;
    }

    /**
     * The overlay root and its WebView; both are replaced on every alertPayWin call, and the back
     * button sets webView to null.
     */
    private View mView;
    private WebView webView;

    /**
     * Before a new overlay is inflated, an earlier one that a payment redirect left hidden (GONE)
     * and still attached is detached and its WebView destroyed.
     */
    private void alertPayWin(Map<String ,String> params) {
        final Activity activity = ANMSession.getMainActivity();
        // 支付跳转时隐藏的上一个支付页，移除并销毁
        if (webView != null && mView.getVisibility() == View.GONE && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
            webView.destroy();
        }
        // Inflating with a null parent defers layout params until the view is added to the decor
        // view below.
        mView = LayoutInflater.from(activity)
                .inflate(UIHelper.layoutID("anm_pay_view"), null);

        webView = (WebView) mView.findViewById(UIHelper.ID("bg_webview"));
        webSet(webView);
        // Exposes this singleton's @JavascriptInterface methods (OrderInfo, weixinH5Pay, aa) to
        // the page as window.JSModel.
        webView.addJavascriptInterface(this, "JSModel");//添加js监听 这样html就能调用客户端
        // webViewClient2 keeps every navigation inside the WebView until OrderInfo or weixinH5Pay
        // installs its own client.
        webView.setWebViewClient(webViewClient2);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        // All order fields, including sign, become URL-encoded query parameters.
        String url=changeUrl(UrlContants.URL_PAY_PAGE,params);
        BLog.d("url:"+url);
        load(url);
        // Adding to the decor view makes the overlay cover the whole activity window, independent
        // of the host layout.
        final ViewGroup rootview = (ViewGroup) activity.getWindow().getDecorView();
        rootview.addView(mView);
        mView.setVisibility(View.VISIBLE);
        //返回按钮
        mView.findViewById(UIHelper.ID("gz_iv_back")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Teardown runs in order: detach the overlay, blank the page and its history,
                // detach from the parent, then destroy. Setting webView to null makes load() and
                // later checks skip it, and any exception is only logged.
                if (webView != null) {
                    try {
                        rootview.removeView(mView);
                        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                        webView.clearHistory();

                        ViewGroup vGP = (ViewGroup) webView.getParent();
                        if (vGP != null)
                            vGP.removeView(webView);
                        webView.destroy();
                        webView = null;
                    } catch (Exception e) {
                        BLog.d("捕获到异常："+e.toString());
                    }
                }
            }
        });
    }

    /**
     * Does nothing once the back button has destroyed and nulled webView.
     */
    private void load(String url) {
        if (webView != null) {
            BLog.d("加载url："+url);
            webView.loadUrl(url);
        }
    }

    /**
     * Turns on JavaScript, which the JSModel bridge and the injected javascript: URL need, plus
     * DOM storage, zoom, file access and cookies. Third-party cookies are set only on API 21+,
     * where that call exists.
     */
    public  void webSet(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        webSettings.setDisplayZoomControls(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * 拼接请求地址
     */
    private String changeUrl(String url,Map<String ,String> map){
        // Joins entries in the map's iteration order as key=value& and drops the last character.
        // For example {a=1, b=x y} gives url?a=1&b=x%20y, while an empty map drops the '?' and
        // returns url unchanged. Only values are passed through Uri.encode, not keys.
        String newUrl=url+"?";
        StringBuilder stringBuilder=new StringBuilder();
        Set<String> sets=map.keySet();
        for (String key:sets){
            stringBuilder.append(key).append("=").append(Uri.encode(map.get(key))).append("&");
        }
        newUrl+=stringBuilder.toString();
        return newUrl.substring(0,newUrl.length()-1);
    }

    //payId 本次提交给支付宝下单的id。
    public String payId="";
    /**
     * moneyText holds the total_fee of the latest OrderInfo call.
     */
    private String moneyText="";
    private String moneyText2="支付跳转中.....";
    /**
     * Page JS calls this off the UI thread, so the WebView work is posted to the main handler. id,
     * total_fee and body are appended to URL_ZFB as path segments without encoding, and payId
     * keeps the latest order id.
     */
    @JavascriptInterface
    public void OrderInfo(String id,String total_fee,String body) {
        BLog.d("js调用安卓：OrderInfo --- id："+id+" --total_fee:"+total_fee+" --body:"+body);
        payId = id;
        moneyText=total_fee;
        final String url=UrlContants.URL_ZFB + "/id/" + id + "/total_fee/" + total_fee + "/body/" + body;
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {

                pay(id,url,webView);
            }
        });
    }

    /**
     * Installs a client that blocks non-http links and offers each http(s) link to
     * anm.fun.BGAlipay.H5ToNativePay through reflection. If that call returns true the overlay is
     * hidden; otherwise the link loads in this WebView. When the class or method is absent, the
     * exception is logged and the link loads normally.
     */
    public void pay(String id, String url, WebView webView) {
        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                /*非http链接，不加载*/
                if (!(url.startsWith("http") || url.startsWith("https"))) {
                    return true;
                }
                boolean isIntercepted = false;
                try {
                    Class<?> payClass = Class.forName("anm.fun.BGAlipay");
                    Method method = payClass.getMethod("H5ToNativePay", Activity.class, WebView.class, String.class);
                    isIntercepted = (Boolean) method.invoke(null, ANMSession.getMainActivity(), view, url);

                    //支付跳转，隐藏webview页面
                    if(isIntercepted&&mView!=null){
                        mView.setVisibility(View.GONE);
                    }

                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                    BLog.e(ex.toString());
                } catch (NoSuchMethodException ex) {
                    ex.printStackTrace();
                    BLog.e(ex.toString());
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                    BLog.e(ex.toString());
                } catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                    BLog.e(ex.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (!isIntercepted) {
                    view.loadUrl(url);
                }
                // Always returns true, so the WebView never navigates on its own; pages load only
                // through the explicit loadUrl above.
                return true;
            }

        });

        // load() uses the webView field, not the parameter; when called from OrderInfo both are
        // the same object.
        load(url);
    }

    /*微信H5支付*/
    @JavascriptInterface
    public void weixinH5Pay(final String url) {
        // Clears payId and ignores a null or empty url. Otherwise it hides the overlay, then loads
        // the url with a client that injects JavaScript to pass the page's body HTML to aa.
        BLog.d("js调用安卓：weixinH5Pay");
        payId = "";
        if (url!=null&&url.length()>0) {
            ANMSession.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    //支付前，隐藏原来webview页面
                    if (mView!=null){
                        mView.setVisibility(View.GONE);
                    }
                    // The injection runs after every page that finishes loading in this WebView,
                    // so aa can be called more than once.
                    webView.setWebViewClient((new WebViewClient(){
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            //只有当webview真正完成了加载url后，再调用该方法，才能执行js方法
                            load("javascript: window.JSModel.aa(document.getElementsByTagName('body')[0].innerHTML);");
                            super.onPageFinished(view, url);
                        }
                    }));
                    load(url);
                }
            });
        }

    }

    // 页面只能打开这些支付应用（微信、支付宝）
    static final List<String> PAY_APP_SCHEMES = Arrays.asList("weixin", "alipays", "alipay");

    /**
     * Takes the body HTML of the WeChat page as a deep link and turns HTML-escaped &amp; back into
     * & before parsing. The link is parsed as an intent URI only to check that some app can
     * resolve it. It is then started as a plain ACTION_VIEW only if its scheme is weixin, alipays
     * or alipay. Any failure is swallowed, and by then the overlay is already hidden.
     */
    @JavascriptInterface
    public void aa(String url){
        BLog.d("js调用安卓：aa");
        if(url.contains("&amp;")){
            url =url.replace("&amp;","&");
        }
        final String newUrl=url;
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = null;
                try {
                    if (null != mView) {
                        mView.setVisibility(View.GONE);
                    }
                    intent = Intent.parseUri(newUrl,
                            Intent.URI_INTENT_SCHEME);
                    ComponentName componentName = intent.resolveActivity(ANMSession.getMainActivity().getPackageManager());
                    if (componentName != null && PAY_APP_SCHEMES.contains(Uri.parse(newUrl).getScheme())) {
                        ANMSession.getMainActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns false in both the String and WebResourceRequest overloads, so every navigation stays
     * inside the WebView.
     */
    WebViewClient webViewClient2 = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }
    };

    /**
     * Posts an empty body to the query endpoint with the id as a path segment. Only errorCode "0"
     * reads status from the "data" JSONObject; any other code is just logged.
     */
    public void queryPayOrder(String id){
        String url=UrlContants.URL_QUERY_PAY_ORDER+"/id/"+id;
        BHttp.post(url, new HashMap<>(), false, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {
                if(errorCode.equals("0")){
                    JSONObject data=(JSONObject)map.get("data");
                    data.optString("id");
                    String status=data.optString("status");
                    BLog.d("查询订单成功："+data);
                    // 各状态目前均不做处理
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

                }else {
                    BLog.d("查询订单失败");
                }
            }
        });
    }
}
