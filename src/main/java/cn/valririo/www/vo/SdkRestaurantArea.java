/*
 * Describes a seating area and its tables: a long uid, a name, an int userId and areaType, and a
 * list of SdkRestaurantTable objects. Three constructors give an empty area, one keyed only by
 * uid, or a fully filled one. The list is stored and returned as the same reference, so edits made
 * through either side show in both.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkRestaurantArea implements Serializable {
    private static final long serialVersionUID = 1L;

    private int areaType;
    private String name;
    private List<SdkRestaurantTable> sdkRestaurantTables;
    private long uid;
    private int userId;

    public SdkRestaurantArea() {
    }

    public int getAreaType() {
        return areaType;
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
    /**
     * Leaves name and the table list null and the ints 0, so callers must null-check
     * getSdkRestaurantTables before iterating.
     */
    public SdkRestaurantArea(long uid) {
        this.uid = uid;
    }

    public SdkRestaurantArea(long uid, String name, int userId, int areaType, List<SdkRestaurantTable> sdkRestaurantTables) {
        this.uid = uid;
        this.name = name;
        this.userId = userId;
        this.areaType = areaType;
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

}
