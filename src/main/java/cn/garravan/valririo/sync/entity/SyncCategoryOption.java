/*
 * Plain holder of one categoryOption row. MappingCollection derives categoryoption from the class
 * name, which matches because, per its own comment, SQLite table names ignore case.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table categoryOption.
 */
public class SyncCategoryOption extends Entity {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * sdkCategoryUid is a primitive long that reads 0 until set, while categoryUid and
     * categoryOrder below are boxed and may be null.
     */
    private long sdkCategoryUid;
    private BigDecimal discount;
    private String eShopDisplayName;
    private boolean hideFromEShop;
    private Integer categoryOrder;
    private boolean hideFromClient;
    private Long categoryUid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getSdkCategoryUid() {
        return sdkCategoryUid;
    }

    public void setSdkCategoryUid(long sdkCategoryUid) {
        this.sdkCategoryUid = sdkCategoryUid;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    /**
     * The lower-case e after get and set matters. Under the JavaBeans naming rule,
     * getEShopDisplayName would name a property EShopDisplayName, while this form keeps
     * eShopDisplayName.
     */
    public String geteShopDisplayName() {
        return eShopDisplayName;
    }

    public void seteShopDisplayName(String eShopDisplayName) {
        this.eShopDisplayName = eShopDisplayName;
    }

    /**
     * The boolean getters use get rather than is; the JavaBeans rule accepts both for a boolean
     * property.
     */
    public boolean getHideFromEShop() {
        return hideFromEShop;
    }

    public void setHideFromEShop(boolean hideFromEShop) {
        this.hideFromEShop = hideFromEShop;
    }

    public Integer getCategoryOrder() {
        return categoryOrder;
    }

    public void setCategoryOrder(Integer categoryOrder) {
        this.categoryOrder = categoryOrder;
    }

    public boolean getHideFromClient() {
        return hideFromClient;
    }

    public void setHideFromClient(boolean hideFromClient) {
        this.hideFromClient = hideFromClient;
    }

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }
}
