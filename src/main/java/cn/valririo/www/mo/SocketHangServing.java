/*
 * Serializable message tying a serving time string and an int flag to one item of one hung order,
 * identified by hangOrderUid and hangOrderItemUid.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SocketHangServing implements Serializable {
    private static final long serialVersionUID = 1L;

    private int flag;
    private long hangOrderItemUid;
    private long hangOrderUid;
    /**
     * Kept as a string with no parsing or format check; both uids read 0 when never set.
     */
    private String servingTime;

    public SocketHangServing() {
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getHangOrderItemUid() {
        return hangOrderItemUid;
    }

    public void setHangOrderItemUid(long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public String getServingTime() {
        return servingTime;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }
}
