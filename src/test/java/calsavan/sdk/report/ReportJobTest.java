/*
 * Checks that Sdk.notifyEnterGame, given role data as the game sends it, produces a GET to the
 * record path that carries the logged-in user and the role fields, renamed and turned into
 * strings.
 */
package calsavan.sdk.report;

import static org.junit.Assert.assertEquals;

import com.qualerio.Backend;
import com.qualerio.sdk.account.Sdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calsavan.sdk.common.GameSteps;

/** J9: the game's role report reaches the back end through BSDK.reportData and ReportAction. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {

    @Test
    public void enterGameReportsTheRoleOfTheLoggedInUser() throws Exception {
        GameSteps.start();
        String userId = GameSteps.login(GameSteps.unique("reporter"), "secret1");

        // as the game sends it: no moneyNum
        Sdk.notifyEnterGame("{\"serverId\":7,\"serverName\":\"S7\",\"roleName\":\"Hero\",\"roleLevel\":12,"
                + "\"roleId\":\"r-9\",\"roleCreateTime\":1700000000,\"power\":500,\"vip\":3,\"subType\":2}");
        // Filtering by user id ignores reports that other tests sent to the shared server.
        Backend.waitFor(() -> GameSteps.sent("/gameClientData/record", userId).length() > 0);

        // The newest record request is taken, because earlier requests stay on the server.
        JSONArray all = Backend.requests("/gameClientData/record");
        JSONObject request = all.getJSONObject(all.length() - 1);
        assertEquals("GET", request.getString("method"));
        JSONObject report = request.getJSONObject("params");
        assertEquals(userId, report.getString("user_id"));
        // is_new comes from subType 2, member_level from vip 3 and point from power 500; numbers
        // arrive as strings.
        assertEquals("2", report.getString("is_new"));
        assertEquals("7", report.getString("server_id"));
        assertEquals("r-9", report.getString("role_id"));
        assertEquals("Hero", report.getString("role_name"));
        assertEquals("12", report.getString("role_level"));
        assertEquals("3", report.getString("member_level"));
        assertEquals("500", report.getString("point"));
        assertEquals("1001", report.getString("game_id"));
    }
}
