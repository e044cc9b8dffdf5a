package calsavan.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.qualerio.BActivity;
import com.qualerio.Backend;
import com.qualerio.sdk.account.Sdk;

import calsavan.sdk.common.GameSteps;

/** J8: the game's Sdk.pay to the signed pay page in the pay window, its bridge and the order query. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)   // payJob starts before any login of this JVM
public class PayJobTest {
    static final String PAY_PAGE = "https://pay.sdk-host.example/SdkPay/Pay?";

    static String order(String orderId) {
        return "{\"userId\":\"u\",\"orderId\":\"" + orderId + "\",\"ext\":\"x1\",\"amount\":6,\"productId\":\"p\","
                + "\"pproductId\":\"pp60\",\"productName\":\"gems\",\"productDesc\":\"gems\",\"roleId\":\"r7\","
                + "\"roleLv\":12,\"roleName\":\"Hero\",\"serverId\":\"3\",\"serverName\":\"S3\",\"vip\":1,\"money\":6,"
                + "\"des\":\"60gems\",\"notify_url\":\"http://game.example/notify\"}";
    }

    static JSONArray payChecks(String userId) throws Exception {
        JSONArray mine = new JSONArray();
        JSONArray all = Backend.requests("/RealName/checkPay");
        for (int i = 0; i < all.length(); i++) {
            if (userId.equals(all.getJSONObject(i).getJSONObject("params").optString("user_id"))) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    static WebView payWebView(BActivity activity) {
        return GameSteps.find(activity.getWindow().getDecorView(), "bg_webview");
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    @Test
    public void payJob() throws Exception {
        BActivity activity = GameSteps.start();
        Sdk.pay(order("G" + System.nanoTime()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你尚未登录！", ShadowToast.getTextOfLatestToast());
        assertNull(payWebView(activity));

        String userId = GameSteps.login(GameSteps.unique("payer"), "secret1");
        Sdk.pay(order("G1").replace("\"vip\":1,", ""));   // a key Sdk.pay reads is missing
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(payWebView(activity));

        String orderId = "G" + System.nanoTime();
        Sdk.pay(order(orderId));
        Backend.waitFor(() -> {
            try { return payChecks(userId).length() == 1; } catch (Exception e) { throw new RuntimeException(e); }
        });
        WebView web = payWebView(activity);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(PAY_PAGE));
        String query = "&" + url.substring(PAY_PAGE.length()) + "&";
        for (String pair : new String[]{"trade_id=" + orderId, "total_fee=6", "role_id=r7", "role_level=12",
                "game_server=S3", "attach=x1", "body=60gems", "user_id=" + userId, "game_id=1001",
                "notify_url=http://game.example/notify",
                "sign=" + md5(userId + "1001" + orderId + "r7" + "6" + "qualerio-secret")}) {
            assertTrue(pair + " in " + url, query.contains("&" + pair + "&"));
        }

        GameSteps.find(activity.getWindow().getDecorView(), "gz_iv_back").performClick();
        assertNull(payWebView(activity));
    }

    @Test
    public void thePayPagesBridgeAndTheOrderQuery() throws Exception {
        BActivity activity = GameSteps.start();
        GameSteps.login(GameSteps.unique("payer"), "secret1");
        Sdk.pay(order("G" + System.nanoTime()));
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = payWebView(activity);
        View window = (View) web.getParent();
        H5PayManager page = (H5PayManager) shadowOf(web).getJavascriptInterface("JSModel");

        page.OrderInfo("O7", "6", "gems");   // Alipay: the pre-order page in the same view
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://pay.sdk-host.example/AlipayQrcodeRequest/alipayPreOrder/id/O7/total_fee/6/body/gems",
                shadowOf(web).getLastLoadedUrl());

        page.weixinH5Pay("https://wx.example/h5pay?o=O7");   // WeChat: hidden, then the page's link
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, window.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://wx.example/h5pay?o=O7");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript: window.JSModel.aa("));
        Intent wx = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://wap/pay?prepayid=1&package=2"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new android.content.pm.ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "WeChatPay";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(wx, wechat);
        page.aa("weixin://wap/pay?prepayid=1&amp;package=2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(wx.getData(), shadowOf(activity).getNextStartedActivity().getData());

        String orderId = "O" + System.nanoTime();   // billing answers unpaid until the stand-in is told
        page.queryPayOrder(orderId);
        Backend.waitFor(() -> logged("查询订单成功：{\"id\":\"" + orderId + "\",\"status\":\"0\"}"));
        Backend.admin("POST", "paid?id=" + orderId);
        page.queryPayOrder(orderId);
        Backend.waitFor(() -> logged("查询订单成功：{\"id\":\"" + orderId + "\",\"status\":\"1\"}"));
    }

    static boolean logged(String message) {
        return ShadowLog.getLogsForTag("BG_SDK").stream().anyMatch(item -> item.msg.equals(message));
    }
}
