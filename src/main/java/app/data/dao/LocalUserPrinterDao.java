/*
 * Reads printer rows through UserPrinterDao's cursor and turns each into a LocalUserPrinter: the
 * synced fields go into a SyncUserPrinter, and ip and deviceType are set on the wrapper. The two
 * static helpers read a column by name and fall back to 0 or null, so a row that lacks a column or
 * holds NULL still maps without error.
 */
package app.data.dao;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncUserPrinter;
import cn.valririo.www.mo.LocalUserPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's configured printers (userprinter table, see UserPrinterDao) as this device uses
 * them: the cloud record, with the address (ip) and device type set up on this device.
 */
public class LocalUserPrinterDao {

    private static LocalUserPrinterDao instance;

    private LocalUserPrinterDao() {
    }

    public static synchronized LocalUserPrinterDao getInstance() {
        if (instance == null) {
            instance = new LocalUserPrinterDao();
        }
        return instance;
    }

    /**
     * Returns an empty list, not null, when no cursor comes back; the finally block closes the
     * cursor even if a row fails to map.
     */
    public List<LocalUserPrinter> query(String selection, String[] selectionArgs) {
        List<LocalUserPrinter> list = new ArrayList<>();
        Cursor c = UserPrinterDao.getInstance().queryCursor(selection, selectionArgs, "id");
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                SyncUserPrinter printer = new SyncUserPrinter();
                printer.setUid(getLong(c, "uid"));
                // Stored values are read as long and cast to int, so a value beyond int range is
                // truncated.
                printer.setUserId((int) getLong(c, "userId"));
                printer.setName(getString(c, "name"));
                printer.setPrintType((int) getLong(c, "printType"));
                printer.setOrderPrintTypeRule(getString(c, "orderPrintTypeRule"));
                LocalUserPrinter local = new LocalUserPrinter();
                local.setSyncUserPrinter(printer);
                local.setIp(getString(c, "ip"));
                local.setDeviceType((int) getLong(c, "deviceType"));
                list.add(local);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // A column absent from the cursor (index -1) and an SQL NULL both read as 0, e.g. a row
        // without deviceType yields device type 0.
        return i < 0 || c.isNull(i) ? 0L : c.getLong(i);
    }

    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // Same fallback as getLong but giving null, so name, ip and orderPrintTypeRule may be
        // null.
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }
}
