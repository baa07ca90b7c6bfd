package cn.valririo.www.otto;

/**
 * The sale in progress changed; type says how (3: points payment cleared before recalculation).
 */
public class SaleEvent {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
