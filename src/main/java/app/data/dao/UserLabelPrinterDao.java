package app.data.dao;

import cn.valririo.www.vo.SdkUserLabelPrinter;
import java.util.ArrayList;

/**
 * DAO of the userlabelprinter table; rows are read as SdkUserLabelPrinter.
 */
public class UserLabelPrinterDao extends EntityTableDao<SdkUserLabelPrinter> {

    private static UserLabelPrinterDao instance;

    private UserLabelPrinterDao() {
        super("userlabelprinter", SdkUserLabelPrinter.class);
    }

    public static synchronized UserLabelPrinterDao getInstance() {
        if (instance == null) {
            instance = new UserLabelPrinterDao();
        }
        return instance;
    }

    /** Deletes the stored printer with the same uid. Returns the rows deleted. */
    public int delete(SdkUserLabelPrinter printer) {
        return delete("uid=?", new String[]{String.valueOf(printer.getUid())});
    }
}
