/*
 * Reads shopping card product selection rules as SdkShoppingCardProductSelectionRule and attaches
 * each rule's items. It does this through the afterRead override, which runs a second query on the
 * item table for the rule just read. The item query filters on the rule's uid and passes "id" as
 * the ordering argument. Reading n rules therefore runs n extra item queries. queryList is the
 * public entry and adds nothing to query itself.
 */
package app.data.dao;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncShoppingCardProductSelectionRule;
import cn.valririo.www.vo.SdkShoppingCardProductSelectionRule;
import cn.valririo.www.vo.SdkShoppingCardProductSelectionRuleItem;

import java.util.ArrayList;

/**
 * Shopping card product selection rules (shoppingcardproductselectionrule table) read together
 * with their items (shoppingcardproductselectionruleitem rows whose productSelectionRuleUid is
 * the rule's uid).
 */
public class ShoppingCardSelectionRuleDao extends EntityTableDao<SdkShoppingCardProductSelectionRule> {

    /**
     * This holds the one object handed out by getInstance.
     */
    private static ShoppingCardSelectionRuleDao instance;

    /**
     * The item reader is an empty anonymous subclass of EntityTableDao over the item table, typed
     * as SdkShoppingCardProductSelectionRuleItem. It is created once per
     * ShoppingCardSelectionRuleDao object and used only by afterRead.
     */
    private final EntityTableDao<SdkShoppingCardProductSelectionRuleItem> items =
            new EntityTableDao<SdkShoppingCardProductSelectionRuleItem>("shoppingcardproductselectionruleitem",
                    SdkShoppingCardProductSelectionRuleItem.class) {
            };

    /**
     * The constructor is protected rather than private, unlike the other DAOs here, so subclasses
     * can call it. It passes the Sdk class first and the Sync class second.
     */
    protected ShoppingCardSelectionRuleDao() {
        super("shoppingcardproductselectionrule", SdkShoppingCardProductSelectionRule.class,
                SyncShoppingCardProductSelectionRule.class);
    }

    /**
     * getInstance always builds this exact class, never a subclass.
     */
    public static synchronized ShoppingCardSelectionRuleDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardSelectionRuleDao();
        }
        return instance;
    }

    /**
     * The cursor argument is not read here. The items list comes only from rows whose
     * productSelectionRuleUid equals rule.getUid(), bound as a string. For a rule with uid 7, the
     * bind argument is "7".
     */
    @Override
    protected void afterRead(Cursor cursor, SdkShoppingCardProductSelectionRule rule) {
        rule.setItems(items.query("productSelectionRuleUid=?", new String[]{String.valueOf(rule.getUid())}, "id"));
    }

    /**
     * The selection and its bind arguments pass to query unchanged. Items reach each rule through
     * afterRead, not through this method.
     */
    public ArrayList<SdkShoppingCardProductSelectionRule> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }
}
