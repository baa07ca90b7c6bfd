package app.data.dao;

/**
 * DAO of the takeoutorder table.
 */
public class TakeoutOrderDao extends ColumnsTableDao {

    private static TakeoutOrderDao instance;

    private TakeoutOrderDao() {
        super("takeoutorder", "`activityFeePlatFormPart` DECIMAL(10,2), `activityFeeShopPart` DECIMAL(10,2), `businessType` INT, `discountInfo` TEXT, `downgraded` SMALLINT(2), `orderRemindCount` TINYINT(2), `productOrderPayInfoRefundLogList` TEXT, `rewardPoint` DECIMAL(10,5), `sourceType` INT");
    }

    public static synchronized TakeoutOrderDao getInstance() {
        if (instance == null) {
            instance = new TakeoutOrderDao();
        }
        return instance;
    }
}
