/*
 * Implements ConnDetailDao on a RoomDatabase. The constructor builds one insert adapter, one
 * id-keyed delete adapter and two reusable statements, and the write methods bind their arguments
 * inside a transaction. A write commits only once setTransactionSuccessful is reached, so an
 * exception skips that call and endTransaction rolls the work back. findSince reads rows through a
 * cursor and copies each column into a new ConnDetail. Every method first asserts that it is not
 * running inside a suspending transaction.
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
 * Room-generated implementation of {@link ConnDetailDao}.
 *
 */
public final class ConnDetailDao_Impl implements ConnDetailDao {
  /**
   * The database that every adapter, statement and query here runs against.
   */
  public final RoomDatabase __db;

  /**
   * Holds the INSERT statement that both insert and insertAll use.
   */
  public final EntityInsertionAdapter<ConnDetail> __insertionAdapterOfConnDetail;

  /**
   * Matches on primary key only, so the other fields of the passed entities play no part in a
   * delete.
   */
  public final EntityDeletionOrUpdateAdapter<ConnDetail> __deletionAdapterOfConnDetail;

  /**
   * A reusable statement: acquire it, bind it and run it, then release it so the next call can
   * take it again.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteBefore;

  public final SharedSQLiteStatement __preparedStmtOfUpdateCode;

  public ConnDetailDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConnDetail = new EntityInsertionAdapter<ConnDetail>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new ConnDetail with the default id gets a
        // generated key. A nonzero id is inserted as it is, and OR ABORT fails the insert if that
        // id already exists.
        return "INSERT OR ABORT INTO `conn_detail` (`id`,`i`,`p`,`t`,`n`,`c`,`a`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ConnDetail entity) {
        // Bind indexes follow the column list in createQuery: 1 id, 2 i, 3 p, 4 t, 5 n, 6 c, 7 a.
        statement.bindLong(1, entity.id);
        // A null string is bound with bindNull, so the column stores SQL NULL.
        if (entity.ip == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.ip);
        }
        statement.bindLong(3, entity.port);
        statement.bindLong(4, entity.time);
        statement.bindLong(5, entity.networkType);
        statement.bindLong(6, entity.code);
        if (entity.address == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.address);
        }
      }
    };
    this.__deletionAdapterOfConnDetail = new EntityDeletionOrUpdateAdapter<ConnDetail>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `conn_detail` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ConnDetail entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__preparedStmtOfDeleteBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // ts is the only parameter, and rows whose t equals ts are kept.
        final String _query = "DELETE FROM conn_detail WHERE t<?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new code and parameter 2 the row id, the order in which updateCode
        // binds them.
        final String _query = "UPDATE conn_detail SET c=? WHERE id=?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ConnDetail entity) {
    // If the insert aborts, the exception propagates past setTransactionSuccessful and
    // endTransaction rolls it back; otherwise the new row id is returned.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfConnDetail.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<ConnDetail> entity) {
    __db.assertNotSuspendingTransaction();
    // handleMultiple runs the id delete once per entity and sums the rows changed. Deleting three
    // entities, one of them already gone, returns 2, and an empty list returns 0.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfConnDetail.handleMultiple(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ConnDetail> findSince(final long ts) {
    final String _sql = "SELECT * FROM conn_detail WHERE t>=?";
    // Takes a pooled query with room for one argument; the finally block returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ts);
    __db.assertNotSuspendingTransaction();
    // Passing false means the cursor is not copied into memory before it is read.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop, so the column order of SELECT * does
      // not matter. A missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIp = CursorUtil.getColumnIndexOrThrow(_cursor, "i");
      final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "p");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "n");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      // getCount sizes the list up front, and no matching rows gives an empty list rather than
      // null.
      final List<ConnDetail> _result = new ArrayList<ConnDetail>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ConnDetail _item;
        _item = new ConnDetail();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // Only i and a are checked for NULL; the numeric columns are read directly.
        if (_cursor.isNull(_cursorIndexOfIp)) {
          _item.ip = null;
        } else {
          _item.ip = _cursor.getString(_cursorIndexOfIp);
        }
        _item.port = _cursor.getInt(_cursorIndexOfPort);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
        _item.code = _cursor.getInt(_cursorIndexOfCode);
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _item.address = null;
        } else {
          _item.address = _cursor.getString(_cursorIndexOfAddress);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, on success and on exception alike.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final List<ConnDetail> entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so one aborted row also rolls back every row
      // inserted before it.
      __insertionAdapterOfConnDetail.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBefore(final long ts) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts. It is released in finally
    // after endTransaction, so it goes back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBefore.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, ts);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBefore.release(_stmt);
    }
  }

  @Override
  public void updateCode(final long id, final int c) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCode.acquire();
    int _argIndex = 1;
    // c goes to parameter 1 and id to parameter 2, matching SET c=? WHERE id=?. Swapping them
    // would write to the wrong row.
    _stmt.bindLong(_argIndex, c);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id with no matching row changes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCode.release(_stmt);
    }
  }
}
