/*
 * Process-wide connection flags and counters, shared through a singleton that is created lazily
 * with double-checked locking on a volatile field. Every field is an atomic, so several threads
 * can increment, set and read them without locks.
 */
package app.service;

import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared connection flags and counters; toString gives them as JSON.
 */
public class ConnectionState {

    public final AtomicBoolean started;
    public final AtomicBoolean stopped;

    public final AtomicInteger connectCount;
    public final AtomicInteger pingCount;

    public final AtomicInteger lastStatus;
    public final AtomicInteger lastCode;

    public final AtomicInteger failCount;

    public final AtomicInteger reconnectCount;

    public volatile static ConnectionState instance;


    public ConnectionState() {
        started = new AtomicBoolean(false);
        stopped = new AtomicBoolean(false);

        connectCount = new AtomicInteger(0);
        pingCount = new AtomicInteger(0);

        // These start at -1 instead of 0, so a fresh instance reports -1 from getLastStatus until
        // a value is set.
        lastStatus = new AtomicInteger(-1);
        lastCode = new AtomicInteger(-1);

        failCount = new AtomicInteger(0);

        reconnectCount = new AtomicInteger(0);
    }

    public static ConnectionState getInstance() {
        if (instance == null) {
            synchronized (ConnectionState.class) {
                if (instance == null) {
                    instance = new ConnectionState();
                }
            }
        }
        return instance;
    }

    public int getLastStatus() {
        return lastStatus.get();
    }

    @Override
    public String toString() {
        // Gson writes each atomic as a plain number or boolean and skips the static instance
        // field, giving for example "started":false and "lastStatus":-1.
        return new Gson().toJson(this);
    }
}
