/*
 * Maps PrefsRecord objects to and from PREFS_RECORD rows. Unlike the capture and folder DAOs, it
 * keeps no session and attaches none to entities, because PrefsRecord has no relation to load.
 */
package com.norvatra.spike.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PREFS_RECORD".
 */
public class PrefsRecordDao extends AbstractDao<PrefsRecord, Long> {

    public static final String TABLENAME = "PREFS_RECORD";

    /**
     * Properties of entity PrefsRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property LongValue = new Property(2, long.class, "longValue", false, "LONG_VALUE");
    }

    public PrefsRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // KEY is UNIQUE, so inserting a second record with an existing key fails with a constraint
        // error.
        db.execSQL("CREATE TABLE " + constraint + "'PREFS_RECORD' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'KEY' TEXT NOT NULL UNIQUE ," + // 1: key
                "'LONG_VALUE' INTEGER NOT NULL );"); // 2: longValue
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PrefsRecord entity) {
        // The statement is reused, so old bindings are cleared before a null id is left unbound.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // key must be non-null. longValue is a primitive and is always bound.
        stmt.bindString(2, entity.getKey());
        stmt.bindLong(3, entity.getLongValue());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PrefsRecord readEntity(Cursor cursor, int offset) {
        return new PrefsRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // key
            cursor.getLong(offset + 2) // longValue
        );
    }

    @Override
    public void readEntity(Cursor cursor, PrefsRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.getString(offset + 1));
        // LONG_VALUE is NOT NULL, so getLong is read without a null check.
        entity.setLongValue(cursor.getLong(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(PrefsRecord entity, long rowId) {
        // Copies the SQLite-assigned row id back, so the entity can be updated or deleted by key
        // after the insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PrefsRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
