/*
 * Calls the shell's static entry points as the game would and checks the effects: the notify and
 * pay-data calls each log one line under their tag, or only print a JSONException when a key is
 * missing; both quit calls kill the process; and each pay variant opens one more pay window, whose
 * URL is parsed into a map. The field opened counts the windows the test expects so far, and
 * lastPayPage raises it by one on each call.
 */
package com.qualerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qualerio.sdk.account.Sdk;
import com.qualerio.userSdk.UserSdk;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import calsavan.sdk.common.GameSteps;

/** J21: the shell's parse-and-log calls, quit, and the orders that go to BSDK.pay. */
@RunWith(RobolectricTestRunner.class)
public class ShellCallsTest {

    private BActivity activity;
    private int opened;

    /**
     * Each test gets a fresh activity from GameSteps.start.
     */
    @Before
    public void setUp() throws Exception {
        activity = GameSteps.start();
    }

    /**
     * Collects the message texts logged under the tag.
     */
    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    @Test
    public void notifyCallsParseAndLogAndAMissingKeyIsOnlyPrinted() throws Exception {
        // org.json reads the unquoted keys and single quotes, and toString turns them into
        // standard JSON, which is the text the calls receive.
        String data = new JSONObject("{orderId:'o1',price:6,notifyUrl:'n',ext:'e',goodsId:'g1',goodsName:'gem',"
                + "userId:'u1',serverId:7,serverName:'s7',playerId:'p1',playerName:'Tom',playerLevel:12,ratio:10,"
                + "goldName:'gold',time:1700000000,account:'acc',playerVip:2,gold:30,guildName:'gd',"
                + "playerCreateTime:1600000000,lastLevelUpTime:1650000000,roleName:'Tom',roleLevel:12,roleId:'r1',"
                + "moneyNum:5,roleCreateTime:1600000000,power:99,vip:2,afType:'af',afVal:1,fbType:'fb',fbVal:2,"
                + "sdkEtType:'login'}").toString();
        UserSdk.payGoods(data);
        UserSdk.payGold(data);
        UserSdk.notifyCreateRole(data);
        UserSdk.notifyEnterGame(data);
        UserSdk.notifyLevelChange(data);
        Sdk.commonNotify(data, 3);
        Sdk.appFlyer(data);
        Sdk.sdkEventTrack(data);

        List<String> user = logs("User");
        // Only the five UserSdk calls log under User; the Sdk calls log under their own tag.
        assertEquals(5, user.size());
        // price is logged as 6.0, so it is read as a double.
        assertEquals("payGoods: orderId=o1,price=6.0,notifyUrl=n,ext=e,goodsId=g1,goodsName=gem,userId=u1,serverId=7,"
                + "serverName=s7,playerId=p1,playerName=Tom,playerLevel=12", user.get(0));
        assertTrue(user.get(1).startsWith("payGold: orderId=o1,ratio=10.0"));
        assertTrue(user.get(2).startsWith("notifyCreateRole:serverId=7"));
        assertTrue(user.get(3).endsWith("lastLevelUpTime=1650000000"));
        assertTrue(user.get(4).endsWith("time=1700000000"));
        List<String> sdk = logs("CalsaVan_EN Sdk");
        assertTrue(sdk.contains("commonNotify ==== > subType = 3  data = " + data));
        assertTrue(sdk.contains("afType=af,afVal=1,fbType=fb,fbVal=2,instanceof Activity=true"));
        assertTrue(sdk.contains("sdkEtType=login"));

        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.err is swapped for a buffer, and restored in finally, so the printed exceptions
        // can be counted.
        System.setErr(new PrintStream(printed, true));
        try {
            UserSdk.payGoods("{}");
            UserSdk.payGold("{}");
            UserSdk.notifyCreateRole("{}");
            UserSdk.notifyEnterGame("{}");
            UserSdk.notifyLevelChange("{}");
            Sdk.appFlyer("{}");
            Sdk.sdkEventTrack("{}");
        } finally {
            System.setErr(err);
        }
        // Counts occurrences by splitting: n occurrences give n + 1 pieces, and limit -1 keeps a
        // trailing empty piece, so aXbX split on X counts 2. Seven calls print seven exceptions;
        // commonNotify is not among them.
        assertEquals(7, printed.toString().split("org.json.JSONException", -1).length - 1);
        // The failed calls add no log lines; sdk is the snapshot taken before them.
        assertEquals(5, logs("User").size());
        assertEquals(sdk.size(), logs("CalsaVan_EN Sdk").size());
    }

    @Test
    public void quitEndsTheProcess() {
        Sdk.quit();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clearing first proves that UserSdk.quit kills the process on its own.
        ShadowProcess.clearKilledProcesses();
        UserSdk.quit();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void ordersReachThePayWindowInTheShapeBsdkPayReads() throws Exception {
        GameSteps.login(GameSteps.unique("shell"), "pw123456");
        String order = new JSONObject("{userId:'u1',orderId:'G-77',ext:'cp-data',amount:6,productId:'p6',"
                + "pproductId:'pp6',productName:'gems',productDesc:'60 gems',roleId:'r9',roleLv:31,roleName:'Ann',"
                + "serverId:'12',serverName:'Twelve',vip:3,money:6,des:'60 gems',notify_url:'http://game.example/n'}")
                .toString();

        Sdk.pay(order);
        // Sdk.pay opens its window through the looper; the variants below open theirs at once.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> page = lastPayPage();
        assertEquals("G-77", page.get("trade_id"));
        assertEquals("Twelve", page.get("game_server"));
        assertEquals("6", page.get("total_fee"));
        assertEquals("cp-data", page.get("attach"));

        Sdk.pay_bak(order);
        page = lastPayPage();
        assertEquals("G-77", page.get("trade_id"));
        assertEquals("Twelve", page.get("game_server"));
        assertEquals("31", page.get("role_level"));

        Sdk.pay_bak2(order);
        // pay_bak2 and activity.pay send a fixed game server in place of serverName, and
        // activity.pay sends money 6 as total_fee 600.
        assertEquals("8848pro", lastPayPage().get("game_server"));
        activity.pay(order);
        page = lastPayPage();
        assertEquals("8848pro", page.get("game_server"));
        assertEquals("600", page.get("total_fee"));

        activity.pay("{\"userId\":\"u1\"}");
        Sdk.pay_bak("{}");
        // lastPayPage was not called for these, so opened still holds the count for the valid
        // orders; any window from a malformed order would exceed it.
        assertEquals("a malformed order opens no pay window", opened, payWindows().size());
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The pay windows shown on the activity, oldest first. */
    private List<View> payWindows() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        List<View> windows = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            // A direct child of the decor view counts as a pay window when it contains the back
            // button.
            if (root.getChildAt(i).findViewById(id("gz_iv_back")) != null) {
                windows.add(root.getChildAt(i));
            }
        }
        return windows;
    }

    /** The order the pay window that the call just opened was loaded with. */
    private Map<String, String> lastPayPage() {
        List<View> windows = payWindows();
        // Fails unless the call just made opened exactly one window more than were counted before.
        assertEquals("one more pay window", ++opened, windows.size());
        WebView web = windows.get(windows.size() - 1).findViewById(id("bg_webview"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/SdkPay/Pay?"));
        Map<String, String> params = new HashMap<>();
        // Splits the query at & and each pair at its first =; the values stay URL-encoded, as they
        // were loaded.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv[1]);
        }
        return params;
    }
}
