package app.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.prefs.KVHelper;
import app.prefs.store.AppPrefs;
import app.text.TextBuilders;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Utility class for generating and storing the device identifier.
 *
 * <p>The identifier is generated from the Android ID and various Build properties.
 */
public class DeviceId {
    /**
     * Generates the device identifier and stores it if it differs from the stored one.
     *
     * <p>This method creates an identifier by combining:
     * <ul>
     *   <li>Android ID (if available)</li>
     *   <li>Various Build properties (hardware, display, etc.)</li>
     * </ul>
     *
     * <p>The combined value is salted and MD5-hashed, prefixed and cut to 64 characters.
     * If it differs from the stored identifier, it is stored and the key "DD70884C" is removed.
     *
     * @param context The context used to read the Android ID
     * @param prefix A prefix to be added to the generated identifier
     */
    public static void refresh(Context context, String prefix) {
        // Stays empty if the ANDROID_ID read throws or returns null, so the id is then built from
        // the Build properties alone.
        String androidId = "";
        // Read before anything is computed, so the new value can be compared with the stored one
        // at the end.
        String localDid = AppPrefs.getDeviceId();
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {}
        StringBuilder builder = TextBuilders.newBuilder("35");
        TextBuilders.appendLengthDigit(Build.BOARD, 10, builder);
        TextBuilders.appendLengthDigit(Build.BRAND, 10, builder);
        TextBuilders.appendLengthDigit(Build.CPU_ABI, 10, builder);
        TextBuilders.appendLengthDigit(Build.DEVICE, 10, builder);
        TextBuilders.appendLengthDigit(Build.DISPLAY, 10, builder);
        TextBuilders.appendLengthDigit(Build.HOST, 10, builder);
        TextBuilders.appendLengthDigit(Build.ID, 10, builder);
        TextBuilders.appendLengthDigit(Build.MANUFACTURER, 10, builder);
        TextBuilders.appendLengthDigit(Build.MODEL, 10, builder);
        TextBuilders.appendLengthDigit(Build.PRODUCT, 10, builder);
        TextBuilders.appendLengthDigit(Build.TAGS, 10, builder);
        TextBuilders.appendLengthDigit(Build.TYPE, 10, builder);
        builder.append(Build.USER.length() % 10);
        // The String.hashCode of the Build text fills the high 64 bits and a fixed constant fills
        // the low 64. The same Build properties therefore always give the same 36-character UUID
        // text.
        String uuidText = new UUID(builder.toString().hashCode(), -905839116).toString();
        StringBuilder idBuilder = new StringBuilder();
        // The Android ID, when present, comes first and is joined to the UUID text by "|".
        if (androidId != null && androidId.length() > 0) {
            idBuilder.append(androidId);
            idBuilder.append("|");
        }
        if (uuidText.length() > 0) {
            idBuilder.append(uuidText);
        }
        String id;
        if (idBuilder.length() > 0) {
            id = idBuilder.toString();
        } else {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        StringBuilder prefixBuilder = TextBuilders.newBuilder(prefix);
        String saltedId = TextBuilders.concat(id, "1898");
        String md5Hex = "";
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            byte[] data = m.digest(saltedId.getBytes());
            StringBuilder hexBuilder = new StringBuilder();
            for (byte b : data) {
                // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps a leading
                // zero. For example, byte 0x0A gives "10a", which becomes "0a", and byte -1 gives
                // "1ff", which becomes "ff". The & is applied before the |.
                hexBuilder.append(Integer.toHexString(0x100 | b & 0xFF).substring(1, 3));
            }
            // The 16 digest bytes give 32 hex characters.
            md5Hex = hexBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        // If MD5 is unavailable, md5Hex stays empty and the result is the prefix part alone.
        String result = prefixBuilder.append(md5Hex).toString();
        // Caps the stored id at 64 characters; a longer result keeps only its first 64.
        if (result.length() > 64) {
            result = result.substring(0, 64);
        }
        // TextUtils.equals treats two nulls as equal. Storing and key removal happen only when the
        // value has changed.
        if (!TextUtils.equals(localDid, result)) {
            // An empty result is never stored, but the "DD70884C" key is still removed.
            if (!TextUtils.isEmpty(result)) {
                TextBuilders.putString(((KVHelper) KVHelper.getInstance()).preferences, "B92187F3", result);
            }
            ((KVHelper) KVHelper.getInstance()).removeKeys("DD70884C");
        }
    }
}
