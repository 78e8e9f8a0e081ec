/*
 * Tests ServerSelector's lookup and picking rules over a server list and ping cache stored as JSON
 * in preferences, plus the ping comparator's tie break on load. The selector's static comparator
 * and last index are reset before each test, so picks always start from index 0.
 */
package app.serverlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.core.model.ServerInfo;
import app.prefs.KVHelper;
import app.util.PingScoreComparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerSelectorTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("selector-test", Context.MODE_PRIVATE);
        KVHelper.INSTANCE = new KVHelper(prefs);
        // With lastIndex at 0, the first pick treats index 0 as the previous one, so with two
        // servers the first result is the second server.
        ServerSelector.pingComparator = null;
        ServerSelector.lastIndex = 0;
    }

    static ServerInfo server(String ip, String city) {
        return new ServerInfo().setIp(ip).setCityCode(city).setCountryCode("US");
    }

    @Test
    public void findServerFallsBackToTheFirstServerOrTheAutoPick() {
        // With no stored list there is nothing to find, so the lookup returns null.
        assertNull(ServerSelector.findServer("de_fra"));
        // The list is stored as Gson JSON under the server list key, in order: us_nyc first,
        // de_fra second.
        prefs.edit().putString("3963287D", new com.google.gson.Gson().toJson(Arrays.asList(
                server("10.0.0.1", "us_nyc"), server("10.0.0.2", "de_fra")))).commit();

        assertEquals("10.0.0.2", ServerSelector.findServer("de_fra").getIp());
        // An unknown city falls back to the first stored server.
        assertEquals("10.0.0.1", ServerSelector.findServer("nowhere").getIp());
        // default_city is handled apart and yields an auto server with that city and sid 00001
        // instead of a stored one.
        ServerInfo auto = ServerSelector.findServer("default_city");
        assertEquals("default_city", auto.getCityCode());
        assertEquals("00001", auto.getSid());
    }

    @Test
    public void aRepeatedPickMovesToANeighbour() {
        List<ServerInfo> two = Arrays.asList(server("10.0.0.1", "a"), server("10.0.0.2", "b"));
        // with two servers every pick differs from the one before, whatever the random draw
        assertEquals("10.0.0.2", ServerSelector.selectServer(two).getIp());
        assertEquals("10.0.0.1", ServerSelector.selectServer(two).getIp());
        assertEquals("10.0.0.2", ServerSelector.selectServer(two).getIp());
        // a single server is picked again
        List<ServerInfo> one = Collections.singletonList(server("10.0.0.9", "c"));
        // With one server there is no neighbour, so the same server returns.
        assertEquals("10.0.0.9", ServerSelector.selectServer(one).getIp());
        assertEquals("10.0.0.9", ServerSelector.selectServer(one).getIp());
    }

    @Test
    public void cachedPingsCountWithinTwoHoursEitherWay() {
        long now = System.currentTimeMillis();
        // The pings are stored with a time 90 minutes before now.
        prefs.edit().putString("8F5F43D6", "[{\"i\":\"10.0.0.1\",\"pi\":30}]")
                .putLong("42A8269E", now - TimeUnit.MINUTES.toMillis(90)).commit();
        assertEquals(30, ServerSelector.getCachedPings().get(0).pingTime);

        // A time 90 minutes ahead still counts, so the two-hour window applies in both directions.
        prefs.edit().putLong("42A8269E", now + TimeUnit.MINUTES.toMillis(90)).commit();
        assertEquals(1, ServerSelector.getCachedPings().size());

        // 121 minutes back is past 120, so the cache is treated as empty.
        prefs.edit().putLong("42A8269E", now - TimeUnit.MINUTES.toMillis(121)).commit();
        assertTrue(ServerSelector.getCachedPings().isEmpty());
    }

    @Test
    public void justAfterTheStartTheLessLoadedOfTwoEquallyFastServersRanksFirst() {
        KVHelper.INSTANCE = null;
        // Building the helper through init instead of the constructor gives the start-of-process
        // state this case is named for.
        KVHelper.init(prefs);
        ServerInfo busy = server("10.0.0.1", "a");
        busy.setPingTime(100);
        busy.setCount(90);
        ServerInfo quiet = server("10.0.0.2", "b");
        quiet.setPingTime(100);
        quiet.setCount(10);
        List<ServerInfo> ranked = Arrays.asList(busy, quiet);
        // Equal pings of 100 leave the load count to decide, so 10 ranks ahead of 90; the list
        // from Arrays.asList can be sorted in place because it supports set.
        Collections.sort(ranked, new PingScoreComparator());
        assertEquals("10.0.0.2", ranked.get(0).getIp());
    }
}
