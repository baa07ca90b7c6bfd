/*
 * Groups a list of selection rule items under one uid and an int isIncludeAll flag; the class only
 * stores them and never evaluates the flag against the items.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkShoppingCardProductSelectionRule implements Serializable {
    private static final long serialVersionUID = 1L;

    private int isIncludeAll;
    /**
     * The list starts null and is stored and handed out as the same reference; no item's
     * productSelectionRuleUid is checked against this uid.
     */
    private List<SdkShoppingCardProductSelectionRuleItem> items;
    private long uid;

    public SdkShoppingCardProductSelectionRule() {
    }

    public int getIsIncludeAll() {
        return isIncludeAll;
    }

    public void setIsIncludeAll(int isIncludeAll) {
        this.isIncludeAll = isIncludeAll;
    }

    public List<SdkShoppingCardProductSelectionRuleItem> getItems() {
        return items;
    }

    public void setItems(List<SdkShoppingCardProductSelectionRuleItem> items) {
        this.items = items;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
