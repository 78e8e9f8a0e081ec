package app.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Entity class representing ping test results in the database.
 * 
 * <p>The annotations {@code @Entity}, {@code @PrimaryKey}, and {@code @ColumnInfo}
 * configure the table name, primary key, and column mappings for Room.
 */
@Entity(tableName = "ping_detail")
public class PingDetail {
    /**
     * Primary key for the ping detail record.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    /**
     * The IP address that was pinged.
     * Corresponds to "ip" column in the database.
     */
    @ColumnInfo(name = "ip")
    public String ip;

    /**
     * The type of network connection at the time of the ping test.
     * Corresponds to "network_type" column in the database.
     */
    @ColumnInfo(name = "network_type")
    public int networkType;

    /**
     * The average round-trip time.
     * Corresponds to "avg_time" column in the database.
     */
    @ColumnInfo(name = "avg_time")
    public float avgTime;

    /**
     * The maximum round-trip time.
     * Corresponds to "max_time" column in the database.
     */
    @ColumnInfo(name = "max_time")
    public float maxTime;

    /**
     * The minimum round-trip time.
     * Corresponds to "min_time" column in the database.
     */
    @ColumnInfo(name = "min_time")
    public float minTime;

    /**
     * The mean deviation (mdev) of the round-trip times.
     * Corresponds to "mdev" column in the database.
     */
    @ColumnInfo(name = "mdev")
    public float mdev;

    /**
     * The number of packets of the ping test.
     * Corresponds to "packets" column in the database.
     */
    @ColumnInfo(name = "packets")
    public int packets;

    /**
     * The packet loss of the ping test.
     * Corresponds to "loss" column in the database.
     */
    @ColumnInfo(name = "loss")
    public int loss;

    /**
     * The timestamp of this record.
     * Corresponds to "ts" column in the database.
     */
    @ColumnInfo(name = "ts")
    public long timestamp;

    /**
     * Provides a string representation of this PingDetail object as JSON.
     * 
     * @return A JSON string representation of this object
     */
    @Override
    public String toString() {
        // Uses the same Gson call as ConnDetail and ConnFailed, so all three entities print
        // in the same form. A new instance is made on every call.
        return new com.google.gson.Gson().toJson(this);
    }
}
