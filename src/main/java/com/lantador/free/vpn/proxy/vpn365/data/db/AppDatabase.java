/*
 * The Room database over three entities, opened once per process through double-checked locking on
 * the class. Ping details use a Room-generated DAO, while the two connection DAOs are created
 * lazily from hand-kept implementations and cached per instance.
 */
package com.lantador.free.vpn.proxy.vpn365.data.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.db.ConnDetail;
import app.db.ConnDetailDao;
import app.db.ConnDetailDao_Impl;
import app.db.ConnFailed;
import app.db.ConnFailedDao;
import app.db.ConnFailedDao_Impl;
import app.db.PingDetail;
import app.db.PingDetailDao;

/**
 * The app's Room database. Queries must run off the main thread.
 */
@Database(entities = {ConnDetail.class, ConnFailed.class, PingDetail.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public static final String NAME = "vpn365.db";

    /**
     * Built by the first getInstance call; later calls return it.
     */
    public static volatile AppDatabase instance;

    private ConnDetailDao connDetailDao;
    private ConnFailedDao connFailedDao;

    public static AppDatabase getInstance(Context context) {
        // volatile plus the second null check inside the lock means two threads racing on the
        // first call still build only one database.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context is used so that the singleton does not hold on to an
                    // activity passed in.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, NAME).build();
                }
            }
        }
        return instance;
    }

    public abstract PingDetailDao pingDetailDao();

    /**
     * Not abstract: ConnDetailDao_Impl is kept by hand, so Room must not generate another one.
     */
    public synchronized ConnDetailDao connDetailDao() {
        // Synchronized on the instance, so concurrent first calls share one DAO.
        if (connDetailDao == null) {
            connDetailDao = new ConnDetailDao_Impl(this);
        }
        return connDetailDao;
    }

    /**
     * Not abstract, for the same reason as connDetailDao.
     */
    public synchronized ConnFailedDao connFailedDao() {
        if (connFailedDao == null) {
            connFailedDao = new ConnFailedDao_Impl(this);
        }
        return connFailedDao;
    }
}
