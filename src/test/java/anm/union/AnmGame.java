/*
 * Test helper that drives the anm build as a game would, under Robolectric. start and ready bring
 * the SDK up, openLogin, login and enter walk the login popup, and userCentre opens the float's
 * page. Views are found by their id names inside the latest popup or the activity's decor. The
 * main looper is idled by hand after each action, because work posted to it runs only then. The
 * static sent and lastRequest read back what the backend recorded, filtered to anm's hosts, and
 * md5 recomputes the signs that tests compare.
 */
package anm.union;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.qualerio.BActivity;
import com.qualerio.Backend;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import anm.sdk.ANMSDK;
import anm.sdk.common.web.JsInterface;
import anm.sdk.floatwin.FloatView;
import anm.union.common.CallBack;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays a game that uses the anm build: its Application and main activity call anm.union.BSDK. */
class AnmGame {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry's params are copied into a TreeMap, so keys print in sorted order and entries
     * compare exactly against strings such as "init true {}".
     */
    final List<String> results = new ArrayList<>();   // the game's callbacks: "name ok {params}"
    /**
     * Keeps only the latest params per callback name, so a second login overwrites the first.
     */
    final Map<String, Map<String, String>> params = new HashMap<>();
    BActivity activity;

    /** Application, main activity, BSDK.mainInit: the first-run privacy popup is up. */
    static AnmGame start() throws Exception {
        Backend.start();
        AnmGame game = new AnmGame();
        BSDK.attachBaseContext(game.app);
        BSDK.onApplicationCreate(game.app);
        // setup takes the activity through create, start and resume, as a launch would.
        game.activity = Robolectric.buildActivity(BActivity.class).setup().get();
        BSDK.mainInit(game.activity, game.callBack("init"), game.callBack("logout"));
        // Runs what mainInit posted to the main looper, so the privacy popup is showing when start
        // returns.
        idle();
        return game;
    }

    /** Started, privacy accepted, init's answer back (in this JVM: the SDK inits once). */
    static AnmGame ready() throws Exception {
        AnmGame game = start();
        // Accepting privacy is what lets init go out; ready returns only after its answer has set
        // the SDK's init flag.
        click(game.popup(), "bg_btn_read");
        Backend.waitFor(() -> ANMSDK.isInitSuccess);
        return game;
    }

    CallBack callBack(String name) {
        // The CallBack receives the params map and the success flag; each call is recorded in both
        // collections.
        return (got, ok) -> {
            params.put(name, got);
            results.add(name + " " + ok + " " + new TreeMap<>(got));
        };
    }

    /** BSDK.login; from the one-key screen, on to the account screen. */
    View openLogin() {
        BSDK.login(callBack("login"));
        idle();
        // The one-key screen may not be shown at all; tv_other is there only when it is, and
        // tapping it leads on to the account screen.
        if (find(popup(), "tv_other") != null) {
            click(popup(), "tv_other");
        }
        return popup();
    }

    Map<String, String> login(String account, String password) throws Exception {
        View screen = openLogin();
        type(screen, "bg_et_phone", account);
        type(screen, "bg_et_pwd", password);
        enter(screen);
        // The params the game got with its latest login callback.
        return params.get("login");
    }

    /** Taps enter and waits for the login callback, past the 1.5 s switch-account tip. */
    void enter(View screen) throws Exception {
        click(screen, "bg_btn_enter");
        // The logging-in tip is shown first, then the main looper's clock moves 2 s, past the
        // tip's 1.5 s delay, so the login goes on to its callback.
        Backend.waitFor(() -> find(popup(), "anm_login_tip_logging_in") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Backend.waitFor(() -> last().startsWith("login"));
    }

    /** Taps the float: the user-centre page opens, and the SDK interface it reaches. */
    JsInterface userCentre() {
        // A DOWN and an UP at the same point, with no move between them, counts as a tap on the
        // float rather than a drag.
        floatView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        floatView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // The page's bridge is looked up under the name "ANMSDK" it was registered with.
        return (JsInterface) shadowOf((WebView) find(popup(), "bg_webview")).getJavascriptInterface("ANMSDK");
    }

    String last() {
        return results.isEmpty() ? "" : results.get(results.size() - 1);
    }

    View popup() {
        // The popup shown most recently, even if it has since been dismissed.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    View decor() {
        return activity.getWindow().getDecorView();
    }

    /**
     * The float is added straight to the decor view; this returns null once it has been removed,
     * for example after loginOut.
     */
    FloatView floatView() {
        ViewGroup decor = (ViewGroup) decor();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FloatView) {
                return (FloatView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** The shown view with that id name under root, or null. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, String name) {
        // A hidden or gone view is skipped together with all its children, so a name matches only
        // what the user could see.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Ids are compared by resource name in the com.qualerio package; the search is depth-first
        // and returns the first match.
        if (root.getId() != View.NO_ID && root.getId() == root.getResources().getIdentifier(name, "id", "com.qualerio")) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), name);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }

    static void click(View root, String name) {
        // A view that is missing or hidden makes find return null, so this throws and the test
        // fails at that click.
        find(root, name).performClick();
        idle();
    }

    static void type(View root, String name, String text) {
        ((TextView) find(root, name)).setText(text);
    }

    static void idle() {
        // Runs everything already due on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requests anm sent (to *.sdkapi.example) whose path ends with the suffix. */
    static List<JSONObject> sent(String pathSuffix) {
        List<JSONObject> anm = new ArrayList<>();
        try {
            JSONArray all = Backend.requests(pathSuffix);
            for (int i = 0; i < all.length(); i++) {
                // Only anm's own hosts count; anything else the backend recorded is dropped.
                if (all.getJSONObject(i).getString("host").endsWith(".sdkapi.example")) {
                    anm.add(all.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped as unchecked, so callers inside waitFor lambdas need
            // no throws clause.
            throw new IllegalStateException(e);
        }
        return anm;
    }

    static JSONObject lastSent(String pathSuffix) throws Exception {
        return lastRequest(pathSuffix).getJSONObject("params");
    }

    /** The last request anm sent whose path ends with the suffix: method, scheme, host, path, params. */
    static JSONObject lastRequest(String pathSuffix) {
        List<JSONObject> anm = sent(pathSuffix);
        // Throws when no matching request was sent, which fails the test.
        return anm.get(anm.size() - 1);
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Lower-case hex with two digits per byte, so byte 0x0a gives "0a" and the 16-byte digest
        // gives 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
