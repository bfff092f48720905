/*
 * First link of the migration chain, taking a version 5 database to 6 by creating the calibration
 * table; with no previous migration, an older database makes migrateFromVersion throw.
 */
package com.norvatra.spike.app.models.database.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.norvatra.spike.app.dao.CalibrationRecordDao;

public class V6AddCameraCalibrationsMigration extends AbstractDbMigration {

    @Override
    int getMigratedVersion() {
        return 6;
    }

    @Override
    public int getTargetVersion() {
        return 5;
    }

    @Override
    public AbstractDbMigration getPreviousMigration() {
        return null;
    }

    @Override
    public void applyMigration(SQLiteDatabase db) {
        CalibrationRecordDao.createTable(db, false);
    }
}
