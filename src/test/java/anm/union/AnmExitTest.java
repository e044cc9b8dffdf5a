package anm.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** anm exit: the exit dialog; cancel keeps playing, confirm calls the game's exit callback. */
@RunWith(RobolectricTestRunner.class)
public class AnmExitTest {

    @Test
    public void exitDialogConfirmCallsTheGameBack() throws Exception {
        AnmGame game = AnmGame.ready();
        BSDK.exit(game.callBack("exit"));
        AnmGame.idle();
        PopupWindow dialog = shadowOf(game.app).getLatestPopupWindow();
        AnmGame.click(dialog.getContentView(), "bg_btn_negative");
        assertFalse(dialog.isShowing());
        assertEquals("init true {}", game.last());

        BSDK.exit(game.callBack("exit"));
        AnmGame.idle();
        AnmGame.click(game.popup(), "bg_btn_positive");
        assertEquals("exit true {}", game.last());
    }
}
