/*
 * Tests each job the game calls through BSDK in the anm build, end to end against the test
 * backend, wherever anm's behaviour differs from calsavan's. Each test starts from AnmGame.ready
 * and makes fresh accounts, phones and trades from System.nanoTime, so runs do not collide in the
 * shared backend. Checks compare sent params, and signs recomputed with md5, against what the SDK
 * sent or handed the game. After each test the main activity's end is forwarded to BSDK.
 */
package anm.union;

import static anm.union.AnmGame.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualerio.Backend;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import anm.sdk.common.ANMSession;
import anm.sdk.common.TipsManager;
import anm.sdk.common.helper.ColorHelper;
import anm.sdk.common.web.JsInterface;
import anm.sdk.login.LoginInfoManager;
import anm.sdk.pay.H5PayManager;
import anm.sdk.pay.H5PayManager_new_backup;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The anm build's jobs as a game calls them through anm.union.BSDK, where anm differs from calsavan. */
@RunWith(RobolectricTestRunner.class)
public class AnmJobsTest {

    /**
     * Each test's main activity ends, forwarded as the game does (its float window goes), once the
     * answers still on their way (the login's real-name check) have come in.
     */
    @After
    public void mainActivityEnds() throws Exception {
        // One real second passes before onDestroy, so answers still in flight arrive while the
        // float is still there.
        long settled = System.currentTimeMillis() + 1000;
        Backend.waitFor(() -> System.currentTimeMillis() > settled);
        BSDK.onDestroy();
    }

    @Test
    public void loginByAccountSendsAnmsSignAndGivesTheGameItsFields() throws Exception {
        AnmGame game = ready();
        // nanoTime gives a new account on every run.
        String account = "anm" + System.nanoTime();
        Map<String, String> got = game.login(account, "secret1");
        JSONObject sent = lastSent("/AccountLogin/login");
        // The password goes out as its md5, with is_login 1 and source "KD" for an account login.
        assertEquals("1 KD " + md5("secret1"), sent.get("is_login") + " " + sent.get("source") + " " + sent.get("user_passwd"));
        // The login sign is the md5 of the account, game and channel ids ("20022"), the source
        // "KD" and the game's key.
        assertEquals(md5(account + "20022KDqualerio-secret"), sent.get("sign"));
        assertEquals("2002 KD " + account, got.get("game_id") + " " + got.get("source") + " " + got.get("nickname"));
        // The sign the game gets is the md5 of its user_id followed by its token.
        assertEquals(md5(got.get("user_id") + got.get("token")), got.get("sign"));
    }

    @Test
    public void quickRegistrationOffersANewAccountEachTimeAndLogsItIn() throws Exception {
        AnmGame game = ready();
        View screen = game.openLogin();
        Set<String> accounts = new HashSet<>();
        // The set keeps distinct names only, so a size of 53 proves that no offer repeated.
        for (int i = 0; i < 53; i++) {   // more than twice the 26 letters, within seconds
            click(screen, "bg_tv_quick");
            accounts.add(((TextView) find(screen, "et_account")).getText().toString());
            // bg_tv_user goes back, so the next quick tap offers a new account.
            click(screen, "bg_tv_user");
        }
        assertEquals(53, accounts.size());
        click(screen, "bg_tv_quick");
        String account = ((TextView) find(screen, "et_account")).getText().toString();
        // Consent must be ticked before the quick account can register.
        click(screen, "checkBox");
        game.enter(screen);
        assertEquals(account, game.params.get("login").get("nickname"));
    }

    @Test
    public void phoneLoginIsRefusedUntilConsentAndItsLinksOpenTheAgreements() throws Exception {
        AnmGame game = ready();
        int logins = sent("/AccountLogin/login").size();
        View screen = game.openLogin();
        assertNotNull("the function switch said show", find(screen, "bg_tv_quick"));
        click(screen, "bg_btn_phone");
        // "139" followed by eight digits from nanoTime, so a nanoTime ending in 12345678 gives the
        // 11-digit 13912345678.
        String phone = String.format("139%08d", System.nanoTime() % 100000000);
        type(screen, "bg_et_phone", phone);
        click(screen, "bg_btn_verify_code");
        Backend.waitFor(() -> "发送验证码成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Backend.sms gives the code the backend sent to that phone.
        type(screen, "bg_et_code", Backend.sms(phone));
        click(screen, "bg_btn_enter");
        // Without consent, enter is refused with a toast and no login goes out.
        assertEquals("需要您同意《隐私协议》及《用户协议》，才能注册", ShadowToast.getTextOfLatestToast());
        click(screen, "tv_privacy");
        // Each link starts an activity whose data is the agreement page.
        assertEquals("https://h5apis.sdkapi.example/Public/user_privacy.html",
                shadowOf(game.activity).getNextStartedActivity().getDataString());
        click(screen, "tv_agreement");
        assertEquals("https://h5apis.sdkapi.example/Public/user_agreement.html",
                shadowOf(game.activity).getNextStartedActivity().getDataString());

        click(screen, "checkBox");
        game.enter(screen);
        // Exactly one login went out: the one made after consent was ticked.
        assertEquals(logins + 1, sent("/AccountLogin/login").size());
        assertEquals("SJ " + phone, game.params.get("login").get("source") + " " + game.params.get("login").get("nickname"));
    }

    @Test
    public void payOpensTheWindowOnAnmsSignedPayPageWhichOpensPayAppsOnly() throws Exception {
        AnmGame game = ready();
        String uid = game.login("anm" + System.nanoTime(), "secret1").get("user_id");
        int checks = sent("/RealName/checkPay").size();
        String trade = "T" + System.nanoTime();
        // Map.of is immutable, so the order goes in as a HashMap copy, as a game would pass it.
        BSDK.pay(new HashMap<>(Map.of("money", "600", "product_des", "gems", "role_id", "r1", "order_id", trade,
                "server_name", "s1", "custom", "x")));
        idle();
        Uri url = Uri.parse(shadowOf((WebView) find(game.decor(), "bg_webview")).getLastLoadedUrl());
        assertEquals("http://pay.sdkapi.example/SdkPay/Pay", url.getScheme() + "://" + url.getHost() + url.getPath());
        StringBuilder query = new StringBuilder();
        // Read in a fixed order: money goes to total_fee, product_des to body, order_id to
        // trade_id, custom to attach and server_name to game_server.
        for (String name : new String[] {"total_fee", "body", "trade_id", "attach", "game_server", "game_id", "channel_id", "user_id"}) {
            query.append(url.getQueryParameter(name)).append(' ');
        }
        assertEquals("600 gems " + trade + " x s1 2002 2 " + uid + " ", query.toString());
        // The pay sign is the md5 of uid, "2002", the trade id, role id "r1", money "600" and the
        // game's key.
        assertEquals(md5(uid + "2002" + trade + "r1600qualerio-secret"), url.getQueryParameter("sign"));
        // Opening pay also sends one real-name pay check for the logged-in user.
        Backend.waitFor(() -> sent("/RealName/checkPay").size() == checks + 1);
        assertEquals(uid, lastSent("/RealName/checkPay").get("user_id"));
        H5PayManager page = (H5PayManager) shadowOf((WebView) find(game.decor(), "bg_webview")).getJavascriptInterface("JSModel");
        // The back button takes the pay web view out of the decor.
        click(game.decor(), "gz_iv_back");
        assertNull(find(game.decor(), "bg_webview"));

        // The page hands over to a pay app, and to no other app.
        while (shadowOf(game.activity).getNextStartedActivity() != null) {
        }
        // Earlier started activities have been drained above, so only what these two calls start
        // is seen below.
        for (String link : new String[] {"market://details?id=com.example.app", "weixin://wap/pay?prepayid=wx1"}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "com.example.app";
            app.activityInfo.name = "com.example.app.Main";
            // Both links resolve to an installed app, so whether one is opened depends on the
            // page's code alone.
            shadowOf(game.app.getPackageManager()).addResolveInfoForIntent(Intent.parseUri(link, Intent.URI_INTENT_SCHEME), app);
            page.aa(link);
        }
        idle();
        assertEquals("weixin://wap/pay?prepayid=wx1", shadowOf(game.activity).getNextStartedActivity().getDataString());
        // Only the weixin link started an activity; the market link started nothing.
        assertNull(shadowOf(game.activity).getNextStartedActivity());
    }

    @Test
    public void payInitFlowLoadsThePagePayInitAnswers() throws Exception {
        AnmGame game = ready();
        String uid = game.login("anm" + System.nanoTime(), "secret1").get("user_id");
        // This path sends /v1/pay/init and then loads the page its answer gives.
        int inits = sent("/v1/pay/init").size();
        String trade = "T" + System.nanoTime();
        H5PayManager_new_backup.getInstance().pay(new HashMap<>(Map.of("total_fee", "600", "trade_id", trade, "role_id", "r1")));
        Backend.waitFor(() -> sent("/v1/pay/init").size() == inits + 1);
        // Same sign formula as the H5 page: uid, "2002", trade, "r1", "600", key.
        assertEquals(md5(uid + "2002" + trade + "r1600qualerio-secret"), lastSent("/v1/pay/init").get("sign"));
        Backend.waitFor(() -> find(game.popup(), "bg_webview") != null);
        String page = shadowOf((WebView) find(game.popup(), "bg_webview")).getLastLoadedUrl();
        // The loaded page is the SDK pay page carrying this trade id.
        assertTrue(page, page.startsWith("http://pay.sdkapi.example/SdkPay/Pay?") && page.contains("trade_id=" + trade));
    }

    @Test
    public void reportDataSendsTheRoleAnmsWayAndNothingWithoutReportType() throws Exception {
        AnmGame game = ready();
        String account = "anm" + System.nanoTime();
        String uid = game.login(account, "secret1").get("user_id");
        int reports = sent("/gameClientData/record").size();
        Map<String, String> role = new HashMap<>(Map.of("server_id", "s1", "role_id", "r1", "role_name", "hero",
                "role_power", "900", "role_vip_level", "2"));
        BSDK.reportData(role);
        // The first report has no report_type and must send nothing; the second, with type "1",
        // must send one.
        role.put("report_type", "1");
        BSDK.reportData(role);
        Backend.waitFor(() -> sent("/gameClientData/record").size() > reports);
        // Exactly one new record, even though reportData was called twice.
        assertEquals(reports + 1, sent("/gameClientData/record").size());
        // Index reports is the first request after the earlier count, the only new one.
        JSONObject sent = sent("/gameClientData/record").get(reports);
        JSONObject p = sent.getJSONObject("params");
        // Sent as a GET: is_new 1, req_type enter_game_data, role_power as point, role_vip_level
        // as member_level, plus the account name and source "KD".
        assertEquals("GET 1 enter_game_data 900 2 " + account + " KD", sent.get("method") + " " + p.get("is_new") + " "
                + p.get("req_type") + " " + p.get("point") + " " + p.get("member_level") + " " + p.get("user_name") + " " + p.get("source"));
        // The md5 covers "20022", uid, then role id "r1", role name "hero", server "s1" and "0",
        // then the key.
        assertEquals(md5("20022" + uid + "r1heros10qualerio-secret"), p.get("sign"));
    }

    @Test
    public void tapOnTheFloatOpensTheUserCentrePageThatReachesTheSdk() throws Exception {
        AnmGame game = ready();
        String uid = game.login("anm" + System.nanoTime(), "secret1").get("user_id");
        JsInterface sdk = game.userCentre();
        // The user centre is loaded from the app's assets.
        assertEquals("file:///android_asset/anm/home.html", shadowOf((WebView) find(game.popup(), "bg_webview")).getLastLoadedUrl());
        JSONObject user = new JSONObject(sdk.getUserInfo());
        // The page sees the user's id, game id "2002" and a 32-character user_key.
        assertEquals(uid + " 2002 32", user.get("user_id") + " " + user.get("game_id") + " " + user.getString("user_key").length());
        // A "qq" request through common copies the support contact and confirms it with a toast.
        sdk.common("{\"type\":\"qq\"}");
        Backend.waitFor(() -> "已复制客服qq：800000000".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginOutCallsTheGameBackAndTheNextLoginAsksAgain() throws Exception {
        AnmGame game = ready();
        String account = "anm" + System.nanoTime();
        game.login(account, "secret1");
        BSDK.loginOut();
        idle();
        // The game gets a logout callback with no params, and the float is gone.
        assertEquals("logout true {}", game.last());
        assertNull(game.floatView());
        View screen = game.openLogin();
        // The login screen keeps the last account filled in, so enter alone logs in again.
        assertEquals(account, ((TextView) find(screen, "bg_et_phone")).getText().toString());
        game.enter(screen);
        assertEquals(account, game.params.get("login").get("nickname"));
    }

    @Test
    public void exitDialogCancelKeepsPlayingAndConfirmCallsTheGameBack() throws Exception {
        AnmGame game = ready();
        BSDK.exit(game.callBack("exit"));
        idle();
        PopupWindow dialog = shadowOf(game.app).getLatestPopupWindow();
        // Cancel closes the dialog without calling the game back.
        click(dialog.getContentView(), "bg_btn_negative");
        assertFalse(dialog.isShowing());
        assertFalse(game.last().startsWith("exit"));
        BSDK.exit(game.callBack("exit"));
        idle();
        click(game.popup(), "bg_btn_positive");
        assertEquals("exit true {}", game.last());
    }

    @Test
    public void userWhoNeedsRealNameIsVerifiedThroughAnmsPage() throws Exception {
        AnmGame game = ready();
        int checks = sent("/RealName/checkUser").size();
        String uid = game.login("anm" + System.nanoTime(), "secret1").get("user_id");
        // The login sent exactly one real-name check for this user.
        Backend.waitFor(() -> sent("/RealName/checkUser").size() == checks + 1);
        // The backend now marks this user as needing real-name, so the next login brings up the
        // form.
        Backend.admin("POST", "realname?user_id=" + uid + "&code=0");
        BSDK.loginOut();
        game.enter(game.openLogin());
        Backend.waitFor(() -> find(game.popup(), "webview") != null);
        PopupWindow window = shadowOf(game.app).getLatestPopupWindow();
        WebView page = find(window.getContentView(), "webview");
        // The real-name form comes from the app's assets, with canClose=2 in its query.
        assertEquals("file:///android_asset/anm/realname.html?canClose=2", shadowOf(page).getLastLoadedUrl());
        ((JsInterface) shadowOf(page).getJavascriptInterface("ANMSDK"))
                .common("{\"type\":\"real_name_identity\",\"data\":{\"name\":\"张三\",\"idCode\":\"110101199003070011\"}}");
        // The page's bridge submitted a name and an id number; success shows a toast.
        Backend.waitFor(() -> "实名认证成功！".equals(ShadowToast.getTextOfLatestToast()));
        // A successful check closes the real-name window.
        assertFalse(window.isShowing());
        JSONObject sent = lastSent("/RealName/doUserReal");
        assertEquals(uid + " 张三 110101199003070011", sent.get("user_id") + " " + sent.get("real_name") + " " + sent.get("card_no"));
    }

    @Test
    public void passwordChangeFromTheUserCentreGoesOverHttpsAndKeepsThePasswordsOutOfTheLog() throws Exception {
        AnmGame game = ready();
        game.login("anm" + System.nanoTime(), "secret1");
        // The login already went over https; the password change must as well.
        assertEquals("https", lastRequest("/AccountLogin/login").get("scheme"));
        game.userCentre().common("{\"type\":\"modify_password\",\"data\":{\"old_pwd\":\"secret1\",\"new_pwd\":\"secret2\"}}");
        Backend.waitFor(() -> "修改密码成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("https", lastRequest("/account/changePasswordWithOld").get("scheme"));
        // The log under tag BG_SDK shows the password fields masked and never contains either
        // plain password.
        String log = ShadowLog.getLogsForTag("BG_SDK").toString();
        assertTrue(log, log.contains("\"old_pwd\":\"***\",\"new_pwd\":\"***\""));
        assertFalse(log, log.contains("secret"));
    }

    @Test
    public void historyKeepsAnAccountWhoseNameHoldsAnotherAndItsDeleteAsksAgainAfterBack() throws Exception {
        AnmGame game = ready();
        String account = "anm" + System.nanoTime();
        // account + "0" starts with account, so a delete that matched by prefix would take both
        // entries.
        game.login(account + "0", "secret1");
        BSDK.loginOut();
        idle();
        game.login(account, "secret1");
        BSDK.loginOut();
        idle();
        View screen = game.openLogin();
        click(screen, "bg_iv_more");
        ListView list = find(screen, "bg_listview");
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter and keyed by their shown name.
            View row = list.getAdapter().getView(i, null, list);
            rows.put(((TextView) find(row, "bg_textview")).getText().toString(), row);
        }
        assertTrue(rows.keySet().toString(), rows.containsKey(account) && rows.containsKey(account + "0"));

        click(rows.get(account), "bg_clear");
        PopupWindow confirm = shadowOf(game.app).getLatestPopupWindow();
        View confirmRoot = confirm.getContentView().getRootView();
        // The back key on the confirm popup's root closes it without deleting anything.
        confirmRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirmRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(confirm.isShowing());
        click(rows.get(account), "bg_clear");
        PopupWindow again = shadowOf(game.app).getLatestPopupWindow();
        // A second tap shows a new confirm window rather than reusing the closed one.
        assertTrue(again != confirm && again.isShowing());
        // Confirming deletes only the exact account name.
        click(again.getContentView(), "anm_confirm_btn_ok");
        StringBuilder left = new StringBuilder();
        for (Map<String, String> entry : LoginInfoManager.loadAccountHistory()) {
            left.append(entry.keySet()).append(' ');
        }
        // Each entry prints as "[name]", so the brackets make the match exact and not a prefix
        // test.
        assertTrue(left.toString(), left.toString().contains("[" + account + "0]") && !left.toString().contains("[" + account + "]"));
        type(screen, "bg_et_phone", account + "0");
        type(screen, "bg_et_pwd", "secret1");
        // The kept account still logs in.
        game.enter(screen);
    }

    /** A main activity that is finishing: the window manager refuses its popups, as a device's does. */
    public static class FinishingActivity extends Activity {
        @Override
        public Object getSystemService(String name) {
            // Every service except the window manager passes through unchanged.
            Object service = super.getSystemService(name);
            if (!WINDOW_SERVICE.equals(name)) {
                return service;
            }
            return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
                // addView throws BadTokenException; every other WindowManager call goes to the
                // real service.
                if (method.getName().equals("addView")) {
                    throw new WindowManager.BadTokenException("Unable to add window -- token null is not valid; is your activity running?");
                }
                return method.invoke(service, args);
            });
        }
    }

    @Test
    public void loginTipThatCannotShowLetsTheLoginGoOnAndTheNextTipShows() throws Exception {
        AnmGame game = ready();
        List<String> done = new ArrayList<>();
        // The first tip is attached to the finishing activity and cannot show; the second is
        // attached to the live one.
        ANMSession.setMainActivity(Robolectric.buildActivity(FinishingActivity.class).setup().get());
        TipsManager.getInstance().showSwitchAccoutTips((map, code) -> done.add("first"));
        ANMSession.setMainActivity(game.activity);
        TipsManager.getInstance().showSwitchAccoutTips((map, code) -> done.add("second"));
        assertNotNull(find(game.popup(), "anm_login_tip_logging_in"));
        // Two seconds pass the tips' delay; both callbacks must have run, in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("first", "second"), done);
    }

    @Test
    public void forcedUpdateOffersARetryWhenTheDownloadFailsThenInstallsAnApkOthersCannotWrite() throws Exception {
        AnmGame game = ready();
        TipsManager.getInstance().showStrongUpdate(game.activity, "http://app.sdkapi.example/game-2.0.apk", "必须更新到 2.0");
        View window = game.popup();
        DownloadManager manager = (DownloadManager) game.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric numbers downloads from 0, an id a device never hands out: another download comes first.
        manager.enqueue(new DownloadManager.Request(Uri.parse("https://example.org/other.zip")));
        find(window, "bg_btn_ok").performClick();
        // Request 1 is the SDK's own download; marking it failed must turn the button into retry.
        shadowOf(shadowOf(manager).getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        idle();
        assertEquals("重试", ((TextView) find(window, "bg_btn_ok")).getText().toString());

        find(window, "bg_btn_ok").performClick();
        // Retry enqueues a new request, number 2.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(2));
        Path apk = Paths.get(request.getDestination().getPath());
        // A two-byte file stands in for the download and is made owner-only, so the later chmod is
        // what makes it readable.
        Files.write(apk, new byte[] {'P', 'K'});
        Files.setPosixFilePermissions(apk, PosixFilePermissions.fromString("rw-------"));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        idle();
        assertEquals("立即安装", ((TextView) find(window, "bg_btn_ok")).getText().toString());
        // The install intent points at the downloaded file by its last path segment.
        Uri install = shadowOf(game.activity).getNextStartedActivity().getData();
        File installed = new File(game.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), install.getLastPathSegment());
        // The installer reads the APK: it is made readable to others, by a chmod that runs apart.
        Backend.waitFor(() -> permissions(installed).contains(PosixFilePermission.OTHERS_READ));
        // The final mode gives group and others read access; the owner keeps read and write.
        assertEquals("rw-r--r--", PosixFilePermissions.toString(permissions(installed)));
    }

    private static Set<PosixFilePermission> permissions(File file) {
        try {
            return Files.getPosixFilePermissions(file.toPath());
        } catch (IOException e) {
            // A missing file gives an empty set, so waitFor keeps polling instead of throwing.
            return Set.of();
        }
    }

    @Test
    public void backgroundColourOfAViewWithoutTintIsEmptyAndWithATintItsColour() throws Exception {
        // A view without a tint gives ""; a red tint gives "ff0000", six lower-case hex digits
        // without alpha.
        View view = new View(start().activity);
        assertEquals("", ColorHelper.getBGColor(view));
        view.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
        assertEquals("ff0000", ColorHelper.getBGColor(view));
    }
}
