/*
 * Holds the app's language state: the selected entry name, the list of LocaleEntry choices, the
 * preferences and a Gson instance. getLocale turns the selected name into a Locale, with the first
 * list entry and any unknown name both meaning the system locale. loadLanguages fills the list
 * from the JSON saved in preferences, which also carries click counts. When nothing is saved, or
 * the saved text won't parse, it falls back to the JSONArray passed in. LanguageDialog and
 * LocaleHelper both read and change this one shared instance.
 */
package app.locale;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocaleStore {

    /**
     * Lazy singleton with double-checked locking on the class; the field is volatile so other
     * threads see the finished object.
     */
    public static LocaleStore getInstance() {
        if (instance == null) {
            synchronized (LocaleStore.class) {
                if (instance == null) {
                    instance = new LocaleStore();
                }
            }
        }
        return instance;
    }

    public static volatile LocaleStore instance = null;
    public String className = LocaleStore.class.getName();
    /**
     * Names an entry, not a locale; getLocale resets it to this value when the name is not in the
     * list.
     */
    public String selectedLanguage = "Default";

    /**
     * Stays null until a caller assigns it; while null, loadLanguages always parses the given
     * array and the dialog saves nothing.
     */
    public SharedPreferences preferences;
    public Gson gson = new Gson();
    /**
     * Includes the older codes "iw" and "ji", which Java's Locale may report for Hebrew and
     * Yiddish in place of "he" and "yi".
     */
    public Set<String> rtlLanguages = new HashSet<>(Arrays.asList("ar", "dv", "fa", "ha", "he", "iw", "ji", "ps", "sd", "ug", "ur", "yi"));
    /**
     * Captured once, when the store is built, so later Locale.setDefault calls do not change what
     * counts as the system locale here.
     */
    public final Locale systemLocale = Locale.getDefault();

    /**
     * For each entry in turn: a match at index 0 gives the system language and country; a match
     * elsewhere builds a Locale from the entry's own fields. For example, a match at index 2 whose
     * language is "de" and country is "DE" gives de_DE. When the last entry also fails, the
     * selection is reset to "Default" and the system locale is returned. With an empty list the
     * selection is left unchanged.
     */
    public Locale getLocale() {
        if (!TextUtils.isEmpty(selectedLanguage)) {
            for (int i = 0; i < languages.size(); i++) {
                if (languages.get(i).name.equals(selectedLanguage)) {
                    return i == 0 ? new Locale(systemLocale.getLanguage(), systemLocale.getCountry(), "") : new Locale(languages.get(i).language, languages.get(i).country, "");
                } else if (i == languages.size() - 1) {
                    selectedLanguage = "Default";
                }
            }
        }
        return new Locale(systemLocale.getLanguage(), systemLocale.getCountry());
    }

    public List<LocaleEntry> languages = new ArrayList<>();

    /**
     * The saved list wins over the given array. Parsing only happens when nothing is saved or the
     * saved JSON is malformed.
     */
    public final void loadLanguages(JSONArray languages) {
        String languagesList = "";
        if (preferences != null) {
            languagesList = preferences.getString("LOCALE_LANGUAGE_LIST", "");
        }
        if (!TextUtils.isEmpty(languagesList)) {
            gson = new Gson();
            try {
                this.languages = gson.fromJson(languagesList,  new TypeToken<List<LocaleEntry>>(){}.getType());
            } catch (JsonSyntaxException e) {
                parseLanguages(languages);
            }
        } else {
            parseLanguages(languages);
        }
    }

    public final void parseLanguages(JSONArray languages) {
        try {
            // Entries are appended to the current list. Each object must have string fields
            // "name", "country" and "language". The first bad element ends the loop, and entries
            // added before it are kept.
            int s = languages.length();
            for (int i = 0; i < s; i++) {
                String name, country, language;
                JSONObject jsonObject = languages.getJSONObject(i);
                name = jsonObject.getString("name");
                country = jsonObject.getString("country");
                language = jsonObject.getString("language");
                this.languages.add(new LocaleEntry(name, country, language));
            }

        } catch (JSONException e) {

        }
    }

    public static class LocaleEntry implements Comparable {

        public String name;
        public String country;
        public String language;
        /**
         * Starts at 0, is raised by LanguageDialog on each pick, and is saved with the rest of the
         * entry by Gson.
         */
        public int clicks;

        public LocaleEntry(String name, String country, String language) {
            this.name = name;
            this.country = country;
            this.language = language;
        }

        /**
         * The entry named "Default" sorts ahead of every other. Otherwise more clicks come first:
         * 3 clicks against 1 gives -1. Equal counts fall back to name order.
         */
        @Override
        public int compareTo(@NonNull Object o) {
            // The raw Comparable means the argument is cast without a check; sorting a list that
            // holds anything but LocaleEntry throws ClassCastException.
            LocaleEntry entry = (LocaleEntry) o;
            if (entry.name.equals("Default"))
                return this.name.equals("Default") ? 0 : 1;
            else if (this.name.equals("Default"))
                return -1;
            else {
                if (this.clicks > entry.clicks) {
                    return -1;
                } else if (this.clicks < entry.clicks) {
                    return 1;
                } else {
                    return this.name.compareTo(entry.name);
                }
            }
        }
    }

}
