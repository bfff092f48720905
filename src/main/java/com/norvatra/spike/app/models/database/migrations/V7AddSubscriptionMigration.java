/*
 * Takes a version 6 database to version 7 by creating the subscription table, running
 * V6AddCameraCalibrationsMigration first when the database is older than version 6, which in turn
 * fails below version 5.
 */
package com.norvatra.spike.app.models.database.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.norvatra.spike.app.dao.SubscriptionRecordDao;

public class V7AddSubscriptionMigration extends AbstractDbMigration {

    @Override
    public void applyMigration(SQLiteDatabase db) {
        SubscriptionRecordDao.createTable(db, false);
    }

    @Override
    public AbstractDbMigration getPreviousMigration() {
        return new V6AddCameraCalibrationsMigration();
    }

    @Override
    int getMigratedVersion() {
        return 7;
    }

    @Override
    public int getTargetVersion() {
        return 6;
    }
}
