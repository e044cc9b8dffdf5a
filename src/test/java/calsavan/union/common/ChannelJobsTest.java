/*
 * Runs a channel account through BChHelper: an order refused before login, a login that sends a
 * unique certificate, then an order that carries the logged-in user id. The callback copies each
 * answer into fields that the test polls, and success being null means no answer yet.
 */
package calsavan.union.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.qualerio.BActivity;
import com.qualerio.Backend;

import calsavan.sdk.ANMSDK;

/** J18: a third-party channel's login and order through BChHelper and the channel back end. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    private final Map<String, String> answer = new HashMap<>();
    private Boolean success;

    /**
     * Replaces the last answer rather than merging it, so keys from an earlier call never linger.
     */
    private final CallBack callBack = (result, ok) -> {
        answer.clear();
        answer.putAll(result);
        success = ok;
    };

    private static int requests(String path) throws Exception {
        return Backend.requests(path).length();
    }

    @Test
    public void channelUserLogsInThenOrders() throws Exception {
        Backend.start();
        Robolectric.buildActivity(BActivity.class).setup();
        Backend.waitFor(() -> ANMSDK.isInitSuccess);
        // nanoTime gives each run a new certificate, and with it a new channel user and trade id
        // on the shared server.
        String cert = "cert" + System.nanoTime();
        Map<String, String> order = new HashMap<>();
        order.put("money", "600");
        order.put("product_des", "60 gems");
        order.put("order_id", "game-" + cert);
        order.put("server_name", "S1");

        int paysBefore = requests("/index.php/xyz/pay");
        BChHelper.chOrder("xyz", order, callBack);
        // The refusal comes back synchronously, before any request is made.
        assertEquals(Boolean.FALSE, success);   // no login yet: nothing is sent
        assertEquals(paysBefore, requests("/index.php/xyz/pay"));

        // Reset so that waitFor sees only the answer still to come.
        success = null;
        BChHelper.chLogin("xyz", cert, callBack);
        Backend.waitFor(() -> success != null);
        assertTrue(success);
        assertEquals("xyz_" + cert, answer.get("nickname"));
        assertFalse(answer.get("user_id").isEmpty());
        assertFalse(answer.get("token").isEmpty());
        assertEquals(cert, Backend.lastParams("/index.php/xyz/login").getString("certificate"));

        success = null;
        BChHelper.chOrder("xyz", order, callBack);
        Backend.waitFor(() -> success != null);
        assertTrue(success);
        JSONObject sent = Backend.lastParams("/index.php/xyz/pay");
        assertEquals("game-" + cert, sent.getString("trade_id"));
        // The pay request is tied to the user id that the login answer returned.
        assertEquals(answer.get("user_id"), sent.getString("user_id"));
        assertEquals("game-" + cert, answer.get("trade_id"));
        assertTrue(answer.get("order_id").startsWith("xyz"));
    }
}
