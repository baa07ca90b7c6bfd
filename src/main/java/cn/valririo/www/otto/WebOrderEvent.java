package cn.valririo.www.otto;

/**
 * Web (online) orders changed; type says how (0 new orders, 3 state changes).
 */
public class WebOrderEvent {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
