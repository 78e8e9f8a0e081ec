/*
 * The same time window read and purge as the conn_detail DAO, run on conn_failed, with no per-row
 * update.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ConnFailedDao extends BaseDao<ConnFailed> {
    @Query("SELECT * FROM conn_failed WHERE t>=:ts")
    List<ConnFailed> findSince(long ts);

    @Query("DELETE FROM conn_failed WHERE t<:ts")
    void deleteBefore(long ts);
}
