/*
 * TimedExecutor callback that stores a Long result as the shared SessionState's connectTime and
 * does nothing on error.
 */
package app.session;

import com.lantador.free.vpn.proxy.vpn365.activity.MainActivity;

import app.util.TimedExecutor;

/**
 * Stores the received connection time in the {@link SessionState}.
 */
public class ConnectCallback implements TimedExecutor.Callback {
    public final MainActivity activity;

    public ConnectCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        // The cast expects a Long. Any other type throws ClassCastException, and null throws
        // NullPointerException when unboxed.
        SessionState.getInstance().connectTime = (Long) result;
    }

    @Override
    public void onError(Exception e) {

    }
}
