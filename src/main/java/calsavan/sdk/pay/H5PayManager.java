/*
 * Shows a payment web page over the main activity and connects that page to native payment
 * hand-off. pay(Map) adds device, game, user, nonce and signature fields to the caller's order
 * map. alertPayWin then turns that map into the page URL and attaches a newly inflated WebView
 * layout to the decor view. The page calls back through the script object JSModel. OrderInfo loads
 * a follow-up URL whose navigations are first offered to a class found by reflection. weixinH5Pay
 * loads a URL and sends its body HTML to aa, which may start an external app. All of these paths
 * share the mView and webView fields, which each alertPayWin call replaces.
 */
package calsavan.sdk.pay;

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

import calsavan.sdk.ANMSDK;
import calsavan.sdk.common.ANMListener;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.BLog;
import calsavan.sdk.common.helper.DeviceHelper;
import calsavan.sdk.common.helper.ParamsHelper;
import calsavan.sdk.common.helper.UIHelper;
import calsavan.sdk.common.http.BHttp;
import calsavan.sdk.common.http.UrlContants;

public class H5PayManager {
    /**
     * There is one eager instance, so every payment window uses the same view fields and a new pay
     * call replaces the earlier page.
     */
    private static final H5PayManager instance=new H5PayManager();
    private View mView;
    private WebView webView;

    public String oldUrl="";

    /**
     * Holds the last order id the page reported through OrderInfo; weixinH5Pay resets it to empty.
     */
    public String payId="";
    /**
     * Holds the total_fee string from the last OrderInfo call.
     */
    private String moneyText="";

    private String moneyText2="支付跳转中.....";


    private H5PayManager(){

    }
    public static H5PayManager getInstance(){
        return instance;
    }

    /**
     * The caller's map is changed in place, so it must be modifiable, and these keys overwrite any
     * caller values with the same names. Without login info the method shows a toast and returns
     * before payCheck runs.
     */
    public void pay(Map<String,String> map){
        if(ANMSession.getLoginInfo()==null){
            BLog.toast("你尚未登录！");
            return;
        }
        // The check's reply is handled in its own callback; this method neither waits for it nor
        // reads its outcome before opening the page.
        PayHelper.payCheck();
        map.put("device_type","android");
        map.put("timestamp",""+System.currentTimeMillis());
        map.put("app_version", DeviceHelper.getVersionCode(ANMSession.getMainActivity()));
        map.put("device_id", DeviceHelper.loadUUID());
        map.put("sdk_version",ANMSDK.SDK_VERSION);
        map.put("device_model",android.os.Build.MODEL);
        map.put("os_version", android.os.Build.VERSION.RELEASE);
        map.put("game_id",ParamsHelper.getGameId());
        map.put("channel_id",ParamsHelper.getChannelId());
        map.put("user_id",ANMSession.getLoginInfo().getUser_id());

        Random random=new Random();
        // Adds two values that are each 0..999999, so the nonce is a decimal string from 0 to
        // 1999998; for example, 123456 + 400000 gives "523456".
        map.put("nonce_str", ""+(random.nextInt(1000000)+random.nextInt(1000000))); //随机串
        // Signing comes last so that sign2 already sees user_id and game_id; trade_id, role_id and
        // total_fee must come from the caller.
        map.put("sign", sign2(map)); //签名
        alertPayWin(map);
    }
    
    /**
     * 生成签名
     * @param srcData
     * @return
     */
    private String sign2(Map<String,String> srcData){
        // Only these five values are signed, joined in this fixed order with no separators, and
        // missing or empty ones are skipped. For example, user_id 7, game_id 12, trade_id A1, no
        // role_id and total_fee 600 give "712A1600", which is then followed by the secret.
        String[] signKeys={"user_id","game_id","trade_id","role_id","total_fee"};
        StringBuilder signStr=new StringBuilder();
        for(String key:signKeys){
            String val=srcData.get(key);
            if(val!=null&&val.length()>0) {
            	signStr.append(val);
            }
        }
        signStr.append(ParamsHelper.getGameSecret()); //应用签名密钥
        String result=BHttp.stringToMD5(signStr.toString());
        BLog.d("加签完："+result);
        return result;
    }
    
    

    /**
     * 生成签名
     * @param srcData
     * @param secreatKey
     * @return
     */
    private String sign(Map<String,String> srcData,String secreatKey){
        SortedMap<String,String> params=new TreeMap<>(srcData);
        StringBuilder stringBuilder=new StringBuilder();
        Set<String> sets=params.keySet();
        for(String key:sets){
            String val=params.get(key);
            if(!key.equals("sign")&&val!=null&&val.length()>0){
                stringBuilder.append(key).append("=").append(val).append("&");
            }
        }
        String beSignStr=stringBuilder.toString()+"key="+secreatKey;
        BLog.d("准备签名值："+stringBuilder);
        String signResult=BHttp.stringToMD5(beSignStr).toUpperCase();
        return signResult;
    }


    /**
     * 弹出支付窗口
     * @param params
     */
	private void alertPayWin(Map<String, String> params) {
		// The main activity is used both to inflate the layout and as the host whose decor view
		// receives it.
		Activity activity = ANMSession.getMainActivity();
		// 支付跳转时隐藏的上一个支付页，移除并销毁
		if (webView != null && mView.getVisibility() == View.GONE && mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
			webView.destroy();
		}
		// Every call creates a new view and WebView and overwrites both fields with them.
		mView = LayoutInflater.from(activity).inflate(UIHelper.layoutID("calsavan_pay_view"), null);

		webView = (WebView) mView.findViewById(UIHelper.ID("bg_webview"));

		webSet(webView);
		// Exposes this manager to page script as JSModel; script can call only the
		// @JavascriptInterface methods.
		webView.addJavascriptInterface(this, "JSModel");
		// This first client keeps every navigation inside the WebView; OrderInfo and weixinH5Pay
		// later install their own clients.
		webView.setWebViewClient(webViewClient2);
		webView.setWebChromeClient(new WebChromeClient() {

		});
		// 加载一个url
		String url = changeUrl(UrlContants.URL_PAY_PAGE, params);
		BLog.d("url:"+url);

		// Loading starts before the view is attached to the window.
		load(url);

		// 把布局放到activity中
		final ViewGroup rootview = (ViewGroup) activity.getWindow().getDecorView();
		// Attaching to the decor view makes the page cover the whole activity content.
		rootview.addView(mView);
		mView.setVisibility(View.VISIBLE);

		// Closing detaches the view, blanks and destroys the WebView and sets the field to null,
		// so load does nothing until the next alertPayWin call.
		mView.findViewById(UIHelper.ID("gz_iv_back")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView != null) {
					try {
						rootview.removeView(mView);
						webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);// 首先加载空白页面
						webView.clearHistory();//清空
						ViewGroup vgp = (ViewGroup) webView.getParent();
						if (vgp != null) {
							vgp.removeView(webView);
						}
						webView.destroy();
						webView = null;
					} catch (Exception e) {
						BLog.d("捕获到异常：" + e.toString());
					}
				}
			}
		});
	}

	
	


	/**
	 * Does nothing once the back button has set webView to null.
	 */
	private void load(String url) {
		if (webView != null) {
			BLog.d("加载url："+url);
			webView.loadUrl(url);
		}
	}

	/**
	 * Configures whichever WebView it is given, not necessarily the field. Cookie acceptance is
	 * set on the process-wide CookieManager, so it applies to every WebView in the app.
	 */
	public  void webSet(WebView webView){

		WebSettings webSettings = webView.getSettings();

		//支持js功能
		webSettings.setJavaScriptEnabled(true);
		//自适应大小
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		//支持放大管理
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(true);

		//设置可以访问文件
		webSettings.setAllowFileAccess(true);

		//设置是否支持多窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		//设置是否自动加载图片
		webSettings.setLoadsImagesAutomatically(true);

		//开启DOM存储
		webSettings.setDomStorageEnabled(true);
		//开启网页数据库
		webSettings.setDatabaseEnabled(true);
		//开启应用程序缓存
		webSettings.setAppCacheEnabled(true);

		//设置接收cookie
		CookieManager.getInstance().setAcceptCookie(true);
		//处理5.0以上cookie拦截问题
		if(Build.VERSION.SDK_INT>=21){
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
		}
	}

	/**
	 * Both overloads return false, so the WebView loads every URL itself; older platforms call the
	 * String overload and newer ones the request overload.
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
     * Values are URI-encoded and keys are not, in the map's iteration order. The last character is
     * then removed: entries a=1 and b="x y" give url?a=1&b=x%20y. With an empty map the removed
     * character is the question mark, so url comes back unchanged.
     */
    private String changeUrl(String url,Map<String,String> map) {
        String prefix=url+"?";
        StringBuilder stringBuilder=new StringBuilder();

        Set<String> sets=map.keySet();
        for(String key:sets) {
            stringBuilder.append(key).append("=").append(Uri.encode(map.get(key))).append("&");
        }
        String result=prefix+stringBuilder.toString();
        return result.substring(0,result.length()-1);
    }





	// js回调：下单信息
    @JavascriptInterface
    public void OrderInfo(final String id, String total_fee, String body){
		// Bridge methods run on a WebView background thread, so the WebView work below is posted
		// to the main handler.
		BLog.d("js调用安卓：OrderInfo" + " --- id：" + id + " --total_fee:" + total_fee + " --body:" + body);
        payId=id;
        moneyText=total_fee;
        // Segments are appended as given; for example, id 88, total_fee 6.00 and body gem give
        // URL_ZFB/id/88/total_fee/6.00/body/gem.
        final String url=UrlContants.URL_ZFB + "/id/" + id + "/total_fee/" + total_fee + "/body/" + body;

        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The webView field is read when the runnable runs, so this targets whichever page
                // is current at that moment.
                pay(id, url, webView);
            }
        });
		
	}
    
	/**
	 * Replaces the WebView's client so that each later http or https navigation is first offered
	 * to H5ToNativePay; a true result hides the overlay, and any other result loads the URL in the
	 * same view.
	 */
	public void pay(String id, String url, WebView webView) {
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			/**
			 * 在跳转前拦截请求的url 这里做请求的分发
			 */
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http") || url.startsWith("https")) {
					boolean isIntercepted = false;
					try {
						// A missing class or method, or an exception inside it, leaves
						// isIntercepted false, so the URL still loads in the WebView.
						Class<?> payClass = Class.forName("anm.fun.BGAlipay");
						Method method = payClass.getMethod("H5ToNativePay", Activity.class, WebView.class, String.class);
						// Static call with a null receiver; the result is cast to Boolean and
						// unboxed.
						isIntercepted = (Boolean) method.invoke(null,
								ANMSession.getMainActivity(), view, url);
						if (isIntercepted&&mView != null) {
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
					}catch (Exception e) {
						e.printStackTrace();
					}
					if (!isIntercepted) {
						view.loadUrl(url);
					}
					// Returning true in both branches stops the WebView's own load; where loading
					// is wanted, the explicit loadUrl above has already started it, and non-http
					// URLs are simply dropped.
					return true;
				} else {
					return true;
				}
			}
		});
		// load uses the webView field, which OrderInfo also passes in as the parameter.
		load(url);
	}

    @JavascriptInterface
    public void weixinH5Pay(final String url){
        // Resets payId; a null or empty url leaves everything else unchanged.
        BLog.d("js调用安卓：weixinH5Pay");
        payId="";
        if(url!=null&&url.length()>0){
            ANMSession.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The overlay is hidden before loading, so this page is fetched without being
                    // shown.
                    if(mView!=null){
                        mView.setVisibility(View.GONE);
                    }

                    // After each page finishes, a javascript: URL runs in it and passes the first
                    // body element's innerHTML back to aa through JSModel.
                    webView.setWebViewClient(new WebViewClient(){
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
    }


    // 页面只能打开这些支付应用（微信、支付宝）
    private static final List<String> PAY_APP_SCHEMES = Arrays.asList("weixin", "alipays", "alipay");

    @JavascriptInterface
    public void aa(String urls){
        BLog.d("js调用安卓：aa");
        String newUrl =urls;
        if(urls.contains("&amp;")){
            newUrl = urls.replace("&amp;", "&");
        }

        final String newUrl2 = newUrl;
        ANMSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mView!=null){
                        mView.setVisibility(View.GONE);
                    }
                    // Adding the BROWSABLE category and clearing component and selector limits
                    // resolution to the normal intent filters.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl2));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // Starts an activity only when an app resolves the intent and its scheme is in
                    // PAY_APP_SCHEMES. Otherwise nothing opens, even though the overlay is already
                    // hidden.
                    ComponentName componentName = intent.resolveActivity(ANMSession.getMainActivity().getPackageManager());
                    if (componentName != null && PAY_APP_SCHEMES.contains(intent.getScheme())) {
                        ANMSession.getMainActivity().startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }


    public void queryPayOrder(String id) {
        // The order id is added as a path segment and the request body is empty.
        String newUrl=UrlContants.URL_QUERY_PAY_ORDER+"/id/"+id;

        BHttp.post(newUrl, new HashMap<String, String>(), false, new ANMListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {
                if (errorCode.equals("0")) {
                    // On code 0 the response's data entry is read as a JSONObject and logged.
                    JSONObject data = (JSONObject) map.get("data");
                    data.optString("id");
                    String status = data.optString("status");

                    BLog.d("查询订单成功："+data);

                    switch (status){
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
