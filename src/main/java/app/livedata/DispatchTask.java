/*
 * Runnable that hands one event's value to one observer's onChanged; StickyEventChannel submits it
 * to the bus executor when the observer is not immediate.
 */
package app.livedata;

/**
 * 执行事件
 */
public final class DispatchTask<T> implements Runnable {

    private final EventObserver<T> observer;
    private final EventValue<T> event;

    @Override
    public final void run() {
        observer.onChanged(event.value);
    }

    public DispatchTask(EventObserver<T> observer, EventValue<T> event) {
        this.observer = observer;
        this.event = event;
    }
}
