/*
 * Exercises the settings sync against LocalBackend in three cases: the sync the Application starts
 * on launch, a status post that must fall back to a second address, and a login the backend
 * refuses. The backend runs once per class, while the store is dropped after each test so each
 * test's Application registers again. Recorder turns the asynchronous callbacks into a latch and a
 * result string.
 */
package app.settings.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.model.ServerInfo;
import app.model.AppSettings;
import app.prefs.KVHelper;
import app.prefs.store.AppPrefs;
import app.serverlist.AppUtils;
import app.serverlist.ServerSelector;
import app.settings.config.SyncRequest;

import net.proxy.sdk.core.service.ServerCatalog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsSyncClientTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        LocalBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        LocalBackend.stop();
    }

    /** The next test's Application starts from an empty store. */
    @After
    public void dropStore() {
        KVHelper.INSTANCE = null;
    }

    /**
     * Counts down once on either outcome and sets result to "ok" or to the failure message, so a
     * test can await the latch and then see which outcome happened.
     */
    public static class Recorder extends DefaultSyncCallback {
        public final CountDownLatch done = new CountDownLatch(1);
        public String result;

        @Override
        public void onSuccess() {
            result = "ok";
            done.countDown();
        }

        @Override
        public void onFailure(String message) {
            result = message;
            done.countDown();
        }
    }

    @Test
    public void appStartSyncRegistersAndFillsTheServerList() throws Exception {
        // Every check below reads state the launch sync wrote, so the sync must finish first.
        LocalBackend.awaitAppSync();
        List<String> cities = new ArrayList<>();
        for (ServerInfo server : ServerSelector.getAllServers()) {
            cities.add(server.getCityCode());
        }
        // The list keeps the order the backend sent.
        assertEquals(Arrays.asList("us_nyc", "de_fra", "jp_tyo"), cities);
        assertEquals(2, ServerSelector.findServerInStore("us_nyc").getServerType());
        // The same city comes back with type 2 from the store and type 3 from the cache, so the
        // two lookups read different records.
        assertEquals(3, ServerSelector.findServerInCache("us_nyc").getServerType());
        assertEquals(Collections.singletonList("1"), AppUtils.getProtocols());
        assertTrue(ServerCatalog.instance.configs.containsKey("1"));
        assertEquals("127.0.0.1", AppSettings.getInstance().serverIps);
        assertEquals("local-user", AppUtils.buildCredentials().getUsername());
        assertEquals("us", AppPrefs.getCountry());
        assertEquals(300, AppUtils.getPollInterval());
        assertFalse(AppUtils.isServerDisabled());
        // A completed registration leaves nothing to refresh.
        assertFalse(AppUtils.needsRefresh(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void statusPostTriesTheFallbackAddressWhenTheFirstFails() throws Exception {
        LocalBackend.awaitAppSync();
        Context context = RuntimeEnvironment.getApplication();
        SyncRequest request = AppUtils.buildSyncRequest();
        // Port 1 on loopback is expected to refuse the first post, so the request has to go
        // through the fallback.
        request.primaryUrl = "http://127.0.0.1:1";
        SettingsSyncClient client = new SettingsSyncClient();
        Recorder recorder = new Recorder();
        client.postStatusAsync(context, request.primaryUrl, request,
                new FallbackSyncCallback(client, context, request, recorder), recorder);
        assertTrue(recorder.done.await(30, TimeUnit.SECONDS));
        assertEquals("ok", recorder.result);
        // A successful retry leaves the request marked to use the fallback.
        assertTrue(request.useFallback);
    }

    @Test
    public void refusedLoginFailsAndDropsTheToken() throws Exception {
        LocalBackend.awaitAppSync();
        Context context = RuntimeEnvironment.getApplication();
        ((KVHelper) KVHelper.getInstance()).preferences.edit().putString("DD70884C", "not-handed-out").commit();
        Recorder recorder = new Recorder();
        // The result is read without awaiting the latch, so the callback has already run by the
        // time fetchServers returns false.
        assertFalse(new SettingsSyncClient().fetchServers(context, LocalBackend.server.url(), AppUtils.buildSyncRequest(), recorder));
        assertTrue(recorder.result, recorder.result.startsWith("401"));
        // the next sync registers again
        assertTrue(AppUtils.needsRefresh(context));
    }
}
