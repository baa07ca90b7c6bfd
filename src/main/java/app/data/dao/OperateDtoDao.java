package app.data.dao;

/**
 * DAO of the operateDto table.
 */
public class OperateDtoDao extends ColumnsTableDao {

    private static OperateDtoDao instance;

    private OperateDtoDao() {
        super("operateDto", "`uploadCount` INTEGER, `hangOrderUid` INTEGER, `type` INTEGER, `operateRemark` TEXT, "
                + "`updateCashierUid` INTEGER, `updateDateTime` TEXT, `cancelItemUids` TEXT, `addItems` TEXT");
    }

    public static synchronized OperateDtoDao getInstance() {
        if (instance == null) {
            instance = new OperateDtoDao();
        }
        return instance;
    }

    /**
     * Stores one operation on a hung order (type 0 cancels the whole order, 1 single items), to be
     * uploaded later (uploadCount 0). The cancelled item uids and the added items are kept as
     * JSON.
     */
    public long insert(cn.valririo.www.vo.OperateDtoRecord record) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("uploadCount", 0);
        values.put("hangOrderUid", record.getHangOrderUid());
        values.put("type", record.getType());
        values.put("operateRemark", record.getOperateRemark());
        values.put("updateCashierUid", record.getUpdateCashierUid());
        values.put("updateDateTime", record.getUpdateDateTime());
        com.google.gson.Gson gson = app.json.JsonHelper.getGson();
        values.put("cancelItemUids", record.getCancelItemUidSet() == null ? null : gson.toJson(record.getCancelItemUidSet()));
        values.put("addItems", record.getAddItems() == null ? null : gson.toJson(record.getAddItems()));
        return insert(values);
    }
}
