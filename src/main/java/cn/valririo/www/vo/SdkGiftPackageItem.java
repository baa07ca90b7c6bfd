/*
 * Holds one gift package item's fields: the package uid, gift type, gift uid and gift user id, its
 * own id and user id, a name and a BigDecimal quantity, as a serializable value object.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkGiftPackageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored as given; nothing here checks it against any package's uid.
     */
    private long giftPackageUid;
    private int giftType;
    private long giftUid;
    /**
     * An int, while giftUid and giftPackageUid are longs; each value is kept exactly as set.
     */
    private int giftUserId;
    private int id;
    private String name;
    /**
     * Null until set, unlike the primitive id fields, which default to 0.
     */
    private BigDecimal quantity;
    private int userId;

    public SdkGiftPackageItem() {
    }

    public long getGiftPackageUid() {
        return giftPackageUid;
    }

    public void setGiftPackageUid(long giftPackageUid) {
        this.giftPackageUid = giftPackageUid;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public long getGiftUid() {
        return giftUid;
    }

    public void setGiftUid(long giftUid) {
        this.giftUid = giftUid;
    }

    public int getGiftUserId() {
        return giftUserId;
    }

    public void setGiftUserId(int giftUserId) {
        this.giftUserId = giftUserId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
