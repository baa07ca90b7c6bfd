/*
 * Single shared DAO of the cashIncomeExpenseRecord table, whose rows EntityTableDao maps to
 * CashIncomeExpenseRecord objects.
 */
package app.data.dao;

import cn.valririo.www.vo.CashIncomeExpenseRecord;
import java.util.ArrayList;

/**
 * Cash income/expense records entered at the till (cashIncomeExpenseRecord table).
 */
public class CashIncomeExpenseRecordDao extends EntityTableDao<CashIncomeExpenseRecord> {

    private static CashIncomeExpenseRecordDao instance;

    private CashIncomeExpenseRecordDao() {
        super("cashIncomeExpenseRecord", CashIncomeExpenseRecord.class);
    }

    /**
     * Synchronized, so threads racing on the first call still share one instance.
     */
    public static synchronized CashIncomeExpenseRecordDao getInstance() {
        if (instance == null) {
            instance = new CashIncomeExpenseRecordDao();
        }
        return instance;
    }
}
