package com.qualerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.qualerio.sdk.account.Sdk;
import com.qualerio.userSdk.UserSdk;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import calsavan.sdk.ANMSDK;

/** J21: the shell's parse-and-log calls, quit, and the orders that go to BSDK.pay. */
@RunWith(RobolectricTestRunner.class)
public class ShellCallsTest {

    private BActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out; //DEBUG
        Backend.start();
        activity = Robolectric.buildActivity(BActivity.class).setup().get();
        Backend.waitFor(() -> ANMSDK.isInitSuccess);
    }

    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    @Test
    public void notifyCallsParseAndLogAndAMissingKeyIsOnlyPrinted() throws Exception {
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
        assertEquals(5, user.size());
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
        assertEquals(7, printed.toString().split("org.json.JSONException", -1).length - 1);
        assertEquals(5, logs("User").size());
        assertEquals(sdk.size(), logs("CalsaVan_EN Sdk").size());
    }

    @Test
    public void quitEndsTheProcess() {
        Sdk.quit();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        UserSdk.quit();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void ordersReachThePayWindowInTheShapeBsdkPayReads() throws Exception {
        logIn();
        String order = new JSONObject("{userId:'u1',orderId:'G-77',ext:'cp-data',amount:6,productId:'p6',"
                + "pproductId:'pp6',productName:'gems',productDesc:'60 gems',roleId:'r9',roleLv:31,roleName:'Ann',"
                + "serverId:'12',serverName:'Twelve',vip:3,money:6,des:'60 gems',notify_url:'http://game.example/n'}")
                .toString();

        Sdk.pay(order);
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> page = lastPayPage();
        assertEquals("G-77", page.get("order_id"));
        assertEquals("12", page.get("server_id"));
        assertEquals("Twelve", page.get("server_name"));
        assertEquals("6", page.get("money"));

        Sdk.pay_bak(order);
        page = lastPayPage();
        assertEquals("G-77", page.get("order_id"));
        assertEquals("Twelve", page.get("server_name"));
        assertEquals("cp-data", page.get("custom"));
        assertEquals("31", page.get("role_level"));

        Sdk.pay_bak2(order);
        assertEquals("8848pro", lastPayPage().get("server_name"));
        activity.pay(order);
        page = lastPayPage();
        assertEquals("8848pro", page.get("server_name"));
        assertFalse(page.get("user_id").isEmpty());

        int windows = payWindows();
        activity.pay("{\"userId\":\"u1\"}");
        Sdk.pay_bak("{}");
        assertEquals("a malformed order opens no pay window", windows, payWindows());
    }

    private void logIn() throws Exception {
        Sdk.registerLuaFunc(1, 2, 3, 4);
        Sdk.login();
        shadowOf(Looper.getMainLooper()).idle();
        View login = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) login.findViewById(id("bg_et_phone"))).setText("shell_calls");
        ((EditText) login.findViewById(id("bg_et_pwd"))).setText("pw123456");
        login.findViewById(id("bg_btn_enter")).performClick();
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return logs(Cocos2dxLuaJavaBridge.TAG).stream().anyMatch(m -> m.startsWith("call 1 {\"status\":0"));
        });
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private int payWindows() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        int n = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).findViewById(id("gz_iv_back")) != null) {
                n++;
            }
        }
        return n;
    }

    /** The order the newest pay window's page was loaded with. */
    private Map<String, String> lastPayPage() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        WebView web = root.getChildAt(root.getChildCount() - 1).findViewById(id("bg_webview"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/SdkPay/Pay?"));
        Map<String, String> params = new HashMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv[1]);
        }
        return params;
    }
}
