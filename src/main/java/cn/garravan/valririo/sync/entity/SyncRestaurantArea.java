/*
 * Holds one downloaded restaurant-area row as plain fields with getters and setters and no logic.
 * An int id and a long uid sit side by side, both reading 0 until set, along with a name and an
 * int areaType.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table restaurantArea.
 */
public class SyncRestaurantArea extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private long uid;
    private String name;
    private int userId;
    /**
     * This is stored as a raw int with no range check, so any value the download supplies is kept
     * as is.
     */
    private int areaType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAreaType() {
        return areaType;
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }
}
