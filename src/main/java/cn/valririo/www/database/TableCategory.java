package cn.valririo.www.database;

import cn.valririo.www.vo.SdkCategoryOption;
import java.util.List;

/**
 * Product categories (category table) under the name the category pickers use.
 */
public class TableCategory extends CategoryDao {

    private static TableCategory instance;

    protected TableCategory() {
        super();
    }

    public static synchronized TableCategory getInstance() {
        if (instance == null) {
            instance = new TableCategory();
        }
        return instance;
    }

    /** Top-level category options, read again from the table. */
    public List<SdkCategoryOption> searchProductCtgDatas() {
        return getRootOptions();
    }

    public List<SdkCategoryOption> searchCategories(String keyword) {
        return searchCategoryOptions(keyword);
    }
}
