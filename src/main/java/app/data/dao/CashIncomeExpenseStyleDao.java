package app.data.dao;

/**
 * DAO of the cashIncomeExpenseStyle table.
 */
public class CashIncomeExpenseStyleDao extends ColumnsTableDao {

    private static CashIncomeExpenseStyleDao instance;

    private CashIncomeExpenseStyleDao() {
        super("cashIncomeExpenseStyle", "");
    }

    public static synchronized CashIncomeExpenseStyleDao getInstance() {
        if (instance == null) {
            instance = new CashIncomeExpenseStyleDao();
        }
        return instance;
    }
}
