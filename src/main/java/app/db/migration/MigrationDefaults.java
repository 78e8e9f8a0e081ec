package app.db.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Default implementation of AutoMigrationSpec.onPostMigrate, which does nothing.
 */
public final class MigrationDefaults {

  /**
   * Leaves the database untouched, so no post-migration step runs.
   */
  public static void $default$onPostMigrate(
      @NonNull AutoMigrationSpec autoMigrationSpec,
      SupportSQLiteDatabase db) {
    // no-op
  }
}
