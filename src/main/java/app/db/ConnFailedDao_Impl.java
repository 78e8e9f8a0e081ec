/*
 * Implements ConnFailedDao on a RoomDatabase in the same shape as the conn_detail implementation.
 * The constructor builds an insert adapter, an id-keyed delete adapter and one reusable
 * delete-before statement once. Write methods run in a transaction that commits only when
 * setTransactionSuccessful is reached, so an exception rolls the whole call back. findSince maps
 * each cursor row to a new ConnFailed.
 */
package app.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-generated implementation of {@link ConnFailedDao}.
 *
 */
public final class ConnFailedDao_Impl implements ConnFailedDao {
  /**
   * The database shared by the adapters, the statement and the queries below.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<ConnFailed> __insertionAdapterOfConnFailed;

  public final EntityDeletionOrUpdateAdapter<ConnFailed> __deletionAdapterOfConnFailed;

  /**
   * A pooled statement: acquire it, bind it, run it, then release it in finally.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteBefore;

  public ConnFailedDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConnFailed = new EntityInsertionAdapter<ConnFailed>(__db) {
      @Override
      public String createQuery() {
        // Here a is the sixth column and e the seventh, unlike conn_detail, and bind must keep
        // that order. nullif(?, 0) makes an id of 0 insert as NULL so that SQLite assigns the key.
        return "INSERT OR ABORT INTO `conn_failed` (`id`,`i`,`p`,`t`,`n`,`a`,`e`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ConnFailed entity) {
        // Indexes 1 to 7 follow the column list: id, i, p, t, n, a, e.
        statement.bindLong(1, entity.id);
        if (entity.ip == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.ip);
        }
        statement.bindLong(3, entity.port);
        statement.bindLong(4, entity.time);
        statement.bindLong(5, entity.networkType);
        if (entity.address == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.address);
        }
        statement.bindLong(7, entity.errorCode);
      }
    };
    this.__deletionAdapterOfConnFailed = new EntityDeletionOrUpdateAdapter<ConnFailed>(__db) {
      @Override
      public String createQuery() {
        // Only id is bound, so a delete matches on primary key alone.
        return "DELETE FROM `conn_failed` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ConnFailed entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__preparedStmtOfDeleteBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows whose t equals ts survive, and findSince with the same ts returns them.
        final String _query = "DELETE FROM conn_failed WHERE t<?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ConnFailed entity) {
    // One entity per transaction. An aborted insert throws, skips setTransactionSuccessful and is
    // rolled back by endTransaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfConnFailed.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<ConnFailed> entity) {
    __db.assertNotSuspendingTransaction();
    // handleMultiple sums the rows changed for each entity. Ids not in the table add 0, and an
    // empty list returns 0.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfConnFailed.handleMultiple(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ConnFailed> findSince(final long ts) {
    final String _sql = "SELECT * FROM conn_failed WHERE t>=?";
    // A pooled query sized for one argument, released in finally after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ts);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once, before the loop, and getColumnIndexOrThrow throws if a
      // column is missing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIp = CursorUtil.getColumnIndexOrThrow(_cursor, "i");
      final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "p");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "n");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "e");
      final List<ConnFailed> _result = new ArrayList<ConnFailed>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ConnFailed _item;
        _item = new ConnFailed();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // Only i and a are checked for NULL; the numeric columns, errorCode among them, are read
        // directly.
        if (_cursor.isNull(_cursorIndexOfIp)) {
          _item.ip = null;
        } else {
          _item.ip = _cursor.getString(_cursorIndexOfIp);
        }
        _item.port = _cursor.getInt(_cursorIndexOfPort);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _item.address = null;
        } else {
          _item.address = _cursor.getString(_cursorIndexOfAddress);
        }
        _item.errorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final List<ConnFailed> entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the list, so a conflict on any entity discards the rows inserted
      // before it.
      __insertionAdapterOfConnFailed.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBefore(final long ts) {
    __db.assertNotSuspendingTransaction();
    // Bound before beginTransaction and released after endTransaction in finally, whether or not
    // the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBefore.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, ts);
    __db.beginTransaction();
    try {
      // The number of deleted rows is not passed back to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBefore.release(_stmt);
    }
  }
}
