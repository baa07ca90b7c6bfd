package app.data.dao;

/**
 * DAO of the operateDto table.
 */
public class OperateDtoDao extends ColumnsTableDao {

    private static OperateDtoDao instance;

    private OperateDtoDao() {
        super("operateDto", "`uploadCount` INTEGER");
    }

    public static synchronized OperateDtoDao getInstance() {
        if (instance == null) {
            instance = new OperateDtoDao();
        }
        return instance;
    }
}
