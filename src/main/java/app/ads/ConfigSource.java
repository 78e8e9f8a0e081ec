/*
 * Supplies the primary and fallback JSON for the id and placement configs; AdRegistry treats a
 * null return as a failure.
 */
package app.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface ConfigSource {

    @Nullable
    JSONObject getFallbackIdConfig();

    @Nullable
    JSONObject getFallbackConfig();

    @Nullable
    JSONObject getPrimaryIdConfig();

    @Nullable
    JSONObject getPrimaryConfig();
}
