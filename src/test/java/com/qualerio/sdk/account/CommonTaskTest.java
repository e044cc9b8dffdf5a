package com.qualerio.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** J22: the shell's Lua callbacks reach the registered Lua functions on the GL thread. */
@RunWith(RobolectricTestRunner.class)
public class CommonTaskTest {

    static List<String> luaCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void loginResultReachesLuaOnGlThreadAndReRegisteringReleasesOldHandles() {
        CommonTask.registerLuaFunc(11, 12, 13, 14);
        CommonTask.onLogin(0, "42", "", null);
        assertEquals("nothing before the GL thread runs", 0, luaCalls().size());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[call 11 {\"status\":0,\"userId\":\"42\"}]", luaCalls().toString());

        CommonTask.registerLuaFunc(21, 22, 23, 24);
        assertEquals("[call 11 {\"status\":0,\"userId\":\"42\"}, release 11, release 12, release 14, release 13]",
                luaCalls().toString());
    }
}
