/*
 * Maps SubscriptionRecord objects to and from SUBSCRIPTION_RECORD, a table with no primary key.
 * bindValues and both readEntity methods use the same four columns in the same order. Every key
 * method returns null, so this DAO never identifies a row by key.
 */
package com.norvatra.spike.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SUBSCRIPTION_RECORD" (no primary key).
 */
public class SubscriptionRecordDao extends AbstractDao<SubscriptionRecord, Void> {

    public static final String TABLENAME = "SUBSCRIPTION_RECORD";

    /**
     * Properties of entity SubscriptionRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property TrialStartDate = new Property(0, long.class, "trialStartDate", false, "TRIAL_START_DATE");
        public final static Property TrialEndDate = new Property(1, long.class, "trialEndDate", false, "TRIAL_END_DATE");
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
        public final static Property LastUpdateTimestamp = new Property(3, long.class, "lastUpdateTimestamp", false, "LAST_UPDATE_TIMESTAMP");
    }

    public SubscriptionRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only STATUS may be NULL; the three INTEGER columns are NOT NULL and match the entity's
        // primitive longs.
        db.execSQL("CREATE TABLE " + constraint + "'SUBSCRIPTION_RECORD' (" + //
                "'TRIAL_START_DATE' INTEGER NOT NULL ," + // 0: trialStartDate
                "'TRIAL_END_DATE' INTEGER NOT NULL ," + // 1: trialEndDate
                "'STATUS' TEXT," + // 2: status
                "'LAST_UPDATE_TIMESTAMP' INTEGER NOT NULL );"); // 3: lastUpdateTimestamp
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SubscriptionRecord entity) {
        // Clearing leaves position 3 NULL when status is null, rather than holding a status bound
        // for an earlier row.
        stmt.clearBindings();
        // Bind positions are the column index plus one, so TRIAL_START_DATE, which is column 0,
        // binds at 1.
        stmt.bindLong(1, entity.getTrialStartDate());
        stmt.bindLong(2, entity.getTrialEndDate());

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }
        stmt.bindLong(4, entity.getLastUpdateTimestamp());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so nothing is read from the cursor.
        return null;
    }

    @Override
    public SubscriptionRecord readEntity(Cursor cursor, int offset) {
        // Only status is null-checked; the other columns are NOT NULL, so getLong reads them
        // directly.
        return new SubscriptionRecord( //
            cursor.getLong(offset + 0), // trialStartDate
            cursor.getLong(offset + 1), // trialEndDate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // status
            cursor.getLong(offset + 3) // lastUpdateTimestamp
        );
    }

    @Override
    public void readEntity(Cursor cursor, SubscriptionRecord entity, int offset) {
        entity.setTrialStartDate(cursor.getLong(offset + 0));
        entity.setTrialEndDate(cursor.getLong(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastUpdateTimestamp(cursor.getLong(offset + 3));
    }

    /**
     * The row id returned by the insert is dropped, because the entity has no field for it.
     */
    @Override
    protected Void updateKeyAfterInsert(SubscriptionRecord entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /**
     * Returns null even for a loaded entity, because the entity holds no key.
     */
    @Override
    public Void getKey(SubscriptionRecord entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
