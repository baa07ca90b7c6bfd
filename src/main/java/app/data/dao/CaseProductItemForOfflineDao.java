/*
 * Single shared DAO of the caseProductItemForOffline table, whose columns hold an unpack request:
 * its operation, the item product, the rule and the stock the item must reach.
 */
package app.data.dao;

/**
 * DAO of the caseProductItemForOffline table.
 */
public class CaseProductItemForOfflineDao extends ColumnsTableDao {

    private static CaseProductItemForOfflineDao instance;

    private CaseProductItemForOfflineDao() {
        // DECIMAL(20,6) keeps the needed stock to six decimal places.
        super("caseProductItemForOffline", "`operateType` VARCHAR(64), `operateUid` INTEGER, `caseItemProductUid` INTEGER, "
                + "`caseProductItemRuleUId` INTEGER, `atLeastNeedCaseItemProductStock` DECIMAL(20,6)");
    }

    public static synchronized CaseProductItemForOfflineDao getInstance() {
        if (instance == null) {
            instance = new CaseProductItemForOfflineDao();
        }
        return instance;
    }
}
