package app.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * Model whose string form is its JSON serialization.
 */
public class JsonModel {

    /**
     * Gson uses the runtime class, so subclass fields are serialized too.
     */
    @Override
    @NonNull
    public String toString() {
        return new Gson().toJson(this);
    }
}
