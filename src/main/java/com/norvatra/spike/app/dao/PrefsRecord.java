/*
 * Holds one setting from PREFS_RECORD. id is the row key, key is unique in the table, and
 * longValue is a primitive, so it cannot be null.
 */
package com.norvatra.spike.app.dao;

/**
 * Entity mapped to table "PREFS_RECORD": a long value stored under a unique key.
 */
public class PrefsRecord {

    private Long id;
    private String key;
    private long longValue;

    public PrefsRecord(Long id, String key, long longValue) {
        this.id = id;
        this.key = key;
        this.longValue = longValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getLongValue() {
        return longValue;
    }

    public void setLongValue(long longValue) {
        this.longValue = longValue;
    }
}
