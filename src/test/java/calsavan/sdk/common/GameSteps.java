package calsavan.sdk.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.qualerio.BActivity;
import com.qualerio.Backend;
import com.qualerio.sdk.account.Sdk;

import calsavan.sdk.ANMSDK;

/** Steps the issue-7 tests share: the game's start and a login, played as the game and a user do. */
public class GameSteps {

    public static BActivity start() throws Exception {
        Backend.start();
        // setup drives the activity through create, start and resume, which is what starts SDK
        // init.
        BActivity activity = Robolectric.buildActivity(BActivity.class).setup().get();
        Backend.waitFor(() -> ANMSDK.isInitSuccess);
        return activity;
    }

    /**
     * The game asks for a login; the user logs in with a new account on the account screen
     * (through "other account" when one-key login is offered first). Returns the user id Lua got.
     */
    public static String login(String account, String password) throws Exception {
        // Handle 1 is the one whose calls login later waits for, as "call 1 {...}".
        Sdk.registerLuaFunc(1, 2, 3, 4);
        Sdk.login();
        Backend.waitFor(() -> popup() != null && popup().isShowing());
        PopupWindow loginWindow = popup();
        // Only when the one-key screen is visible does it have a tv_other view; the account screen
        // returns null here.
        if (shown(loginWindow, "tv_other") != null) {
            shown(loginWindow, "tv_other").performClick();
        }
        ((TextView) shown(loginWindow, "bg_et_phone")).setText(account);
        ((TextView) shown(loginWindow, "bg_et_pwd")).setText(password);
        shown(loginWindow, "bg_btn_enter").performClick();
        Backend.waitFor(() -> !loginWindow.isShowing());
        // Lets the delayed "logging in" tip run out before reading the session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the "logging in" tip
        String userId = ANMSession.getLoginInfo().getUser_id();
        // A status of 0 with this user id must reach Lua; the prefix match ignores any further
        // fields.
        Backend.waitFor(() -> luaCalls().stream().anyMatch(c -> c.startsWith("call 1 {\"status\":0,\"userId\":\"" + userId)));
        // The stand-in has answered the login's real-name check, so a test may flag the player now.
        Backend.waitFor(() -> sent("/RealName/checkUser", userId).length() > 0);
        return userId;
    }

    /** The view of the login popup's shown screen (its screens share view ids). */
    static View shown(PopupWindow loginWindow, String id) {
        ViewGroup screens = (ViewGroup) loginWindow.getContentView();
        // Screens are siblings and only one is VISIBLE; the first visible one is searched, and
        // null comes back when none is.
        for (int i = 0; i < screens.getChildCount(); i++) {
            if (screens.getChildAt(i).getVisibility() == View.VISIBLE) {
                return find(screens.getChildAt(i), id);
            }
        }
        return null;
    }

    public static String unique(String prefix) {
        // The nanosecond suffix keeps accounts distinct across tests that share one server.
        return prefix + System.nanoTime();
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, String id) {
        // Ids are looked up by name in the com.qualerio package at run time, so a screen's views
        // are found without the generated R class.
        return (T) root.findViewById(root.getResources().getIdentifier(id, "id", "com.qualerio"));
    }

    public static List<String> luaCalls() {
        // Log messages come back in logging order, one per Lua bridge call.
        return ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG).stream().map(i -> i.msg).collect(Collectors.toList());
    }

    public static void toast(String text) throws Exception {
        Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The params of the requests to the path that carry this user id (the stand-in is shared). */
    public static JSONArray sent(String path, String userId) {
        try {
            JSONArray all = Backend.requests(path), mine = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject params = all.getJSONObject(i).getJSONObject("params");
                if (userId.equals(params.optString("user_id"))) {
                    mine.put(params);
                }
            }
            return mine;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
