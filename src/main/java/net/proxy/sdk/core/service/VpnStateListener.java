/*
 * Callback contract through which the tunnel service reports a requested stop and each state
 * change with its message.
 */
package net.proxy.sdk.core.service;

/**
 * Told by the tunnel service about its states: 0 connecting, 1 connected, 2 disconnecting,
 * 3 disconnected or failed.
 */
public interface VpnStateListener {

    void onStopRequested();

    void onStateChanged(int state, String msg);
}
