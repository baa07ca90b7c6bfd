package app.data.dao;

/**
 * DAO of the caseProductItemForOffline table.
 */
public class CaseProductItemForOfflineDao extends ColumnsTableDao {

    private static CaseProductItemForOfflineDao instance;

    private CaseProductItemForOfflineDao() {
        super("caseProductItemForOffline", "`operateType` INTEGER, `operateUid` INTEGER");
    }

    public static synchronized CaseProductItemForOfflineDao getInstance() {
        if (instance == null) {
            instance = new CaseProductItemForOfflineDao();
        }
        return instance;
    }
}
