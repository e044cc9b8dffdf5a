package com.qualerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.WindowManager;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import calsavan.sdk.ANMSDK;
import calsavan.sdk.common.ANMSession;
import calsavan.sdk.common.http.UrlContants;

/** J1: the app starts as Android starts it, and the SDK initialises against the back end. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void launchInitialisesTheSdkAndForwardsTheLifecycle() throws Exception {
        File stale = new File(RuntimeEnvironment.getApplication().getFilesDir(), "old-version.dat");
        assertTrue(stale.createNewFile());
        int initRequests = Backend.requests("/InstallData/userInstall").length();

        ActivityController<BActivity> controller = Robolectric.buildActivity(BActivity.class).setup();
        BActivity activity = controller.get();
        Backend.waitFor(() -> ANMSDK.isInitSuccess);

        assertSame(RuntimeEnvironment.getApplication(), ANMSession.getApplicationContext());
        assertSame(activity, ANMSession.getMainActivity());
        assertEquals(initRequests + 1, Backend.requests("/InstallData/userInstall").length());
        JSONObject init = Backend.lastParams("/InstallData/userInstall");
        assertEquals("1001", init.getString("game_id"));
        assertEquals("1", init.getString("channel_id"));

        assertEquals(activity.getFilesDir().getAbsolutePath(), Cocos2dxHelper.getCocos2dxWritablePath());
        assertFalse("the version check wipes the writable path", stale.exists());
        assertEquals(1, activity.getSharedPreferences("qualerioSetting", Context.MODE_PRIVATE).getInt("versionCode", 0));
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        assertEquals(1, ANMSession.getActivityState());
        controller.pause();
        assertEquals(0, ANMSession.getActivityState());
        controller.resume();
        assertEquals(1, ANMSession.getActivityState());
    }

    @Test
    public void initCompletesWhenThePhoneLookupFailsWithoutData() throws Exception {
        ANMSDK.resetSDK();                   // a first init, whatever ran before in this JVM
        ANMSDK.isInitSuccess = false;
        int lookups = Backend.requests("/getPhoneCodesGone").length();
        String getPhone = UrlContants.BG_URL_ONEKEY_GET_PHONE;
        UrlContants.BG_URL_ONEKEY_GET_PHONE = getPhone + "Gone";   // the stand-in answers 404, no data
        try {
            Robolectric.buildActivity(BActivity.class).setup();
            Backend.waitFor(() -> ANMSDK.isInitSuccess);
        } finally {
            UrlContants.BG_URL_ONEKEY_GET_PHONE = getPhone;
        }
        assertEquals(lookups + 1, Backend.requests("/getPhoneCodesGone").length());
    }

    @Test
    public void aSecondLaunchOfTheSameVersionKeepsTheWritablePath() throws Exception {
        Robolectric.buildActivity(BActivity.class).setup();
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game.dat");
        assertTrue(kept.createNewFile());

        Robolectric.buildActivity(BActivity.class).setup();
        assertTrue(kept.exists());
    }
}
