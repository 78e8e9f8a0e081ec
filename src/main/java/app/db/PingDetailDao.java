package app.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * Data Access Object (DAO) interface for PingDetail entities.
 * 
 * <p>The {@code @Dao} annotation indicates this is a Data Access Object for Room.
 */
@Dao
public interface PingDetailDao extends BaseDao<PingDetail> {
    /**
     * Finds ping details since the given timestamp, grouped by IP address.
     * 
     * <p>This query returns at most one record per IP address, limited to the
     * specified number of records.
     * 
     * @param ts The timestamp to start from
     * @param limit The maximum number of records to return
     * @return A list of ping details (at most one per IP address)
     */
    @Query("SELECT * FROM ping_detail WHERE ts>=:ts GROUP BY ip LIMIT :limit")
    List<PingDetail> findGrouped(long ts, int limit);

    /**
     * Deletes all records from the ping_detail table.
     */
    @Query("DELETE FROM ping_detail")
    void deleteAll();
}
