/*
 * Takes a version 7 database to version 8: it creates the capture type lookup table, fills it with
 * the two built-in capture types, and adds a TYPE column to CAPTURE_RECORD that references that
 * table.
 */
package com.norvatra.spike.app.models.database.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.norvatra.spike.app.dao.CaptureType;
import com.norvatra.spike.app.dao.CaptureTypeDao;
import com.norvatra.spike.app.dao.DaoMaster;
import com.norvatra.spike.app.dao.DaoSession;
import com.norvatra.spike.app.models.SpikeCaptureType;

import java.util.Locale;

public class V8AddCaptureTypeMigration extends AbstractDbMigration {

    final int THIS_MIGRATION = 8;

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
        return new V7AddSubscriptionMigration();
    }

    @Override
    void applyMigration(SQLiteDatabase db) {
        // Unlike the other migrations this passes true, so an existing CAPTURE_TYPE table is kept
        // rather than raising an error.
        CaptureTypeDao.createTable(db, true);

        // The lookup rows are inserted before the column is added, so the PHOTO_MEASURE default
        // given to every existing capture already names a CAPTURE_TYPE row.
        populateStaticTables(db);

        // Set the default type of existing captures to be a PHOTO_MEASURE
        final String addTypeToCaptures = String.format(Locale.US,
                "ALTER TABLE 'CAPTURE_RECORD' ADD 'TYPE' TEXT NOT NULL DEFAULT '%s' REFERENCES CAPTURE_TYPE(NAME)",
                SpikeCaptureType.PHOTO_MEASURE.toString());

        db.execSQL(addTypeToCaptures);
    }

    public static void populateStaticTables(SQLiteDatabase db) {
        DaoSession daoSession = new DaoMaster(db).newSession();

        String[] staticTypesToInsert = new String[]{
                SpikeCaptureType.PHOTO_MEASURE.toString(),
                SpikeCaptureType.POINT_TO_POINT.toString()
        };

        CaptureTypeDao captureTypeDao = daoSession.getCaptureTypeDao();

        for (String entry : staticTypesToInsert) {
            captureTypeDao.insert(new CaptureType(entry));
        }
    }
}
