package calsavan.sdk.login;

import static calsavan.sdk.login.Screen.*;
import static org.junit.Assert.*;

import com.qualerio.Backend;
import com.qualerio.sdk.account.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        startGame();
        Sdk.login();
        idle();
        System.out.println("ONEKEY phone=" + text("tv_phone"));
        click("tv_other");
        String name = unique("acc");
        click("bg_btn_enter");
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        type("bg_et_phone", name);
        type("bg_et_pwd", "secret1");
        click("bg_btn_enter");
        Backend.waitFor(() -> find("calsavan_login_tip_logging_in") != null);
        System.out.println("TIP " + text("calsavan_login_tip_logging_in"));
        idleFor(2);
        System.out.println("LUA " + lua());
        Sdk.login();
        idle();
        System.out.println("TIP2 " + find("calsavan_login_tip_logging_in"));
        idleFor(1);
        Backend.waitFor(() -> find("calsavan_login_tip_logging_in") != null);
        idleFor(2);
        System.out.println("LUA " + lua());
    }
}
