package app.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;

import java.util.List;

/**
 * Base DAO interface providing common database operations for all entities.
 * <p>
 * This generic interface defines basic insert and delete operations that can be used
 * across different entity types in the application.
 * <p>
 * The {@code @Dao} annotation indicates this is a Data Access Object for Room.
 * 
 * @param <T> The entity type this DAO operates on
 */
@Dao
public interface BaseDao<T> {
    /**
     * Inserts a single entity into the database.
     * <p>
     * If the entity already exists, the insertion is aborted.
     * 
     * @param entity The entity to insert
     * @return The row ID of the inserted entity
     */
    @Insert
    long insert(T entity);

    /**
     * Inserts multiple entities into the database.
     * <p>
     * Note: Room automatically uses "OR ABORT" as the conflict strategy, which means
     * if any entity in the list already exists, the operation will be aborted.
     * The insertion is performed in a transaction.
     * 
     * @param entities The list of entities to insert
     */
    @Insert
    void insertAll(List<T> entities);

    /**
     * Deletes multiple entities from the database.
     * <p>
     * The deletion is performed based on the entity's primary key(s).
     * 
     * @param entities The list of entities to delete
     * @return The number of entities deleted
     */
    @Delete
    int delete(List<T> entities);
}
