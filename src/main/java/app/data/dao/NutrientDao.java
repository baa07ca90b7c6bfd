/*
 * Holds one shared DAO for the nutrient table, created lazily on the first getInstance call.
 */
package app.data.dao;

/**
 * DAO of the nutrient table.
 */
public class NutrientDao extends ColumnsTableDao {

    private static NutrientDao instance;

    private NutrientDao() {
        super("nutrient", "");
    }

    public static synchronized NutrientDao getInstance() {
        if (instance == null) {
            instance = new NutrientDao();
        }
        return instance;
    }
}
