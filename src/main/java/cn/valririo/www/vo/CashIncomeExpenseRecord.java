package cn.valririo.www.vo;

import java.io.Serializable;

public class CashIncomeExpenseRecord implements Serializable {
    private static final long serialVersionUID = 1L;


    public CashIncomeExpenseRecord() {
    }
}
