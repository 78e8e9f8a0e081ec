/*
 * Gives the two ad configs, the ad unit ids and the placements, each in a primary and a fallback
 * form. Primary reads go through JsonConfigLoader.getJsonConfig and fallback reads through
 * JsonConfigLoader.loadJsonConfig, with the same key for both forms. Every getter may return null,
 * so callers must handle a missing config.
 */
package app.ads;

import androidx.annotation.Nullable;

import app.util.JsonConfigLoader;

import org.json.JSONObject;

/**
 * The ad configs by key: "in_id_config" (ad unit ids) and "in_config" (placements). Primary is
 * the remote value with the asset as its fallback; the fallback is the asset alone.
 */
public class AssetConfigSource implements ConfigSource {
    public static final String ID_CONFIG = "in_id_config";
    public static final String CONFIG = "in_config";

    @Nullable
    @Override
    public JSONObject getFallbackIdConfig() {
        return JsonConfigLoader.loadJsonConfig(ID_CONFIG);
    }

    @Nullable
    @Override
    public JSONObject getFallbackConfig() {
        return JsonConfigLoader.loadJsonConfig(CONFIG);
    }

    @Nullable
    @Override
    public JSONObject getPrimaryIdConfig() {
        return JsonConfigLoader.getJsonConfig(ID_CONFIG);
    }

    @Nullable
    @Override
    public JSONObject getPrimaryConfig() {
        return JsonConfigLoader.getJsonConfig(CONFIG);
    }
}
