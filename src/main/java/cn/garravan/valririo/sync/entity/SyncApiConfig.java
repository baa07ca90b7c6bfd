/*
 * Plain holder of one apiconfig row. The table name comes from MappingCollection, which strips the
 * Sync prefix and lower-cases the rest, so renaming the class changes the table it maps to.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table apiconfig.
 */
public class SyncApiConfig extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private int typeNumber;
    /**
     * Its JSON shape depends on typeNumber; with 1001 it is read as FaceConfigModel.
     */
    private String customJson;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getTypeNumber() {
        return typeNumber;
    }

    public void setTypeNumber(int typeNumber) {
        this.typeNumber = typeNumber;
    }

    public String getCustomJson() {
        return customJson;
    }

    public void setCustomJson(String customJson) {
        this.customJson = customJson;
    }
}
