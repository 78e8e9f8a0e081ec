/*
 * A ContentProvider used only for its creation hook. When the system creates the provider,
 * onCreate registers the shared ActivityTracker for activity lifecycle callbacks and returns true
 * to report a successful load. Every data method is an inert stub returning 0 or null, so queries,
 * inserts, updates and deletes through it do nothing.
 */
package com.fast.secure.free.facade;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import net.proxy.sdk.core.service.ActivityTracker;

/**
 * A ContentProvider that registers the activity tracker when the provider is created.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FacadeInitializer extends ContentProvider {

    @Override
    public boolean onCreate() {
        // The application context is cast to Application because
        // registerActivityLifecycleCallbacks is declared there; once registered, the tracker stays
        // attached for the life of the process.
        Application app = (Application) getContext().getApplicationContext();
        app.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
