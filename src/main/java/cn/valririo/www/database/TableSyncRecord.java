package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.dao.CaseProductItemForOfflineDao;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkSyncRecord;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Local records of stock flow work:
 * <ul>
 * <li>case-product unpack requests made while a flow is taken in (caseProductItemForOffline
 * table, one row per request, keyed by its unPackUid; operateType/operateUid name the flow);</li>
 * <li>the state of each received flow in the sync record list (syncRecords, by the flow's key;
 * state = the flow's confirmed value), which SyncRecordDao keeps.</li>
 * </ul>
 */
public class TableSyncRecord {

    private static TableSyncRecord instance;

    private TableSyncRecord() {
    }

    public static synchronized TableSyncRecord getInstance() {
        if (instance == null) {
            instance = new TableSyncRecord();
        }
        return instance;
    }

    private static String requestTable() {
        return CaseProductItemForOfflineDao.getInstance().getTableName();
    }

    // ---- case-product requests ----

    public List<SdkCaseProductRequest> query(String selection, String[] selectionArgs) {
        List<SdkCaseProductRequest> list = new ArrayList<>();
        Cursor c = DatabaseHolder.getDatabase().query(requestTable(), null, selection, selectionArgs, null, null, "id");
        try {
            while (c.moveToNext()) {
                SdkCaseProductRequest r = new SdkCaseProductRequest();
                r.setUnPackUid(getLong(c, "uid"));
                r.setOperateType(getString(c, "operateType"));
                r.setOperateUid(getLong(c, "operateUid"));
                r.setCaseItemProductUid(getLong(c, "caseItemProductUid"));
                r.setCaseProductItemRuleUId(getLong(c, "caseProductItemRuleUId"));
                String qty = getString(c, "atLeastNeedCaseItemProductStock");
                r.setAtLeastNeedCaseItemProductStock(qty == null ? BigDecimal.ZERO : new BigDecimal(qty));
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Removes the stored request with this unPackUid. */
    public int deleteRequest(long unPackUid) {
        return DatabaseHolder.getDatabase().delete(requestTable(), "uid=?", new String[]{String.valueOf(unPackUid)});
    }

    /** Stores the request, replacing the stored one with the same unPackUid. */
    public long save(SdkCaseProductRequest request) {
        ContentValues v = new ContentValues();
        v.put("uid", request.getUnPackUid());
        v.put("operateType", request.getOperateType());
        v.put("operateUid", request.getOperateUid());
        v.put("caseItemProductUid", request.getCaseItemProductUid());
        v.put("caseProductItemRuleUId", request.getCaseProductItemRuleUId());
        BigDecimal qty = request.getAtLeastNeedCaseItemProductStock();
        v.put("atLeastNeedCaseItemProductStock", qty == null ? null : qty.toPlainString());
        return DatabaseHolder.getDatabase().insertWithOnConflict(requestTable(), null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---- flow records ----

    /** Records the flow's state (its confirmed value) under its key, adding the record if needed. */
    public void save(SdkSync sync) {
        SyncRecordDao records = SyncRecordDao.getInstance();
        if (sync.getKey() == null) {
            return;
        }
        if (records.query("key=?", new String[]{sync.getKey()}).isEmpty()) {
            SdkSyncRecord record = new SdkSyncRecord();
            record.setId(sync.getId());
            record.setUid(sync.getUid());
            record.setKey(sync.getKey());
            record.setToUserId(sync.getToUserId());
            record.setUserId(sync.getUserId());
            record.setState(sync.getConfirmed());
            record.setDatetime(sync.getDatetime());
            record.setCreateDate(sync.getDatetime());
            records.saveIfAbsent(record);
        } else {
            records.updateState(sync.getKey(), sync.getConfirmed());
        }
    }

    public void updateSync(SdkSync sync) {
        save(sync);
    }

    private static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0L : c.getLong(i);
    }

    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }
}
