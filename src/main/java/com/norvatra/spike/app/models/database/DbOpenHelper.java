/*
 * Opens the app's SQLite database. A fresh install gets every table from the generated schema plus
 * the static rows that the capture-type migration provides. An upgrade is dispatched on the target
 * version to one migration class, which receives the old version. The versions handled are 6 to
 * 10; any other target version changes nothing.
 */
package com.norvatra.spike.app.models.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvatra.spike.app.dao.DaoMaster;
import com.norvatra.spike.app.models.database.migrations.V10MigrateCaptureImagesMigration;
import com.norvatra.spike.app.models.database.migrations.V6AddCameraCalibrationsMigration;
import com.norvatra.spike.app.models.database.migrations.V7AddSubscriptionMigration;
import com.norvatra.spike.app.models.database.migrations.V8AddCaptureTypeMigration;
import com.norvatra.spike.app.models.database.migrations.V9AddGyroSupportedMigration;

public class DbOpenHelper extends SQLiteOpenHelper{

    private static final String TAG = DbOpenHelper.class.getSimpleName();

    /**
     * Kept only for the creation log message.
     */
    private int version;

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.version = version;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Creating tables for schema version: " + version);
        // With false, the tables are created without an if-not-exists guard, so this expects an
        // empty database.
        DaoMaster.createAllTables(db, false);
        // Fresh installs need the same static rows that existing databases get when they upgrade
        // to version 8.
        V8AddCaptureTypeMigration.populateStaticTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrading DB from v"+oldVersion + " to v"+newVersion);

        // only the migration for the new schema version is run, given the old version
        switch (newVersion) {
            case 6:
                new V6AddCameraCalibrationsMigration().migrateFromVersion(db, oldVersion);
                break;
            case 7:
                new V7AddSubscriptionMigration().migrateFromVersion(db, oldVersion);
                break;
            case 8:
                new V8AddCaptureTypeMigration().migrateFromVersion(db, oldVersion);
                break;
            case 9:
                new V9AddGyroSupportedMigration().migrateFromVersion(db, oldVersion);
                break;
            case 10:
                new V10MigrateCaptureImagesMigration().migrateFromVersion(db, oldVersion);
                break;

            default:
                break;
        }
    }
}
