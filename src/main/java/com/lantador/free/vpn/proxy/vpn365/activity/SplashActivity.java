/*
 * Shows a splash screen while the "splash" interstitial preloads, then either shows that ad or
 * opens MainActivity. initViews subscribes to ad events and starts a 7.2 s fallback timer. The
 * observer sets `adShown` when the splash ad appears, and onPause sets `paused`. When the screen
 * returns to the top, navigateIfReady reads both flags to choose between showing the ad and moving
 * on. Before Android Q it is called from onResume, and from Q on it is called from
 * onTopResumedActivityChanged. A launcher intent that arrives into an existing task makes the
 * instance finish at once.
 */
package com.lantador.free.vpn.proxy.vpn365.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lantador.free.vpn.proxy.vpn365.R;

import app.ads.AdEvent;
import app.livedata.EventObserver;
import app.prefs.KVHelper;
import app.serverlist.AppUtils;

public class SplashActivity extends BaseActivity {
    /**
     * Set in onPause and never cleared. It tells the timer and navigateIfReady that the screen was
     * left, for example when the ad covered it.
     */
    public boolean paused = false;
    public boolean adShown = false;
    // Runs the 7.2 s timer; onDestroy removes it, so a splash that has already opened MainActivity
    // does not open it again.
    public final Handler handler = new Handler(Looper.getMainLooper());

    // Hides the loading views once the splash ad is shown
    public final EventObserver<AdEvent> adListener = new EventObserver<AdEvent>() {
        @Override public void onChanged(@Nullable AdEvent adEvent) {
            if (adEvent == null) return;
            if (TextUtils.equals("splash", adEvent.placement)) {
                adShown = true;
                View layoutCenter = findViewById(R.id.layout_center);
                View tvLoading = findViewById(R.id.splash_loading);
                layoutCenter.setVisibility(View.INVISIBLE);
                tvLoading.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override public void finish() {
        super.finish();
        // The fade-out runs only when this activity is the task root.
        if (isTaskRoot()) {
            overridePendingTransition(R.anim.stable, R.anim.fade_out);
        }
    }

    @Override public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override public void onBackPressed() {
        // Back is ignored on the splash screen
    }

    @Override public void initViews() {
        // An instance that is closing at once skips the ad preload, the observer and the timer.
        if (shouldFinishForLauncher()) {
            return;
        }
        AppUtils.preloadPlacement(this, "splash");
        View nightShadeLayout = findViewById(R.id.night_shade_layout);
        nightShadeLayout.setVisibility(View.GONE);

        SharedPreferences store = ((KVHelper) KVHelper.getInstance()).preferences;
        // Defaults to true when the key is absent, so the loading text reads "request support"
        // until some other code stores false.
        boolean needShowSupport = store.getBoolean("CAAC4A75", true);
        if (needShowSupport) {
            TextView loadingText = findViewById(R.id.splash_loading);
            loadingText.setText(R.string.request_support);
        }

        // The observer registered here is removed in onDestroy.
        AppUtils.requestEvent("F7409D9C", AdEvent.class).observe(adListener);

        handler.postDelayed(() -> {
            // At the timeout, the ad is shown only if the screen was never paused and the ad is
            // ready. Otherwise MainActivity opens directly.
            if (!paused && AppUtils.canShowAd(this, "splash")) {
                AppUtils.showInterstitial(this, "splash");
            } else {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 7200);
    }

    @Override public void initData() {
        if (shouldFinishForLauncher()) {
            return;
        }
        // Removes the title bar and makes the window fullscreen, unless the instance is already
        // closing.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    public final void navigateIfReady() {
        // If the ad has not appeared and is ready, it is shown now. If the ad has appeared and the
        // screen was paused (the ad was closed), MainActivity opens with no transition. Otherwise
        // nothing happens and the timer takes over.
        if (!adShown && AppUtils.canShowAd(this, "splash")) {
            AppUtils.showInterstitial(SplashActivity.this, "splash");
        } else if (paused) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
            overridePendingTransition(0, 0);
        }
    }

    public final boolean shouldFinishForLauncher() {
        // Only an instance that is not the task root can close here. It closes when its intent is
        // MAIN with the LAUNCHER category, meaning a launch into a task that is already running,
        // and it then returns true.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return true;
                }
            }
        }
        return false;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        AppUtils.requestEvent("F7409D9C", AdEvent.class).removeObserver(adListener);
        handler.removeCallbacksAndMessages(null);
    }

    @Override public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        // Each Android version uses only one of the two callbacks, so navigateIfReady runs once
        // per return to the foreground.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            navigateIfReady();
        }
    }

    @Override public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        if (isTopResumedActivity) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                navigateIfReady();
            }
        }
    }
}
