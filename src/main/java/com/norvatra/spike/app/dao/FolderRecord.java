package com.norvatra.spike.app.dao;

import java.util.List;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "FOLDER_RECORD": a named gallery folder holding capture records.
 */
public class FolderRecord {

    private Long id;
    private String name;
    private java.util.Date createdAt;
    private java.util.Date updatedAt;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<CaptureRecord> captures;

    public FolderRecord(Long id, String name, java.util.Date createdAt, java.util.Date updatedAt) {
        this.id = id;
        this.name = name;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

    public java.util.Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(java.util.Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<CaptureRecord> getCaptures() {
        if (captures == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CaptureRecordDao targetDao = daoSession.getCaptureRecordDao();
            List<CaptureRecord> capturesNew = targetDao._queryFolderRecord_Captures(id);
            synchronized (this) {
                if (captures == null) {
                    captures = capturesNew;
                }
            }
        }
        return captures;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCaptures() {
        captures = null;
    }
}
