/*
 * Shows a single-choice dialog of the language names held by LocaleStore and applies the one the
 * user picks. The store's list is sorted first, so the dialog lists entries in LocaleEntry order:
 * "Default" first, then the most clicked. A pick bumps that entry's click count and becomes the
 * selected language. The list is then saved as JSON in preferences, and the matching Locale is set
 * on the activity's resources. The activity is recreated shortly after so it reloads its text in
 * the new language.
 */
package app.locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LanguageDialog {

    /**
     * Creates the shared instance lazily with double-checked locking on the class; the volatile
     * field makes the new reference visible to other threads.
     */
    public static LanguageDialog getInstance() {
        if (instance == null) {
            synchronized (LanguageDialog.class) {
                if (instance == null) {
                    instance = new LanguageDialog();
                }
            }
        }
        return instance;
    }

    public static volatile LanguageDialog instance = null;

    public LanguageDialog showLanguageDialog(final Activity activity) {
        int selectedLanguageIndex = 0;
        String currLang = LocaleStore.getInstance().selectedLanguage;
        List<LocaleStore.LocaleEntry> mLanguageToDisplayList = LocaleStore.getInstance().languages;
        // With no languages loaded no dialog is built and the method returns straight away.
        if (mLanguageToDisplayList == null || mLanguageToDisplayList.size() == 0) {
            return instance;
        }
        // Sorts the store's own list in place, so the index found below, the items array and the
        // click lookup all use the same sorted order.
        Collections.sort(mLanguageToDisplayList);
        // If the current name is not in the list the checked row stays at 0, which after sorting
        // is the "Default" entry when one exists.
        for (int i = 0; i < mLanguageToDisplayList.size(); i++) {
            if (currLang.equals(mLanguageToDisplayList.get(i).name)) {
                selectedLanguageIndex = i;
                break;
            }
        }
        // Items come from the same sorted list, so the `which` position the dialog reports indexes
        // both `items` and `languages`.
        final String[] items = new String[LocaleStore.getInstance().languages.size()];
        List<LocaleStore.LocaleEntry> languages = LocaleStore.getInstance().languages;
        for (int i = 0; i < languages.size(); i++) {
            items[i] = languages.get(i).name;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Language")
                .setSingleChoiceItems(items, selectedLanguageIndex, (dialog1, which) -> {
                    String language = items[which];
                    LocaleStore localeStore = LocaleStore.getInstance();
                    // count the pick; an unknown name falls back to the default entry
                    for (int i = 0; i < localeStore.languages.size(); i++) {
                        if (language.equals(localeStore.languages.get(i).name)) {
                            localeStore.languages.get(i).clicks++;
                            break;
                        }
                        // This check runs after the name test, so it fires only when even the last
                        // entry fails to match.
                        if (i == localeStore.languages.size() - 1) {
                            language = "Default";
                        }
                    }
                    localeStore.selectedLanguage = language;
                    SharedPreferences preferences = localeStore.preferences;
                    if (preferences != null && localeStore.languages != null) {
                        // The click counts are saved along with the list, and loadLanguages
                        // prefers this saved copy, so the click-based order lasts across restarts.
                        preferences.edit().putString("LOCALE_LANGUAGE_LIST", localeStore.gson.toJson(localeStore.languages)).apply();
                    }
                    Locale locale = localeStore.getLocale();
                    Resources resources = activity.getResources();
                    Configuration config = resources.getConfiguration();
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    config.setLocale(locale);
                    // Above N the changed configuration goes into a context built from the
                    // application context; at N and below the activity's resources are updated in
                    // place.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        activity.getApplicationContext().createConfigurationContext(config);
                    } else {
                        resources.updateConfiguration(config, displayMetrics);
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Waits 500 ms on the main looper before recreating the activity; the dialog
                    // is cancelled at once, without waiting for that.
                    handler.postDelayed(activity::recreate, 500);
                    dialog1.cancel();
                })
                .setPositiveButton("CANCEL", NoopClickListener.INSTANCE)
                .create();
        dialog.show();

        return instance;
    }
}
