/*
 * Drives the language dialog on a real SettingsActivity built by Robolectric, with LocaleStore
 * loaded from a JSON list and a test preference file. Before each test Arabic is picked, which
 * stores its click, sets the store's selection and recreates the screen in that locale after a
 * delay. The tests check the recreated screen's locale, layout direction and texts, and the
 * dialog's ordering of Default and picked languages. They also check that a stored list wins over
 * a newly given one.
 */
package app.locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lantador.free.vpn.proxy.vpn365.activity.SettingsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageDialogTest {
    private static final String ARABIC = "العربية";
    private final Locale savedLocale = Locale.getDefault();
    private ActivityController<SettingsActivity> controller;

    /**
     * Arguments come in triples of name, country and language, so twelve arguments make four
     * entries; a count not divisible by three runs past the array.
     */
    private static LocaleStore newStore(String... nameCountryLanguage) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < nameCountryLanguage.length; i += 3) {
            array.put(new JSONObject().put("name", nameCountryLanguage[i])
                    .put("country", nameCountryLanguage[i + 1]).put("language", nameCountryLanguage[i + 2]));
        }
        // The singleton is cleared and given the test preference file before loading, so stored
        // picks are read from and written to that file.
        LocaleStore.instance = null;
        LocaleStore store = LocaleStore.getInstance();
        store.preferences = RuntimeEnvironment.getApplication().getSharedPreferences("language_test", 0);
        store.loadLanguages(array);
        return store;
    }

    /** Shows the dialog over the screen and taps the language named. */
    private void pick(String name) {
        LanguageDialog.getInstance().showLanguageDialog(controller.get());
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared to the name, so an unmatched name taps nothing.
            if (name.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
    }

    /** Loads a list, opens a screen, shows the dialog over it and taps Arabic. */
    @Before
    public void pickArabic() throws Exception {
        newStore("Default", "", "", "English", "US", "en", "Deutsch", "DE", "de", ARABIC, "SA", "ar");
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        pick(ARABIC);
    }

    @After
    public void tearDown() {
        LocaleStore.instance = null;
        // The default locale captured when this test object was created is put back before the
        // next test.
        Locale.setDefault(savedLocale);
    }

    @Test
    public void pickRecreatesTheScreenInTheLanguageRightToLeft() {
        SettingsActivity before = controller.get();
        assertEquals(ARABIC, LocaleStore.getInstance().selectedLanguage);
        // Recreation runs after a delay; 500 ms of looper time lets it happen before the new
        // instance is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        SettingsActivity after = controller.get();
        assertNotSame(before, after);
        assertEquals("ar", after.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, after.getWindow().getDecorView().getLayoutDirection());

        // the recreated screen shows the picked language's texts
        pick("Deutsch");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The German title shows the resources follow the second pick too.
        assertEquals("Einstellungen", controller.get().getTitle().toString());
    }

    @Test
    public void defaultIsListedFirstAheadOfAPickedLanguage() {
        // the store's list with Default moved last; Arabic was picked once
        LocaleStore store = LocaleStore.getInstance();
        // Moving Default from first to last checks that the dialog itself puts it first, with the
        // once-picked Arabic next.
        store.languages.add(store.languages.remove(0));

        LanguageDialog.getInstance().showLanguageDialog(controller.get());
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        assertEquals("Default", list.getAdapter().getItem(0));
        assertEquals(ARABIC, list.getAdapter().getItem(1));
    }

    @Test
    public void pickIsStoredWithItsClickCountAndWinsOverTheLanguageAsset() throws Exception {
        // The preference file still holds the list saved by the setup pick, so the one-entry array
        // is ignored and all four languages come back.
        LocaleStore restarted = newStore("Deutsch", "DE", "de");
        assertEquals(4, restarted.languages.size());
        for (LocaleStore.LocaleEntry entry : restarted.languages) {
            // Only Arabic, tapped once in setup, has a click count of 1.
            assertEquals(entry.name, ARABIC.equals(entry.name) ? 1 : 0, entry.clicks);
        }
    }
}
