package com.qualerio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.qualerio.app.MXJni;
import com.qualerio.sdk.account.Sdk;

import calsavan.sdk.ANMSDK;

/**
 * The program's start (README): the back-end stand-in, then the app as Android starts it, with
 * the log printed, and the game's first calls. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Backend.start();
        Robolectric.buildActivity(BActivity.class).setup();
        Backend.waitFor(() -> ANMSDK.isInitSuccess);
        // The game's first calls, as its Lua side makes them.
        Sdk.registerLuaFunc(1, 2, 3, 4);
        MXJni.getVersionName(5);
        Sdk.login();
        Backend.waitFor(() -> true);
    }
}
