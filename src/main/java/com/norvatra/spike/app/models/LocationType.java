package com.norvatra.spike.app.models;

/**
 * toString gives the lowercase form, but name() and valueOf still use uppercase.
 */
public enum LocationType {
    /**
     * Indicates the location is stored in Cartesian coordinates.
     */
    LOCAL {
        @Override
        public String toString() {
            return "local";
        }
    },

    /**
     * Indicates the location is stored in Cartesian coordinates relative to some arbitrary offset.
     */
    TARGET {
        @Override
        public String toString() {
            return "target";
        }
    };
}
