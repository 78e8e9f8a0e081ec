/*
 * Channel backed by a MutableLiveData that delivers a value only to observers registered before it
 * was published. A sticky observer also receives the last value already held. Versions make the
 * distinction: observe stamps the observer with a threshold, and setValue stamps each value with
 * the channel version current when it runs on the main thread. Every LiveData call runs on the
 * main thread, either inline or posted through the bus handler. The LiveData observer built for an
 * EventObserver is cached on it, so removal finds the same instance.
 */
package app.livedata;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.fast.secure.free.in.bus.EventWrapper;

public class StickyEventChannel<T> implements EventChannel<T> {

    public final MutableLiveData<EventValue<T>> liveData;
    //默认事件版本
    public int version = 0;
    //sticky事件版本
    public int stickyVersion = -1;
    //通道事件
    public EventWrapper wrapper;

    public StickyEventChannel(EventWrapper wrapper) {
        this.wrapper = wrapper;
        this.liveData = new MutableLiveData<>();
    }

    @Override
    public void setValue(@NonNull T value) {
        runOnMainThread(() -> {
            // Worked example: the first non-sticky observe takes version 0 and moves the channel
            // to 1. The next value carries 1, and 1 > 0, so it is delivered. A sticky observer
            // holds -1, so the value already stored (version 0 or more) is replayed when
            // observeForever attaches.
            liveData.setValue(new EventValue<>(value, version));
        });
    }

    @Override
    public void removeObserver(@NonNull EventObserver<T> eventObserver) {
        runOnMainThread(() -> {
            Observer<EventValue<T>> observer = eventObserver.observer;
            // If observe never built the observer, one is built and cached here so a later observe
            // and this removal share one instance. Removing an instance that LiveData does not
            // hold has no effect.
            if (observer == null) {
                observer = event -> {
                    if (event != null && event.version > eventObserver.version) {
                        if (eventObserver.immediate) {
                            //如果immediate = true，直接在主线程执行onChanged
                            eventObserver.onChanged(event.value);
                        } else {
                            //如果immediate = false，通过EventBus的executor线程池
                            // 将OnChange放到子线程中执行
                            EventBus.Holder.INSTANCE.executor.execute(new DispatchTask<>(eventObserver, event));
                        }
                    }
                };
                eventObserver.observer = observer;
            }
            liveData.removeObserver(observer);
        });
    }

    @Override
    public void observe(@NonNull EventObserver<T> eventObserver) {
        int eventVersionTemp;
        // Sticky observers take -1, which is below any published version, so the stored value
        // counts as new. Others take the current version and advance it, so only values published
        // later exceed their threshold.
        if (eventObserver.sticky) {
            //sticky事件的版本 = stickyVersion
            eventVersionTemp = stickyVersion;
        } else {
            //否则 取当前通道版本号，通道版本号+1
            eventVersionTemp = version++;
        }
        //初始化Observer
        eventObserver.version = eventVersionTemp;
        runOnMainThread(() -> {
            Observer<EventValue<T>> observer = eventObserver.observer;
            if (observer == null) {
                observer = event -> {
                    // The comparison is strictly greater, so a value stamped with the observer's
                    // own version, such as the one held when it registered, is skipped.
                    if (event != null && event.version > eventObserver.version) {
                        if (eventObserver.immediate) {
                            //如果immediate = true，直接在主线程执行onChanged
                            eventObserver.onChanged(event.value);
                        } else {
                            //如果immediate = false，通过EventBus的executor线程池
                            // 将OnChange放到子线程中执行
                            EventBus.Holder.INSTANCE.executor.execute(new DispatchTask<>(eventObserver, event));
                        }
                    }
                };
                eventObserver.observer = observer;
            }
            // observeForever ties the observer to no lifecycle, so it stays attached until
            // removeObserver runs.
            liveData.observeForever(observer);
        });
    }

    public final void runOnMainThread(Runnable runnable) {
        // Compares threads rather than loopers. Off the main thread the runnable is queued, so the
        // LiveData call happens after the caller returns.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            //当前线程就是主线程，直接执行
            runnable.run();
        } else {
            //当前线程不是主线程，使用handler.post在主线程中执行
            EventBus.Holder.INSTANCE.getMainHandler().post(runnable);
        }
    }
}
