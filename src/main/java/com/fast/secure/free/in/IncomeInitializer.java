/*
 * Uses a ContentProvider only as a startup hook. onCreate attaches the InLifecycle singleton to
 * the process lifecycle, so its onStart and onStop track the whole app rather than one activity.
 * Every data method is a stub that stores nothing and returns zero or null.
 */
package com.fast.secure.free.in;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.lifecycle.ProcessLifecycleOwner;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class IncomeInitializer extends ContentProvider {


    @Override
    public boolean onCreate() {

        Context context = getContext();
        // getContext can be null. In that case no observer is attached, and the foreground flag is
        // never updated by InLifecycle.
        if (context != null) {

            // Observe process lifecycle
            ProcessLifecycleOwner.get().getLifecycle().addObserver(InLifecycle.getInstance(context));
        }
        // Returning true reports the provider as loaded, even when no observer could be attached.
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // The data operations report zero affected rows or null results, because the provider
        // holds no data.
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
