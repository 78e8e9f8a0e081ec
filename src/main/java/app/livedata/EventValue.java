/*
 * Immutable pairing of a payload with the channel version at publish time, which observers compare
 * against their own version.
 */
package app.livedata;

import androidx.annotation.NonNull;

/**
 * 封装版本到event中
 */
public final class EventValue<T> {
    public final int version;
    @NonNull
    public final T value;

    public EventValue(@NonNull T value, int version) {
        this.version = version;
        this.value = value;
    }
}
