package cn.valririo.www.database;

import app.data.dao.CaseProductItemForRetailTable;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import java.util.List;

/**
 * Case (box) product items for retail (caseProductItemForRetail table) under the name the wholesale receipts use.
 */
public class CaseProductTable extends CaseProductItemForRetailTable {

    private static CaseProductTable instance;

    protected CaseProductTable() {
        super();
    }

    public static synchronized CaseProductTable getInstance() {
        if (instance == null) {
            instance = new CaseProductTable();
        }
        return instance;
    }

    /** Items matching the selection; the arguments may be given one by one or as an array. */
    public List<SdkCaseProductItemForRetail> query(String selection, String... selectionArgs) {
        return queryCaseProducts(selection, selectionArgs);
    }
}
