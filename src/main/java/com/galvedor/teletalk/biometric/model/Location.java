package com.galvedor.teletalk.biometric.model;

/**
 * A district or a thana as the location service lists it; a thana's ParentId is its district's Id.
 */
public class Location {
    private int Id;
    private int ParentId;
    private String LocationName;

    /**
     * An Id or ParentId never set reads 0, Java's int default.
     */
    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getParentId() {
        return ParentId;
    }

    public void setParentId(int parentId) {
        ParentId = parentId;
    }

    public String getLocationName() {
        return LocationName;
    }

    public void setLocationName(String locationName) {
        LocationName = locationName;
    }
}
