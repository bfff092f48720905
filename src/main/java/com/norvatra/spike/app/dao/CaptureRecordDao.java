/*
 * Maps CaptureRecord objects to and from the CAPTURE_RECORD table for the greenDAO AbstractDao
 * base class, which calls bindValues to write a row and readKey and readEntity to rebuild one.
 * Attached records are given the session so that their folder can load. The query from a folder to
 * its captures is built once and then reused with a new parameter on each call.
 */
package com.norvatra.spike.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * DAO for table "CAPTURE_RECORD".
 */
public class CaptureRecordDao extends AbstractDao<CaptureRecord, Long> {

    public static final String TABLENAME = "CAPTURE_RECORD";

    /**
     * Properties of entity CaptureRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in the row and matches the cursor offsets
         * and bind indices used below. Id is the only primary key property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property CapturePath = new Property(2, String.class, "capturePath", false, "CAPTURE_PATH");
        public final static Property ThumbnailPath = new Property(3, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property CreatedAt = new Property(4, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property FolderId = new Property(6, Long.class, "folderId", false, "FOLDER_ID");
    }

    private DaoSession daoSession;

    /**
     * Built on first use in _queryFolderRecord_Captures and shared by every later call.
     */
    private Query<CaptureRecord> folderRecord_CapturesQuery;

    public CaptureRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // FOLDER_ID is a plain nullable INTEGER with no REFERENCES clause, so the database does
        // not check that the folder exists. CREATED_AT stores Date.getTime() milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "'CAPTURE_RECORD' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UUID' TEXT NOT NULL ," + // 1: uuid
                "'CAPTURE_PATH' TEXT NOT NULL ," + // 2: capturePath
                "'THUMBNAIL_PATH' TEXT," + // 3: thumbnailPath
                "'CREATED_AT' INTEGER NOT NULL ," + // 4: createdAt
                "'TYPE' TEXT NOT NULL ," + // 5: type
                "'FOLDER_ID' INTEGER);"); // 6: folderId
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CaptureRecord entity) {
        // The statement is reused, and a null field is skipped rather than bound, so clearing
        // first makes it read as NULL instead of the previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, so column 0 (id) binds at 1. When id is null nothing is
            // bound and AUTOINCREMENT assigns the key.
            stmt.bindLong(1, id);
        }
        // uuid, capturePath and type must be non-null, matching their NOT NULL columns.
        stmt.bindString(2, entity.getUuid());
        stmt.bindString(3, entity.getCapturePath());

        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(4, thumbnailPath);
        }
        // createdAt must be non-null; a null Date throws NullPointerException on getTime.
        stmt.bindLong(5, entity.getCreatedAt().getTime());
        stmt.bindString(6, entity.getType());

        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(7, folderId);
        }
    }

    @Override
    protected void attachEntity(CaptureRecord entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. With offset 4, id is read
        // from column 4 and folderId from column 10.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CaptureRecord readEntity(Cursor cursor, int offset) {
        return new CaptureRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // uuid
            cursor.getString(offset + 2), // capturePath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thumbnailPath
            new java.util.Date(cursor.getLong(offset + 4)), // createdAt
            cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // folderId
        );
    }

    @Override
    public void readEntity(Cursor cursor, CaptureRecord entity, int offset) {
        // Refills an existing object in place, field for field, in the same way as the
        // constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.getString(offset + 1));
        entity.setCapturePath(cursor.getString(offset + 2));
        entity.setThumbnailPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatedAt(new java.util.Date(cursor.getLong(offset + 4)));
        entity.setType(cursor.getString(offset + 5));
        entity.setFolderId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(CaptureRecord entity, long rowId) {
        // Copies the SQLite row id into the entity so that later update or delete calls find the
        // row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CaptureRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "captures" to-many relationship of FolderRecord. */
    public List<CaptureRecord> _queryFolderRecord_Captures(Long folderId) {
        synchronized (this) {
            if (folderRecord_CapturesQuery == null) {
                QueryBuilder<CaptureRecord> queryBuilder = queryBuilder();
                // eq(null) only leaves a placeholder for parameter 0; the real folder id is set on
                // each call below.
                queryBuilder.where(Properties.FolderId.eq(null));
                folderRecord_CapturesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query instance for the calling thread, so setting its parameter
        // does not disturb other threads that use the shared query.
        Query<CaptureRecord> query = folderRecord_CapturesQuery.forCurrentThread();
        query.setParameter(0, folderId);
        return query.list();
    }
}
