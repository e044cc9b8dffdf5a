/*
 * Covers one-key login with the phone number that init stored under "real_mobile". The login
 * screen shows that number masked, and submitting registers it with a default password. After a
 * logout, the forgot-password screen rejects a short number and then a wrong SMS code. The correct
 * code sets a new password, and logging in with it returns the same user.
 */
package calsavan.sdk.login;

import static calsavan.sdk.login.Screen.*;
import static org.junit.Assert.*;

import com.qualerio.Backend;
import com.qualerio.sdk.account.Sdk;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import calsavan.sdk.common.helper.SPHelper;
import calsavan.sdk.common.http.BHttp;
import calsavan.union.BSDK;

/**
 * J5: one-key login with the number that init fetched, shown masked; J6: that user, who never
 * knew the password, sets one by SMS code (forgotten password) and logs in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyAndForgotPasswordTest {

    @Test
    public void oneKeyLogsInThenSmsCodeSetsAPasswordThatLogsIn() throws Exception {
        startGame();
        String phone = SPHelper.loadCustom("real_mobile");
        assertTrue(phone, phone.matches("1\\d{10}"));
        Sdk.login();
        // The middle four digits are masked: 13912345678 is shown as 139****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text("tv_phone"));
        click("btn_submit");
        passLoggingInTip();
        String userId = luaLogin(1).getString("userId");
        JSONObject reg = sent("/AccountLogin/login", "user_name", phone).get(0);
        // One-key login registers the number: is_login is "0" and the password sent is the MD5 of
        // the default 123456, while the history keeps it in plain text.
        assertEquals("0", reg.getString("is_login"));
        assertEquals(BHttp.stringToMD5("123456"), reg.getString("user_passwd"));
        assertEquals(List.of(Map.of(phone, "123456")), LoginInfoManager.loadAccountHistory());
        BSDK.loginOut();
        Sdk.login();
        click("bg_tv_forget");

        click("bg_tv_connectkf");                // customer service: the QQ number copied
        awaitToast("已复制客服qq：800000000");

        type("bg_et_phone", "13912");
        click("bg_btn_confirm");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type("bg_et_phone", phone);
        click("bg_btn_verify_code");
        awaitToast("发送验证码成功！");
        String code = Backend.sms(phone);
        // Picks a code that is certain to differ from the one the backend issued, so this attempt
        // must be refused.
        type("bg_et_code", code.equals("000000") ? "111111" : "000000");
        type("bg_et_pwd", "newpass1");
        click("bg_btn_confirm");
        awaitToast("验证码错误");
        type("bg_et_code", code);
        click("bg_btn_confirm");
        awaitToast("修改密码成功");
        // Two password-change requests under this phone: the refused one and the accepted one.
        assertEquals(2, sent("/Account/changePassword", "user_name", phone).size());

        loginAs(phone, "newpass1");             // back on the account screen
        // The new password logs in as the same user id that the one-key login created.
        assertEquals(userId, luaLogin(2).getString("userId"));
    }
}
