/*
 * Pairs an open-table rule object with a product list so the two travel together through
 * serialization or bean property access.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncRestaurantOpenTableRule;
import cn.valririo.www.vo.SdkProduct;
import java.io.Serializable;
import java.util.List;

public class SdkRestaurantOpenTable implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<SdkProduct> productList;
    /**
     * Serializing this object also serializes the rule and every product in the list; if either
     * class does not implement Serializable, writeObject throws NotSerializableException.
     */
    private SyncRestaurantOpenTableRule rule;

    public SdkRestaurantOpenTable() {
    }

    public List<SdkProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<SdkProduct> productList) {
        this.productList = productList;
    }

    public SyncRestaurantOpenTableRule getRule() {
        return rule;
    }

    public void setRule(SyncRestaurantOpenTableRule rule) {
        this.rule = rule;
    }
    /** The products a table must take when it is opened, under the shop's open-table rule. */
    public SdkRestaurantOpenTable(SyncRestaurantOpenTableRule rule, List<SdkProduct> productList) {
        this.rule = rule;
        this.productList = productList;
    }

}
