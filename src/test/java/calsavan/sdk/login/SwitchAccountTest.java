/*
 * Covers switching and logging out, then the saved-account list. The switch link on the logging-in
 * tip cancels the automatic login and opens the login screen filled with the last account. Logging
 * out sends status 0 to Lua handle 4 and removes the float window. The list shows the newest
 * account first. Picking a row fills both fields, and deleting a row asks first; a back press
 * dismisses that prompt without deleting.
 */
package calsavan.sdk.login;

import static calsavan.sdk.login.Screen.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualerio.sdk.account.Sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calsavan.sdk.floatwin.FloatView;
import calsavan.union.BSDK;

/**
 * J11: the tip's switch-account link reopens the login screen, logging out reaches Lua's logout
 * function; then J2's saved-account list picks an account and deletes one after a confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {

    @Test
    public void switchAndLogOutThenPickOrDeleteASavedAccount() throws Exception {
        startGame();
        String a = unique("a"), b = unique("b");
        Sdk.login();
        click("tv_other");
        loginAs(a, "passA1");
        String idA = luaLogin(1).getString("userId");

        Sdk.login();
        click("calsavan_login_tv_sw_account");   // on the "logging in" tip
        assertNull(find("calsavan_login_tip_logging_in"));
        assertEquals(a, text("bg_et_phone"));
        idleFor(2);
        // Two idle seconds would let the automatic login finish had it not been dropped, so a
        // single call 1 proves it was cancelled.
        assertEquals("the automatic login is dropped", 1, calls("call 1 ").size());
        loginAs(b, "passB1");
        assertNotEquals(idA, luaLogin(2).getString("userId"));

        BSDK.loginOut();
        // Logout reached Lua's handle 4 exactly once, with status 0.
        assertEquals(List.of("{\"status\":0}"), calls("call 4 "));
        assertNull("the float window is gone", find(v -> v instanceof FloatView));

        Sdk.login();                             // no saved last user: the login screen
        assertEquals("the newest account first", b, text("bg_et_phone"));
        click("bg_iv_more");
        // Both saved accounts are listed, the newest first.
        assertEquals(List.of(b, a), rows());
        ListView list = (ListView) view("bg_listview");
        // Position 1 is the older account, a.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(a, text("bg_et_phone"));
        // The password is filled in from the saved history.
        assertEquals("passA1", text("bg_et_pwd"));
        assertNull(find("bg_listview"));

        click("bg_iv_more");
        // Row 0 is b, the newest; its clear icon opens the delete confirmation rather than
        // deleting at once.
        list.getChildAt(0).findViewById(id("bg_clear")).performClick();
        assertEquals("确认删除[" + b + "]记录？", text("calsavan_confirm_message"));
        View confirm = view("calsavan_confirm_message").getRootView();   // the back key closes it ...
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(find("calsavan_confirm_message"));
        list.getChildAt(0).findViewById(id("bg_clear")).performClick();   // ... and it shows again
        assertEquals("确认删除[" + b + "]记录？", text("calsavan_confirm_message"));
        click("calsavan_confirm_btn_ok");
        assertEquals(List.of(a), rows());
        // Confirming removes b both from the list and from the stored history.
        assertEquals(List.of(Map.of(a, "passA1")), LoginInfoManager.loadAccountHistory());
        click("bg_btn_enter");
        passLoggingInTip();
        // Logging in with a's saved fields returns a's original user id.
        assertEquals(idA, luaLogin(3).getString("userId"));
    }

    /**
     * Reads bg_textview from each child the ListView currently holds, top to bottom; only rows
     * that have been laid out are counted.
     */
    private static List<String> rows() throws InterruptedException {
        ListView list = (ListView) view("bg_listview");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(id("bg_textview"))).getText().toString());
        }
        return names;
    }
}
