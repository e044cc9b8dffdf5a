package anm.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** anm login by account: anm's request and sign, and the fields the game's callback gets. */
@RunWith(RobolectricTestRunner.class)
public class AnmLoginTest {

    @Test
    public void loginByAccountGivesTheGameAnmsLoginFields() throws Exception {
        AnmGame game = AnmGame.ready();
        String account = "anm" + System.nanoTime();
        assertNotNull("the switch said show", AnmGame.find(game.openLogin(), "bg_tv_quick"));
        AnmGame.type(game.popup(), "bg_et_phone", account);
        AnmGame.type(game.popup(), "bg_et_pwd", "secret1");
        game.enter(game.popup());

        JSONObject sent = AnmGame.lastSent("/AccountLogin/login");
        assertEquals("1 KD " + AnmGame.md5("secret1"), sent.get("is_login") + " " + sent.get("source") + " " + sent.get("user_passwd"));
        assertEquals(AnmGame.md5(account + "20022KDqualerio-secret"), sent.get("sign"));
        Map<String, String> got = game.params.get("login");
        assertEquals("2002 KD " + account, got.get("game_id") + " " + got.get("source") + " " + got.get("nickname"));
        assertEquals(AnmGame.md5(got.get("user_id") + got.get("token")), got.get("sign"));
    }
}
