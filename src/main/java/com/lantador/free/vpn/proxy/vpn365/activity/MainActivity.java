/*
 * Drives the main screen from the connection manager's callbacks. initViews builds a
 * ProxyManagerImpl with the VPN service class, this activity as listener and two validators, and
 * the connect button forwards to onConnectRequest. The manager then calls onConnecting,
 * onConnected and onStateChange, which move the screen between its idle, connecting and connected
 * looks and record the status in SessionState. The connected look is reached through the progress
 * animator: onConnected either lets a running progress finish through ProgressResetListener or
 * calls onFinished at once.
 */
package com.lantador.free.vpn.proxy.vpn365.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.fast.secure.free.facade.manager.ProxyManagerImpl;
import com.lantador.free.vpn.proxy.vpn365.R;
import com.lantador.free.vpn.proxy.vpn365.proxy.MojoVpnService;
import com.lantador.free.vpn.proxy.vpn365.util.LocationValidator;
import com.lantador.free.vpn.proxy.vpn365.util.NetworkValidator;

import app.context.ContextHolder;
import app.locale.LanguageDialog;
import app.prefs.KVHelper;
import app.serverlist.Tuple;
import app.serverlist.filter.BooleanResult;
import app.session.ConnectCallback;
import app.session.SessionState;
import app.ui.main.MainScreenController;
import app.ui.main.ProgressAnimator;
import app.ui.main.ProgressResetListener;
import app.util.AppUtils;
import app.util.TimedExecutor;
import net.proxy.sdk.core.api.provider.ValueProvider;
import net.proxy.sdk.core.service.StateCallback;

/**
 * The main screen: the connect button, the connection state and the way to the other screens.
 * ProxyManagerImpl reports the VPN state through the StateCallback methods.
 */
public class MainActivity extends BaseActivity implements ProgressAnimator.Callback, StateCallback {

    /**
     * Holds the screen's views and animators; it is built in initViews, before any callback can
     * use it.
     */
    public MainScreenController controller;
    /**
     * Created in initViews; the button listener and the menu actions go through it, so they rely
     * on initViews having run.
     */
    public ProxyManagerImpl proxyManager;
    public TextView locationText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
        }
        controller = new MainScreenController(this);
        // The lambda reads proxyManager only when clicked, so assigning proxyManager a few lines
        // later is enough.
        controller.connectionListener = v -> proxyManager.onConnectRequest();

        // Both validators always run their checks.
        ValueProvider<BooleanResult> always = () -> () -> true;
        // The config takes this activity as its context; the validators are named by class, and
        // the manager builds them through their Context constructor.
        ProxyManagerImpl.ProxyManagerConfig config = new ProxyManagerImpl.ProxyManagerConfig(this);
        config.serviceClass = MojoVpnService.class;
        config.listener = this;
        config.contextHolder = new ContextHolder(getApplicationContext());
        config.validators.add(new Tuple<>(LocationValidator.class, always));
        config.validators.add(new Tuple<>(NetworkValidator.class, always));
        proxyManager = new ProxyManagerImpl(config);

        locationText = findViewById(R.id.text_location);
        findViewById(R.id.location_row).setOnClickListener(v -> openLocations());
        // Both run after controller and proxyManager exist, since showIdleState touches the
        // controller's views and animator.
        showLocation();
        showIdleState();

        // Auto-connect on open; it stays off unless the setting was saved as true.
        if (AppUtils.getVpnPrefs(this).getBoolean("connect_when_start_app", false)) {
            proxyManager.onConnectRequest();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown items fall through to the superclass; handled ones return true to mark the event
        // consumed.
        int itemId = item.getItemId();
        if (itemId == R.id.main_menu_locations) {
            openLocations();
        } else if (itemId == R.id.main_menu_app_filter) {
            startActivity(new Intent(this, ProxyFilterActivity.class));
        } else if (itemId == R.id.main_menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (itemId == R.id.main_menu_share) {
            startActivity(new Intent(this, MojoShareActivity.class));
        } else if (itemId == R.id.main_menu_language) {
            LanguageDialog.getInstance().showLanguageDialog(this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * A pick in the list finishes with RESULT_OK, and ProxyManagerImpl.onLaunchResult reconnects.
     */
    public void openLocations() {
        // Launched through the manager rather than startActivity, so the manager receives the
        // result.
        proxyManager.launchIntent(new Intent(this, LocationActivity.class));
    }

    /**
     * Shows the label LocationAdapter saves with a pick ("Auto Select" or "Country - City").
     */
    public void showLocation() {
        // Reads the saved label straight from the shared preferences; an empty or missing value
        // shows the default text.
        String label = ((KVHelper) KVHelper.getInstance()).preferences.getString("3EF45B45", "");
        locationText.setText(TextUtils.isEmpty(label) ? "Auto Select" : label);
    }

    /**
     * Back to the disconnected screen: the progress run, the connecting animation and the timer
     * stop, and the connect button shows its idle look.
     */
    public void showIdleState() {
        // Status 3 here, 0 in onConnecting and 1 in onConnected keep SessionState in step with the
        // screen; startTime 0 clears the session start.
        SessionState.getInstance().status = 3;
        SessionState.getInstance().startTime = 0;
        ProgressAnimator progressAnimator = controller.progressAnimator;
        // Listeners go first so that cancelling does not run a pending reset to the connected state.
        progressAnimator.animatorSet.removeAllListeners();
        progressAnimator.animatorSet.cancel();
        // The value and the bar both reset to 0, so the next connect starts its run from the
        // beginning.
        progressAnimator.progressValue = 0;
        controller.progressBar.setProgress(0);
        controller.progressBar.setVisibility(View.INVISIBLE);
        // loadingAnimation can be null, so it is stopped only when present.
        if (controller.loadingAnimation != null) {
            controller.loadingAnimation.stop();
        }
        controller.connectingImage.setImageResource(R.drawable.anim_connecting);
        controller.darkIcon.setVisibility(View.INVISIBLE);
        controller.lightIcon.setVisibility(View.INVISIBLE);
        controller.connectButton.setVisibility(View.VISIBLE);
        controller.connectButton.setImageResource(R.drawable.ic_connect_idle);
        controller.connectButton.setBackgroundResource(R.drawable.bg_connect_idle);
        controller.statusText.setTextColor(ContextCompat.getColor(this, R.color.main_text_status_idle));
        controller.statusText.setText(R.string.main_status_idle);
        controller.statusLayout.setVisibility(View.VISIBLE);
        controller.bottomLeftTriangle.setVisibility(View.VISIBLE);
        // Stopped as well as hidden, so it does not keep counting while idle.
        controller.timer.stop();
        controller.timer.setVisibility(View.INVISIBLE);
    }

    /**
     * ProxyManagerImpl posts this just before it starts connecting.
     */
    @Override
    public void onConnecting() {
        SessionState.getInstance().status = 0;
        // The first connect ends the first-launch guide.
        if (TextUtils.isEmpty(AppUtils.getVpnPrefs(this).getString("first_time_to_launch", null))) {
            AppUtils.getVpnPrefs(this).edit()
                    .putString("first_time_to_launch", String.valueOf(System.currentTimeMillis())).apply();
            controller.leftGuide.hide();
            // Removed as a lifecycle observer, so lifecycle events no longer reach the hidden
            // guide.
            getLifecycle().removeObserver(controller.leftGuide);
        }
        controller.dismissRightGuide();
        controller.statusLayout.setVisibility(View.INVISIBLE);
        controller.bottomLeftTriangle.setVisibility(View.INVISIBLE);
        controller.connectButton.setVisibility(View.INVISIBLE);
        controller.statusText.setText(R.string.main_status_connecting);
        controller.progressBar.setProgress(0);
        controller.progressBar.setVisibility(View.VISIBLE);
        // The progress run starts from 0 here; onConnected later checks whether it is still
        // running.
        controller.progressAnimator.animatorSet.start();
        controller.startConnectingAnimation();
    }

    /**
     * The VPN is up: the progress run goes to full through ProgressResetListener, which then calls
     * onFinished.
     */
    @Override
    public void onConnected() {
        SessionState.getInstance().status = 1;
        new TimedExecutor().execute(System::currentTimeMillis, new ConnectCallback(this), 5);
        ProgressAnimator progressAnimator = controller.progressAnimator;
        // While the run is still going, the bar's current value is kept and the cancel hands over
        // to ProgressResetListener, which finishes the run from there and calls onFinished;
        // otherwise the run is already over and the connected look is shown at once.
        if (progressAnimator.animatorSet.isStarted()) {
            progressAnimator.progressValue = controller.progressBar.getProgress();
            // The listener is added before cancel so that the cancel event reaches it;
            // showIdleState removes it again.
            progressAnimator.animatorSet.addListener(new ProgressResetListener(progressAnimator));
            progressAnimator.animatorSet.cancel();
        } else {
            onFinished();
        }
    }

    @Override
    public void onFinished() {
        controller.showConnectedState();
        // The interstitial is requested with the "connected" placement after the screen has
        // changed.
        app.serverlist.AppUtils.showInterstitial(this, "connected");
    }

    /**
     * 1 stopped or refused, 2 disconnected by the user, 3 failed after the retry, 4 stopped to
     * reconnect with a new location.
     */
    @Override
    public void onStateChange(int state) {
        // Every state returns the screen to idle; only state 3 adds the failure text and a toast.
        showIdleState();
        if (state == 3) {
            controller.statusText.setText(R.string.main_status_failed);
            Toast.makeText(this, R.string.main_status_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The selected location changed (a pick in the list, or a fallback to automatic choice).
     */
    @Override
    public void onLocationChanged() {
        showLocation();
    }

    /**
     * Back in the app after more than a minute in the background.
     */
    @Override
    public void onResumeCheck() {
        app.serverlist.AppUtils.showInterstitial(this, "return_app");
    }

    /**
     * Connected without a login token: the settings are synced again, now through the tunnel.
     */
    @Override
    public void onConnectedWithoutToken() {
        app.serverlist.AppUtils.startSettingsSync(getApplicationContext());
    }
}
