package com.norvatra.spike.app.models.database.migrations;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * One step in a chain of schema upgrades. Each step moves the database from getTargetVersion to
 * getMigratedVersion and links back to the step before it.
 */
public abstract class AbstractDbMigration {
    private static final String TAG = "DbMigration";

    /**
     * Get the version number that this migration migrates to.
     * @return integer target version number
     */
    abstract int getMigratedVersion();

    /**
     * Version number that this migration expects in order to be applied
     */
    abstract int getTargetVersion();

    /**
     * Implement SQL-code that will be run to bring current version to the target version.
     */
    abstract void applyMigration(SQLiteDatabase db);

    /**
     * This returns null for the earliest step in the chain. Below its target version, migration
     * then fails.
     */
    abstract AbstractDbMigration getPreviousMigration();


    /**
     * Logic that performs migration. Derived classes should override {@link #applyMigration(SQLiteDatabase)}
     * to provide custom functionality. If dbVersion is lower than {@link #getTargetVersion()}, the previous
     * migration is applied first and must bring the database to the target version.
     */
    public int migrateFromVersion(SQLiteDatabase db, int dbVersion) {
        Log.d(TAG, "Migrating from DB, migration version = " + getMigratedVersion() + ", db version = " + dbVersion);
        // Older databases are first walked back through the chain recursively, so the steps run
        // from oldest to newest. For example, a V10 step with dbVersion 7 runs V8, then V9, then
        // V10.
        if (dbVersion < getTargetVersion()) {
            if (getPreviousMigration() == null) {
                throw new IllegalStateException("Unable to apply DB migration: current version " + dbVersion +
                    " is lower than target for this migration");
            }
            // The previous step must land exactly on this step's target version, or the chain is
            // broken.
            if (getPreviousMigration().migrateFromVersion(db, dbVersion) != getTargetVersion()) {
                throw new IllegalStateException("Unable to apply DB migration: expected previous" +
                    "migration to bump version to " + getTargetVersion());
            }
        }
        Log.d(TAG, String.format("Applying DB migration: target version = %d, migrated version = %d",
            getTargetVersion(), getMigratedVersion()));
        // This runs with no check that dbVersion equals the target version. A database that is
        // already newer would have the step applied again.
        applyMigration(db);

        return getMigratedVersion();
    }
}
