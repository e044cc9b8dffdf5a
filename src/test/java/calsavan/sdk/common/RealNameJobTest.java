package calsavan.sdk.common;

import static calsavan.sdk.common.GameSteps.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.qualerio.Backend;
import com.qualerio.sdk.account.Sdk;

import calsavan.sdk.common.web.JsInterface;
import calsavan.sdk.pay.PayJobTest;

/** J13: the real-name window after a login (and at the pay check) for a player the server flags. */
@RunWith(RobolectricTestRunner.class)
public class RealNameJobTest {

    /** A player logs in, the server flags them, and the game's next login logs the saved account in. */
    static String flaggedPlayerLogsInAgain(String flags) throws Exception {
        GameSteps.start();
        String userId = GameSteps.login(GameSteps.unique("rn"), "secret1");
        // The flags are appended to the admin query, so they set the code and optional text, info
        // or ext that the server returns for this user.
        Backend.admin("POST", "realname?user_id=" + userId + flags);
        // A second login logs the saved account straight in and shows the logging-in tip instead
        // of the account screen.
        Sdk.login();
        Backend.waitFor(() -> GameSteps.find(popup().getContentView(), "calsavan_login_tip_logging_in") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return userId;
    }

    static WebView realNamePage() throws Exception {
        Backend.waitFor(() -> popup().isShowing() && GameSteps.find(popup().getContentView(), "webview") != null);
        return GameSteps.find(popup().getContentView(), "webview");
    }

    static void submit(WebView page, String name, String idCode, int isClose) throws Exception {
        ((JsInterface) shadowOf(page).getJavascriptInterface(JsInterface.INTERFACE_NAME)).common(new JSONObject()
                .put("type", "real_name_identity")
                .put("data", new JSONObject().put("name", name).put("idCode", idCode).put("isClose", isClose)).toString());
    }

    @Test
    public void theWindowSendsNameAndIdNumberAndCloses() throws Exception {
        String userId = flaggedPlayerLogsInAgain("&code=0");
        WebView page = realNamePage();
        PopupWindow window = popup();
        // A window raised at login loads with canClose=2.
        assertEquals("file:///android_asset/calsavan/realname.html?canClose=2", shadowOf(page).getLastLoadedUrl());

        submit(page, "", "", 0);   // the server's refusal is toasted, the window stays
        GameSteps.toast("请填写姓名和身份证号");
        assertTrue(window.isShowing());

        submit(page, "张三", "11010119900307123X", 0);
        GameSteps.toast("实名认证成功！");
        assertFalse(window.isShowing());
        // Index 1 is the second submission; the first, empty one was also sent to the server and
        // refused.
        JSONObject sent = GameSteps.sent("/RealName/doUserReal", userId).getJSONObject(1);
        assertEquals("张三", sent.getString("real_name"));
        assertEquals("11010119900307123X", sent.getString("card_no"));
    }

    @Test
    public void aStoppedPlayerGetsTheStopDialog() throws Exception {
        flaggedPlayerLogsInAgain("&code=-3&text=Stop&info=Come%20back%20later");
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(stop.isShowing());
        // The title and message come from the flagged text and info, with %20 decoded as a space.
        assertEquals("Stop", shadowOf(stop).getTitle().toString());
        assertEquals("Come back later", shadowOf(stop).getMessage().toString());
    }

    @Test
    public void thePayCheckOpensAClosableWindowThatCloseSkips() throws Exception {
        GameSteps.start();
        String userId = GameSteps.login(GameSteps.unique("rn"), "secret1");
        Backend.admin("POST", "realname?user_id=" + userId + "&code=0&ext=need_close_button");
        Sdk.pay(PayJobTest.order("R1"));
        WebView page = realNamePage();
        PopupWindow window = popup();
        // The need_close_button ext makes the pay check load the page with canClose=1.
        assertEquals("file:///android_asset/calsavan/realname.html?canClose=1", shadowOf(page).getLastLoadedUrl());

        submit(page, "", "", 1);
        // Closing is posted to the main looper, so it is idled before the window's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(window.isShowing());
        // A close with isClose=1 sends no doUserReal request at all, even an empty one.
        assertEquals(0, GameSteps.sent("/RealName/doUserReal", userId).length());
    }
}
