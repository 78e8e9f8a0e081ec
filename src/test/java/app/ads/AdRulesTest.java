/*
 * Robolectric tests for the ad rules: which unit ID a placement gets, when a placement config is
 * accepted, and how showing, closing and clicking interstitials drive reloading and the daily
 * limit. Every test starts from fresh static singletons wired to one preference file and the asset
 * config source. A static fill flag on InterstitialAd decides whether loads succeed. Loads and
 * shows post work to the main looper, so each step that starts one idles the looper before
 * checking. Ads are reached through the registry's placement map, which is reloaded on each
 * lookup, so a changed config source takes effect at the next lookup.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.fast.secure.free.in.IncomeInitializer;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.prefs.KVHelper;
import app.serverlist.AppUtils;
import app.util.JsonConfigLoader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRulesTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // One private preference file backs KVHelper and the ad code, so tests can seed or read
        // stored values directly through it.
        prefs = app.getSharedPreferences("ads-test", Context.MODE_PRIVATE);
        // the start's wiring of the ad code: first-run time, assets, config source
        KVHelper.INSTANCE = null;
        // Clearing INSTANCE just before init means each test starts with no helper left from an
        // earlier test.
        KVHelper.init(prefs);
        JsonConfigLoader.appContext = app;
        // Each singleton is replaced or cleared so registry placements, session data and show
        // state never carry over between tests.
        AdRegistry.instance = new AdRegistry();
        AdRegistry.getInstance().configSource = new AssetConfigSource();
        AdSessionStore.instance = null;
        ShowState.instance = null;
        // the app is in the foreground; InLifecycle exists from the process start
        ShowState.getInstance().isActivityOnScreen = true;
        // Creating the content provider runs its start-up code the way the app process would
        // before any activity.
        Robolectric.setupContentProvider(IncomeInitializer.class);
        // Robolectric's Android clock starts in 1970, the app's own code reads the real one
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void noFill() {
        // Resetting the static fill flag and last shown ad keeps one test's successful loads from
        // leaking into the next.
        InterstitialAd.fill = false;
        InterstitialAd.lastShown = null;
    }

    /**
     * Reloads the placements on every call and returns the ad behind the first item of
     * "connected", cast to the interstitial wrapper.
     */
    private InterstitialAdWrapper connectedAd() {
        return (InterstitialAdWrapper) AdRegistry.getInstance().loadPlacements(app)
                .get("connected").items.get(0).adInstance;
    }

    @Test
    public void freshIdsAreUsedForTheFirst24HoursOnly() {
        assertEquals("ca-app-pub-0000000000000000/2222222222", connectedAd().adUnitId);

        // A time 25 hours back under that key puts the first run past the 24-hour window; a new
        // registry then loads placements with the other unit ID.
        prefs.edit().putLong("F04AA0D4", System.currentTimeMillis() - 25 * 3600_000L).commit();
        AdRegistry.instance = new AdRegistry();
        AdRegistry.getInstance().configSource = new AssetConfigSource();
        assertEquals("ca-app-pub-0000000000000000/1111111111", connectedAd().adUnitId);
    }

    @Test
    public void aPlacementConfigWithoutConnectedIsRefusedForTheFallback() throws Exception {
        // A primary config whose placements lack "connected" must be refused, leaving the asset
        // placements in place.
        JSONObject noConnected = new JSONObject("{\"placements\":{\"splash\":{\"ads\":[\"in_main\"]}}}");
        AdRegistry.getInstance().configSource = new AssetConfigSource() {
            @Nullable
            @Override
            public JSONObject getPrimaryConfig() {
                return noConnected;
            }
        };
        AdRegistry.getInstance().loadPlacements(app);
        // the assets' placements, where "splash" holds the splash ad
        assertEquals("in_splash", ((InterstitialAdWrapper) AdRegistry.getInstance().placements
                .get("splash").items.get(0).adInstance).adName);
        assertNotNull(AdRegistry.getInstance().placements.get("connected"));
    }

    @Test
    public void aClosedAdIsDroppedAndConnectedIsLoadedAgain() {
        InterstitialAd.fill = true;
        // One load is expected to start here; the same call returns 0 once the daily limit is
        // reached in a later test.
        assertEquals(1, AppUtils.preloadPlacement(app, "connected"));
        // The load completes through a posted callback, so the main looper must run before the ad
        // counts as loaded.
        shadowOf(Looper.getMainLooper()).idle();
        InterstitialAdWrapper ad = connectedAd();
        assertTrue(ad.isLoaded());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.showInterstitial(activity, "connected");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.showState.showing);
        assertTrue(ad.getState().showTimeMillis > 0);

        // Dismissal is driven through the callback registered on the last shown ad, as the SDK
        // would call it.
        InterstitialAd.lastShown.callback.onAdDismissedFullScreenContent();
        assertFalse(ad.isLoaded());
        assertFalse(ad.showState.showing);
        // InLifecycle asked for the next "connected" ad at once
        assertTrue(ad.loading);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isLoaded());
    }

    @Test
    public void aNewUnitIdForAKnownKeyReplacesItsAd() throws Exception {
        assertEquals("ca-app-pub-0000000000000000/2222222222", connectedAd().adUnitId);
        // The asset ID config is copied with one unit ID's digits replaced, so only that key's
        // value differs.
        JSONObject updated = new JSONObject(JsonConfigLoader.loadJsonConfig(AssetConfigSource.ID_CONFIG)
                .toString().replace("2222222222", "5555555555"));
        AdRegistry.getInstance().configSource = new AssetConfigSource() {
            @Nullable
            @Override
            public JSONObject getPrimaryIdConfig() {
                return updated;
            }
        };
        // connectedAd reloads placements, so the new ID config is read and the known key's ad is
        // rebuilt with the new unit ID.
        assertEquals("ca-app-pub-0000000000000000/5555555555", connectedAd().adUnitId);
    }

    @Test
    public void aClosedReturnAppAdIsLoadedAgainForReturnApp() {
        InterstitialAd.fill = true;
        AppUtils.preloadPlacement(app, "return_app");
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.showInterstitial(activity, "return_app");
        shadowOf(Looper.getMainLooper()).idle();

        InterstitialAd.lastShown.callback.onAdDismissedFullScreenContent();
        // "return_app" shares its ad with "connected"; InLifecycle loads it again for "return_app"
        InterstitialAdWrapper ad = connectedAd();
        assertTrue(ad.loading);
        // The reloaded ad carries the placement it is loading for, even though it sits under
        // "connected".
        assertEquals("return_app", ad.placement);
    }

    @Test
    public void theFirstClickOfEachShownAdCountsTowardTheDailyLimitOfThree() {
        InterstitialAd.fill = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each round preloads, shows, clicks twice and closes one ad; the stored count rises by
        // one per ad, reaching 1, 2, 3.
        for (int i = 1; i <= 3; i++) {
            assertFalse(AppUtils.isDailyLimitReached());
            AppUtils.preloadPlacement(app, "connected");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(AppUtils.canShowAd(activity, "connected"));
            AppUtils.showInterstitial(activity, "connected");
            shadowOf(Looper.getMainLooper()).idle();
            InterstitialAd shown = InterstitialAd.lastShown;
            shown.callback.onAdClicked();
            shown.callback.onAdClicked();
            // Two clicks on the same ad add only one, so after round i the count equals i.
            assertEquals(i, prefs.getInt("E9474BA8", 0));
            shown.callback.onAdDismissedFullScreenContent();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the last close asked for no new ad
        assertTrue(AppUtils.isDailyLimitReached());
        // With three counted clicks no load starts and the ad is left idle.
        assertEquals(0, AppUtils.preloadPlacement(app, "connected"));
        assertFalse(connectedAd().loading);
        // a count from yesterday does not hold today's ads back
        prefs.edit().putLong("B918A829", System.currentTimeMillis() - 86400_000L).commit();
        // With the day rolled over, one load starts again as in the first round.
        assertEquals(1, AppUtils.preloadPlacement(app, "connected"));
    }
}
