package anm.sdk.common.web;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Configures one WebView for the SDK's pages. setUpWebConfig should run before a page loads, so
 * the JavaScript bridge is present when that page's scripts run.
 */
public class WebHelper {

    /**
     * Sets up a view for the SDK's pages: JavaScript and DOM storage on, links open in the view,
     * and the pages reach the SDK through JsInterface.
     */
    public static void setUpWebConfig(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsInterface(webView), JsInterface.INTERFACE_NAME);
    }
}
