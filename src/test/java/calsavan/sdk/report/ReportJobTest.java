package calsavan.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.qualerio.BActivity;
import com.qualerio.Backend;
import com.qualerio.sdk.account.Sdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import calsavan.sdk.ANMSDK;
import calsavan.sdk.common.BAnimationUtils;
import calsavan.sdk.common.ANMSession;

/** J9: the game's role report reaches the back end through BSDK.reportData and ReportAction. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {

    private static View view(View root, String name) {
        return root.findViewById(root.getResources().getIdentifier(name, "id", "com.qualerio"));
    }

    @Test
    public void enterGameReportsTheRoleOfTheLoggedInUser() throws Exception {
        Backend.start();
        Robolectric.buildActivity(BActivity.class).setup();
        Backend.waitFor(() -> ANMSDK.isInitSuccess);
        Sdk.registerLuaFunc(1, 2, 3, 4);
        Sdk.login();
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // Init fetched the device's number, so the one-key screen is the one shown.
        View oneKey = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(BAnimationUtils.ANIMATION_LOGIN_ONE_KEY);
        view(oneKey, "btn_submit").performClick();
        Backend.waitFor(() -> ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").toString().contains("call 1 "));

        Sdk.notifyEnterGame("{\"serverId\":7,\"serverName\":\"S7\",\"roleName\":\"Hero\",\"roleLevel\":12,"
                + "\"roleId\":\"r-9\",\"moneyNum\":0,\"roleCreateTime\":1700000000,\"power\":500,\"vip\":3,\"subType\":2}");
        Backend.waitFor(() -> {
            try {
                return Backend.requests("/gameClientData/record").length() > 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        JSONObject report = Backend.lastParams("/gameClientData/record");
        assertEquals("GET", Backend.requests("/gameClientData/record").getJSONObject(0).getString("method"));
        assertEquals("2", report.getString("is_new"));
        assertEquals("7", report.getString("server_id"));
        assertEquals("r-9", report.getString("role_id"));
        assertEquals("Hero", report.getString("role_name"));
        assertEquals("12", report.getString("role_level"));
        assertEquals("3", report.getString("member_level"));
        assertEquals("500", report.getString("point"));
        assertEquals(ANMSession.getLoginInfo().getUser_id(), report.getString("user_id"));
        assertEquals("1001", report.getString("game_id"));
    }
}
