package app.data.dao;

import cn.valririo.www.database.NutrientRepository;
import cn.valririo.www.mo.SdkProductNutrient;

import java.math.BigDecimal;
import java.util.List;

/**
 * Nutrient values of products (productNutrient table) under the name the receipt printers use;
 * the table and its query are NutrientRepository's.
 */
public class ProductNutrientDao extends NutrientRepository {

    private static ProductNutrientDao instance;

    protected ProductNutrientDao() {
        super();
    }

    public static synchronized ProductNutrientDao getInstance() {
        if (instance == null) {
            instance = new ProductNutrientDao();
        }
        return instance;
    }

    /** Nutrients of the product for the given quantity, see queryNutrients. */
    public List<SdkProductNutrient> getNutrients(long productUid, BigDecimal quantity) {
        return queryNutrients(productUid, quantity);
    }
}
