/*
 * Robolectric tests of SplashActivity's flow from its splash interstitial to the main screen. Each
 * test builds the activity, moves the main looper's clock forward, and checks whether and when
 * MainActivity is started and the ad is shown. Process-wide singletons (KVHelper, AdRegistry,
 * ShowState) outlive each per-test Application, so they are reset before every test, and the
 * InterstitialAd stub's static hooks are reset after it. The timings show the splash wait ending
 * after 7100 ms but by 7200 ms from setup.
 */
package com.lantador.free.vpn.proxy.vpn365.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.lantador.free.vpn.proxy.vpn365.AppHost;
import com.lantador.free.vpn.proxy.vpn365.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.ads.AdRegistry;
import app.ads.InterstitialAdWrapper;
import app.ads.ShowState;
import app.prefs.KVHelper;
import app.settings.sync.LocalBackend;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once before the first test and stopped after the last, so every test in the
        // class shares it.
        LocalBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        LocalBackend.stop();
    }

    private ActivityController<SplashActivity> splash;

    /**
     * One JVM runs many tests, each with a new Application, while the singletons stay: they are
     * pointed at this test's app as a new process would have them, with the manifest's providers.
     */
    @Before
    public void freshProcess() {
        Application app = RuntimeEnvironment.getApplication();
        // INSTANCE is nulled before init so the helper is set up again on this test's Application
        // and does not keep an earlier test's.
        KVHelper.INSTANCE = null;
        KVHelper.init(app.getSharedPreferences("MojoKVStore", Context.MODE_PRIVATE));
        AdRegistry registry = AdRegistry.getInstance();
        // Emptying the ads, placements and cached configs means the splash placement is built
        // anew, so a wrapper loaded or failed in an earlier test does not carry over.
        registry.adsById.clear();
        registry.placements.clear();
        registry.lastIdConfig = null;
        registry.lastConfig = null;
        // An earlier test that showed an ad would otherwise leave showing set for this one.
        ShowState.getInstance().showing = false;
        AppHost.createProviders();
    }

    /** Closes the splash so the process lifecycle is stopped for the next test. */
    @After
    public void closeSplash() {
        // The stub's statics outlive the test, so fill goes back to "no fill" and the last shown
        // ad is dropped before the next test.
        InterstitialAd.fill = false;
        InterstitialAd.lastShown = null;
        splash.close();
        // Idling a second after closing lets callbacks and timers posted during the teardown run
        // before the next test's setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void withoutAnAdTheMainScreenOpensAfterTheWait() {
        // setup() runs create, start, resume and makes the activity visible, so the splash is on
        // screen and its ad load has been requested.
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // 7100 ms is just short of the wait: the stub's "no fill" answer has arrived, but
        // MainActivity has not been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7100));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // the splash placement was asked for and answered "no fill"
        InterstitialAdWrapper ad = (InterstitialAdWrapper) AdRegistry.getInstance().adsById.get("in_splash");
        assertFalse(ad.loading);
        assertFalse(ad.isLoaded());

        // 100 ms more, 7200 ms in all, passes the end of the wait, so the main screen is started
        // and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void aFilledSplashAdIsShownOverHiddenViews() {
        // Set before setup because the stub reads fill when load is called, not when its answer is
        // delivered.
        InterstitialAd.fill = true;
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // the started activity puts the process in the foreground, which ads need
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        assertTrue(ShowState.getInstance().isActivityOnScreen);
        // the ad loaded while the splash started, so it is shown once the splash is on top
        shadowOf(Looper.getMainLooper()).idle();
        InterstitialAd shown = InterstitialAd.lastShown;
        assertNotNull(shown);
        assertEquals("ca-app-pub-0000000000000000/4444444444", shown.adUnitId);
        SplashActivity activity = splash.get();
        assertTrue(activity.adShown);
        // Both the centre layout and the loader are hidden while the ad covers the splash.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_center).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splash_loading).getVisibility());

        // while the ad is up, the wait ends with the main screen opened beneath it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anAdClosedBeforeTheWaitOpensTheMainScreenOnce() {
        InterstitialAd.fill = true;
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the ad's screen covers the splash, is closed, and the splash is on top again
        splash.topActivityResumed(false).pause();
        InterstitialAd.lastShown.callback.onAdDismissedFullScreenContent();
        splash.resume().topActivityResumed(true);
        // The dismissal starts MainActivity as soon as the splash is back on top, long before the
        // wait would have ended.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Android destroys the finished splash; the wait ends with no second main screen
        splash.pause().stop().destroy();
        // The idle runs past the point where the wait would have ended; the null below shows that
        // destroying the finished splash leaves no second start of MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7200));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
