package cn.valririo.www.otto;

/**
 * The self-service theme changed; type names the change ("ThemeColorNotify").
 */
public class HysThemeColorNotifyEvent {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
