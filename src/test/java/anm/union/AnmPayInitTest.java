package anm.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.qualerio.Backend;

import java.util.HashMap;
import java.util.Map;

import anm.sdk.pay.H5PayManager_new_backup;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** anm's pay-init flow: the signed order goes to the pay-init call, whose pay page the window loads. */
@RunWith(RobolectricTestRunner.class)
public class AnmPayInitTest {

    @Test
    public void payInitAnswerGivesThePageTheWindowLoads() throws Exception {
        AnmGame game = AnmGame.ready();
        String uid = game.login("anm" + System.nanoTime(), "secret1").get("user_id");
        int inits = AnmGame.sent("/v1/pay/init").size();
        String trade = "T" + System.nanoTime();
        H5PayManager_new_backup.getInstance().pay(new HashMap<>(Map.of("total_fee", "600", "trade_id", trade, "role_id", "r1")));
        Backend.waitFor(() -> AnmGame.sent("/v1/pay/init").size() == inits + 1);
        JSONObject sent = AnmGame.lastSent("/v1/pay/init");
        assertEquals(AnmGame.md5(uid + "2002" + trade + "r1600qualerio-secret"), sent.get("sign"));

        Backend.waitFor(() -> AnmGame.find(game.popup(), "bg_webview") != null);
        String page = shadowOf((WebView) AnmGame.find(game.popup(), "bg_webview")).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://pay.sdkapi.example/SdkPay/Pay?") && page.contains("trade_id=" + trade));
    }
}
