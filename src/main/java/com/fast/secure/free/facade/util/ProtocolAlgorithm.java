/*
 * Pairs the activity and the tunnel service class that a connection manager needs, fixed at
 * construction.
 */
package com.fast.secure.free.facade.util;

import androidx.appcompat.app.AppCompatActivity;

import net.proxy.sdk.core.service.TunnelService;

/**
 * The activity and tunnel service class a connection manager works with.
 */
public class ProtocolAlgorithm {
    public final AppCompatActivity activity;
    public final Class<? extends TunnelService> serviceClass;

    public ProtocolAlgorithm(AppCompatActivity activity, Class<? extends TunnelService> serviceClass) {
        this.activity = activity;
        this.serviceClass = serviceClass;
    }
}
