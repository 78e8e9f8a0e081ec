/*
 * Container for a list of wrapped ad instances; toString renders it as JSON with a new Gson each
 * time.
 */
package app.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.List;

public class ItemList {

    public List<ItemWrapper> items;

    @Override
    public @NonNull String toString() {
        return new Gson()
                .toJson(this);
    }
}
