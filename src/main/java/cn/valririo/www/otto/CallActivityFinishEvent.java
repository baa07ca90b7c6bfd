package cn.valririo.www.otto;

/**
 * Asks the screen named by type (its class simple name) to close.
 */
public class CallActivityFinishEvent {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
