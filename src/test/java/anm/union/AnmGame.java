package anm.union;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualerio.BActivity;
import com.qualerio.Backend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import anm.union.common.CallBack;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays a game that uses the anm build: its Application and main activity (the app's own
 * BActivity) call anm.union.BSDK, and its callbacks are kept as "name ok {params}".
 */
class AnmGame {
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> results = new ArrayList<>();
    final Map<String, Map<String, String>> params = new HashMap<>();
    BActivity activity;

    /** The game starts: Application, main activity, BSDK.mainInit; the privacy popup is up. */
    static AnmGame start() throws Exception {
        Backend.start();
        AnmGame game = new AnmGame();
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
        BSDK.attachBaseContext(game.app);
        BSDK.onApplicationCreate(game.app);
        game.activity = Robolectric.buildActivity(BActivity.class).setup().get();
        BSDK.mainInit(game.activity, game.callBack("init"), game.callBack("logout"));
        idle();
        return game;
    }

    /** Started, the privacy popup accepted and init's answer back. */
    static AnmGame ready() throws Exception {
        AnmGame game = start();
        click(game.popup(), "bg_btn_read");
        Backend.waitFor(() -> game.results.contains("init true {}"));
        return game;
    }

    CallBack callBack(String name) {
        return (got, ok) -> {
            params.put(name, got);
            results.add(name + " " + ok + " " + new TreeMap<>(got));
        };
    }

    /** BSDK.login, then the account screen ("other ways" from the one-key screen). */
    View openLogin() {
        BSDK.login(callBack("login"));
        idle();
        View login = popup();
        if (find(login, "tv_other") != null) {
            click(login, "tv_other");
        }
        return login;
    }

    /** Logs in by account on the login screen; returns the login callback's params. */
    Map<String, String> login(String account, String password) throws Exception {
        View login = openLogin();
        type(login, "bg_et_phone", account);
        type(login, "bg_et_pwd", password);
        enter(login);
        return params.get("login");
    }

    /** Taps the screen's enter button and waits for the login callback past the switch tip. */
    String enter(View screen) throws Exception {
        click(screen, "bg_btn_enter");
        Backend.waitFor(() -> find(popup(), "anm_login_tip_logging_in") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Backend.waitFor(() -> !results.isEmpty() && last().startsWith("login"));
        return last();
    }

    String last() {
        return results.get(results.size() - 1);
    }

    /** The requests anm sent (to sdkapi.example) whose path ends with the suffix. */
    static List<JSONObject> sent(String pathSuffix) {
        List<JSONObject> anm = new ArrayList<>();
        try {
            JSONArray all = Backend.requests(pathSuffix);
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("host").endsWith(".sdkapi.example")) {
                    anm.add(all.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return anm;
    }

    static JSONObject lastSent(String pathSuffix) throws Exception {
        List<JSONObject> anm = sent(pathSuffix);
        return anm.get(anm.size() - 1).getJSONObject("params");
    }

    View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    View decor() {
        return activity.getWindow().getDecorView();
    }

    /** The shown view with that id name under root, or null. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, String name) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() != View.NO_ID && root.getId() == root.getResources().getIdentifier(name, "id", "com.qualerio")) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    static void click(View root, String name) {
        find(root, name).performClick();
        idle();
    }

    static void type(View root, String name, String text) {
        ((TextView) find(root, name)).setText(text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
