/*
 * Represents one component of a combination product. `combProductUid` names the combination,
 * `combItemProductUid` names the component product, and `combItemCostStock` holds the stock amount
 * recorded for that component. It is a plain serializable record with owner id and timestamps,
 * accessed only through getters and setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * @Description 组合商品子项
 */

public class SdkCombProductItem implements Serializable {

    private static final long serialVersionUID = 3762780899546036227L;

    private int userId;

    private long uid;
    private long combProductUid;
    private long combItemProductUid;
    /**
     * Can be null after the no-argument constructor, so check it before doing `BigDecimal`
     * arithmetic on it.
     */
    private BigDecimal combItemCostStock;
    private String createdDatetime;
    private String updatedDatetime;

    public SdkCombProductItem(int userId, long uid, long combProductUid, long combItemProductUid, BigDecimal combItemCostStock, String createdDatetime, String updatedDatetime) {
        this.userId = userId;
        this.uid = uid;
        this.combProductUid = combProductUid;
        this.combItemProductUid = combItemProductUid;
        this.combItemCostStock = combItemCostStock;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    /**
     * Leaves both product uids and `uid` at 0, and the cost stock and timestamps null, until the
     * setters fill them.
     */
    public SdkCombProductItem() {

    }

    public BigDecimal getCombItemCostStock() {
        return combItemCostStock;
    }

    public long getCombItemProductUid() {
        return combItemProductUid;
    }

    public long getCombProductUid() {
        return combProductUid;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public long getUid() {
        return uid;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public int getUserId() {
        return userId;
    }

    public void setCombItemCostStock(BigDecimal combItemCostStock) {
        this.combItemCostStock = combItemCostStock;
    }

    public void setCombItemProductUid(long combItemProductUid) {
        this.combItemProductUid = combItemProductUid;
    }

    public void setCombProductUid(long combProductUid) {
        this.combProductUid = combProductUid;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
