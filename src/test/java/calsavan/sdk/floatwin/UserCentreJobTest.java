/*
 * Calls each action of the user-centre page directly on the JsInterface object that the WebView
 * registered, the way the page's script would. It checks the visible effects: toasts, the
 * clipboard, started intents, the result script loaded back into the page, log output and Lua
 * logout calls. Order matters: the password change logs the player out, so switch_account comes
 * last and the logout count goes from 1 to 2.
 */
package calsavan.sdk.floatwin;

import static calsavan.sdk.common.GameSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.qualerio.BActivity;
import com.qualerio.Backend;

import calsavan.sdk.common.GameSteps;
import calsavan.sdk.common.web.JsInterface;

/** J10: each action of the user-centre page, called as the page calls the SDK. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobTest {

    /**
     * Builds {"type": type, "data": {...}} from alternating key and value arguments and passes it
     * as a string to common, the single entry point these page actions share.
     */
    static void common(JsInterface sdk, String type, String... keysAndValues) throws Exception {
        JSONObject data = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        sdk.common(new JSONObject().put("type", type).put("data", data).toString());
    }

    /**
     * Counts the Lua bridge calls whose message starts with "call 4 ", the logout handle
     * registered by GameSteps.
     */
    static long logouts() {
        return GameSteps.luaCalls().stream().filter(call -> call.startsWith("call 4 ")).count();
    }

    @Test
    public void eachActionOfTheUserCentrePage() throws Exception {
        BActivity activity = GameSteps.start();
        String account = GameSteps.unique("uc");
        String userId = GameSteps.login(account, "secret1");
        FloatWindowJobTest.drag(FloatWindowJobTest.floatView(activity));   // a tap opens the user centre
        WebView page = GameSteps.find(GameSteps.popup().getContentView(), "bg_webview");
        JsInterface sdk = (JsInterface) shadowOf(page).getJavascriptInterface(JsInterface.INTERFACE_NAME);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        JSONObject user = new JSONObject(sdk.getUserInfo());
        assertEquals(userId, user.getString("user_id"));
        assertEquals(account, user.getString("nickname"));

        // A fresh number each run: nanoTime 1234567890123 gives 1234567890123 % 100000000 =
        // 67890123, padded to eight digits, so the phone is 13967890123.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100_000_000L);
        common(sdk, "bind_send_sms", "phone", phone);
        toast("已发送验证码");
        // Appending "0" gives a code one digit too long, so it can never match and the bind is
        // refused.
        common(sdk, "bind_phone", "phone", phone, "sms_code", Backend.sms(phone) + "0");
        toast("验证码错误");
        common(sdk, "bind_phone", "phone", phone, "sms_code", Backend.sms(phone));
        toast("绑定成功！");
        // The result reaches the page as a loaded javascript: URL calling onSDKResult, which is
        // why getLastLoadedUrl carries it.
        assertEquals("javascript:onSDKResult({\"code\":\"0\",\"msg\":\"绑定成功\",\"type\":\"bind_phone\"})",
                shadowOf(page).getLastLoadedUrl());

        common(sdk, "qq");
        toast("已复制客服qq：800000000");
        assertEquals("800000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        common(sdk, "wx");
        toast("已复制客服微信：sdk_service");
        sdk.copyText(account);
        toast("已复制！");
        assertEquals(account, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        sdk.showToast("hello");
        toast("hello");

        shadowOf(activity).clearNextStartedActivities();   // the permission request at start
        sdk.shareGame("{\"content\":\"come and play\"}");
        // The share intent is started asynchronously, so the test polls until an activity start is
        // queued.
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent carries the actual share intent inside EXTRA_INTENT, and that inner
        // intent holds the text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("come and play", share.getStringExtra(Intent.EXTRA_TEXT));
        sdk.openUrl("https://game.example/news");
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Uri.parse("https://game.example/news"), shadowOf(activity).getNextStartedActivity().getData());

        common(sdk, "modify_password", "old_pwd", "secret1", "new_pwd", "secret2");
        toast("修改密码成功！");   // and the player is logged out
        // Scans every log line under the SDK's tag to make sure neither the old nor the new
        // password was written out.
        assertTrue("no password in the log", ShadowLog.getLogsForTag("BG_SDK").stream()
                .noneMatch(log -> log.msg.contains("secret1") || log.msg.contains("secret2")));
        // One logout call reached Lua, and the float window was removed from the decor as part of
        // it.
        assertEquals(1, logouts());
        assertNull(FloatWindowJobTest.floatView(activity));
        common(sdk, "switch_account");   // the page's switch-account button logs out the same way
        // The second logout arrives later than the call returns, so the count is polled rather
        // than asserted at once.
        Backend.waitFor(() -> logouts() == 2);
    }
}
