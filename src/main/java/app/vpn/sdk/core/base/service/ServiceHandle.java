/*
 * The state channel between a protocol and its service, using four integer states.
 */
package app.vpn.sdk.core.base.service;

/**
 * The service a protocol reports its state to: 0 connecting, 1 connected, 2 disconnecting,
 * 3 disconnected or failed.
 */
public interface ServiceHandle {

    int getState();

    void setState(int state);
}
