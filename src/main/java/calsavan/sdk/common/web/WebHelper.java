/*
 * Prepares a WebView for the SDK's pages in one call: it sets the settings, installs the two
 * clients, then registers the JavaScript bridge. A null view is ignored.
 */
package calsavan.sdk.common.web;

import android.annotation.SuppressLint;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Settings for the SDK's own pages (user centre, real-name form): JavaScript and DOM storage on,
 * links kept in the view, and the pages' bridge to the SDK, JsInterface, under its INTERFACE_NAME.
 */
public class WebHelper {

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public static void setUpWebConfig(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE loads every page from the network and never from the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // With a WebViewClient that does not override shouldOverrideUrlLoading, every link the
        // page follows loads in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Lets the pages' alert()/confirm() show.
        webView.setWebChromeClient(new WebChromeClient());
        // The bridge gets the view it serves. Calling this again on the same view registers a new
        // JsInterface under the same name, which replaces the earlier one.
        webView.addJavascriptInterface(new JsInterface(webView), JsInterface.INTERFACE_NAME);
    }
}
