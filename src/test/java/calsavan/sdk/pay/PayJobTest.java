package calsavan.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.qualerio.BActivity;
import com.qualerio.Backend;
import com.qualerio.sdk.account.Sdk;

import calsavan.sdk.common.GameSteps;

@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
    static final String ORDER = "{\"userId\":\"u\",\"orderId\":\"G1001\",\"ext\":\"x1\",\"amount\":6,\"productId\":\"p\","
            + "\"pproductId\":\"pp60\",\"productName\":\"60 gems\",\"productDesc\":\"gems\",\"roleId\":\"r7\",\"roleLv\":12,"
            + "\"roleName\":\"Hero\",\"serverId\":\"s3\",\"serverName\":\"S3\",\"vip\":1,\"money\":6,\"des\":\"60 gems\","
            + "\"notify_url\":\"http://game.example/notify\"}";

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        BActivity activity = GameSteps.start();
        Sdk.pay(ORDER);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        String uid = GameSteps.login();
        System.out.println("UID " + uid + " LUA " + GameSteps.luaCalls());
        Sdk.pay(ORDER);
        Backend.waitFor(() -> { try { return Backend.requests("/checkPay").length() > 0; } catch (Exception e) { return false; } });
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        WebView web = GameSteps.find(decor, "bg_webview");
        System.out.println("URL " + shadowOf(web).getLastLoadedUrl());
        System.out.println("CHECK " + Backend.lastParams("/checkPay"));
    }
}
