/*
 * Runs one Callable on a private single-thread executor and hands its outcome to a Callback on the
 * main thread. It reports a TimeoutException if the executor has not finished within the given
 * number of seconds. execute shuts the executor down, so each instance accepts one call, and a
 * later submit is rejected with RejectedExecutionException.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TimedExecutor {

    public final ExecutorService executor;

    public final Handler mainHandler;

    public TimedExecutor() {
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public <R> void execute(@NonNull Callable<R> callable, @Nullable Callback<R> callback, int timeout) {
        Future<R> future = executor.submit(callable);
        long timeoutMillis = TimeUnit.SECONDS.toMillis(timeout);
        if (callback != null) {
            // Queued behind the callable on the same single thread, so future.get() on the main
            // thread returns without waiting.
            executor.submit(() -> {
                mainHandler.post(() -> {
                    try {
                        callback.onResult(future.get());
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                });
            });
        }
        executor.shutdown();
        // After timeoutMillis (timeout 5 gives 5000), an unfinished executor is interrupted with
        // shutdownNow and onError receives the timeout.
        mainHandler.postDelayed(() -> {
            try {
                if (!executor.isTerminated()) {
                    executor.shutdownNow();
                    if (callback != null) {
                        callback.onError(new TimeoutException(String.format("Shutdown thread pool timed out after %s milliseconds", timeoutMillis)));
                    }
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }, timeoutMillis);

    }

    public static interface Callback<R> {

        void onError(Exception e);

        void onResult(R result);

    }

}
