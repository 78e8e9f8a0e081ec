/*
 * Applies the language chosen in LocaleStore to a Context and to an activity's layout direction.
 * applyLocale first sets the JVM default locale. It then either builds a new context carrying the
 * locale (N and later) or updates the given context's resources in place. updateLayoutDirection
 * picks RTL or LTR for the window from the locale's language code.
 */
package app.locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import java.util.Locale;

@SuppressWarnings("unused")
public class LocaleHelper {

    /**
     * Lazy singleton with double-checked locking on the class, backed by the volatile field below.
     */
    public static LocaleHelper getInstance() {
        if (instance == null) {
            synchronized (LocaleHelper.class) {
                if (instance == null) {
                    instance = new LocaleHelper();
                }
            }
        }
        return instance;
    }

    public static volatile LocaleHelper instance = null;

    @SuppressWarnings("deprecation")
    public Context applyLocale(Context context) {
        LocaleStore localeStore = LocaleStore.getInstance();
        // Sets the process default too, so code that formats with Locale.getDefault() follows the
        // same choice as the resources.
        Locale.setDefault(localeStore.getLocale());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale locale = localeStore.getLocale();
            Configuration config = context.getResources().getConfiguration();
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            // On this branch the locale lives only in the new context, so callers must use the
            // returned context rather than the one they passed in.
            context = context.createConfigurationContext(config);
        } else {
            Locale locale = localeStore.getLocale();
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            config.setLayoutDirection(locale);
            // Before N the given context's own resources are changed, and the same context object
            // is returned.
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

        return context;
    }

    public void updateLayoutDirection(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        LocaleStore localeStore = LocaleStore.getInstance();
        Locale locale = LocaleStore.getInstance().getLocale();
        // Looks only at the language code: a locale with language "ar" gives RTL, one with "en"
        // gives LTR, whatever the country.
        decorView.setLayoutDirection(
                localeStore.rtlLanguages.contains(locale.getLanguage()) ?
                        View.LAYOUT_DIRECTION_RTL :
                        View.LAYOUT_DIRECTION_LTR
        );
    }
}
