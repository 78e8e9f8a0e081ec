/*
 * Exercises the server-location screen against LocalBackend. An empty list refreshed from its
 * empty view fills in. A refresh whose request never gets an answer stops its spinner within 30 s
 * of looper time. Tapping a row stores the chosen city and finishes with RESULT_OK. Each test
 * first waits for the app's own sync, and dropStore clears the KVHelper singleton and the leftover
 * listeners afterwards.
 */
package com.lantador.free.vpn.proxy.vpn365.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.KVHelper;
import app.serverlist.ServerSelector;
import app.serverlist.ThrottleGate;
import app.settings.sync.LocalBackend;

import com.lantador.free.vpn.proxy.vpn365.R;

import net.galtator.PingResultCollector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        LocalBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        LocalBackend.stop();
    }

    @After
    public void dropStore() {
        KVHelper.INSTANCE = null;
        // Any LocationActivity left in PingResultCollector's static listener list would otherwise
        // outlive its test and keep receiving results.
        PingResultCollector.listeners.removeIf(listener -> listener instanceof LocationActivity);
    }

    static List<String> shownCountries(LocationActivity activity) {
        // 100 ms of looper time lets the adapter bind and lay out its rows. Only attached children
        // are read, so rows outside the laid-out area are not listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_country_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void refreshFromTheEmptyViewShowsTheServers() throws Exception {
        LocalBackend.awaitAppSync();
        ((KVHelper) KVHelper.getInstance()).preferences.edit().remove("3963287D").commit();
        // Clears the call times ThrottleGate recorded, so the sync that just ran does not hold
        // back the refresh this test triggers.
        ThrottleGate.lastCallTimes.clear();
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());

        activity.findViewById(R.id.refresh_locations).performClick();
        // The HTTP refresh completes on another thread. Each round sleeps 20 ms and then drains
        // the main looper, for up to 300 rounds (about 6 s), until Auto Select plus three
        // countries are in the adapter.
        for (int i = 0; i < 300 && activity.adapter.getItemCount() < 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, activity.emptyView.getVisibility());
        assertEquals(Arrays.asList("Auto Select", "United States", "Germany", "Japan"), shownCountries(activity));
    }

    @Test
    public void refreshThatTimesOutStopsTheSpinner() throws Exception {
        LocalBackend.awaitAppSync();
        ThrottleGate.lastCallTimes.clear();
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // a backend that takes the request and never answers
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // setProperty returns the previous URL. It is put back in finally, so later tests
            // reach LocalBackend again.
            String backend = System.setProperty("vpn.backend.url", "http://127.0.0.1:" + silent.getLocalPort());
            try {
                shadowOf(activity).clickMenuItem(R.id.action_locations_refresh);
                assertTrue(activity.refreshLayout.isRefreshing());
                // 30 s of looper time lets the screen's own refresh limit stop the spinner, even
                // though the request never completes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
                assertFalse(activity.refreshLayout.isRefreshing());
            } finally {
                System.setProperty("vpn.backend.url", backend);
            }
        }
    }

    @Test
    public void pickingARowStoresTheLocation() throws Exception {
        LocalBackend.awaitAppSync();
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // Germany is row 2, after Auto Select and United States, and the tap below relies on that
        // order.
        assertEquals("Germany", shownCountries(activity).get(2));

        activity.recyclerView.getChildAt(2).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The pick is read back three ways: ServerSelector's city code and mode, and the raw
        // preferences under the keys the adapter writes.
        assertEquals("de_fra", ServerSelector.getCityCode());
        assertEquals(1, ServerSelector.getServerMode());
        assertEquals("Germany - Frankfurt", ((KVHelper) KVHelper.getInstance()).preferences.getString("3EF45B45", ""));
        assertEquals("DE", ((KVHelper) KVHelper.getInstance()).preferences.getString("5BEB1DD2", ""));
    }
}
