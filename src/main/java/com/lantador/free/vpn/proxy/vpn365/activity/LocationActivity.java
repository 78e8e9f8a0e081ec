/*
 * Lists servers and lets the user refresh them from the network, sorting entries by ping. The list
 * is loaded from ServerSelector in initViews, and the adapter holds that same list. A refresh runs
 * RefreshTask through TimedExecutor: it tries a primary URL and then a fallback, and on success it
 * reloads the list on the UI thread. Ping results reach onResults through the static listener list
 * that this screen joins in initData and leaves in onDestroy, and each result set updates matching
 * entries by IP before the list is reordered.
 */
package com.lantador.free.vpn.proxy.vpn365.activity;

import android.graphics.drawable.RotateDrawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantador.free.vpn.proxy.vpn365.R;
import com.lantador.free.vpn.proxy.vpn365.adapter.LocationAdapter;
import net.galtator.PingResultCollector;
import app.util.AppUtils;
import app.util.TimedExecutor;
import app.model.ProxyEntry;
import app.serverlist.ServerSelector;
import app.serverlist.ThrottleGate;
import app.core.model.ServerInfo;
import app.settings.sync.SettingsSyncClient;
import app.settings.sync.DefaultSyncCallback;
import app.settings.config.SyncRequest;

import lib.device.info.helper.system.support.tools.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class LocationActivity extends BaseActivity implements
        PingResultCollector.ResultListener {

    public static final String TAG = LocationActivity.class.getSimpleName();

    public RecyclerView recyclerView;
    public List<ServerInfo> locations;

    public LocationAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout emptyView;

    public PingResultCollector pingCollector;

    @Override
    public void initViews() {
        // The list is a mutable copy, because postUpdateLocations later clears it and refills it
        // in place.
        locations = new ArrayList<>(ServerSelector.loadServers(true));
        emptyView = findViewById(R.id.empty_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(AppUtils.resolveThemeResId(this, R.attr.colorPrimary));
        refreshLayout.setOnRefreshListener(this::refreshLocations);
        recyclerView = findViewById(R.id.location_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new LocationAdapter(locations, this);
        recyclerView.setAdapter(adapter);

        // One server or none counts as empty: the list is hidden and a refresh button is offered
        // instead.
        if (locations.size() > 1) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.reorderLocations(true);
        }
        else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            Button refreshLocation = findViewById(R.id.refresh_locations);
            refreshLocation.setOnClickListener(v -> {
                // A refresh is skipped while the throttle for this button id is active, using 1800
                // as the window, and also while a refresh is already running.
                if (ThrottleGate.isThrottled(String.valueOf(v.getId()), 1800L))
                    return;
                if (refreshLayout.isRefreshing()) return;
                refreshLocations();
            });
        }
    }

    @Override
    public void initData() {
        setTitle(R.string.locations_screen_title);
        pingCollector = new PingResultCollector(this);
        // The listener list is static, so this activity must be removed in onDestroy or it would
        // keep receiving results after it closes.
        PingResultCollector.listeners.add(this);
    }

    public final void refreshLocations() {
        if (!DeviceUtils.isNetworkAvailable(this)) {
            app.serverlist.AppUtils.showToast(R.string.toast_no_internet);
            // The spinner stops after a delay, so the swipe gesture still shows a brief spinner
            // before the no-internet toast takes effect.
            refreshLayout.postDelayed(() -> refreshLayout.setRefreshing(false), 1000);
        } else {
            refreshLayout.setRefreshing(true);
            RefreshTask task = new RefreshTask();
            // The task serves as both the work and its callback, and 30 is passed as the
            // executor's limit.
            new TimedExecutor().execute(task, task, 30);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.location_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.location_menu, menu);
        // In right-to-left layouts the first menu icon is mirrored. RotateDrawable spans levels 0
        // to 10000 over its default 0 to 360 degrees, so level 5000 turns it 180 degrees.
        if (AppUtils.isRtl(refreshLayout)) {
            RotateDrawable drawable = new RotateDrawable();
            drawable.setDrawable(menu.getItem(0).getIcon());
            drawable.setLevel(5000);
            menu.getItem(0).setIcon(drawable);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        PingResultCollector.listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_locations_refresh) {
            if (ThrottleGate.isThrottled(String.valueOf(itemId), 1800L))
                return true;
            if (refreshLayout.isRefreshing()) return true;
            refreshLocations();
            return true;
        }
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResults(List<ProxyEntry> pingResults) {
        for (ServerInfo location : locations) {
            for (ProxyEntry result : pingResults) {
                // Each server takes the ping of the first result whose identifier equals its IP.
                // Servers with no match keep their old ping time.
                if (location.getIp().equals(result.identifier)) {
                    location.setPingTime(result.pingTime);
                    break;
                }
            }
        }
        adapter.reorderLocations(true);
    }

    public class RefreshTask implements Callable<Long>, TimedExecutor.Callback<Long> {
        @Override
        public Long call() {
            SettingsSyncClient client = new SettingsSyncClient();
            DefaultSyncCallback callback = new DefaultSyncCallback();
            SyncRequest request = app.serverlist.AppUtils.buildSyncRequest();
            boolean refreshed;
            // With ||, the fallback URL is tried only when the primary one fails, whether the call
            // is a refresh or a fetch.
            if (app.serverlist.AppUtils.needsRefresh(LocationActivity.this)) {
                refreshed = client.refreshServers(LocationActivity.this, request.primaryUrl, request, callback) ||
                        client.refreshServers(LocationActivity.this, request.fallbackUrl, request, callback);
            } else {
                refreshed = client.fetchServers(LocationActivity.this, request.primaryUrl, request, callback) ||
                        client.fetchServers(LocationActivity.this, request.fallbackUrl, request, callback);
            }
            if (!refreshed) {
                showToast(LocationActivity.this);
                // The 1 or 0 return value is ignored by onResult, which only stops the spinner.
                return 1L;
            } else {
                postUpdateLocations(LocationActivity.this);
            }
            return 0L;
        }

        @Override
        public void onResult(Long ignored) {
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(Exception e) {
            // failures are not reported; the spinner stops so that a later refresh can run
            refreshLayout.setRefreshing(false);
        }
    }

    public static void showToast(final LocationActivity activity) {
        // The toast is posted through runOnUiThread because call() runs as the executor's task.
        activity.runOnUiThread(() -> app.serverlist.AppUtils.showToast(R.string.toast_unable_to_refresh, Toast.LENGTH_LONG));
    }

    public static void postUpdateLocations(final LocationActivity activity) {
        activity.runOnUiThread(() -> {
            activity.locations.clear();
            activity.locations.addAll(ServerSelector.loadServers(true));
            activity.recyclerView.setVisibility(View.VISIBLE);
            activity.emptyView.setVisibility(View.GONE);
            // The adapter is pointed at the same list object it already holds, and the reorder
            // call then redraws it.
            activity.adapter.locations = activity.locations;
            activity.recyclerView.refreshDrawableState();
            activity.adapter.reorderLocations(true);
        });
    }
}
