package app.data.dao;

import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch deletes of stored hang receipt lines (hangReceiptItem table, see ReceiptDao) by the
 * product groups of the sale screen.
 */
public class HangReceiptBatchDao {

    private static HangReceiptBatchDao instance;

    private HangReceiptBatchDao() {
    }

    public static synchronized HangReceiptBatchDao getInstance() {
        if (instance == null) {
            instance = new HangReceiptBatchDao();
        }
        return instance;
    }

    /**
     * Deletes the stored lines of every product of the groups (the group's own lines, or its
     * main product when it lists none), each from the receipt its hangReceiptUid names. Returns
     * the number of lines deleted.
     */
    public int deleteAll(List<GroupProduct> groups) {
        if (groups == null || groups.isEmpty()) {
            return 0;
        }
        List<Product> products = new ArrayList<>();
        for (GroupProduct g : groups) {
            if (g.getGroupProducts() != null && !g.getGroupProducts().isEmpty()) {
                products.addAll(g.getGroupProducts());
            } else if (g.getMainProduct() != null) {
                products.add(g.getMainProduct());
            }
        }
        return ReceiptDao.getInstance().deleteProducts(products);
    }
}
