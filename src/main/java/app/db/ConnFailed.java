/*
 * Room entity for the conn_failed table. It has the same shape as conn_detail but holds errorCode
 * in column e and has no c column, and the DAO's SQL must use these one-letter column names.
 */
package app.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "conn_failed")
public class ConnFailed {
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
    @ColumnInfo(name = "a")
    public String address;

    @ColumnInfo(name = "e")
    public int errorCode;

    /**
     * JSON form of every public field, using a new Gson on each call.
     */
    @Override
    public String toString() {
        return new com.google.gson.Gson().toJson(this);
    }
}
