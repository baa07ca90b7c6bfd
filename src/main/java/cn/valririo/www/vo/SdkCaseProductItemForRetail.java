/*
 * Holds one line of a retail case: it links a case product and its unit to a product packed inside
 * the case, that inner product's unit, and the inner product's quantity. It is a plain
 * serializable value object with only field access. The two unit uids are boxed `Long` values, so
 * they can be absent, while the product uids are primitive `long` values that default to 0.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * @Description 零售箱子商品子项
 */

public class SdkCaseProductItemForRetail implements Serializable {
    private static final long serialVersionUID = 2037843470848758633L;
    private int id;
    private int userId;
    private long uid;

    //箱子商品uid
    private long caseProductUid;
    //箱子商品UnitUid
    private Long caseProductUnitUid;

    //箱子内商品Uid
    private long caseItemProductUid;
    //箱子内商品UnitUid
    private Long caseItemProductUnitUid;

    //数量
    private BigDecimal caseItemProductQuantity;


    /**
     * Both unit uid parameters are primitive `long` values that are autoboxed into the `Long`
     * fields. So an object built here never has a null unit uid; only the single-argument
     * constructor or the setters can leave them null.
     */
    public SdkCaseProductItemForRetail(int id, int userId, long uid, long caseProductUid, long caseProductUnitUid, long caseItemProductUid, long caseItemProductUnitUid, BigDecimal caseItemProductQuantity) {
        this.id = id;
        this.userId = userId;
        this.uid = uid;
        this.caseProductUid = caseProductUid;
        this.caseProductUnitUid = caseProductUnitUid;
        this.caseItemProductUid = caseItemProductUid;
        this.caseItemProductUnitUid = caseItemProductUnitUid;
        this.caseItemProductQuantity = caseItemProductQuantity;
    }

    /**
     * Sets only `uid`. Both product uids stay 0, `id` and `userId` stay 0, and both unit uids and
     * the quantity stay null until the setters fill them.
     */
    public SdkCaseProductItemForRetail(long uid) {
        this.uid = uid;
    }

    /**
     * Returns null on an object built by the uid-only constructor and never given a quantity, so
     * callers doing arithmetic must check for it first.
     */
    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    /**
     * Unboxing this return value into a primitive `long` throws a `NullPointerException` when the
     * unit uid was never set.
     */
    public Long getCaseItemProductUnitUid() {
        return caseItemProductUnitUid;
    }

    public long getCaseProductUid() {
        return caseProductUid;
    }

    /**
     * The same null rule applies here: the value is null after the uid-only constructor unless
     * `setCaseProductUnitUid` was called.
     */
    public Long getCaseProductUnitUid() {
        return caseProductUnitUid;
    }

    public int getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setCaseItemProductQuantity(BigDecimal caseItemProductQuantity) {
        this.caseItemProductQuantity = caseItemProductQuantity;
    }

    public void setCaseItemProductUid(long caseItemProductUid) {
        this.caseItemProductUid = caseItemProductUid;
    }

    public void setCaseItemProductUnitUid(Long caseItemProductUnitUid) {
        this.caseItemProductUnitUid = caseItemProductUnitUid;
    }

    public void setCaseProductUid(long caseProductUid) {
        this.caseProductUid = caseProductUid;
    }

    public void setCaseProductUnitUid(Long caseProductUnitUid) {
        this.caseProductUnitUid = caseProductUnitUid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
