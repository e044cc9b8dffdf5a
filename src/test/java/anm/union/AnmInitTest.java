package anm.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.qualerio.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** anm init: the first-run privacy popup gates the init request; the function switch rules quick login. */
@RunWith(RobolectricTestRunner.class)
public class AnmInitTest {

    @Test
    public void privacyPopupGatesInitIsRememberedAndTheSwitchHidesQuickLogin() throws Exception {
        Backend.start();
        Backend.admin("POST", "funswitch?show_tip=hide");
        int installs = AnmGame.sent("/InstallData/userInstall").size();
        try {
            AnmGame game = AnmGame.start();
            PopupWindow privacy = shadowOf(game.app).getLatestPopupWindow();
            WebView page = AnmGame.find(privacy.getContentView(), "bg_webview");
            assertEquals("https://h5apis.sdkapi.example/Public/user_privacy.html", shadowOf(page).getLastLoadedUrl());
            assertEquals(installs, AnmGame.sent("/InstallData/userInstall").size());

            AnmGame.click(privacy.getContentView(), "bg_btn_read");
            Backend.waitFor(() -> game.results.contains("init true {}"));
            JSONObject init = AnmGame.lastSent("/InstallData/userInstall");
            assertEquals("2002 2 1.3.2", init.get("game_id") + " " + init.get("channel_id") + " " + init.get("anm_sdk_version"));
            assertEquals(AnmGame.md5("20022" + init.get("device_id") + "qualerio-secret"), init.get("sign"));

            BSDK.mainInit(game.activity, game.callBack("init"), game.callBack("logout"));
            AnmGame.idle();
            assertSame(privacy, shadowOf(game.app).getLatestPopupWindow());
            assertFalse(privacy.isShowing());

            View login = game.openLogin();
            assertNull(AnmGame.find(login, "bg_tv_quick"));
        } finally {
            Backend.admin("POST", "funswitch?show_tip=show");
        }
    }
}
