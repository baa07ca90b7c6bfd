/*
 * Provides one lazily created DAO for the chargeRuleGiftItem table, with columns and rows mapped
 * from SyncChargeRuleGiftItem fields by EntityTableDao.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncChargeRuleGiftItem;
import java.util.ArrayList;

/**
 * DAO of the chargeRuleGiftItem table; rows are read as SyncChargeRuleGiftItem.
 */
public class ChargeRuleGiftItemDao extends EntityTableDao<SyncChargeRuleGiftItem> {

    private static ChargeRuleGiftItemDao instance;

    private ChargeRuleGiftItemDao() {
        super("chargeRuleGiftItem", SyncChargeRuleGiftItem.class);
    }

    /**
     * Synchronized, so a racing first call cannot build a second instance.
     */
    public static synchronized ChargeRuleGiftItemDao getInstance() {
        if (instance == null) {
            instance = new ChargeRuleGiftItemDao();
        }
        return instance;
    }
}
