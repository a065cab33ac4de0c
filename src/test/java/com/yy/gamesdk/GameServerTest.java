/*
 * Checks that entering a game server updates the game zone and the report settings, and that
 * exiting the SDK flushes reports before calling back with 20001. Both tests start from the init
 * helper of SdkTestBase and wait with its waitFor.
 */
package com.yy.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.yy.gamesdk.net.Netroid;
import com.yy.sdk.report.YYReportAgent;

import org.json.JSONObject;
import org.junit.Test;

public class GameServerTest extends SdkTestBase {

    /** Waits until every request sent so far has been answered (the queue answers in order). */
    private static void drainRequests() {
        // An array, so the anonymous listener can set the flag.
        boolean[] done = new boolean[1];
        // Either a reply or an error marks the end, since any earlier request has been answered by
        // then.
        Netroid.addRequest(new JsonObjectRequest("http://games.portal.example/none", null, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                done[0] = true;
            }

            @Override
            public void onError(NetroidError error) {
                done[0] = true;
            }
        }));
        waitFor(() -> done[0]);
    }

    @Test
    public void mappedServerSetsZoneAndSession() {
        AppInfo info = init("YOUR_APP_ID");
        // Server 2 maps to zone s2; the zone is set asynchronously, hence the waitFor.
        YYGame.getInstance().enterGameServer("2", "1000", "role");
        waitFor(() -> "s2".equals(info.getGameZone()));
        assertEquals("s2", YYReportAgent.SETTINGS.get("zone"));
        // Kept to compare against after switching servers.
        Object session = YYReportAgent.SETTINGS.get("session");

        YYGame.getInstance().enterGameServer("1", "1000", "role");
        waitFor(() -> "s1".equals(YYReportAgent.SETTINGS.get("zone")));
        assertNotEquals(session, YYReportAgent.SETTINGS.get("session")); // session reset

        YYGame.getInstance().enterGameServer("99", "1000", "role"); // not mapped
        // Server 99 has no mapping and there is no change to wait for, so drainRequests lets its
        // lookup finish before the assertions.
        drainRequests();
        // An unmapped server empties the AppInfo zone but leaves the report zone at s1.
        assertEquals("", info.getGameZone());
        assertEquals("s1", YYReportAgent.SETTINGS.get("zone"));
    }

    @Test
    public void exitFlushesThenCalls20001() {
        init("YOUR_APP_ID");
        Integer[] result = new Integer[1];
        YYGame.getInstance().exitSDK(game, (error, data) -> result[0] = error);
        // Runs the work posted to the main thread so the exit callback fires.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20001, (int) result[0]);
        assertTrue(YYReportAgent.SETTINGS.containsKey("flushed"));
    }
}
