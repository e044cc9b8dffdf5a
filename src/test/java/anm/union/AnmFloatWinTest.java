package anm.union;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qualerio.Backend;

import anm.sdk.common.web.JsInterface;
import anm.sdk.floatwin.FloatView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** anm float window: after login a tap on it opens anm's user centre, whose page reaches the SDK. */
@RunWith(RobolectricTestRunner.class)
public class AnmFloatWinTest {

    @Test
    public void tapOnTheFloatOpensTheUserCentrePage() throws Exception {
        AnmGame game = AnmGame.ready();
        String uid = game.login("anm" + System.nanoTime(), "secret1").get("user_id");
        View floatView = null;
        ViewGroup decor = (ViewGroup) game.decor();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FloatView) {
                floatView = decor.getChildAt(i);
            }
        }
        floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        AnmGame.idle();

        WebView page = AnmGame.find(game.popup(), "bg_webview");
        assertEquals("file:///android_asset/anm/home.html", shadowOf(page).getLastLoadedUrl());
        JsInterface sdk = (JsInterface) shadowOf(page).getJavascriptInterface("ANMSDK");
        JSONObject user = new JSONObject(sdk.getUserInfo());
        assertEquals(uid + " 2002 32", user.get("user_id") + " " + user.get("game_id") + " " + user.getString("user_key").length());
        sdk.common("{\"type\":\"qq\"}");
        Backend.waitFor(() -> "已复制客服qq：800000000".equals(ShadowToast.getTextOfLatestToast()));
    }
}
