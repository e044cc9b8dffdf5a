package calsavan.sdk.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.qualerio.BActivity;
import com.qualerio.Backend;
import com.qualerio.sdk.account.Sdk;

import calsavan.sdk.ANMSDK;

/** The steps the issue-7 tests share: the game's start and a login, played as the game and a user do. */
public class GameSteps {

    /** The game starts as Android starts it; returns once the SDK's init answer came back. */
    public static BActivity start() throws Exception {
        Backend.start();
        BActivity activity = Robolectric.buildActivity(BActivity.class).setup().get();
        Backend.waitFor(() -> ANMSDK.isInitSuccess);
        return activity;
    }

    /**
     * The game asks for a login and the user logs in with a new account on the account screen
     * (through "other account" when the SDK offers its one-key login first). Returns the user id
     * Lua got.
     */
    public static String login(String account, String password) throws Exception {
        Sdk.registerLuaFunc(1, 2, 3, 4);
        Sdk.login();
        Backend.waitFor(() -> popup() != null && popup().isShowing());
        PopupWindow loginWindow = popup();
        ViewGroup screens = (ViewGroup) loginWindow.getContentView();
        if (find(shownChild(screens), "tv_other") != null) {
            find(shownChild(screens), "tv_other").performClick();
        }
        ((EditText) find(shownChild(screens), "bg_et_phone")).setText(account);
        ((EditText) find(shownChild(screens), "bg_et_pwd")).setText(password);
        find(shownChild(screens), "bg_btn_enter").performClick();
        Backend.waitFor(() -> !loginWindow.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the "logging in" tip
        String userId = ANMSession.getLoginInfo().getUser_id();
        Backend.waitFor(() -> luaCalls().stream().anyMatch(call -> call.startsWith("call 1 {\"status\":0,\"userId\":\"" + userId + "\"")));
        return userId;
    }

    /** A name no earlier run of the stand-in has seen. */
    public static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static View shownChild(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, String id) {
        return (T) root.findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(id, "id", "com.qualerio"));
    }

    public static List<String> luaCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }
}
