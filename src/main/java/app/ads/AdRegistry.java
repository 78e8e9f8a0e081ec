/*
 * Builds the ad setup in two passes from JSON supplied by a ConfigSource. The id pass maps keys to
 * InterstitialAdWrapper objects in adsById. The placement pass then turns each placement's list of
 * keys into an ItemList of those wrappers. Each pass tries the primary config and, on any
 * exception, the fallback config; if both fail, the previous maps stay. A pass is skipped when its
 * JSON text matches the last one applied. A changed id config forces the placement pass to
 * rebuild, so placements pick up the replaced wrappers.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;

import app.model.ItemList;
import app.model.ItemWrapper;
import app.prefs.store.AppPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRegistry {
    /**
     * Lazily created singleton; the volatile field plus the second null check inside the lock stop
     * two threads from each creating an instance.
     */
    public static volatile AdRegistry instance;

    /**
     * Maps each placement name to its resolved ads. loadPlacements returns this same map object,
     * which is cleared and refilled in place, so anyone holding it sees later reloads.
     */
    public final Map<String, ItemList> placements = new HashMap<>();
    public final Map<String, AdInstance> adsById = new HashMap<>();
    /**
     * Must be assigned before loadPlacements is called; otherwise every call inside it throws, the
     * exception is swallowed, and both maps stay unchanged.
     */
    public ConfigSource configSource;
    /**
     * JSON text of the last placement config processed; it is compared against new input to skip
     * unchanged configs.
     */
    public String lastConfig;
    /**
     * JSON text of the last id config that was applied in full.
     */
    public String lastIdConfig;

    public static AdRegistry getInstance() {
        if (instance == null) {
            synchronized (AdRegistry.class) {
                if (instance == null) {
                    instance = new AdRegistry();
                }
            }
        }
        return instance;
    }

    public Map<String, ItemList> loadPlacements(Context context) {
        boolean reloadIns = false;
        try {
            // A null config or bad JSON throws, which moves on to the fallback. An unchanged
            // primary config returns false without throwing, so the fallback is not tried.
            reloadIns = applyIdConfig(context, configSource.getPrimaryIdConfig());
        } catch (Exception e) {
            try {
                reloadIns = applyIdConfig(context, configSource.getFallbackIdConfig());
            } catch (Exception ignore) {
            }
        }
        try {
            // reloadIns forces a rebuild even when the placement JSON is unchanged, because
            // adsById may now hold new wrappers.
            applyPlacementConfig(configSource.getPrimaryConfig(), reloadIns);
        } catch (Exception e) {
            try {
                applyPlacementConfig(configSource.getFallbackConfig(), reloadIns);
            } catch (Exception ignore) {
            }
        }
        return placements;
    }

    /**
     * Returns true only when adsById was replaced. Returns false when the text is unchanged or
     * there is no id_config object. Throws on a null config, a missing "id", a missing "fresh_id"
     * while fresh ids are in use, or a unit id that the wrapper rejects.
     */
    public final boolean applyIdConfig(Context context, JSONObject config) throws JSONException {
        if (config == null) {
            throw new NullPointerException("IN_ID_CONFIG cannot be null!");
        }
        String json = config.toString();
        if (TextUtils.equals(lastIdConfig, json)) {
            return false;
        }
        JSONObject idConfig = config.optJSONObject("id_config");
        if (idConfig == null) {
            return false;
        }
        Iterator<String> iterator = idConfig.keys();
        String key;
        Map<String, AdInstance> newAdsById = new HashMap<>();
        long timestamp = AppPrefs.getTimestamp();
        boolean useFreshIds = true;
        // A zero timestamp means none is stored, so fresh ids are used.
        if (timestamp != 0) {
            Calendar execCalender = Calendar.getInstance();
            Calendar currentCalender = Calendar.getInstance();
            execCalender.setTimeInMillis(timestamp);
            // Adds 24 hours; Calendar is lenient by default, so an hour past 23 rolls into the
            // next day. Fresh ids apply until now passes that point. For example, a timestamp of
            // 10:00 gives fresh ids up to 10:00 the next day and the plain id after that.
            execCalender.set(Calendar.HOUR_OF_DAY, execCalender.get(Calendar.HOUR_OF_DAY) + 24);
            currentCalender.setTimeInMillis(System.currentTimeMillis());
            useFreshIds = !execCalender.before(currentCalender);
        }
        while (iterator.hasNext()) {
            key = iterator.next();
            JSONObject unit = idConfig.optJSONObject(key);
            if (unit != null) {
                // "id" is always read, so a unit without it throws even when fresh_id would
                // replace it.
                String adUnitId = unit.getString("id");
                if (useFreshIds) {
                    adUnitId = unit.getString("fresh_id");
                }
                // A known key with the same unit id keeps its existing wrapper, so its loaded ad
                // and state survive the reload; a new unit id gets a new wrapper.
                AdInstance adInstance = adsById.get(key);
                if (adInstance == null || !TextUtils.equals(((InterstitialAdWrapper) adInstance).adUnitId, adUnitId)) {
                    // A malformed unit id makes this constructor throw IllegalArgumentException,
                    // which also leaves adsById untouched.
                    adInstance = new InterstitialAdWrapper(context, adUnitId, key);
                }
                newAdsById.put(key, adInstance);
            }
        }
        // The map is built separately and swapped in at the end, so a missing "id" or "fresh_id"
        // throws before adsById changes; keys dropped from the config disappear. Only a config
        // applied in full is remembered, so a failed one is parsed again on the next load.
        lastIdConfig = json;
        adsById.clear();
        adsById.putAll(newAdsById);
        return true;
    }

    /**
     * Rebuilds placements when the JSON text differs from lastConfig or forceUpdate is set. Ads
     * are resolved through adsById, so applyIdConfig has to run first.
     */
    public final void applyPlacementConfig(JSONObject config, boolean forceUpdate) throws JSONException {
            if (config == null) {
                throw new NullPointerException("IN_CONFIG cannot be null!");
            }
            String json = config.toString();
            if (!TextUtils.equals(lastConfig, json) || forceUpdate) {
                // The text is recorded before parsing, so a config that then throws is skipped on
                // a later call with the same text unless forceUpdate is true.
                lastConfig = json;
                JSONObject placements = config.getJSONObject("placements");
                // isNull is true for a missing or null entry, so a placements object without
                // "connected" is rejected as a whole.
                if (placements.isNull("connected")) {
                    throw new JSONException(String.format("placement %s cannot be null!", "connected"));
                }
                Iterator<String> iterator = placements.keys();
                String key;
                Map<String, ItemList> newPlacements = new HashMap<>();
                while (iterator.hasNext()) {
                    key = iterator.next();
                    JSONObject item = placements.optJSONObject(key);
                    if (item != null) {
                        ItemList pl = new ItemList();
                        List<ItemWrapper> plItems = new ArrayList<>();
                        JSONArray ads = item.optJSONArray("ads");
                        if (ads != null) {
                            for (int i = 0; i < ads.length(); i++) {
                                // Empty keys are skipped, and keys unknown to adsById are dropped.
                                // For ads ["a", "", "x"] with only "a" registered, the placement
                                // gets one item.
                                String adKey = ads.optString(i);
                                if (TextUtils.isEmpty(adKey)) {
                                    continue;
                                }
                                AdInstance adInstance = adsById.get(adKey);
                                if (adInstance != null) {
                                    plItems.add(new ItemWrapper(adInstance));
                                }
                            }
                        }
                        // Placements that resolve to no ads are left out of the map.
                        if (!plItems.isEmpty()) {
                            pl.items = plItems;
                            newPlacements.put(key, pl);
                        }
                    }
                }
                // The new map is swapped in only after every placement has been parsed, so a parse
                // failure leaves the old placements in place.
                this.placements.clear();
                this.placements.putAll(newPlacements);
            }
    }
}
