package anm.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.qualerio.Backend;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** anm pay: the pay window loads anm's pay page with the game's order, signed anm's way. */
@RunWith(RobolectricTestRunner.class)
public class AnmPayTest {

    @Test
    public void payOpensTheWindowOnAnmsSignedPayPage() throws Exception {
        AnmGame game = AnmGame.ready();
        String uid = game.login("anm" + System.nanoTime(), "secret1").get("user_id");
        int checks = AnmGame.sent("/RealName/checkPay").size();
        String trade = "T" + System.nanoTime();
        Map<String, String> order = new HashMap<>(Map.of("money", "600", "product_des", "gems", "role_id", "r1",
                "role_level", "3", "order_id", trade, "server_name", "s1", "custom", "x"));
        BSDK.pay(order);
        AnmGame.idle();

        WebView page = AnmGame.find(game.decor(), "bg_webview");
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("http://pay.sdkapi.example/SdkPay/Pay", url.getScheme() + "://" + url.getHost() + url.getPath());
        assertEquals("600 gems " + trade + " x s1 2002 2 " + uid, url.getQueryParameter("total_fee") + " "
                + url.getQueryParameter("body") + " " + url.getQueryParameter("trade_id") + " " + url.getQueryParameter("attach")
                + " " + url.getQueryParameter("game_server") + " " + url.getQueryParameter("game_id") + " "
                + url.getQueryParameter("channel_id") + " " + url.getQueryParameter("user_id"));
        assertEquals(AnmGame.md5(uid + "2002" + trade + "r1600qualerio-secret"), url.getQueryParameter("sign"));
        Backend.waitFor(() -> AnmGame.sent("/RealName/checkPay").size() == checks + 1);
        assertEquals(uid, AnmGame.lastSent("/RealName/checkPay").get("user_id"));

        AnmGame.click(game.decor(), "gz_iv_back");
        assertNull(AnmGame.find(game.decor(), "bg_webview"));
    }
}
