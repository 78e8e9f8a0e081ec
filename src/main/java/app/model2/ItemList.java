package app.model2;

import androidx.annotation.NonNull;

import d.d.e.j_2;

import java.util.List;

/**
 * Wraps ad placements; items is null until assigned, since nothing initializes it.
 */
public class ItemList {

    public List<ItemWrapper> items;

    @Override
    public @NonNull String toString() {
        return new j_2()
                .a(this);
    }
}
