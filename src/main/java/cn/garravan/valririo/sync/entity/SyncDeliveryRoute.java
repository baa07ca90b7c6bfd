package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table deliveryroute.
 */
public class SyncDeliveryRoute extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    private String routeName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }
}
