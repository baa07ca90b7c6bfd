package app.data.dao;

import cn.valririo.www.database.ProductBrandDao;
import cn.valririo.www.mo.SdkProductBrand;
import java.util.ArrayList;

/**
 * Product brands (productBrand table) under the name the sale code uses; queries are ProductBrandDao's.
 */
public class BrandDao extends ProductBrandDao {

    private static BrandDao instance;

    protected BrandDao() {
        super();
    }

    public static synchronized BrandDao getInstance() {
        if (instance == null) {
            instance = new BrandDao();
        }
        return instance;
    }

    public ArrayList<SdkProductBrand> query(String selection, String[] selectionArgs) {
        return queryBrands(selection, selectionArgs);
    }

    public ArrayList<SdkProductBrand> queryByCondition(String selection, String[] selectionArgs) {
        return queryBrands(selection, selectionArgs);
    }

    /** Brand of the product with this uid, or null. */
    public SdkProductBrand findByProduct(long productUid) {
        return getBrandByProductUid(productUid);
    }

    public SdkProductBrand findByUid(long productUid) {
        return getBrandByProductUid(productUid);
    }
}
