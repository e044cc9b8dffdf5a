/*
 * Exercises the queries the game makes of the shell through Utils, UtilSdk, MXJni, Sdk and
 * UserSdk, against a BActivity started under Robolectric. Process memory comes from a shadow added
 * in the class config; battery and signal come from a sticky broadcast and the shadow
 * TelephonyManager, and the last test checks that they are followed only while the activity is
 * resumed. MXJni answers go to the Lua side and are read back through GameSteps.luaCalls.
 */
package com.qualerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.qualerio.app.MXJni;
import com.qualerio.app.UtilSdk;
import com.qualerio.sdk.account.Sdk;
import com.qualerio.userSdk.UserSdk;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

import calsavan.sdk.common.GameSteps;

/** J20: the queries the Lua game makes of the shell, on the activity the app started. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellQueriesTest.ProcessMemory.class)
public class ShellQueriesTest {

    /** The device's per-process memory figures, which Robolectric's ActivityManager leaves out. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Returns one entry whatever pids are asked for, with dalvikPrivateDirty 51200, which the
         * memory queries then report as 51200.0.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = 51200;
            return new Debug.MemoryInfo[] {info};
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts or reuses the server before it launches the activity.
        Backend.start();
    }

    private static BActivity launch() {
        return Robolectric.buildActivity(BActivity.class).setup().get();
    }

    @Test
    public void queriesAnswerTheGame() throws Exception {
        BActivity activity = launch();

        JSONObject device = new JSONObject(Utils.getDeviceInfo());
        assertFalse(device.getString("deviceId").isEmpty());
        // Comparing the whole text checks that the second call returns the same id and the same
        // fields.
        assertEquals("the same device id on each call", device.toString(), Utils.getDeviceInfo());
        assertEquals(1, device.getInt("versionCode"));
        assertEquals("1.0", device.getString("versionName"));
        assertEquals(android.os.Build.MODEL, device.getString("model"));

        assertFalse(UtilSdk.isLuaInit());
        JSONObject utilDevice = new JSONObject(UtilSdk.getDeviceInfo());
        // The first UtilSdk.getDeviceInfo call sets the Lua-init flag.
        assertTrue(UtilSdk.isLuaInit());
        assertEquals("", utilDevice.getString("deviceId"));
        assertEquals(1, utilDevice.getInt("isShowOtherInfo"));
        UtilSdk.hideKingKong();

        assertEquals(WifiManager.WIFI_STATE_ENABLED, Utils.getWifiState());
        assertEquals(WifiManager.WIFI_STATE_ENABLED, UtilSdk.getWifiState());

        String mac = activity.getSystemService(WifiManager.class).getConnectionInfo().getMacAddress();
        MXJni.getLocalMacAddress(5);
        MXJni.getVersionName(6);
        MXJni.getThisProcessMemeryInfo(7);
        // Each MXJni call answers its handle and then releases it, in call order: handle 5 gets
        // the Wi-Fi MAC, 6 the version name and 7 the memory figure from the shadow.
        assertEquals("[call 5 " + mac + ", release 5, call 6 1.0, release 6, call 7 51200.0, release 7]",
                GameSteps.luaCalls().toString());
        assertEquals(51200f, UtilSdk.getMemeryInfo(), 0f);

        MXJni.showToast("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        assertTrue(new JSONObject(Sdk.getInfo()).getBoolean("isSdkPay"));
        assertEquals("com.qualerio", Sdk.getPackName());
        assertEquals("1", new JSONObject(UserSdk.getInfo()).getString("channel"));
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            // The default zone is swapped and restored in finally so that later tests keep theirs;
            // Shanghai's raw offset is 8 × 3600 × 1000 = 28,800,000 ms.
            assertEquals(8 * 3600 * 1000, Sdk.getTimeRawOffset());
            assertEquals(TimeZone.getTimeZone("Asia/Shanghai").getDisplayName(false, TimeZone.SHORT), Sdk.getTimeZone());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void clipboardRoundTripKeepsTheLastTextWhenEmptied() {
        BActivity activity = launch();
        Utils.setClipboard("invite A1B2");
        assertEquals("invite A1B2", Utils.getClipboard());

        activity.getSystemService(ClipboardManager.class).clearPrimaryClip();
        // After the system clipboard is emptied, Utils answers with the text it last set.
        assertEquals("the cached text stays", "invite A1B2", Utils.getClipboard());

        UtilSdk.setClipboard("invite C3");
        assertEquals("invite C3", Utils.getClipboard());
    }

    @Test
    public void openUrlStartsAViewAndIgnoresOneNoAppHandles() {
        BActivity activity = launch();
        shadowOf(activity).clearNextStartedActivities();
        Utils.openUrl("https://example.com/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/news"), view.getData());
        UtilSdk.openUrl("https://example.com/help");
        assertEquals(Uri.parse("https://example.com/help"), shadowOf(activity).getNextStartedActivity().getData());

        // From here on, startActivity throws when no activity resolves the intent, so openUrl must
        // catch that and start nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        Utils.openUrl("nohandler://x");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherInfoReportsBatteryAndSignalFollowingTheActivity() throws Exception {
        // Sent sticky before the activity exists, so its receiver gets it on registration: a level
        // of 45 out of 50 reads as power 90.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(45, 50));
        ActivityController<BActivity> controller = Robolectric.buildActivity(BActivity.class).setup();
        TelephonyManager phone = controller.get().getSystemService(TelephonyManager.class);

        shadowOf(phone).setSignalStrength(gsm(-65));
        // An RSSI of -65 reports signal level 2.
        assertEquals("{\"signal\":2,\"power\":90}", Utils.getOtherInfo());
        assertEquals(Utils.getOtherInfo(), UtilSdk.getOtherInfo());

        controller.pause();
        shadowOf(phone).setSignalStrength(gsm(-89));
        // While paused the activity no longer follows signal changes, so -89 still reads as 2.
        assertEquals(2, new JSONObject(Utils.getOtherInfo()).getInt("signal"));
        controller.resume();
        // Set again after resume because the earlier change came while no listener was active; -89
        // then reads as 1.
        shadowOf(phone).setSignalStrength(gsm(-89));
        assertEquals(1, new JSONObject(Utils.getOtherInfo()).getInt("signal"));

        controller.pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(battery(10, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy, the 10-of-100 broadcast is ignored and power stays 90.
        assertEquals(90, new JSONObject(Utils.getOtherInfo()).getInt("power"));
    }

    private static Intent battery(int level, int scale) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale);
    }

    /**
     * Builds a signal strength with one GSM cell at the given RSSI.
     */
    private static SignalStrength gsm(int rssi) {
        return SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build()))
                .build();
    }
}
