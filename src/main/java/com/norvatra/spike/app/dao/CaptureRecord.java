/*
 * Holds one CAPTURE_RECORD row in memory and, once CaptureRecordDao has attached it, loads its
 * folder on demand through the DaoSession. folderId and the cached FolderRecord are kept in step:
 * setFolderRecord writes both, and getFolderRecord reloads whenever folderId no longer matches the
 * key it last loaded.
 */
package com.norvatra.spike.app.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "CAPTURE_RECORD": one capture folder on disk, its thumbnail, its type
 * and the folder record it belongs to.
 */
public class CaptureRecord {

    private Long id;
    private String uuid;
    private String capturePath;
    private String thumbnailPath;
    private java.util.Date createdAt;
    private String type;
    private Long folderId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private FolderRecord folderRecord;
    /**
     * Key that the cached folderRecord was loaded for. Null means nothing is loaded yet, and a
     * value that differs from folderId forces a fresh load.
     */
    private Long folderRecord__resolvedKey;

    /**
     * Argument order matches columns 0 to 6 as read by CaptureRecordDao.readEntity.
     */
    public CaptureRecord(Long id, String uuid, String capturePath, String thumbnailPath, java.util.Date createdAt, String type, Long folderId) {
        this.id = id;
        this.uuid = uuid;
        this.capturePath = capturePath;
        this.thumbnailPath = thumbnailPath;
        this.createdAt = createdAt;
        this.type = type;
        this.folderId = folderId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCapturePath() {
        return capturePath;
    }

    public void setCapturePath(String capturePath) {
        this.capturePath = capturePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    /** To-one relationship, resolved on first access. */
    public FolderRecord getFolderRecord() {
        Long __key = this.folderId;
        // Example: the folder was loaded for key 3, then setFolderId(5) is called; 3 does not
        // equal 5, so this call loads folder 5 instead of returning the stale one.
        if (folderRecord__resolvedKey == null || !folderRecord__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                // Only an entity that has been read or inserted through its DAO gets a session, so
                // one built with new and never attached throws here.
                throw new DaoException("Entity is detached from DAO context");
            }
            FolderRecordDao targetDao = daoSession.getFolderRecordDao();
            FolderRecord folderRecordNew = targetDao.load(__key);
            // The load runs outside the lock; the lock only makes the object and its key change
            // together.
            synchronized (this) {
                folderRecord = folderRecordNew;
                folderRecord__resolvedKey = __key;
            }
        }
        return folderRecord;
    }

    public void setFolderRecord(FolderRecord folderRecord) {
        synchronized (this) {
            this.folderRecord = folderRecord;
            // Passing null clears folderId as well. A folder that has not been inserted has a null
            // id, so folderId becomes null too.
            folderId = folderRecord == null ? null : folderRecord.getId();
            folderRecord__resolvedKey = folderId;
        }
    }
}
