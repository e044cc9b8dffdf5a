package calsavan.sdk.login;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.qualerio.BActivity;
import com.qualerio.Backend;
import com.qualerio.sdk.account.Sdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import calsavan.sdk.ANMSDK;

/**
 * The login tests' side of the game and of the user: starts the app as Android does, plays Lua
 * (registers handles 1-4), and finds, types into and clicks the views shown on screen, in any
 * window (the activity, the SDK's popups).
 */
final class Screen {
    static final String PKG = "com.qualerio";

    /** The app started, its SDK init answered, and Lua's functions registered. */
    static BActivity startGame() throws Exception {
        Backend.start();
        BActivity activity = Robolectric.buildActivity(BActivity.class).setup().get();
        Backend.waitFor(() -> ANMSDK.isInitSuccess);
        Sdk.registerLuaFunc(1, 2, 3, 4);
        return activity;
    }

    /** A name no earlier run of the stand-in has seen. */
    static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 1_000_000_000L);
    }

    /** The shown view with that id name, newest window first; null if none is shown. */
    static View find(String idName) {
        idle();
        int id = org.robolectric.RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", PKG);
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View found = find(WindowManagerGlobal.getInstance().getRootView(names[i]), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View v, int id) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = find(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View view(String idName) {
        View v = find(idName);
        if (v == null) {
            throw new AssertionError("not on screen: " + idName);
        }
        return v;
    }

    static String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    static void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    static void click(String idName) {
        view(idName).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** What Lua's functions were handed so far, as "call <handle> <json>". */
    static List<String> lua() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    private Screen() {
    }
}
