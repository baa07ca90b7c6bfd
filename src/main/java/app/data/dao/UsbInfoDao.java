package app.data.dao;

import cn.valririo.www.database.PrinterDao;

/**
 * USB printers configured on this device (printer table) under the name the app state uses; queries are PrinterDao's.
 */
public class UsbInfoDao extends PrinterDao {

    private static UsbInfoDao instance;

    protected UsbInfoDao() {
        super();
    }

    public static synchronized UsbInfoDao getInstance() {
        if (instance == null) {
            instance = new UsbInfoDao();
        }
        return instance;
    }
}
