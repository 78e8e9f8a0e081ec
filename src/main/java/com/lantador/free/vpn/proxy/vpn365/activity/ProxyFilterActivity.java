/*
 * Lets the user choose which launchable apps with the INTERNET permission go through the proxy.
 * The choice is stored as a package set: packages in the set have type 1 and are counted as
 * excluded, while all others have type 0 and are counted as enabled. The app list is a static
 * field, so it outlives this activity. It is filled by a background scan only when empty and is
 * otherwise just re-sorted. Individual toggles, the select-all switch and the summary count all
 * change appList and the stored set together.
 */
package com.lantador.free.vpn.proxy.vpn365.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.apps.filter.model.AppInfo;
import com.lantador.free.vpn.proxy.vpn365.R;
import com.lantador.free.vpn.proxy.vpn365.adapter.ProxyFilterAdapter;
import app.util.AppSorter;
import app.serverlist.AppUtils;
import app.util.TimedExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class ProxyFilterActivity extends BaseActivity implements ProxyFilterAdapter.OnToggleListener {

    public static final String TAG = ProxyFilterActivity.class.getSimpleName();

    public static List<AppInfo> appList;

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;

    public ProxyFilterAdapter adapter;
    public TextView summaryText;
    public SwitchCompat selectAllSwitch;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews() {
        selectAllSwitch = findViewById(R.id.select_all_switch);
        summaryText = findViewById(R.id.summary_text);
        recyclerView = findViewById(R.id.app_list);
        refreshLayout = findViewById(R.id.refresh_layout_filter);
        // Swipe-to-refresh is disabled, so the spinner only shows while AppLoadTask is scanning.
        refreshLayout.setProgressViewEndTarget(true, 500);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this,
                app.util.AppUtils.resolveThemeResId(this, R.attr.colorPrimary)));
        refreshLayout.setEnabled(false);
        summaryText.setText(getString(R.string.proxy_filter_desc));
        if (appList == null) {
            appList = new ArrayList<>();
        } else {
            AppSorter.sortApps(appList);
        }
        adapter = new ProxyFilterAdapter(appList);
        adapter.listener = this;

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is attached only once the list has data. When loading, onResult attaches it
        // after the scan.
        if(appList.size() == 0) {
            refreshLayout.setRefreshing(true);
            AppLoadTask task = new AppLoadTask();
            new TimedExecutor().execute(task, task, 30);
        } else {
            recyclerView.setAdapter(adapter);
            updateSummary();
        }

        // Returning true for move events stops a drag from flipping the switch, so only taps
        // toggle it.
        selectAllSwitch.setOnTouchListener((view, event) -> event.getActionMasked() == MotionEvent.ACTION_MOVE);

        selectAllSwitch.setOnClickListener(v -> {
          // During a scan the tap is undone by flipping the switch back, and nothing is changed.
          if(refreshLayout.isRefreshing()){
            selectAllSwitch.setChecked(!selectAllSwitch.isChecked());
            return;
          }

          // Checked means every app is enabled (type 0) and removed from the stored set. Unchecked
          // means every app is excluded (type 1) and added to it.
          if (selectAllSwitch.isChecked()) {
            for (AppInfo app : appList) {
              app.setType(0);
              AppUtils.removeFromStoredSet(app.getPackageName());
            }
          } else {
            for (AppInfo app : appList) {
              app.setType(1);
              AppUtils.addToStoredSet(app.getPackageName());
            }
          }
          adapter.apps = appList;
          updateSummary();
        });
    }

    @Override
    public void initData() {
        setTitle(R.string.proxy_filter_screen_title);
    }

    public final void updateSummary() {
      // The adapter is redrawn first, then the summary counts type-0 apps.
      adapter.notifyDataSetChanged();
        int count = 0;
        for (AppInfo app : appList) {
            if (app.getType() == 0) count++;
        }
        StringBuilder builder = new StringBuilder()
                .append(getString(R.string.proxy_filter_enable))
                .append(" ")
                .append(count).append(" ")
                .append(getString(R.string.proxy_filter_unit));
        summaryText.setText(builder);
        //代理过滤器 开关化
        selectAllSwitch.setChecked(count == appList.size());

    }

    @Override
    public int getLayoutId() {
        return R.layout.proxy_filter_activity;
    }

    @Override
    public void onToggle(AppInfo appInfo) {
        // Enabling an app removes it from the stored set. Excluding one adds it, and also unchecks
        // select-all, since not every app is enabled any more.
        if (appInfo.getType() == 0) {
            AppUtils.removeFromStoredSet(appInfo.getPackageName());
        } else {
            selectAllSwitch.setChecked(false);
            AppUtils.addToStoredSet(appInfo.getPackageName());
        }
        updateSummary();
    }

    // whether the package requests the INTERNET permission
    private boolean hasInternetPermission(Context context, String packageName) {
        // A package that cannot be found leaves permissions null, and the method returns false.
        String[] permissions = null;
        try {
            permissions = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            // treated as having no permissions
        }
        if (permissions != null) {
            for (String permission : permissions) {
                if (TextUtils.equals(permission, "android.permission.INTERNET")) {
                    return true;
                }
            }
        }
        return false;
    }

    public class AppLoadTask implements Callable<Void>, TimedExecutor.Callback<Void> {
        @Override
        public Void call() {
            Context context = getApplicationContext();
            PackageManager pm = context.getPackageManager();
//**获取保存配置类的内容
            Set<String> storedSet = AppUtils.getStoredSet();
            // The scan covers only activities that show in the launcher.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            List<ResolveInfo> resolves = pm.queryIntentActivities(mainIntent, 0);
            String selfPackage = context.getPackageName();
            for (ResolveInfo resolve : resolves) {
                String activityPackage = resolve.activityInfo.packageName;
                CharSequence label = resolve.loadLabel(pm);
                // An entry is kept only if it has a package name and label, is not this app, and
                // requests INTERNET. A package with several launcher activities is added once per
                // activity.
                if (!TextUtils.isEmpty(activityPackage)
                        && !TextUtils.isEmpty(label)
                        && !TextUtils.equals(activityPackage, selfPackage)
                        && hasInternetPermission(context, activityPackage)) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAppName(label.toString());
                    appInfo.setIcon(resolve.loadIcon(pm));
                    appInfo.setPackageName(activityPackage);
                    // An empty stored set enables every app. Otherwise an app is excluded only if
                    // its package is in the set.
                    if (storedSet.isEmpty()) {
                        appInfo.setType(0);
                    } else if (storedSet.contains(appInfo.getPackageName())) {
                        appInfo.setType(1);
                    } else {
                        appInfo.setType(0);
                    }
                    appList.add(appInfo);
                }
            }
            return null;
        }

        @Override
        public void onResult(Void ignored) {
            refreshLayout.setRefreshing(false);
            // The adapter is attached here, after the scan, and the list is sorted before the
            // summary redraws it.
            recyclerView.setAdapter(adapter);
            AppSorter.sortApps(appList);
            updateSummary();
        }

        @Override
        public void onError(Exception e) {
            // failures are not reported; the apps found so far are shown as after a full scan
            onResult(null);
        }
    }
}
