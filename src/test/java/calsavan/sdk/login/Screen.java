/*
 * Helpers shared by the login tests, all run on the main looper with Robolectric's virtual time.
 * Views are reached in every window through WindowManagerGlobal, so the SDK's popups and the
 * activity are searched alike. Most lookups go through view(), which waits via Backend.waitFor
 * until the view is shown, because server answers can arrive later. find idles the looper first so
 * that posted UI work is applied. Lua calls and server requests are read back from ShadowLog and
 * Backend.requests.
 */
package calsavan.sdk.login;

import static org.junit.Assert.assertEquals;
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
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import calsavan.sdk.ANMSDK;

/**
 * The login tests' game and user: starts the app as Android does, plays Lua (handles 1-4), and
 * finds, types into and clicks the views shown in any window (the activity, the SDK's popups).
 */
final class Screen {

    /**
     * The backend is started before the activity so init can reach it, and the Lua handles are
     * registered only after init reports success.
     */
    static void startGame() throws Exception {
        Backend.start();
        Robolectric.buildActivity(BActivity.class).setup();
        Backend.waitFor(() -> ANMSDK.isInitSuccess);
        Sdk.registerLuaFunc(1, 2, 3, 4);
    }

    /** A name (or, after "139", a phone number) that the shared stand-in has not seen. */
    static String unique(String prefix) {
        // nanoTime 1234567890123 gives "acc67890123"; the zero padding keeps eight digits, so
        // "139" plus them is an 11-digit phone number.
        return prefix + String.format("%08d", System.nanoTime() % 100_000_000L);
    }

    static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.qualerio");
    }

    /** The shown view with that id, newest window first; null if none. */
    static View find(String name) {
        int id = id(name);
        return find(v -> v.getId() == id);
    }

    static View find(Predicate<View> which) {
        idleFor(0);
        // Root views are iterated from the end, so the most recently added window is searched
        // first.
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        View found = null;
        for (int i = roots.length - 1; i >= 0 && found == null; i--) {
            found = find(WindowManagerGlobal.getInstance().getRootView(roots[i]), which);
        }
        return found;
    }

    private static View find(View v, Predicate<View> which) {
        // An invisible view hides its whole subtree: neither it nor its children can match.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The parent is tested before its children, so a matching parent wins over a matching
        // child.
        View found = which.test(v) ? v : null;
        // Children are scanned last to first, so the one drawn on top wins; the loop ends at the
        // first match, and non-groups skip it by starting at -1.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0 && found == null; i--) {
            found = find(((ViewGroup) v).getChildAt(i), which);
        }
        return found;
    }

    /** The shown view, once shown (an answer may have to come first). */
    static View view(String name) throws InterruptedException {
        Backend.waitFor(() -> find(name) != null);
        return find(name);
    }

    static String text(String name) throws InterruptedException {
        return ((TextView) view(name)).getText().toString();
    }

    /**
     * Sets the text directly, without key events, so no input-method behaviour is exercised.
     */
    static void type(String name, String text) throws InterruptedException {
        ((TextView) view(name)).setText(text);
    }

    static void click(String name) throws InterruptedException {
        view(name).performClick();
        // Idling after the click runs the work the click posted before the next lookup.
        idleFor(0);
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void awaitToast(String text) throws InterruptedException {
        Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in on the account screen, then lets the top tip "logging in" pass (1.5 s). */
    static void loginAs(String account, String password) throws InterruptedException {
        type("bg_et_phone", account);
        type("bg_et_pwd", password);
        click("bg_btn_enter");
        passLoggingInTip();
    }

    static void passLoggingInTip() throws InterruptedException {
        assertEquals("登录中...", text("calsavan_login_tip_logging_in"));
        // Two seconds of virtual time outlasts the 1.5 s tip, so the login that follows it has
        // run.
        idleFor(2);
    }

    /** The count-th JSON that Lua's login function (handle 1) got, once it came. */
    static JSONObject luaLogin(int count) throws Exception {
        // count is 1-based: luaLogin(1) is the first login Lua received.
        Backend.waitFor(() -> calls("call 1 ").size() >= count);
        return new JSONObject(calls("call 1 ").get(count - 1));
    }

    /** What the Lua bridge handed on in calls starting with the prefix (e.g. "call 4 "). */
    static List<String> calls(String prefix) {
        idleFor(0);                              // the GL thread's queue
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            if (item.msg.startsWith(prefix)) {
                // The prefix is stripped, leaving the JSON the handle got.
                out.add(item.msg.substring(prefix.length()));
            }
        }
        return out;
    }

    /** The params the stand-in got on that path with that value under the key, oldest first. */
    static List<JSONObject> sent(String path, String key, String value) throws Exception {
        JSONArray all = Backend.requests(path);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            // optString yields an empty string for a missing key, so requests without the key
            // never match a non-empty value.
            if (value.equals(all.getJSONObject(i).getJSONObject("params").optString(key))) {
                out.add(all.getJSONObject(i).getJSONObject("params"));
            }
        }
        return out;
    }

    private Screen() {
    }
}
