package cn.valririo.www.otto;

/**
 * Asks the self-service screen named by type to refresh its cover.
 */
public class HysCoverNotifyEvent {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
