/*
 * A pre-connect check: ProxyManagerImpl builds a subclass through its Context constructor, fills
 * proxyManager and data, then calls validate, and a false result stops the connect.
 */
package com.fast.secure.free.facade.util.interceptors;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fast.secure.free.facade.manager.ProxyManagerImpl;

import app.serverlist.filter.BooleanResult;

/**
 * A check run before connecting; a false result stops the connect. ProxyManagerImpl builds each
 * one through its Context constructor and sets proxyManager and data before every run.
 */
public abstract class Validator {
    /**
     * The context given to the constructor (the activity that connects).
     */
    public Context appContext;
    public ProxyManagerImpl proxyManager;
    /**
     * The registered provider's value, or null without a provider.
     */
    public BooleanResult data;

    /**
     * Only stores the context; proxyManager and data stay null until the manager fills them before
     * a run.
     */
    public Validator(@NonNull Context context) {
        appContext = context;
    }

    public abstract boolean validate();
}
