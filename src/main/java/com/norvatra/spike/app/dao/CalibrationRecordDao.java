package com.norvatra.spike.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CALIBRATION_RECORD".
 */
public class CalibrationRecordDao extends AbstractDao<CalibrationRecord, Long> {

    public static final String TABLENAME = "CALIBRATION_RECORD";

    /**
     * Properties of entity CalibrationRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ModelIdentifier = new Property(1, String.class, "modelIdentifier", false, "MODEL_IDENTIFIER");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property HorizontalViewAngle = new Property(3, double.class, "horizontalViewAngle", false, "HORIZONTAL_VIEW_ANGLE");
        public final static Property VerticalViewAngle = new Property(4, double.class, "verticalViewAngle", false, "VERTICAL_VIEW_ANGLE");
        public final static Property Calibrated = new Property(5, boolean.class, "calibrated", false, "CALIBRATED");
        public final static Property GyroSupported = new Property(6, boolean.class, "gyroSupported", false, "GYRO_SUPPORTED");
    }

    public CalibrationRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'CALIBRATION_RECORD' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MODEL_IDENTIFIER' TEXT," + // 1: modelIdentifier
                "'DISPLAY_NAME' TEXT," + // 2: displayName
                "'HORIZONTAL_VIEW_ANGLE' REAL NOT NULL ," + // 3: horizontalViewAngle
                "'VERTICAL_VIEW_ANGLE' REAL NOT NULL ," + // 4: verticalViewAngle
                "'CALIBRATED' INTEGER NOT NULL ," + // 5: calibrated
                "'GYRO_SUPPORTED' INTEGER NOT NULL );"); // 6: gyroSupported
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CalibrationRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String modelIdentifier = entity.getModelIdentifier();
        if (modelIdentifier != null) {
            stmt.bindString(2, modelIdentifier);
        }

        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }
        stmt.bindDouble(4, entity.getHorizontalViewAngle());
        stmt.bindDouble(5, entity.getVerticalViewAngle());
        stmt.bindLong(6, entity.getCalibrated() ? 1L : 0L);
        stmt.bindLong(7, entity.getGyroSupported() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CalibrationRecord readEntity(Cursor cursor, int offset) {
        return new CalibrationRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // modelIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // displayName
            cursor.getDouble(offset + 3), // horizontalViewAngle
            cursor.getDouble(offset + 4), // verticalViewAngle
            cursor.getShort(offset + 5) != 0, // calibrated
            cursor.getShort(offset + 6) != 0 // gyroSupported
        );
    }

    @Override
    public void readEntity(Cursor cursor, CalibrationRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setModelIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHorizontalViewAngle(cursor.getDouble(offset + 3));
        entity.setVerticalViewAngle(cursor.getDouble(offset + 4));
        entity.setCalibrated(cursor.getShort(offset + 5) != 0);
        entity.setGyroSupported(cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(CalibrationRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CalibrationRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
