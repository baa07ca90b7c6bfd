package cn.valririo.www.otto;

/**
 * A takeout order changed state by itself (platform push or automatic handling). state is the
 * order state code (100: handled locally); the logistics fields are set when a rider was assigned.
 */
public class TakeOutOrderAutoEvent {

    private final String orderNo;
    private final int state;
    private long logisticsOrderUid;
    private String platform;
    private int type;

    public TakeOutOrderAutoEvent(String orderNo, int state) {
        this.orderNo = orderNo;
        this.state = state;
    }

    public TakeOutOrderAutoEvent(String orderNo, int state, long logisticsOrderUid, String platform) {
        this(orderNo, state);
        this.logisticsOrderUid = logisticsOrderUid;
        this.platform = platform;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getState() {
        return state;
    }

    public long getLogisticsOrderUid() {
        return logisticsOrderUid;
    }

    public String getPlatform() {
        return platform;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
