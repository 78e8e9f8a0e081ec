package net.proxy.sdk.core.service;

/**
 * The screen's side of the connection manager; every call comes on the main thread.
 */
public interface StateCallback {

    /**
     * The selected location changed or a launched screen returned.
     */
    void onLocationChanged();

    /**
     * A connection is about to start.
     */
    void onConnecting();

    /**
     * 1 idle, 2 disconnecting, 3 failed, 4 reconnecting.
     */
    void onStateChange(int state);

    /**
     * The app came back after more than a minute in the background.
     */
    void onResumeCheck();

    /**
     * The connection is up.
     */
    void onConnected();

    /**
     * Connected without a login token.
     */
    void onConnectedWithoutToken();
}
