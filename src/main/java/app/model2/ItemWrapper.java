package app.model2;

import androidx.annotation.NonNull;

import app.ads.AdInstance;

import d.d.e.j_2;

public class ItemWrapper {
    /**
     * Set once; the constructor does not check it, so it may be null.
     */
    public final AdInstance placement;

    public ItemWrapper(AdInstance placement) {
        this.placement = placement;
    }

    @NonNull
    @Override
    public String toString() {
        return new j_2()
                .a(this);
    }
}
