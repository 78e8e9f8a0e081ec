/*
 * Static fallbacks for the per-connection SQL methods of SupportSQLiteDatabase, each taking the
 * database as its first argument: the support check always answers false, and running
 * per-connection SQL always throws UnsupportedOperationException.
 */
package app.db.sqlite;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Default implementations of the per-connection SQL methods of SupportSQLiteDatabase.
 */
public final class SqliteDefaults {

  public static boolean $default$isExecPerConnectionSQLSupported(SupportSQLiteDatabase db) {
    return false;
  }

  public static void $default$execPerConnectionSQL(
      @NonNull SupportSQLiteDatabase db,
      @SuppressLint("ArrayReturn") @Nullable String sql,
      Object[] bindArgs) {
    throw new UnsupportedOperationException();
  }
}
