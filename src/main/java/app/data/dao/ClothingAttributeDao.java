/*
 * Exposes the clothing-attribute storage inherited from ProductAttributeClothingDao as one shared
 * instance. It adds query as another entry point to the inherited queryClothing.
 */
package app.data.dao;

import cn.valririo.www.database.ProductAttributeClothingDao;
import cn.valririo.www.vo.SdkProductAttributeForClothing;
import java.util.ArrayList;

/**
 * Clothing attributes of products (productattributeforclothing table) under the name the label printer uses.
 */
public class ClothingAttributeDao extends ProductAttributeClothingDao {

    private static ClothingAttributeDao instance;

    /**
     * Protected rather than private, so subclasses can still call it, while other callers use
     * getInstance.
     */
    protected ClothingAttributeDao() {
        super();
    }

    public static synchronized ClothingAttributeDao getInstance() {
        if (instance == null) {
            instance = new ClothingAttributeDao();
        }
        return instance;
    }

    /**
     * Selection and arguments go to queryClothing unchanged, so the result is exactly what that
     * method returns for them.
     */
    public ArrayList<SdkProductAttributeForClothing> query(String selection, String[] selectionArgs) {
        return queryClothing(selection, selectionArgs);
    }
}
