/*
 * Pins the order AppSorter.sortApps gives a mixed list. The two known packages come first in their
 * input order, then names that are empty, null or start with a symbol, then Latin names, then one
 * bucket per script, each sorted within itself.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.apps.filter.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSorterTest {

    /**
     * Builds an AppInfo with only a package and a display name set.
     */
    private static AppInfo app(String pkg, String name) {
        AppInfo info = new AppInfo();
        info.setPackageName(pkg);
        info.setAppName(name);
        return info;
    }

    @Test
    public void knownAppsFirstInInputOrderThenLanguageBucketsEachSorted() {
        List<AppInfo> apps = new ArrayList<>();
        String[][] input = {
                {"p.hi", "हिंदी"}, {"p.ru", "Яндекс"}, {"com.whatsapp", "WhatsApp"}, {"p.th", "ไทย"},
                {"p.ar", "عربي"}, {"p.ko", "한국"}, {"p.ja", "かな"}, {"p.zh2", "微信"}, {"p.zh1", "百度"},
                {"p.b", "beta"}, {"com.android.vending", "Play Store"}, {"p.none", ""}, {"p.null", null}, {"p.a", "Alpha"},
                {"p.sym", "#tag"}
        };
        for (String[] row : input) {
            apps.add(app(row[0], row[1]));
        }

        // Sorts the list in place, and the assertion reads it afterwards.
        AppSorter.sortApps(apps);

        List<String> order = new ArrayList<>();
        for (AppInfo info : apps) {
            order.add(info.getPackageName());
        }
        // 百度 comes before 微信 although its first code point is higher, so the Chinese bucket is not
        // ordered by plain code points.
        assertEquals(List.of("com.whatsapp", "com.android.vending",
                "p.none", "p.null", "p.sym", "p.a", "p.b",
                "p.zh1", "p.zh2", "p.ja", "p.ko", "p.ar", "p.th", "p.ru", "p.hi"), order);
    }
}
