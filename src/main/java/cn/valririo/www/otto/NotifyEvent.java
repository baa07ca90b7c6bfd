package cn.valririo.www.otto;

/**
 * Bus event of a push notification that the main screen shows. Type 0: kitchen items were served
 * (GeTuiPushService.kitchenItems holds them).
 */
public class NotifyEvent {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
