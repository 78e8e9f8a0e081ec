/*
 * Tests LocationValidator.validate against the locale, the SIM operator, the network country and
 * the country stored in KVHelper. Each test starts from the US state set in outsideChina and
 * changes one input at a time, so every refusal can be traced to that one input. A refusal shows a
 * dialog; the test does not dismiss it, because dismissing it exits the process. The stored
 * country is removed after each test because KVHelper's preferences outlive the test.
 */
package com.lantador.free.vpn.proxy.vpn365.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;

import com.lantador.free.vpn.proxy.vpn365.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Locale;

import app.prefs.KVHelper;

/** Drives the refusal only up to its dialog: dismissing it runs AppUtils.exitApp (System.exit). */
@RunWith(RobolectricTestRunner.class)
public class LocationValidatorTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowTelephonyManager telephony;

    @Before
    public void outsideChina() {
        // The shadow of the app's TelephonyManager; values set on it are what the validator reads
        // through the app context.
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // A ready SIM, a US network and a stored "us" form the baseline that passes, so each test
        // only changes what it wants refused.
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setSimOperator("310260");
        telephony.setNetworkCountryIso("us");
        storeCountry("us");
    }

    /** KVHelper keeps its preferences across tests. */
    @After
    public void forgetCountry() {
        ((KVHelper) KVHelper.getInstance()).preferences.edit().remove("1B3408AB").commit();
    }

    /**
     * commit writes the value synchronously, so it is already in place when validate runs right
     * after it.
     */
    private static void storeCountry(String country) {
        ((KVHelper) KVHelper.getInstance()).preferences.edit().putString("1B3408AB", country).commit();
    }

    /** In the app's own locale, on the telephony state set up here. */
    private boolean validate() {
        return new LocationValidator(app).validate();
    }

    private boolean validate(Locale locale) {
        // The app's configuration is copied so only the locale differs from the app's own.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(locale);
        // The context is wrapped in the app's light theme so the refusal dialog can be built from
        // it.
        Context context = new ContextThemeWrapper(app.createConfigurationContext(config), R.style.AppTheme_Light);
        return new LocationValidator(context).validate();
    }

    @Test
    public void mainlandChineseLocaleIsRefusedWithTheRegionDialogOthersPass() {
        assertTrue(validate(Locale.US));
        assertTrue(validate(Locale.TAIWAN));
        // Passing checks show no dialog, so none exists before the refused case.
        assertNull(ShadowDialog.getLatestDialog());

        // "zh" with "HK" is refused, while "zh" with "TW" above passes.
        assertFalse(validate(new Locale("zh", "HK")));
        // The refusal posts its dialog, so it is only showing after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mainlandSimIsRefusedOtherSimsFallToTheCountryChecks() {
        // Only the last digits of these two operators differ: the first is refused at once, and
        // the second passes the SIM check and then the US country checks.
        telephony.setSimOperator("46011");
        assertFalse(validate());
        telephony.setSimOperator("46020");
        assertTrue(validate());
    }

    @Test
    public void networkOrStoredCountryOfChinaOrSyriaIsRefused() {
        // With no SIM, the network country decides; the upper-case "SY" is still refused.
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        telephony.setNetworkCountryIso("SY");
        assertFalse(validate());
        telephony.setNetworkCountryIso("us");
        // With a US network again, the stored "CN" alone is enough for a refusal.
        storeCountry("CN");
        assertFalse(validate());
    }
}
