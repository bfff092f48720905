/*
 * Takes a version 8 database to version 9 by adding a GYRO_SUPPORTED integer column, defaulting to
 * 0, to the calibration records, after running V8AddCaptureTypeMigration when the database is
 * older.
 */
package com.norvatra.spike.app.models.database.migrations;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class V9AddGyroSupportedMigration extends AbstractDbMigration {

    final int THIS_MIGRATION = 9;

    @Override
    int getMigratedVersion() {
        return THIS_MIGRATION;
    }

    @Override
    int getTargetVersion() {
        return THIS_MIGRATION - 1;
    }

    @Override
    AbstractDbMigration getPreviousMigration() {
        return new V8AddCaptureTypeMigration();
    }

    @Override
    void applyMigration(SQLiteDatabase db) {
        // Because any SQLException from the ALTER is swallowed, the migration reports version 9
        // whether or not the column was added.
        try {
            final String addGyroToCalibrationRecords =
                    "ALTER TABLE 'CALIBRATION_RECORD' ADD 'GYRO_SUPPORTED' INTEGER DEFAULT 0";


            db.execSQL(addGyroToCalibrationRecords);
        } catch (SQLException e) {
            // The column may already exist; the error is ignored.
        }
    }
}
