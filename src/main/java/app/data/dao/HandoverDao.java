package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.vo.SdkCashier;

import java.util.ArrayList;

/**
 * Shift handovers (handover table). A row is started when a cashier logs in (action 0, only
 * startDatetime) and closed when the shift is handed over (action 1, endDatetime set). The
 * cashier's running totals (CashierData) are kept with the row as JSON in column cashierData.
 */
public class HandoverDao extends EntityTableDao<SdkHandover> {

    private static HandoverDao instance;
    private final Gson gson = new Gson();

    private HandoverDao() {
        super("handover", SdkHandover.class);
    }

    public static synchronized HandoverDao getInstance() {
        if (instance == null) {
            instance = new HandoverDao();
        }
        return instance;
    }

    @Override
    protected String[][] extraColumnDefs() {
        return new String[][]{{"cashierData", "TEXT"},
                {"customerUpdateAmount", "DECIMAL(10,4) DEFAULT '0'"},
                {"customerUpgradePayments", "VARCHAR(1024) DEFAULT '[]'"}};
    }

    @Override
    protected void afterRead(Cursor cursor, SdkHandover handover) {
        int i = cursor.getColumnIndex("cashierData");
        if (i >= 0 && !cursor.isNull(i)) {
            handover.setCashierData(gson.fromJson(cursor.getString(i), CashierData.class));
        }
    }

    @Override
    protected void beforeWrite(SdkHandover handover, ContentValues values) {
        if (handover.getCashierData() != null) {
            values.put("cashierData", gson.toJson(handover.getCashierData()));
        }
    }

    public ArrayList<SdkHandover> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    /** The latest handover row of the cashier, or null. */
    public SdkHandover findByCashierUid(long cashierUid) {
        ArrayList<SdkHandover> list = readAll(db().query(tableName, null, "cashierUid=?",
                new String[]{String.valueOf(cashierUid)}, null, null, "id DESC", "1"));
        return list.isEmpty() ? null : list.get(0);
    }

    public SdkHandover findByUid(long cashierUid) {
        return findByCashierUid(cashierUid);
    }

    /**
     * action 0: starts a handover row for the logged-in cashier (RamState.cashierData) at datetime.
     * action 1: closes the current handover (RamState.handover) at datetime with the cashier's
     * totals.
     *
     * @return the handover row id, or -1 when there is nothing to write
     */
    public synchronized long insertHandover(int action, String datetime) {
        CashierData cashierData = RamState.cashierData;
        if (action == 0) {
            SdkHandover handover = new SdkHandover();
            SdkCashier cashier = cashierData == null ? null : cashierData.getLoginCashier();
            if (cashier != null) {
                handover.setCashierUid(cashier.getUid());
                handover.setJobNumber(cashier.getJobNumber());
            }
            handover.setAction(0);
            handover.setStatus(0);
            handover.setStartDatetime(datetime);
            handover.setCashierData(cashierData);
            return insert(handover);
        }
        SdkHandover current = RamState.handover;
        if (current == null) {
            return -1;
        }
        current.setAction(action);
        current.setStatus(1);
        current.setEndDatetime(datetime);
        current.setCashierData(cashierData);
        int rows = update(current, "id=?", new String[]{String.valueOf(current.getId())});
        return rows > 0 ? current.getId() : -1;
    }

    public long insert(int action, String datetime) {
        return insertHandover(action, datetime);
    }
}
