package com.norvatra.spike.app.dao;

/**
 * Entity mapped to table "CAPTURE_TYPE": the names a capture record's TYPE may take.
 */
public class CaptureType {

    private String name;

    public CaptureType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
