/*
 * Adds a time window read and purge on column t, and an update of column c by row id, to the
 * shared insert and delete.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ConnDetailDao extends BaseDao<ConnDetail> {
    @Query("SELECT * FROM conn_detail WHERE t>=:ts")
    List<ConnDetail> findSince(long ts);

    /**
     * The strict less-than means that, for one ts, this and findSince split the rows with no
     * overlap.
     */
    @Query("DELETE FROM conn_detail WHERE t<:ts")
    void deleteBefore(long ts);

    @Query("UPDATE conn_detail SET c=:c WHERE id=:id")
    void updateCode(long id, int c);
}
