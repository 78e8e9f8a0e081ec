/*
 * Wraps one AdInstance; toString serializes the wrapper, including whatever fields of the ad
 * instance Gson can reach, to JSON.
 */
package app.model;

import androidx.annotation.NonNull;

import app.ads.AdInstance;

import com.google.gson.Gson;

public class ItemWrapper {
    public final AdInstance adInstance;

    public ItemWrapper(AdInstance adInstance) {
        this.adInstance = adInstance;
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson()
                .toJson(this);
    }
}
