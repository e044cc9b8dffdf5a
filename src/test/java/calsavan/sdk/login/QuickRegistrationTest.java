/*
 * Covers quick registration. Too-short manual input is refused locally with nothing sent. The
 * quick button fills in a generated account and password, and entering registers and logs in with
 * them. After the save prompt is declined, a single image file ends up in the DCIM directory.
 */
package calsavan.sdk.login;

import static calsavan.sdk.login.Screen.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.os.Environment;

import com.qualerio.sdk.account.Sdk;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import calsavan.sdk.common.http.BHttp;

/** J4: quick registration: an account made on the device, registered, logged in, its card saved. */
@RunWith(RobolectricTestRunner.class)
public class QuickRegistrationTest {

    @Test
    public void madeAccountIsRegisteredLoggedInAndItsCardSaved() throws Exception {
        startGame();
        Sdk.login();
        click("tv_other");
        click("bg_tv_reg");
        type("et_account", "abc");
        type("et_pwd", "123456");
        click("bg_btn_enter");
        assertEquals("账号及密码至少要6位", ShadowToast.getTextOfLatestToast());
        // Both fields were under six characters, so nothing under "abc" reached the server.
        assertEquals(0, sent("/AccountLogin/login", "user_name", "abc").size());
        click("bg_btn_back");

        click("bg_tv_quick");
        String account = text("et_account"), pwd = text("et_pwd");
        // The generated account is eight lowercase letters followed by eight digits, and the
        // password is six digits.
        assertTrue(account + "/" + pwd, account.matches("[a-z]{8}\\d{8}") && pwd.matches("\\d{6}"));
        click("bg_btn_enter");
        // no storage permission: "save the account?" -> "do not save"
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        passLoggingInTip();
        assertEquals(0, luaLogin(1).getInt("status"));
        JSONObject reg = sent("/AccountLogin/login", "user_name", account).get(0);
        assertEquals("0", reg.getString("is_login"));
        // The registration sends the generated password hashed with MD5, not in plain text.
        assertEquals(BHttp.stringToMD5(pwd), reg.getString("user_passwd"));
        assertEquals("已成功保存账号截图！", ShadowToast.getTextOfLatestToast());
        // Exactly one file sits in DCIM once registration completes.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).list().length);
    }
}
