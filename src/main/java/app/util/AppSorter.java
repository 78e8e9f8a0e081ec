/*
 * Reorders an app list in place. Apps whose package is in a fixed priority list come first, in
 * their input order. The rest are grouped by the first character of their name, each group is
 * sorted with that language's collator, and the groups are appended in a fixed order. A null or
 * empty name, or a first character outside every listed range, lands in the English group.
 */
package app.util;

import android.text.TextUtils;

import com.apps.filter.model.AppInfo;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 这是一个静态的程序列表排序工具类
 */
public class AppSorter {
    /**
     * 优先排序列表，这个列表已知包名
     */
    public static final String[] KNOWN_PACKAGES = {
            /* 谷歌商店       */ "com.android.vending",
            /* 谷歌chrome     */ "com.android.chrome",
            /* 谷歌chrome     */ "com.chrome.beta",
            /* 谷歌chrome     */ "com.chrome.dev",
            /* 谷歌YouTube    */ "com.google.android.youtube",
            /* 谷歌YouTube    */ "com.google.android.apps.youtube.mango",
            /* 脸书           */ "com.facebook.katana",
            /* 脸书lite       */ "com.facebook.lite",
            /* 脸书massage    */ "com.facebook.orca",
            /* 脸书massage lite*/"com.facebook.mlite",
            /* 推特           */ "com.twitter.android",
            /* instagram      */ "com.instagram.android",
            /* whatsapp       */ "com.whatsapp",
            /* whatsapp 商务版 */"com.whatsapp.w4b",
            /* telegram       */ "org.telegram.messenger"
    };

    /**
     * 用于对传进来的程序列表做排序，在程序列表中，目前输出的排列顺序如下优先级
     * 1.已知包名排最前
     * 2.英语、符号
     * 3.中文
     * 4.日语
     * 5.韩语
     * 6.阿拉伯语
     * 7。泰语
     * 8.俄语
     * 9.印地语
     */
    public static void sortApps(List<AppInfo> appInfoList) {
        // A null or empty input is replaced by a local empty list, so the loop and refill below
        // have nothing to do.
        if (appInfoList == null || appInfoList.size() == 0) {
            appInfoList = new ArrayList<>();
        }
        // 将程序列表按语系分集合
        List<AppInfo> knownList = null;
        // Buckets start as null and are created on first use by addToBucket, so a script with no
        // apps allocates nothing.
        List<AppInfo> englishList = null;
        List<AppInfo> chineseList = null;
        List<AppInfo> japaneseList = null;
        List<AppInfo> koreanList = null;
        List<AppInfo> arabicList = null;
        List<AppInfo> thaiList = null;
        List<AppInfo> russianList = null;
        List<AppInfo> hindiList = null;

        for (int i = 0; i < appInfoList.size(); i++) {
            // 常用应用单独分离
            boolean isKnown = false;
            // Matching is exact on the package name, which must not be null. An app is taken into
            // the priority bucket once even if its name would also fit a script bucket.
            for (String knownPackage : KNOWN_PACKAGES) {
                if (appInfoList.get(i).getPackageName().equals(knownPackage)) {
                    if (knownList == null) {
                        knownList = new ArrayList<>();
                    }
                    knownList.add(appInfoList.get(i));
                    isKnown = true;
                    break;
                }
            }
            if (isKnown) {
                continue;
            }
            // 名称分类
            String appName = appInfoList.get(i).getAppName();
            if (TextUtils.isEmpty(appName)) {
                englishList = addToBucket(i, englishList, appInfoList);
                continue;
            }
            // Only the first UTF-16 char decides the bucket, and the first matching range wins.
            // For example, 0x042F falls in 0x0400–0x052E and goes to the Russian bucket. A
            // surrogate char, 0xD800 or above, matches no range and goes to English.
            char firstChar = appName.charAt(0);
            if ((firstChar >= 0x2E80 && firstChar < 0x2FDF) ||
                    (firstChar >= 0x3100 && firstChar <= 0x312F) ||
                    (firstChar >= 0x3400 && firstChar <= 0x4DBF) ||
                    (firstChar >= 0x4E00 && firstChar <= 0x9FFF) ||
                    (firstChar >= 0xF900 && firstChar <= 0xFAFF)) {
                chineseList = addToBucket(i, chineseList, appInfoList);
            } else if ((firstChar >= 0x3040 && firstChar < 0x30FF) ||
                    (firstChar >= 0x31F0 && firstChar <= 0x31FF)) {
                japaneseList = addToBucket(i, japaneseList, appInfoList);
            } else if ((firstChar >= 0x1100 && firstChar < 0x11FF) ||
                    (firstChar >= 0x3130 && firstChar <= 0x318F) ||
                    (firstChar >= 0xAC00 && firstChar <= 0xD7AF)) {
                koreanList = addToBucket(i, koreanList, appInfoList);
            } else if ((firstChar >= 0x0600 && firstChar < 0x06FF) ||
                    (firstChar >= 0x0750 && firstChar <= 0x077F)) {
                arabicList = addToBucket(i, arabicList, appInfoList);
            } else if ((firstChar >= 0x0E00 && firstChar < 0x0E7F)) {
                thaiList = addToBucket(i, thaiList, appInfoList);
            } else if ((firstChar >= 0x0400 && firstChar < 0x052F)) {
                russianList = addToBucket(i, russianList, appInfoList);
            } else if ((firstChar >= 0x0780 && firstChar < 0x0D7F)) {
                hindiList = addToBucket(i, hindiList, appInfoList);
            } else {
                englishList = addToBucket(i, englishList, appInfoList);
            }
        }

        // 将各集合数据按各语系排序
        appInfoList.clear();
        // After the clear, the caller's own list is refilled, so it sees the new order: priority
        // apps, English, Chinese, Japanese, Korean, Arabic, Thai, Russian, Hindi.
        if (knownList != null) {
            appInfoList.addAll(knownList);
        }
        appInfoList.addAll(sortByLocale(englishList, Locale.ENGLISH));
        appInfoList.addAll(sortByLocale(chineseList, Locale.CHINESE));
        appInfoList.addAll(sortByLocale(japaneseList, Locale.JAPANESE));
        appInfoList.addAll(sortByLocale(koreanList, Locale.KOREAN));
        appInfoList.addAll(sortByLocale(arabicList, new Locale("ar")));
        appInfoList.addAll(sortByLocale(thaiList, new Locale("th")));
        appInfoList.addAll(sortByLocale(russianList, new Locale("ru")));
        appInfoList.addAll(sortByLocale(hindiList, new Locale("hi")));

    }

    /**
     * Returns the bucket, creating it when null; the caller must store the result, because
     * assigning the parameter does not change the caller's variable.
     */
    public static List<AppInfo> addToBucket(
            int index, List<AppInfo> bucket, List<AppInfo> appInfoList) {
        if (bucket == null) {
            bucket = new ArrayList<>();
        }
        bucket.add(appInfoList.get(index));
        return bucket;
    }

    /**
     * 按语系对集合排序
     */
    public static List<AppInfo> sortByLocale(List<AppInfo> appInfoList, Locale locale) {
        // An empty list is returned as is, and null becomes a new empty list, so addAll in
        // sortApps always gets a non-null list.
        if (appInfoList == null || appInfoList.size() == 0) {
            if (appInfoList == null)
                appInfoList = new ArrayList<>();
            return appInfoList;
        }
        // Names are compared with the given locale's collation rules, so order follows that
        // language rather than raw char codes. A missing name sorts as an empty one.
        Collections.sort(appInfoList, (o1, o2) -> {
            Collator collator = Collator.getInstance(locale);
            CollationKey key1 = collator.getCollationKey(TextUtils.isEmpty(o1.getAppName()) ? "" : o1.getAppName());
            CollationKey key2 = collator.getCollationKey(TextUtils.isEmpty(o2.getAppName()) ? "" : o2.getAppName());

            // Collections.sort is stable, so apps whose names compare equal keep their relative
            // order from the bucket.
            return key1.compareTo(key2);
        });

        return appInfoList;
    }
}
