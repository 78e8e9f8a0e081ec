/*
 * Keeps a fixed table of countries, each with a display name and two resource identifiers, and
 * finds an entry by its two-letter code. findByCode upper-cases the code, wraps it in a probe
 * Country and binary-searches COUNTRIES with CountryCodeComparator, which compares only the code
 * field. The lookup returns the shared table instance itself, or null when the code is absent.
 */
package app.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class Country {

    /**
     * Entries must stay in ascending order of code, because Arrays.binarySearch in findByCode
     * assumes it. An entry inserted out of order can make lookups for it or its neighbours miss.
     */
    public static final Country[] COUNTRIES = new Country[]{
            new Country("AR", "Argentina", "+54", 2131165280, 2131165281),
            new Country("AU", "Australia", "+61", 2131165282, 2131165283),
            new Country("BR", "Brazil", "+55", 2131165296, 2131165297),
            new Country("CA", "Canada", "+1", 2131165310, 2131165311),
            new Country("CH", "Switzerland", "+41", 2131165312, 2131165313),
            new Country("CN", "China", "+86", 2131165314, 2131165315),
            new Country("DE", "Germany", "+49", 2131165337, 2131165338),
            new Country("ES", "Spain", "+34", 2131165347, 2131165348),
            new Country("FR", "France", "+33", 2131165349, 2131165350),
            new Country("GB", "United Kingdom", "+44", 2131165351, 2131165352),
            new Country("HK", "Hong Kong", "+852", 2131165378, 2131165379),
            new Country("ID", "Indonesia", "+62", 2131165421, 2131165422),
            new Country("IE", "Ireland", "+353", 2131165423, 2131165424),
            new Country("IN", "India", "+91", 2131165425, 2131165426),
            new Country("JP", "Japan", "+81", 2131165427, 2131165428),
            new Country("KR", "South Korea", "+82", 2131165429, 2131165430),
            new Country("NL", "Netherlands", "+31", 2131165464, 2131165465),
            new Country("RU", "Russia", "+7", 2131165484, 2131165485),
            new Country("SE", "Sweden", "+46", 2131165486, 2131165487),
            new Country("SG", "Singapore", "+65", 2131165492, 2131165493),
            new Country("TW", "Taiwan", "+886", 2131165511, 2131165512),
            new Country("UA", "Ukraine", "+380", 2131165513, 2131165514),
            new Country("US", "United States", "+1", 2131165515, 2131165516),
            new Country("ZA", "South Africa", "+27", 2131165517, 2131165518)
    };

    /**
     * ISO 国家区域代码。
     */
    public String code;

    /**
     * 名称。
     */
    public String name;

    /**
     * 国旗图片资源标识。
     */
    public int flagResId = -1;

    /**
     * 国家图标资源标识。
     */
    public int iconResId = -1;

    public Country(String code, String name, String areaCode, int flagResId, int iconResId) {
        this.code = code;
        this.name = name;
        this.flagResId = flagResId;
        this.iconResId = iconResId;
    }

    /**
     * Leaves code and name null and both resource ids at -1. findByCode uses it only to build a
     * search probe.
     */
    public Country() {

    }

    /**
     * countryCode must be non-null. Example: "de" becomes "DE" and returns the Germany entry,
     * while "XX" yields a negative search index and null.
     */
    public static Country findByCode(String countryCode) {
        // Locale.ENGLISH makes the upper-casing independent of the device locale.
        countryCode = countryCode.toUpperCase(Locale.ENGLISH);
        Country country = new Country();
        country.code = countryCode;
        if (TextUtils.isEmpty(country.name)) {
            country.name = new Locale("", countryCode).getDisplayName();
        }
        int i = Arrays.binarySearch(COUNTRIES, country,
                new CountryCodeComparator());
        return i < 0 ? null : COUNTRIES[i];
    }

    /**
     * Raw comparator: passing a non-Country throws ClassCastException, and a null code throws
     * NullPointerException.
     */
    public static class CountryCodeComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return ((Country) o1).code.compareTo(((Country) o2).code);
        }
    }

}
