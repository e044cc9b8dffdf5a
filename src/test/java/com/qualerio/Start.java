package com.qualerio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import calsavan.sdk.ANMSDK;

/**
 * The program's start (README): the back-end stand-in, then the app as Android starts it, with
 * the log printed. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Backend.start();
        Robolectric.buildActivity(BActivity.class).setup();
        Backend.waitFor(() -> ANMSDK.isInitSuccess);
    }
}
