/*
 * Each test opens a screen through Robolectric and checks what its views store, broadcast or
 * start. A LocalBroadcastManager receiver registered by openSettings records the actions the
 * settings screen sends. install fills Robolectric's package manager to control which apps and
 * launcher entries exist. Screens opened by another screen's click get that click's intent passed
 * on, because Robolectric starts nothing by itself. After each test, reset clears the session
 * status, ProxyFilterActivity's static app list and the stored filter set.
 */
package com.lantador.free.vpn.proxy.vpn365.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.apps.filter.model.AppInfo;
import com.lantador.free.vpn.proxy.vpn365.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;

import app.prefs.KVHelper;
import app.session.SessionState;
import app.util.AppUtils;
import lib.device.info.helper.system.support.tools.DeviceUtils;

/** Settings, about, web page, share and per-app filter screens, driven through their views. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Holds the actions received by openSettings' receiver, in arrival order. JUnit builds a new
     * instance per test, so each test starts with an empty list.
     */
    private final List<String> broadcasts = new ArrayList<>();
    /**
     * Robolectric's package manager shadow for the test Application; install writes packages and
     * launcher entries into it.
     */
    private final ShadowPackageManager packages =
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    /** KVHelper keeps its preferences across tests: the stored filter set is cleared here. */
    @After
    public void reset() {
        SessionState.getInstance().status = -1;
        // The filter screen keeps its app list in a static field, which would otherwise carry over
        // into the next test's activity.
        ProxyFilterActivity.appList = null;
        ((KVHelper) KVHelper.getInstance()).preferences.edit().remove("448F7BA0").commit();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Clicks the view, then drains the main looper so posted work runs. It returns the next
     * started activity, or null if the click started nothing, and removes that entry from the
     * shadow.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SettingsActivity openSettings() {
        SettingsActivity activity = open(SettingsActivity.class, null);
        IntentFilter filter = new IntentFilter("action_notification_cancel");
        filter.addAction("ACTION_DARK_MODE");
        // Registered after setup, so any broadcast sent while the screen was being created is not
        // recorded.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        return activity;
    }

    /** Taps "off" (entry 1) in the theme picker. */
    private static void pickThemeOff(SettingsActivity activity) {
        activity.findViewById(R.id.tv_dark_mode).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // 300 ms lets delayed work after the pick run, such as the relaunch checked in the theme
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void settingsRowsStoreTheirSwitchesAndAboutOpens() {
        SettingsActivity activity = openSettings();
        SharedPreferences prefs = AppUtils.getVpnPrefs(activity);
        SwitchCompat connect = activity.findViewById(R.id.switch_connect_on_startup);
        SwitchCompat notification = activity.findViewById(R.id.switch_notification);
        // Each row's click flips its switch. connect_when_start_app goes from its false default to
        // on, and open_notification goes from its true default to off.
        click(activity, R.id.settings_on_startup);
        click(activity, R.id.rl_notification);

        assertTrue(connect.isChecked() && prefs.getBoolean("connect_when_start_app", false));
        assertFalse(notification.isChecked() || prefs.getBoolean("open_notification", true));
        // Turning notifications off sends action_notification_cancel; turning connect-on-startup
        // on sends nothing.
        assertEquals(List.of("action_notification_cancel"), broadcasts);
        assertEquals(activity.getString(R.string.version), text(activity, R.id.tv_version_info));
    }

    @Test
    public void themePickIsRefusedWhileConnectingThenStoredAndRelaunches() {
        // Status 0 is connecting, so the pick must be refused with the tip: nothing is stored, no
        // broadcast is sent and the screen stays open.
        SessionState.getInstance().status = 0;
        SettingsActivity activity = openSettings();
        pickThemeOff(activity);
        assertFalse(AppUtils.getVpnPrefs(activity).contains("DARK_MODE_KEY"));
        assertEquals(activity.getString(R.string.dark_mode_switch_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(broadcasts.isEmpty());
        assertFalse(activity.isFinishing());

        // Status 1 (connected) lets the same pick through.
        SessionState.getInstance().status = 1;
        pickThemeOff(activity);
        // List entry 1 (off) is stored as 2 under DARK_MODE_KEY, so list position and stored value
        // are not the same number.
        assertEquals(2, AppUtils.getVpnPrefs(activity).getInt("DARK_MODE_KEY", 0));
        assertEquals(activity.getString(R.string.theme_mode_off), text(activity, R.id.tv_dark_mode));
        assertEquals(List.of("ACTION_DARK_MODE"), broadcasts);
        // The screen starts itself again and finishes, which is how the new theme takes effect.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsTheAppAndOpensFeedbackMail() {
        // The intent the about row started is passed to a new MojoAboutUsActivity, since
        // Robolectric does not start it.
        MojoAboutUsActivity about = open(MojoAboutUsActivity.class, click(openSettings(), R.id.about_us));
        assertEquals(about.getString(R.string.app_name), text(about, R.id.share_title));
        assertEquals("V" + DeviceUtils.getVersionName(about), text(about, R.id.version));
        assertEquals("Copyright 2018-" + Calendar.getInstance().get(Calendar.YEAR), text(about, R.id.status_line));

        Intent mail = click(about, R.id.feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{about.getString(R.string.contact_feedback_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** The privacy page, opened from the about screen. */
    private static MojoWebPagesActivity openPrivacyPage() {
        MojoAboutUsActivity about = open(MojoAboutUsActivity.class, null);
        return open(MojoWebPagesActivity.class, click(about, R.id.privacy_policy));
    }

    @Test
    public void privacyPageLoadsFollowsProgressAndSendsMailtoLinksToMail() {
        MojoWebPagesActivity page = openPrivacyPage();
        WebView web = page.findViewById(R.id.mojoWebView);
        // The page is a packaged asset, and JavaScript stays disabled for it.
        assertEquals("file:///android_asset/privacy-policy.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getJavaScriptEnabled());
        ProgressBar bar = page.findViewById(R.id.progressBar);
        // Calling the chrome client with 100 simulates a finished load, which hides the progress
        // bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // Returning true tells the WebView not to load the mailto link itself; the activity starts
        // a mail intent with the link's address instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.org"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertArrayEquals(new String[]{"help@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Subject and body come from the two numbered strings that ResourcesTest ties to
        // feedback_mail_subject and feedback_mail_body.
        assertEquals(page.getString(2131755085), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(page.getString(2131755084), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webPageErrorShowsTheBlankPageAndLoadingView() {
        MojoWebPagesActivity page = openPrivacyPage();
        WebView web = page.findViewById(R.id.mojoWebView);
        assertNotEquals(View.VISIBLE, page.findViewById(R.id.rl_loading_view).getVisibility());

        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "host lookup";
            }
        };
        // a failed image leaves the page as it is
        String shown = shadowOf(web).getLastLoadedUrl();
        // A sub-resource error (mainFrame false) must leave the loaded URL and the loading view as
        // they were.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(shown + "/logo.png", false), error);
        assertEquals(shown, shadowOf(web).getLastLoadedUrl());
        assertNotEquals(View.VISIBLE, page.findViewById(R.id.rl_loading_view).getVisibility());

        // Only a main-frame error swaps the page for about:blank and shows the loading view.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(shown, true), error);

        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_loading_view).getVisibility());
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A dynamic proxy stands in for the request. getUrl returns the parsed url and every other
        // call returns the boolean, so only getUrl and boolean methods such as isForMainFrame may
        // be called on it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    @Test
    public void shareEntriesSendTheLinkAndWhatsAppOnlyWhenInstalled() {
        MojoShareActivity share = open(MojoShareActivity.class, null);
        // With com.whatsapp not installed, its share button is hidden.
        assertEquals(View.GONE, share.findViewById(R.id.btn_what_app).getVisibility());
        Intent any = click(share, R.id.share_twitter_text);
        // The generic share leaves the package unset, so any app that handles the intent can
        // receive it.
        assertNull(any.getPackage());
        assertEquals(share.getString(R.string.app_name) + ", come with me! "
                        + "http://play.google.com/store/apps/details?id=" + share.getPackageName(),
                any.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.android.bluetooth", click(share, R.id.btn_blue_tooth).getPackage());

        // Installed without a label, so the package exists but has no launcher entry or activity.
        install("com.whatsapp", null, false);
        // A fresh activity is opened because the button's visibility is decided when the screen is
        // created.
        share = open(MojoShareActivity.class, null);
        assertEquals(View.VISIBLE, share.findViewById(R.id.btn_what_app).getVisibility());
        assertEquals("com.whatsapp", click(share, R.id.btn_what_app).getPackage());
        // checkActivities(true) makes startActivity throw when nothing resolves the intent. The
        // package has no activity, so the next tap ends in the not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(share, R.id.btn_what_app);
        assertEquals("WhatsApp have not been installed.", ShadowToast.getTextOfLatestToast());
    }

    /** Installs a package; with a label it gets a launcher activity. */
    private void install(String pkg, String label, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // A null requestedPermissions models an app that asks for no permission; only INTERNET
        // requesters reach the filter list.
        info.requestedPermissions = internet ? new String[]{Manifest.permission.INTERNET} : null;
        packages.installPackage(info);
        if (label != null) {
            ResolveInfo resolve = new ResolveInfo();
            resolve.activityInfo = new ActivityInfo();
            resolve.activityInfo.packageName = pkg;
            resolve.activityInfo.name = pkg + ".Main";
            resolve.nonLocalizedLabel = label;
            // Every labelled package is added under the same launcher intent, so resolving that
            // intent lists them all.
            packages.addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
        }
    }

    private ProxyFilterActivity openFilter() throws InterruptedException {
        // Four apps are installed: three with INTERNET and a label, plus Offline without INTERNET,
        // which the list must leave out.
        install("com.example.zeta", "Zeta", true);
        install("com.example.offline", "Offline", false);
        install("com.whatsapp", "WhatsApp", true);
        install("com.example.alpha", "Alpha", true);
        ProxyFilterActivity activity = open(ProxyFilterActivity.class, null);
        // The app scan runs off the main thread. Poll every 20 ms, draining the main looper so the
        // result can be posted, while the spinner still turns.
        for (long end = SystemClock.uptimeMillis() + 10_000;
             activity.refreshLayout.isRefreshing() && SystemClock.uptimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A fixed measure and layout make the RecyclerView create its row holders. Without a
        // window nothing else lays it out, and findViewHolderForAdapterPosition would return null.
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 1000, 2000);
        return activity;
    }

    private static void assertSummary(ProxyFilterActivity a, int count) {
        // The summary is the enable string, the count and the unit string joined by single spaces;
        // a count of 3 gives "<enable> 3 <unit>".
        assertEquals(a.getString(R.string.proxy_filter_enable) + " " + count + " "
                + a.getString(R.string.proxy_filter_unit), a.summaryText.getText().toString());
    }

    @Test
    public void filterListsInternetAppsSortedAndASwitchLeavesItsAppOut() throws InterruptedException {
        ProxyFilterActivity activity = openFilter();
        List<String> names = new ArrayList<>();
        for (AppInfo a : ProxyFilterActivity.appList) names.add(a.getAppName());
        // The com.whatsapp entry comes first, ahead of Alpha and Zeta in alphabetical order, and
        // Offline is absent.
        assertEquals(List.of("WhatsApp", "Alpha", "Zeta"), names);
        assertSummary(activity, 3);
        assertTrue(activity.selectAllSwitch.isChecked());

        SwitchCompat zeta = activity.recyclerView.findViewHolderForAdapterPosition(2)
                .itemView.findViewById(R.id.switch_proxy_type);
        zeta.performClick();

        // The stored set holds the apps switched off. Turning Zeta off stores exactly its package,
        // and the count drops from 3 to 2.
        assertEquals(Set.of("com.example.zeta"), app.serverlist.AppUtils.getStoredSet());
        assertSummary(activity, 2);
        assertFalse(activity.selectAllSwitch.isChecked());
    }

    @Test
    public void appScanThatTimesOutStillShowsTheList() throws Exception {
        // the scan hangs on the package manager, whose lock the test holds, past the 30 s limit
        Field lock = ShadowPackageManager.class.getDeclaredField("lock");
        lock.setAccessible(true);
        // Holding the shadow's private static lock blocks the scan on its first package-manager
        // call, so only the screen's own 30 s limit can end the spinner.
        synchronized (lock.get(null)) {
            ProxyFilterActivity activity = open(ProxyFilterActivity.class, null);
            assertTrue(activity.refreshLayout.isRefreshing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

            assertFalse(activity.refreshLayout.isRefreshing());
            // After the timeout the adapter is still attached, so the screen shows its list even
            // without a scan result.
            assertSame(activity.adapter, activity.recyclerView.getAdapter());
        }
    }

    @Test
    public void selectAllSwitchSetsEveryAppAndTheSummaryCount() throws InterruptedException {
        ProxyFilterActivity activity = openFilter();
        // Switching select-all off stores every listed package, and the count becomes 0. Switching
        // it back on clears the set and restores 3.
        activity.selectAllSwitch.performClick();
        assertFalse(activity.selectAllSwitch.isChecked());
        assertEquals(Set.of("com.whatsapp", "com.example.alpha", "com.example.zeta"),
                app.serverlist.AppUtils.getStoredSet());
        assertSummary(activity, 0);

        activity.selectAllSwitch.performClick();
        assertTrue(activity.selectAllSwitch.isChecked());
        assertTrue(app.serverlist.AppUtils.getStoredSet().isEmpty());
        assertSummary(activity, 3);
    }
}
