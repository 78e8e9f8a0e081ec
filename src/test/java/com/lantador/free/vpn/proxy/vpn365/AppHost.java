/*
 * Drives the app's start-up under Robolectric. createProviders runs the manifest initializers.
 * bindVpnService builds a created MojoVpnService and registers its binder with the shadow
 * Application. launch chains createProviders, the splash run and the main-screen start, returning
 * the main controller or null. Tests call bindVpnService before launch, because the binding has to
 * be registered before MainActivity calls bindService, or that call gets no connection.
 */
package com.lantador.free.vpn.proxy.vpn365;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.fast.secure.free.facade.FacadeInitializer;
import com.fast.secure.free.in.IncomeInitializer;
import com.lantador.free.vpn.proxy.vpn365.activity.MainActivity;
import com.lantador.free.vpn.proxy.vpn365.activity.SplashActivity;
import com.lantador.free.vpn.proxy.vpn365.proxy.MojoVpnService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Does under Robolectric what Android itself does for the app: binds MojoVpnService when the main
 * screen asks for it, and starts the activity the splash screen opens.
 */
public final class AppHost {

    /** Makes bindService of MojoVpnService connect to a created service, as Android would. */
    public static MojoVpnService bindVpnService() {
        Application app = RuntimeEnvironment.getApplication();
        // onBind below is called with this same intent, so the binder it returns for this action
        // is the one the app's bindService will receive.
        Intent bind = new Intent(app, MojoVpnService.class).setAction("com.fast.secure.free.base.2AB86BEB");
        MojoVpnService service = Robolectric.buildService(MojoVpnService.class, bind).create().get();
        // Registers the binder against the service's ComponentName, so Robolectric hands it to
        // onServiceConnected for any later bindService to that component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MojoVpnService.class), service.onBind(bind));
        return service;
    }

    /**
     * Creates the manifest's providers, as Android does at process start and Robolectric does not;
     * androidx.startup's process lifecycle is attached to this test's Application by hand.
     */
    public static void createProviders() {
        ProcessLifecycleOwner.init$lifecycle_process_release(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(FacadeInitializer.class);
        Robolectric.setupContentProvider(IncomeInitializer.class);
    }

    /**
     * Creates the providers, starts SplashActivity from the launcher, runs its 7.2 s on the main looper's clock, then
     * starts the screen it opened. Returns null when the splash opened nothing.
     */
    public static ActivityController<MainActivity> launch() {
        createProviders();
        Application app = RuntimeEnvironment.getApplication();
        // ACTION_MAIN plus CATEGORY_LAUNCHER gives SplashActivity the same intent a home-screen
        // tap would, in case it reads the action or category.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Advances the paused main looper's clock by 7200 ms, so the splash's delayed posts run
        // without real waiting. If it opens nothing in that time, getNextStartedActivity stays
        // null and launch returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7200));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // A started screen other than MainActivity is treated the same as no screen at all.
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            return null;
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The splash is torn down only when it finished itself, as the platform would destroy a
        // finished activity once the next one is up.
        if (splash.get().isFinishing()) {
            splash.pause().stop().destroy();
        }
        return main;
    }
}
