/*
 * Starts the splash activity in portrait and in landscape and checks that its image matches the
 * orientation, then that after a delay it starts BActivity and finishes. The last test checks that
 * BActivity covers the game with an image view that is removed once its time is up.
 */
package calsavan.union.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.qualerio.BActivity;
import com.qualerio.Backend;

/** J16: the splash activity, then the game's activity that bigun.sactivity names; the SDK's own splash. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {

    /**
     * Looks a view up by resource name in the com.qualerio package; returns null when no such view
     * is attached.
     */
    private static View view(Activity activity, View root, String name) {
        return root.findViewById(activity.getResources().getIdentifier(name, "id", "com.qualerio"));
    }

    /** Shows the splash; returns its image's width / height after handing over to the game's activity. */
    private static float splashThenGame() {
        AESplashActivity splash = Robolectric.buildActivity(AESplashActivity.class).setup().get();
        Bitmap image = ((BitmapDrawable) ((ImageView) view(splash, splash.getWindow().getDecorView(), "imageView"))
                .getDrawable()).getBitmap();
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Moves the looper clock 2.5 s, past the splash delay, so the delayed hand-over runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The float cast avoids integer division: a 720 by 1280 image gives 0.5625 instead of 0.
        return (float) image.getWidth() / image.getHeight();
    }

    @Test
    public void portraitSplashShowsPortraitImageThenStartsGame() {
        assertTrue(splashThenGame() < 1);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeSplashShowsLandscapeImage() {
        assertTrue(splashThenGame() > 1);
    }

    @Test
    public void sdkSplashCoversGameForItsDuration() throws Exception {
        Backend.start();
        BActivity game = Robolectric.buildActivity(BActivity.class).setup().get();
        View image = view(game, game.getWindow().getDecorView(), "bg_imageview");
        // The cover view exists at start-up and has a background drawable.
        assertNotNull(image.getBackground());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));   // TX_SPLASH_DURATION
        assertNull(view(game, game.getWindow().getDecorView(), "bg_imageview"));
    }
}
