/*
 * Holds one product tag: its uid, name, group uid, user id and an optional order index, built
 * either empty or in one step.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductTag implements Serializable {
    private static final long serialVersionUID = 1L;

    private long groupUid;
    private int userId;
    private long uid;
    private String name;
    /**
     * An Integer, unlike the other numbers, so it can be null when no order index was given;
     * unboxing a null value into an int throws NullPointerException.
     */
    private Integer orderIndex;

    public SdkProductTag() {
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(Integer orderIndex) {
        this.orderIndex = orderIndex;
    }
    /**
     * The arguments come in a different order from the fields, with groupUid last, so callers must
     * pass userId, uid, name, orderIndex and groupUid in that order.
     */
    public SdkProductTag(int userId, long uid, String name, Integer orderIndex, long groupUid) {
        this.userId = userId;
        this.uid = uid;
        this.name = name;
        this.orderIndex = orderIndex;
        this.groupUid = groupUid;
    }

}
