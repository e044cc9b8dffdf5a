/*
 * Covers the phone login screen. The agreement view replaces the phone screen and its read button
 * returns to it. Sending a code is refused until a number is entered, after which the button
 * disables itself and shows a countdown. Logging in is refused without a code and with a wrong
 * one, leaving the screen in place and Lua uncalled. The right code logs in, and the request
 * carries it.
 */
package calsavan.sdk.login;

import static calsavan.sdk.login.Screen.*;
import static org.junit.Assert.*;

import com.qualerio.Backend;
import com.qualerio.sdk.account.Sdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J7: the agreement view, reached from the phone screen, "read" goes back; J3: phone and SMS code
 * (the 60 s countdown; a wrong code is refused and the screen stays).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Test
    public void agreementGoesBackAndSmsCodeCountsDownAndLogsIn() throws Exception {
        startGame();
        Sdk.login();
        click("tv_other");
        click("bg_btn_phone");
        click("bg_tv_agreement");
        assertNotNull(find("bg_webview"));
        // find skips invisible views, so null here means the phone screen is hidden rather than
        // stacked under the agreement view.
        assertNull("the phone screen is hidden", find("bg_btn_verify_code"));
        click("bg_btn_read");
        assertNull(find("bg_webview"));

        String phone = unique("139");
        click("bg_btn_verify_code");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type("bg_et_phone", phone);
        click("bg_btn_verify_code");
        awaitToast("发送验证码成功！");
        assertFalse(view("bg_btn_verify_code").isEnabled());
        // While counting down, the button shows the remaining seconds in parentheses.
        assertTrue(text("bg_btn_verify_code").matches("已发送\\(\\d+\\)"));

        click("bg_btn_enter");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String code = Backend.sms(phone);
        // Guaranteed to differ from the issued code, so the server must refuse it.
        type("bg_et_code", code.equals("000000") ? "111111" : "000000");
        click("bg_btn_enter");
        awaitToast("验证码错误:1");
        assertNotNull("the phone screen stays", find("bg_btn_verify_code"));
        // A refused code never reaches Lua's login handle.
        assertTrue(calls("call 1 ").isEmpty());

        type("bg_et_code", code);
        click("bg_btn_enter");
        passLoggingInTip();
        assertEquals(0, luaLogin(1).getInt("status"));
        // Index 1, because the first request under this phone was the refused code.
        JSONObject sent = sent("/AccountLogin/login", "user_name", phone).get(1);
        assertEquals("SJ", sent.getString("source"));
        assertEquals(code, sent.getString("verify_code"));
    }
}
