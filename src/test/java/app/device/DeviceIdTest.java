/*
 * Checks how DeviceId.refresh derives and stores a device ID from the Android ID and a prefix. The
 * ID stays while the Android ID is unchanged. A new Android ID replaces the ID and clears the
 * stored token, and the result is capped in length.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import app.prefs.KVHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdTest {

    @Test
    public void theSameDeviceKeepsItsIdAndAChangedIdDropsTheToken() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("device-id-test", Context.MODE_PRIVATE);
        // KVHelper is pointed at a private preference file so stored values can be seeded and read
        // directly.
        KVHelper.INSTANCE = new KVHelper(prefs);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

        DeviceId.refresh(context, "an");
        String id = prefs.getString("B92187F3", null);
        // The prefix followed by 32 lowercase hex digits; the ID itself serves as the failure
        // message.
        assertTrue(id, id.matches("an[0-9a-f]{32}"));

        prefs.edit().putString("DD70884C", "token").commit();
        DeviceId.refresh(context, "an");
        assertEquals(id, prefs.getString("B92187F3", null));
        assertEquals("token", prefs.getString("DD70884C", null));

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "ffee0011");
        DeviceId.refresh(context, "an");
        assertNotEquals(id, prefs.getString("B92187F3", null));
        assertFalse(prefs.contains("DD70884C"));

        // A 40-character prefix plus 32 hex digits would be 72, yet 64 is expected, so the stored
        // ID is limited to 64 characters.
        DeviceId.refresh(context, "0123456789012345678901234567890123456789");
        assertEquals(64, prefs.getString("B92187F3", null).length());
        // Cleared so later tests in the process do not reuse this helper.
        KVHelper.INSTANCE = null;
    }
}
