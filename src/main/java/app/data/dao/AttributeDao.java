/*
 * Singleton subclass of ProductAttrDao that offers the inherited attribute query under the method
 * name the sale code calls.
 */
package app.data.dao;

import cn.valririo.www.database.ProductAttrDao;
import cn.valririo.www.vo.SdkProductAttribute;
import java.util.ArrayList;

/**
 * Product attributes (productAttr table) under the name the sale code uses.
 */
public class AttributeDao extends ProductAttrDao {

    private static AttributeDao instance;

    /**
     * Protected, so subclasses can still call it; other code gets the instance from getInstance.
     */
    protected AttributeDao() {
        super();
    }

    public static synchronized AttributeDao getInstance() {
        if (instance == null) {
            instance = new AttributeDao();
        }
        return instance;
    }

    /**
     * Passes the selection and its arguments unchanged to the inherited query and returns its
     * list.
     */
    public ArrayList<SdkProductAttribute> queryAttributes(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }
}
