/*
 * Turns OkHttp's callback from a test request into one listener call on the main thread, with the
 * elapsed time.
 */
package app.vpn.sdk.core.trojan.test;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Hands the answer to a test request to the tester's listener on the main thread: any response is
 * a success, a failed call is not.
 */
public class ConnectionTestCallback implements Callback {
    public final ConnectionTester tester;
    public final String url;
    /**
     * elapsedRealtime when the request was made.
     */
    public final long start;
    /**
     * Bound to the main looper, so the listener runs on the main thread whatever thread OkHttp
     * calls back on.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ConnectionTestCallback(ConnectionTester tester, String url, long start) {
        this.tester = tester;
        this.url = url;
        this.start = start;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // String.valueOf turns a null exception message into the text "null".
        report(false, String.valueOf(e.getMessage()));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // The body is closed unread, because only reaching the server counts, and closing releases
        // the connection.
        response.close();
        report(true, "");
    }

    private void report(boolean success, String message) {
        // Measured on OkHttp's thread before posting, so the wait for the main thread is not
        // counted. start must come from elapsedRealtime as well.
        long latency = SystemClock.elapsedRealtime() - start;
        handler.post(() -> tester.listener.onResult(url, success, latency, message));
    }
}
