/*
 * Drives the SDK's exit dialog and message window under Robolectric. Each test starts the game
 * through GameSteps and opens the popup. It idles the main looper so the popup is actually shown
 * before GameSteps.popup() reads it, clicks buttons found by resource name, and checks that the
 * window closed. The exit test keeps one answers list across two exit calls, so the cancel must
 * add nothing before the confirm adds exactly one true.
 */
package calsavan.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.qualerio.BActivity;

import calsavan.union.BSDK;

/** J12 the exit dialog and J15 the message window. */
@RunWith(RobolectricTestRunner.class)
public class TipsJobsTest {

    @Test
    public void exitDialogCancelClosesItAndConfirmAnswersTheGame() throws Exception {
        GameSteps.start();
        List<Boolean> answers = new ArrayList<>();
        // The callback records only its second argument; a cancel must never reach it, which the
        // empty-list check after the negative click proves.
        BSDK.exit((result, ok) -> answers.add(ok));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow dialog = GameSteps.popup();
        GameSteps.find(dialog.getContentView(), "bg_btn_negative").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(answers.isEmpty());

        // Reusing the same list: because it is still empty here, List.of(true) at the end shows
        // the confirm answered exactly once.
        BSDK.exit((result, ok) -> answers.add(ok));
        shadowOf(Looper.getMainLooper()).idle();
        dialog = GameSteps.popup();
        GameSteps.find(dialog.getContentView(), "bg_btn_positive").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(true), answers);
    }

    @Test
    public void messageWindowShowsItsTextAndCloses() throws Exception {
        BActivity activity = GameSteps.start();
        // The message string is checked verbatim below, so the window must show it unchanged in
        // bg_tv_message.
        TipsManager.getInstance().showMessageWindow(activity, "Server maintenance at 3:00");
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow message = GameSteps.popup();
        assertTrue(message.isShowing());
        assertEquals("Server maintenance at 3:00",
                ((TextView) GameSteps.find(message.getContentView(), "bg_tv_message")).getText().toString());
        GameSteps.find(message.getContentView(), "bg_btn_close").performClick();
        assertFalse(message.isShowing());
    }
}
