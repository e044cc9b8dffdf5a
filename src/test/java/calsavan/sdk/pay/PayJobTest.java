/*
 * Drives the pay flow under Robolectric: Sdk.pay opens a pay window whose WebView loads a signed
 * URL, the page's JSModel bridge routes pay links, and queryPayOrder logs the stub server's
 * answer. The tests read each effect from loaded URLs, started intents and BG_SDK log lines, and
 * run the main looper through Backend.waitFor while answers travel.
 */
package calsavan.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.qualerio.BActivity;
import com.qualerio.Backend;
import com.qualerio.sdk.account.Sdk;

import calsavan.sdk.common.GameSteps;

/** J8: the game's Sdk.pay to the signed pay page in the pay window, the page's bridge, the order query. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)   // payJob starts before this JVM's first login
public class PayJobTest {

    /**
     * Builds a complete order in single-quoted JSON in which only the order id varies; payJob
     * checks that orderId arrives as trade_id, amount 6 as total_fee, roleLv as role_level,
     * serverName as game_server, ext as attach, des as body and notify_url URL-encoded.
     */
    public static String order(String orderId) {
        return "{'userId':'u','orderId':'" + orderId + "','ext':'x1','amount':6,'productId':'p','pproductId':'pp60',"
                + "'productName':'gems','productDesc':'gems','roleId':'r7','roleLv':12,'roleName':'Hero','serverId':'3',"
                + "'serverName':'S3','vip':1,'money':6,'des':'60gems','notify_url':'http://game.example/n'}";
    }

    /**
     * Returns the pay window's WebView found under the activity's decor view, or null while no pay
     * window is shown.
     */
    static WebView payPage(BActivity activity) {
        return GameSteps.find(activity.getWindow().getDecorView(), "bg_webview");
    }

    /**
     * Runs the tasks already queued on the main looper without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void payJob() throws Exception {
        BActivity activity = GameSteps.start();
        Sdk.pay(order("G0"));
        // Before login the call only shows this toast and opens no window.
        GameSteps.toast("你尚未登录！");
        assertNull(payPage(activity));

        String userId = GameSteps.login(GameSteps.unique("payer"), "secret1");
        Sdk.pay(order("G1").replace("'vip':1,", ""));   // a key Sdk.pay reads is missing: nothing happens
        String orderId = GameSteps.unique("G");
        Sdk.pay(order(orderId));
        // The page opens only after a server round trip, so the looper is run until it appears.
        Backend.waitFor(() -> payPage(activity) != null);
        String url = shadowOf(payPage(activity)).getLastLoadedUrl();
        // The expected sign is the MD5 of user id, game id 1001, order id, role id r7, amount 6
        // and a fixed key; the positive BigInteger printed with %032x keeps the leading zeros that
        // a plain hex conversion would drop.
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((userId + "1001" + orderId + "r7" + "6" + "qualerio-secret").getBytes("UTF-8"))));
        for (String pair : new String[]{"trade_id=" + orderId, "total_fee=6", "role_id=r7", "role_level=12",
                "game_server=S3", "attach=x1", "body=60gems", "notify_url=" + Uri.encode("http://game.example/n"), "user_id=" + userId,
                "game_id=1001", "sign=" + sign}) {
            // Each pair must appear whole, after ? or &, and end at & or at the end of the URL, so
            // the order of parameters does not matter.
            assertTrue(pair + " in " + url, url.matches("https://pay\\.sdk-host\\.example/SdkPay/Pay\\?(.*&)?" + pair + "(&.*)?"));
        }
        Backend.waitFor(() -> GameSteps.sent("/RealName/checkPay", userId).length() == 1);   // one pay check: G1's made none

        // The back button removes the whole pay window, so no WebView is found afterwards.
        GameSteps.find(activity.getWindow().getDecorView(), "gz_iv_back").performClick();
        assertNull(payPage(activity));
    }

    @Test
    public void thePayPagesBridgeAndTheOrderQuery() throws Exception {
        BActivity activity = GameSteps.start();
        GameSteps.login(GameSteps.unique("payer"), "secret1");
        Sdk.pay(order(GameSteps.unique("G")));
        idle();
        WebView web = payPage(activity);
        H5PayManager page = (H5PayManager) shadowOf(web).getJavascriptInterface("JSModel");

        page.OrderInfo("O7", "6", "gems");   // Alipay: the pre-order page, in the same view
        idle();
        assertEquals("https://pay.sdk-host.example/AlipayQrcodeRequest/alipayPreOrder/id/O7/total_fee/6/body/gems",
                shadowOf(web).getLastLoadedUrl());

        page.weixinH5Pay("https://wx.example/h5?o=O7");   // WeChat: the window hides, the page's link goes to aa
        idle();
        assertEquals(View.GONE, ((View) web.getParent()).getVisibility());
        // The shadow WebView renders nothing, so the client's page-finished callback is fired by
        // hand to make the page pass its link to the bridge.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://wx.example/h5?o=O7");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript: window.JSModel.aa("));
        Intent wx = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://pay?id=1&k=2")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.tencent.mm";
        app.activityInfo.name = "Pay";
        // Without this resolver entry the pay-app URI would match no activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(wx, app);
        // The argument carries an HTML-escaped ampersand; the started intent's data equals the
        // plain URI, so aa unescapes it before starting the app.
        page.aa("weixin://pay?id=1&amp;k=2");
        idle();
        assertEquals(wx.getData(), shadowOf(activity).getNextStartedActivity().getData());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x")).addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, app);
        shadowOf(activity).clearNextStartedActivities();
        page.aa("market://details?id=x");   // pay apps only
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        String orderId = GameSteps.unique("O");   // unpaid until the stand-in is told otherwise
        page.queryPayOrder(orderId);
        Backend.waitFor(() -> logged("查询订单成功：{\"id\":\"" + orderId + "\",\"status\":\"0\"}"));
        // Marks the order paid on the server, so the second query logs status 1 where the first
        // logged 0.
        Backend.admin("POST", "paid?id=" + orderId);
        page.queryPayOrder(orderId);
        Backend.waitFor(() -> logged("查询订单成功：{\"id\":\"" + orderId + "\",\"status\":\"1\"}"));
    }

    /**
     * True when some BG_SDK log message equals the given text exactly.
     */
    static boolean logged(String message) {
        return ShadowLog.getLogsForTag("BG_SDK").stream().anyMatch(item -> item.msg.equals(message));
    }
}
