/*
 * Contract for a channel: publish a value, register an observer, and unregister that same
 * observer.
 */
package app.livedata;

import androidx.annotation.NonNull;

public interface EventChannel<T> {
    //发送事件
    void setValue(@NonNull T value);
//注册监听事件
    void observe(@NonNull EventObserver<T> eventObserver);
//反注册
    void removeObserver(@NonNull EventObserver<T> eventObserver);

}
