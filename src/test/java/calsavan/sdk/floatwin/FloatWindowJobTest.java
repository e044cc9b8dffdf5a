/*
 * Drives the float window that appears after a login, using synthetic touch events and
 * Robolectric's virtual time. Advancing the looper triggers the idle half-hide, a drag moves the
 * window and it snaps to the nearer edge, and a tap opens the user-centre popup with its WebView.
 * A drag onto the middle of the screen removes the window. floatView only scans the decor view's
 * direct children, so it sees the window only while it is attached there. UserCentreJobTest reuses
 * both helpers.
 */
package calsavan.sdk.floatwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.qualerio.BActivity;

import calsavan.sdk.common.GameSteps;
import calsavan.sdk.common.web.JsInterface;

/** J10: after a login the float window shows, half-hides, snaps to an edge, opens the user centre, closes. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowJobTest {

    /**
     * Returns the first FloatView among the decor view's direct children, or null when none is
     * attached; deeper descendants are not searched.
     */
    static FloatView floatView(BActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FloatView) {
                return (FloatView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger down on the view, moved to each x,y (a frame apart), lifted; no points: a tap. */
    static void drag(View view, float... xy) {
        // The gesture starts at the view's centre in its parent's coordinates; with no points it
        // ends there too, which is what makes it a tap.
        float x = view.getX() + view.getWidth() / 2f, y = view.getY() + view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // xy is read as x,y pairs, so callers pass an even number of values.
        for (int i = 0; i < xy.length; i += 2) {
            x = xy[i];
            y = xy[i + 1];
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
            // Advancing 20 ms between moves delivers each move in its own frame of virtual time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The 500 ms after the lift lets delayed work from the release run before the caller reads
        // the position or alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void floatWindowJob() throws Exception {
        BActivity activity = GameSteps.start();
        assertNull(floatView(activity));
        GameSteps.login(GameSteps.unique("fw"), "secret1");
        FloatView floatView = floatView(activity);
        // size is the float view's width; w and h are the decor size, used to compute edge
        // positions and drop points.
        int size = floatView.getWidth(), w = activity.getWindow().getDecorView().getWidth();
        int h = activity.getWindow().getDecorView().getHeight();
        assertEquals(0f, floatView.getX(), 0.5f);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // half hidden after 5 s
        // Half hidden means half its width off the left edge: for a size of 100 the x becomes -50,
        // and the alpha drops to 0.3.
        assertEquals(-size / 2f, floatView.getX(), 0.5f);
        assertEquals(0.3f, floatView.getAlpha(), 0.01f);

        drag(floatView, w * 0.7f, h * 0.6f);   // let go on the right half: snaps to the right edge
        // Snapped flush to the right edge: with w 1080 and size 100 the x is 980, and the alpha
        // rises back to 0.8.
        assertEquals(w - size, floatView.getX(), 0.5f);
        assertEquals(0.8f, floatView.getAlpha(), 0.01f);

        drag(floatView);   // a tap opens the user centre with its page
        PopupWindow userCentre = GameSteps.popup();
        assertTrue(userCentre.isShowing());
        WebView page = GameSteps.find(userCentre.getContentView(), "bg_webview");
        // The user centre loads a bundled asset page and exposes JsInterface under INTERFACE_NAME,
        // which UserCentreJobTest relies on to reach the SDK.
        assertEquals("file:///android_asset/calsavan/home.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getJavascriptInterface(JsInterface.INTERFACE_NAME) instanceof JsInterface);
        userCentre.getContentView().performClick();   // a tap beside the page closes it
        assertFalse(userCentre.isShowing());

        drag(floatView, w / 2f, h / 2f, w / 2f + 1, h / 2f);   // onto the close zone in the middle
        // Dropped on the close zone, the view is detached from the decor, so the scan finds
        // nothing.
        assertNull(floatView(activity));
    }
}
