/*
 * Walks the account-and-password login through the real screens using the Screen helpers. Empty
 * fields are refused locally with a toast and nothing is sent. A valid entry reaches Lua handle 1
 * with a status, a user id and a token, saves the account history and shows the float window. A
 * second Sdk.login then logs the saved user in with no screen at all. The second test checks that
 * after the game activity is recreated, the login popup is rebuilt on the new activity.
 */
package calsavan.sdk.login;

import static calsavan.sdk.login.Screen.*;
import static org.junit.Assert.*;

import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.qualerio.BActivity;
import com.qualerio.Backend;
import com.qualerio.sdk.account.Sdk;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import calsavan.sdk.ANMSDK;
import calsavan.sdk.common.GameSteps;
import calsavan.sdk.floatwin.FloatView;

/** J2: account and password, from the game's login call to Lua; the next login is automatic. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void loginReachesLuaSavesTheAccountAndTheNextLoginIsAutomatic() throws Exception {
        startGame();
        Sdk.login();
        click("tv_other");                       // the one-key screen's "other account"
        String name = unique("acc");
        type("bg_et_phone", name);
        type("bg_et_pwd", "x");
        // Typing "x" and then clearing it leaves the password empty while the name is still
        // filled, so only the password prompt can appear.
        click("bg_clear2");
        click("bg_btn_enter");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Clearing the name as well now leaves both fields empty, and the name prompt takes
        // precedence.
        click("bg_clear");
        click("bg_btn_enter");
        assertEquals("请输入手机号码/账号", ShadowToast.getTextOfLatestToast());
        // Filtering on the unique name keeps requests from other tests, which share the same
        // backend, out of the count.
        assertEquals("an empty entry sends nothing", 0, sent("/AccountLogin/login", "user_name", name).size());

        type("bg_et_phone", name);
        type("bg_et_pwd", "secret1");
        click("bg_tg_look");
        // Toggling the eye switches the password field to plain text, shown by its transformation
        // method.
        assertTrue(((EditText) view("bg_et_pwd")).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click("bg_btn_enter");
        passLoggingInTip();
        JSONObject login = luaLogin(1);
        assertEquals(0, login.getInt("status"));
        String userId = login.getString("userId");
        // The token must be exactly 32 lowercase hex characters.
        assertTrue(login.getString("token").matches("[0-9a-f]{32}"));
        // The history maps the account name to its plain password, and holds this one account
        // only.
        assertEquals(List.of(Map.of(name, "secret1")), LoginInfoManager.loadAccountHistory());
        assertNotNull("the float window", find(v -> v instanceof FloatView));

        Sdk.login();                             // the saved last user logs in by itself
        passLoggingInTip();
        assertEquals(userId, luaLogin(2).getString("userId"));
        assertNull("no login screen", find("bg_btn_enter"));
        // Two requests under this name: the typed login and the automatic one, which also goes to
        // the server.
        assertEquals(2, sent("/AccountLogin/login", "user_name", name).size());
    }

    @Test
    public void aRecreatedGameActivityShowsTheLoginScreenAgain() throws Exception {
        Backend.start();
        ActivityController<BActivity> game = Robolectric.buildActivity(BActivity.class).setup();
        // Sdk.login is only called once init has succeeded and the Lua handles are registered, the
        // same order startGame keeps.
        Backend.waitFor(() -> ANMSDK.isInitSuccess);
        Sdk.registerLuaFunc(1, 2, 3, 4);
        Sdk.login();
        view("bg_btn_enter");
        PopupWindow first = GameSteps.popup();

        game.recreate();                         // e.g. a system setting changed; the popup's window is gone
        Sdk.login();
        view("bg_btn_enter");
        // The popup is a new instance whose context is the recreated activity, not the one that
        // was destroyed.
        assertNotSame(first, GameSteps.popup());
        assertSame(game.get(), GameSteps.popup().getContentView().getContext());
    }
}
