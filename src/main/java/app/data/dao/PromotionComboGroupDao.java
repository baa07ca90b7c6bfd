package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncPromotionComboGroup;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import java.util.ArrayList;

/**
 * DAO of the promotioncombogroup table; rows are read as SdkPromotionComboGroup.
 */
public class PromotionComboGroupDao extends EntityTableDao<SdkPromotionComboGroup> {

    private static PromotionComboGroupDao instance;

    private PromotionComboGroupDao() {
        super("promotioncombogroup", SdkPromotionComboGroup.class, SyncPromotionComboGroup.class);
    }

    public static synchronized PromotionComboGroupDao getInstance() {
        if (instance == null) {
            instance = new PromotionComboGroupDao();
        }
        return instance;
    }

    /** promotionRuleUid of the combo group with this uid, 0 when there is no such group. */
    public long getPromotionUid(long groupUid) {
        android.database.Cursor c = db().rawQuery("SELECT promotionRuleUid FROM promotioncombogroup WHERE uid=? LIMIT 1",
                new String[]{String.valueOf(groupUid)});
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }
}
