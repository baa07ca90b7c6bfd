/*
 * Wraps an `SdkCategory` together with its parent option on top of the synced category-option
 * fields. Equality and hashing delegate to the wrapped category. The class also serves as a
 * comparator that orders options by their category order. The static helper expands a category uid
 * into itself plus its descendants, using both the in-memory session data and `ProductDao`.
 */
package cn.valririo.www.vo;

import cn.valririo.www.database.ProductDao;
import app.util.ListUtils;

import cn.garravan.valririo.sync.entity.SyncCategoryOption;
import cn.valririo.www.app.RamState;

import java.io.Serializable;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 品类选项
 */

public class SdkCategoryOption extends SyncCategoryOption implements Serializable, Comparator<SdkCategoryOption> {

    private static final long serialVersionUID = 7580380977540546114L;
    private SdkCategory sdkCategory;
    private SdkCategoryOption parentCategoryOption;

    /**
     * The result starts with `categoryUid`. Then, for each sub-option from `RamState.sessionData`,
     * it appends that option's category uid followed by `ProductDao`'s child uids for it. Example:
     * with subs 11 and 12, where 11 has child 13 and 12 has none, the result is [10, 11, 13, 12].
     * Duplicates are kept, and every sub-option must carry a non-null category.
     */
    public static Long[] getSubCtgUids(long categoryUid) {
        List<Long> ids = new LinkedList<>();
        ids.add(categoryUid);
        List<SdkCategoryOption> cs = RamState.sessionData.getSubCategoryOptions(categoryUid, false);
        if (ListUtils.isNotEmpty(cs)) {
            for (SdkCategoryOption ctg : cs) {
                SdkCategory c = ctg.getSdkCategory();
                long uid = c.getUid();
                List<Long> subIds = ProductDao.getInstance().getChildCategoryUids(uid);
                ids.add(uid);
                ids.addAll(subIds);
            }
        }

        return ids.toArray(new Long[ids.size()]);
    }

    @Override
    public boolean equals(Object object) {
        // The exact class check means subclasses never compare equal. Two distinct options whose
        // categories are both null are unequal, even though both hash to 0.
        if (object == null || object.getClass() != SdkCategoryOption.class) {
            return false;
        }
        else if (object == this) {
            return true;
        }
        else {
            SdkCategory c = ((SdkCategoryOption) object).sdkCategory;
            return c != null ? c.equals(sdkCategory) : false;
        }
    }

    @Override
    public int hashCode() {
        // Returns 0 when there is no category, which matches `equals` treating a null category as
        // equal only to the same instance.
        return sdkCategory != null ? sdkCategory.hashCode() : 0;
    }

    public SdkCategoryOption getParentCategoryOption() {
        return parentCategoryOption;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public void setParentCategoryOption(SdkCategoryOption parentCategoryOption) {
        this.parentCategoryOption = parentCategoryOption;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    @Override
    public int compare(SdkCategoryOption lhs, SdkCategoryOption rhs) {
        // Sorts in ascending order of `getCategoryOrder()` and throws if `lhs` has a null order.
        // The instance used as the comparator plays no part in the result.
        return lhs.getCategoryOrder().compareTo(rhs.getCategoryOrder());
    }
}
