package anm.union;

import static org.junit.Assert.assertEquals;

import com.qualerio.Backend;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** anm report: the role goes out as anm's GET with its own fields and sign; no report_type, no report. */
@RunWith(RobolectricTestRunner.class)
public class AnmReportTest {

    @Test
    public void reportDataSendsTheRoleAnmsWay() throws Exception {
        AnmGame game = AnmGame.ready();
        String uid = game.login("anm" + System.nanoTime(), "secret1").get("user_id");
        int reports = AnmGame.sent("/gameClientData/record").size();
        Map<String, String> role = new HashMap<>(Map.of("server_id", "s1", "server_name", "One", "role_id", "r1",
                "role_name", "hero", "role_level", "5", "role_power", "900", "role_vip_level", "2"));
        BSDK.reportData(role);
        role.put("report_type", "1");
        BSDK.reportData(role);

        Backend.waitFor(() -> AnmGame.sent("/gameClientData/record").size() > reports);
        assertEquals(reports + 1, AnmGame.sent("/gameClientData/record").size());
        JSONObject sent = AnmGame.sent("/gameClientData/record").get(reports);
        assertEquals("GET", sent.get("method"));
        JSONObject p = sent.getJSONObject("params");
        assertEquals("1 enter_game_data 900 2 " + uid + " KD", p.get("is_new") + " " + p.get("req_type") + " "
                + p.get("point") + " " + p.get("member_level") + " " + p.get("user_name") + " " + p.get("source"));
        assertEquals(AnmGame.md5("20022" + uid + "r1heros10qualerio-secret"), p.get("sign"));
    }
}
