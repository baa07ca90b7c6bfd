/*
 * Holds one tag group: its uid, name, group type, order index, user id and a select flag.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductTagGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * setGroupType and setOrderIndex take shorts, so int values need a cast and must fit in -32768
     * to 32767.
     */
    private short groupType;
    private String name;
    private short orderIndex;
    private long uid;
    private int userId;
    private boolean select;

    public SdkProductTagGroup() {
    }

    public short getGroupType() {
        return groupType;
    }

    public void setGroupType(short groupType) {
        this.groupType = groupType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public short getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(short orderIndex) {
        this.orderIndex = orderIndex;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * getSelect and isSelect below both read the same select field, so either name gives the same
     * answer.
     */
    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
    public boolean isSelect() {
        return select;
    }

}
