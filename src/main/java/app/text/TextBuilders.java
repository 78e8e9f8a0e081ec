/*
 * Small helpers for building strings and writing one preference string.
 */
package app.text;

import android.content.SharedPreferences;

/**
 * Small string and preference helpers.
 */
public final class TextBuilders {

    public static String concat(String first, String second) {
        return first + second;
    }

    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder(prefix);
    }

    /**
     * Appends the last digit of the text's length in base mod: "ABC" with 10 appends 3.
     */
    public static void appendLengthDigit(String text, int mod, StringBuilder builder) {
        // mod must not be 0, because the remainder would throw ArithmeticException.
        builder.append(text.length() % mod);
    }

    public static void putString(SharedPreferences preferences, String key, String value) {
        // apply() writes in memory at once and to disk later, and it does not report failure.
        preferences.edit().putString(key, value).apply();
    }
}
