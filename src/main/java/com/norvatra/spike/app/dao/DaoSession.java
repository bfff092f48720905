/*
 * Creates one DAO per entity on a single database and identity scope type, and registers each DAO
 * under its entity class so that the base session can find the right DAO for an entity passed to
 * it. Entities reach one another through these getters; for example, CaptureRecord.getFolderRecord
 * calls getFolderRecordDao.
 */
package com.norvatra.spike.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO per entity, all on the same database and identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final CaptureTypeDao captureTypeDao;
    private final FolderRecordDao folderRecordDao;
    private final CaptureRecordDao captureRecordDao;
    private final PrefsRecordDao prefsRecordDao;
    private final CalibrationRecordDao calibrationRecordDao;
    private final SubscriptionRecordDao subscriptionRecordDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Every DAO receives this session. CaptureRecordDao and FolderRecordDao keep it and hand
        // it to the entities they attach.
        captureTypeDao = new CaptureTypeDao(config(daoConfigMap, CaptureTypeDao.class, type), this);
        folderRecordDao = new FolderRecordDao(config(daoConfigMap, FolderRecordDao.class, type), this);
        captureRecordDao = new CaptureRecordDao(config(daoConfigMap, CaptureRecordDao.class, type), this);
        prefsRecordDao = new PrefsRecordDao(config(daoConfigMap, PrefsRecordDao.class, type), this);
        calibrationRecordDao = new CalibrationRecordDao(config(daoConfigMap, CalibrationRecordDao.class, type), this);
        subscriptionRecordDao = new SubscriptionRecordDao(config(daoConfigMap, SubscriptionRecordDao.class, type), this);

        // Each entity class maps to exactly one DAO, so the base session can route an entity
        // object to its DAO.
        registerDao(CaptureType.class, captureTypeDao);
        registerDao(FolderRecord.class, folderRecordDao);
        registerDao(CaptureRecord.class, captureRecordDao);
        registerDao(PrefsRecord.class, prefsRecordDao);
        registerDao(CalibrationRecord.class, calibrationRecordDao);
        registerDao(SubscriptionRecord.class, subscriptionRecordDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Clones the master's config so that each session gets its own identity scope instead of
        // sharing cached entities with other sessions. A DAO class that DaoMaster did not register
        // yields null here and throws a NullPointerException.
        DaoConfig daoConfig = daoConfigMap.get(daoClass).clone();
        daoConfig.initIdentityScope(type);
        return daoConfig;
    }

    public CaptureTypeDao getCaptureTypeDao() {
        return captureTypeDao;
    }

    public FolderRecordDao getFolderRecordDao() {
        return folderRecordDao;
    }

    public CaptureRecordDao getCaptureRecordDao() {
        return captureRecordDao;
    }

    public PrefsRecordDao getPrefsRecordDao() {
        return prefsRecordDao;
    }

    public CalibrationRecordDao getCalibrationRecordDao() {
        return calibrationRecordDao;
    }

    public SubscriptionRecordDao getSubscriptionRecordDao() {
        return subscriptionRecordDao;
    }
}
