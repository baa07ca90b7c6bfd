/*
 * Holds one user config entry: the user's id, a numeric config type and its value as a string,
 * stored and read back unchanged.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table userconfig.
 */
public class SyncUserConfig extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private int configTypeNumber;
    /**
     * The value stays text whatever the type number, so callers must parse it themselves.
     */
    private String configValue;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getConfigTypeNumber() {
        return configTypeNumber;
    }

    public void setConfigTypeNumber(int configTypeNumber) {
        this.configTypeNumber = configTypeNumber;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
