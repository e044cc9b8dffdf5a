package anm.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anm.sdk.floatwin.FloatView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** anm logout: the game's logout callback, the float gone, and the next login asks again. */
@RunWith(RobolectricTestRunner.class)
public class AnmLogoutTest {

    @Test
    public void loginOutCallsTheGameBackAndTheNextLoginAsks() throws Exception {
        AnmGame game = AnmGame.ready();
        String account = "anm" + System.nanoTime();
        game.login(account, "secret1");
        BSDK.loginOut();
        AnmGame.idle();
        assertEquals("logout true {}", game.last());
        ViewGroup decor = (ViewGroup) game.decor();
        for (int i = 0; i < decor.getChildCount(); i++) {
            assertFalse(decor.getChildAt(i) instanceof FloatView);
        }

        View login = game.openLogin();
        assertEquals(account, ((TextView) AnmGame.find(login, "bg_et_phone")).getText().toString());
        assertEquals("logout true {}", game.last());
    }
}
