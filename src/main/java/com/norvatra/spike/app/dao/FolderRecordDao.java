/*
 * Maps FolderRecord objects to and from FOLDER_RECORD rows. bindValues writes the id, the name and
 * both timestamps, and readEntity rebuilds them. attachEntity hands the session to each entity so
 * that getCaptures can query CaptureRecordDao. Folder ids come from SQLite on insert and are
 * copied back into the entity.
 */
package com.norvatra.spike.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FOLDER_RECORD".
 */
public class FolderRecordDao extends AbstractDao<FolderRecord, Long> {

    public static final String TABLENAME = "FOLDER_RECORD";

    /**
     * Properties of entity FolderRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CreatedAt = new Property(2, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(3, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
    }

    /**
     * Kept so that attachEntity can give it to each FolderRecord.
     */
    private DaoSession daoSession;

    public FolderRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NAME is UNIQUE, so inserting a second folder with an existing name fails with a
        // constraint error. Both timestamps are stored as Date.getTime() milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "'FOLDER_RECORD' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT NOT NULL UNIQUE ," + // 1: name
                "'CREATED_AT' INTEGER NOT NULL ," + // 2: createdAt
                "'UPDATED_AT' INTEGER NOT NULL );"); // 3: updatedAt
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FolderRecord entity) {
        // Clears values left from the last use of this reused statement, so a null id stays
        // unbound.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // name, createdAt and updatedAt must all be non-null; a null Date throws
        // NullPointerException on getTime.
        stmt.bindString(2, entity.getName());
        stmt.bindLong(3, entity.getCreatedAt().getTime());
        stmt.bindLong(4, entity.getUpdatedAt().getTime());
    }

    @Override
    protected void attachEntity(FolderRecord entity) {
        super.attachEntity(entity);
        // Without this session, FolderRecord.getCaptures throws a DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FolderRecord readEntity(Cursor cursor, int offset) {
        return new FolderRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            new java.util.Date(cursor.getLong(offset + 2)), // createdAt
            new java.util.Date(cursor.getLong(offset + 3)) // updatedAt
        );
    }

    @Override
    public void readEntity(Cursor cursor, FolderRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        // Example: a stored 86400000 becomes a Date one day after the epoch.
        entity.setCreatedAt(new java.util.Date(cursor.getLong(offset + 2)));
        entity.setUpdatedAt(new java.util.Date(cursor.getLong(offset + 3)));
    }

    @Override
    protected Long updateKeyAfterInsert(FolderRecord entity, long rowId) {
        // Stores the row id that SQLite assigned, so a folder inserted with a null id ends up with
        // its real key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FolderRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
