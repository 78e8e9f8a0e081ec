/*
 * Room entity for the conn_detail table. Each public field maps to a one-letter column, and the
 * DAO's raw SQL must use those column names.
 */
package app.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "conn_detail")
public class ConnDetail {
    @PrimaryKey(autoGenerate = true)
    public long id;
    @ColumnInfo(name = "i")
    public String ip;
    @ColumnInfo(name = "p")
    public int port;
    @ColumnInfo(name = "t")
    public long time;
    @ColumnInfo(name = "n")
    public int networkType;
    @ColumnInfo(name = "c")
    public int code;
    @ColumnInfo(name = "a")
    public String address;

    /**
     * Serializes every public field to JSON, using a new Gson on each call.
     */
    @Override
    public String toString() {
        return new com.google.gson.Gson().toJson(this);
    }
}
