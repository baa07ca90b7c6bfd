/*
 * Holds one shared DAO for the orderPayInfos table, created lazily and built on ColumnsTableDao.
 */
package app.data.dao;

/**
 * DAO of the orderPayInfos table.
 */
public class OrderPayInfosDao extends ColumnsTableDao {

    private static OrderPayInfosDao instance;

    private OrderPayInfosDao() {
        // Passes column definitions for card, pass-product and prepaid-card ids, payment numbers
        // and gift money amounts, where most sibling DAOs pass an empty string.
        super("orderPayInfos", "`shoppingCardUserId` TEXT, `shoppingCardUid` INTEGER, `customerPassProductUserId` TEXT, `customerPassProductUid` INTEGER, `useCustomerPassProductTimes` INTEGER, `prePayCardUserId` TEXT, `prePayCardUid` INTEGER, `extendOrderNo` TEXT, `comment` TEXT, `cashCouponCodeTotalCashAmount` DECIMAL(20,6), `paymentNo` TEXT, `usedGiftMoney` TEXT, `afterUsedGiftMoney` TEXT");
    }

    public static synchronized OrderPayInfosDao getInstance() {
        if (instance == null) {
            instance = new OrderPayInfosDao();
        }
        return instance;
    }
}
