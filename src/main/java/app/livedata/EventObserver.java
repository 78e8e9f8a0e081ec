/*
 * Subscriber state that a channel reads and fills in: version threshold, cached LiveData observer,
 * and the sticky and immediate flags.
 */
package app.livedata;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

public abstract class EventObserver<T> {

    public int version;
    public Observer<EventValue<T>> observer;
    public boolean sticky = false;
    public boolean immediate = true;

    public abstract void onChanged(@Nullable T t);

}
