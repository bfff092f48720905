/*
 * Builds the schema and sessions. createAllTables issues each DAO's CREATE TABLE, the constructor
 * registers every DAO class so that its column config is prepared once, and each newSession copies
 * that config into a new DaoSession on the same database.
 */
package com.norvatra.spike.app.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 10): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 10;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        CaptureTypeDao.createTable(db, ifNotExists);
        FolderRecordDao.createTable(db, ifNotExists);
        // CAPTURE_RECORD declares no foreign key to FOLDER_RECORD, so creating it after
        // FOLDER_RECORD is not required for the SQL to succeed.
        CaptureRecordDao.createTable(db, ifNotExists);
        PrefsRecordDao.createTable(db, ifNotExists);
        CalibrationRecordDao.createTable(db, ifNotExists);
        SubscriptionRecordDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CaptureTypeDao.class);
        registerDaoClass(FolderRecordDao.class);
        registerDaoClass(CaptureRecordDao.class);
        registerDaoClass(PrefsRecordDao.class);
        registerDaoClass(CalibrationRecordDao.class);
        registerDaoClass(SubscriptionRecordDao.class);
    }

    public DaoSession newSession() {
        // Uses the Session identity scope unless the caller passes another type.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
