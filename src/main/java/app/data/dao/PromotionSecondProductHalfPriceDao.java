/*
 * Gives one shared access object for the promotionsecondproducthalfprice table, built on
 * ColumnsTableDao from the table name and its column text; other code obtains it only through
 * getInstance.
 */
package app.data.dao;

/**
 * DAO of the promotionsecondproducthalfprice table.
 */
public class PromotionSecondProductHalfPriceDao extends ColumnsTableDao {

    private static PromotionSecondProductHalfPriceDao instance;

    private PromotionSecondProductHalfPriceDao() {
        // The column text is in SQL column-definition form: two INTEGER columns, productUid and
        // promotionSecondProductHalfPriceGroupUid, with backquoted names.
        super("promotionsecondproducthalfprice", "`productUid` INTEGER, `promotionSecondProductHalfPriceGroupUid` INTEGER");
    }

    public static synchronized PromotionSecondProductHalfPriceDao getInstance() {
        if (instance == null) {
            instance = new PromotionSecondProductHalfPriceDao();
        }
        return instance;
    }
}
