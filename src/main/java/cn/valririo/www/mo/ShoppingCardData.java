/*
 * Public-field Serializable holder for a shopping card rule: a name, a rule uid, an
 * SdkShoppingCardProductSelectionRule and a list of SdkCategory, set directly without accessors.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkShoppingCardProductSelectionRule;
import java.io.Serializable;
import java.util.List;

public class ShoppingCardData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public long shoppingCardRuleUid;

    public ShoppingCardData() {
    }

    public SdkShoppingCardProductSelectionRule productSelectionRule;
    public List<SdkCategory> sdkCategories;

}
