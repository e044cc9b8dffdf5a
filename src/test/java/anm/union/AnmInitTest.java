/*
 * Checks the first start. The privacy page shows before any install request goes out, and
 * accepting it sends init only once even when the one-key lookup answers after its timeout. The
 * test recomputes the init sign from the sent fields, checks that a second mainInit shows no new
 * popup, and checks that the function switch set to hide removes quick registration from the login
 * screen. The switch is reset in finally, so later tests find it shown.
 */
package anm.union;

import static anm.union.AnmGame.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.PopupWindow;

import com.qualerio.Backend;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** anm init: the first-run privacy popup gates the init request, sent once; the function switch rules quick login. */
@RunWith(RobolectricTestRunner.class)
public class AnmInitTest {

    @Test
    public void privacyPopupGatesInitSentOnceIsRememberedAndTheSwitchHidesQuickLogin() throws Exception {
        Backend.start();
        Backend.admin("POST", "funswitch?show_tip=hide");
        // The backend keeps requests from earlier tests in this JVM, so the test counts install
        // requests before it starts and compares against that count.
        int installs = sent("/InstallData/userInstall").size();
        try {
            AnmGame game = start();
            PopupWindow privacy = shadowOf(game.app).getLatestPopupWindow();
            WebView page = find(privacy.getContentView(), "bg_webview");
            assertEquals("https://h5apis.sdkapi.example/Public/user_privacy.html", shadowOf(page).getLastLoadedUrl());
            assertEquals(installs, sent("/InstallData/userInstall").size());

            // The one-key lookup answers after its 1.5 s timeout has gone on with init: init is sent once.
            find(privacy.getContentView(), "bg_btn_read").performClick();
            // A real second lets the lookup's answer arrive, then the clock moves 1.5 s so its
            // timeout fires as well; both paths could go on to init.
            Thread.sleep(1000);
            idle();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
            idle();
            Backend.waitFor(() -> game.results.contains("init true {}"));
            // One more real second passes so that a second init, if any were sent, would already
            // be counted.
            long settled = System.currentTimeMillis() + 1000;
            Backend.waitFor(() -> System.currentTimeMillis() > settled);
            assertEquals(1, Collections.frequency(game.results, "init true {}"));
            JSONObject init = lastSent("/InstallData/userInstall");
            assertEquals("2002 2 1.3.2", init.get("game_id") + " " + init.get("channel_id") + " " + init.get("anm_sdk_version"));
            // The sign is the md5 of game_id "2002" and channel_id "2" (hence "20022"), then the
            // device id, then the game's key.
            assertEquals(md5("20022" + init.get("device_id") + "qualerio-secret"), init.get("sign"));

            BSDK.mainInit(game.activity, game.callBack("init"), game.callBack("logout"));
            idle();
            assertSame(privacy, shadowOf(game.app).getLatestPopupWindow());
            // The first start's privacy popup is still the latest one and no longer showing, so
            // the second mainInit did not ask again.
            assertFalse(privacy.isShowing());
            // The switch was set to hide, so the quick-registration link is absent from the login
            // screen.
            assertNull(find(game.openLogin(), "bg_tv_quick"));
        } finally {
            Backend.admin("POST", "funswitch?show_tip=show");
        }
    }
}
