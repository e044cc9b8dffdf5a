package anm.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.PopupWindow;

import com.qualerio.Backend;

import anm.sdk.common.web.JsInterface;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** anm real-name: a user who needs it gets anm's real-name page at login; the page's form verifies. */
@RunWith(RobolectricTestRunner.class)
public class AnmRealNameTest {

    @Test
    public void userWhoNeedsRealNameIsVerifiedThroughAnmsPage() throws Exception {
        AnmGame game = AnmGame.ready();
        int checks = AnmGame.sent("/RealName/checkUser").size();
        String uid = game.login("anm" + System.nanoTime(), "secret1").get("user_id");
        Backend.waitFor(() -> AnmGame.sent("/RealName/checkUser").size() == checks + 1);
        Backend.admin("POST", "realname?user_id=" + uid + "&code=0");
        BSDK.loginOut();
        game.enter(game.openLogin());

        Backend.waitFor(() -> AnmGame.find(game.popup(), "webview") != null);
        PopupWindow window = shadowOf(game.app).getLatestPopupWindow();
        WebView page = AnmGame.find(window.getContentView(), "webview");
        assertEquals("file:///android_asset/anm/realname.html?canClose=2", shadowOf(page).getLastLoadedUrl());
        ((JsInterface) shadowOf(page).getJavascriptInterface("ANMSDK"))
                .common("{\"type\":\"real_name_identity\",\"data\":{\"name\":\"张三\",\"idCode\":\"110101199003070011\"}}");
        Backend.waitFor(() -> "实名认证成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(window.isShowing());
        JSONObject sent = AnmGame.lastSent("/RealName/doUserReal");
        assertEquals(uid + " 张三 110101199003070011", sent.get("user_id") + " " + sent.get("real_name") + " " + sent.get("card_no"));
    }
}
