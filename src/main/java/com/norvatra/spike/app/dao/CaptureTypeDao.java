/*
 * Reads and writes CAPTURE_TYPE rows, which have a single NAME column and no primary key. The key
 * type is Void and every key method returns null, so this DAO never identifies a row by key.
 */
package com.norvatra.spike.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CAPTURE_TYPE" (no primary key).
 */
public class CaptureTypeDao extends AbstractDao<CaptureType, Void> {

    public static final String TABLENAME = "CAPTURE_TYPE";

    /**
     * Properties of entity CaptureType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Name = new Property(0, String.class, "name", false, "NAME");
    }

    public CaptureTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'CAPTURE_TYPE' (" + //
                "'NAME' TEXT NOT NULL );"); // 0: name
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CaptureType entity) {
        stmt.clearBindings();
        // name must be non-null, matching the NOT NULL column.
        stmt.bindString(1, entity.getName());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so nothing is read from the cursor.
        return null;
    }

    @Override
    public CaptureType readEntity(Cursor cursor, int offset) {
        return new CaptureType(cursor.getString(offset + 0));
    }

    @Override
    public void readEntity(Cursor cursor, CaptureType entity, int offset) {
        entity.setName(cursor.getString(offset + 0));
    }

    /**
     * The row id produced by the insert is dropped, because the entity has no field to hold it.
     */
    @Override
    protected Void updateKeyAfterInsert(CaptureType entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(CaptureType entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
