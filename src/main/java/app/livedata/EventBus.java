/*
 * Process-wide publish/subscribe registry where a channel is found by the wrapper's group key and
 * then its event key. A StickyEventChannel is created on the first request for a key and reused
 * afterwards. The single instance comes from Holder, which the JVM initialises only on first
 * access. The bus also owns the main-thread Handler that channels post to and the thread pool that
 * runs callbacks for observers that are not immediate.
 */
package app.livedata;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.fast.secure.free.in.bus.EventWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件总线，用以实现发布/订阅模式
 */
public class EventBus {
    public static class Holder {
        public static final EventBus INSTANCE = new EventBus();
    }

    /**
     * volatile so the double-checked creation in getMainHandler publishes a fully built Handler to
     * other threads.
     */
    public volatile Handler mainHandler;
    public final Object lock = new Object();
    public final Map<String, ChannelGroup> groups;
    /**
     * Cached pool: idle threads are reused and new ones are created when all are busy, so a
     * callback is not queued behind a slow one.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    private EventBus() {
        groups = new ConcurrentHashMap<>();
    }

    @NonNull
    public <T> EventChannel<T> getChannel(EventWrapper wrapper) {
        // Checked without the lock first, which the concurrent map allows. On a miss the check
        // repeats under the lock, so one group key never gets two groups.
        ChannelGroup group = groups.containsKey(wrapper.group) ?
                groups.get(wrapper.group) : null;
        if (null == group) {
            synchronized (groups) {
                if (groups.containsKey(wrapper.group)) {
                    group = groups.get(wrapper.group);
                } else {
                    group = new ChannelGroup(wrapper);
                    groups.put(wrapper.group, group);
                }
            }
        }
        // The lookup by event key inside the group follows the same double-checked pattern.
        return group.getChannel(wrapper);
    }

    public Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    Looper mainLooper = Looper.getMainLooper();
                    // From API 28 the handler is asynchronous, so its posted messages are not held
                    // back by synchronization barriers on the main looper.
                    mainHandler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                            Handler.createAsync(mainLooper) : new Handler(mainLooper);
                }
            }
        }
        return mainHandler;
    }

    /**
     * 用来管理同一组下的多个event
     */
    public static final class ChannelGroup {

        /**
         * Keyed by wrapper.event; each value is a StickyEventChannel of the payload type its first
         * caller asked for.
         */
        public final Map<String, EventChannel<?>> channels = new ConcurrentHashMap<>();

        /**
         * Seeds the channel for the wrapper that caused the group to be created, so the getChannel
         * call that follows finds it.
         */
        public ChannelGroup(EventWrapper wrapper) {
            if (!this.channels.containsKey(wrapper.event)) {
                this.channels.put(wrapper.event, new StickyEventChannel<>(wrapper));
            }
        }

        /**
         * T comes from the call site; nothing checks it against the payload type the channel
         * already carries.
         */
        public <T> EventChannel<T> getChannel(EventWrapper wrapper) {
            EventChannel<?> channel = channels.containsKey(wrapper.event) ?
                    channels.get(wrapper.event) : null;
            if (null == channel) {
                synchronized (channels) {
                    if (channels.containsKey(wrapper.event)) {
                        channel = channels.get(wrapper.event);
                    } else {
                        channel = new StickyEventChannel<>(wrapper);
                        channels.put(wrapper.event, channel);
                    }
                }
            }
            //noinspection unchecked
            return (EventChannel<T>) channel;
        }
    }

}
