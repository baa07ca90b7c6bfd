/*
 * Creates the restaurantOpenTableRule table and builds a table's opening setup from it.
 * getOpenTable joins the rule table with the area and product tables created by the other two
 * DAOs: it collects the rule's products and takes the rule's type fields once. Access goes through
 * one lazily created instance whose database handle is fetched on first use.
 */
package cn.valririo.www.database

import cn.garravan.valririo.sync.entity.SyncRestaurantOpenTableRule
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkRestaurantOpenTable

class RestaurantOpenTableRuleDao private constructor() {
    companion object {
        private var instance: RestaurantOpenTableRuleDao? = null

        @Synchronized
        fun getInstance(): RestaurantOpenTableRuleDao {
            instance = if (instance == null) RestaurantOpenTableRuleDao() else instance
            return instance!!
        }
    }

    private val database by lazy { DatabaseHolder.getDatabase() }
    private val tableName: String by lazy {
        "restaurantOpenTableRule"
    }


    fun createTable(): Boolean {
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS $tableName " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, " +
                    "openTableType SMALLINT(2), ruleType SMALLINT(2), enable SMALLINT(2), " +
                    "createdDateTime DATETIME, updatedDatetime DATETIME);"
        )
        return true
    }

    /**
     * Returns null unless the table is in an area row whose rule exists with enable=1 and at least
     * one product passes the lookup. For example, a table whose rule lists only products for which
     * getEnabledProductByUid returns null gets null.
     */
    fun getOpenTable(tableUid: Long): SdkRestaurantOpenTable? {
        var openTable: SdkRestaurantOpenTable? = null
        var rule: SyncRestaurantOpenTableRule? = null
        val products = arrayListOf<SdkProduct>()

        val columns = arrayOf(
            "pro.productUid, rule.openTableType, rule.ruleType"
        )

        // One row per product of the rule covering tableUid. Because rule.enable=1 is in WHERE,
        // area rows without a matching enabled rule give no rows at all.
        val cursor = database.query(
            "restaurantOpenTableArea area left join restaurantOpenTableProduct pro on area.ruleUid=pro.ruleUid left join restaurantOpenTableRule rule on area.ruleUid=rule.uid",
            columns,
            "area.tableUid=? and rule.enable=1",
            arrayOf("$tableUid"),
            null,
            null,
            null
        )

        if (cursor != null) {
            if (cursor.count > 0) {
                cursor.moveToFirst()

                while (!cursor.isAfterLast) {
                    val productUid = cursor.getLong(0)
                    // Each product is looked up separately; a null result skips that product but
                    // still lets its row set the rule fields.
                    val product = ProductDao.getInstance().getEnabledProductByUid(productUid)

                    if (product != null) {
                        products.add(product)
                    }

                    // The type fields come from the first row only. With UNIQUE(tableUid) in the
                    // area table, every row joins through the same ruleUid.
                    if (rule == null) {
                        rule = SyncRestaurantOpenTableRule()
                        rule.openTableType = cursor.getInt(1)
                        rule.ruleType = cursor.getInt(2)
                    }

                    cursor.moveToNext()
                }
            }

            cursor.close()
        }

        if (rule != null && products.size > 0) {
            openTable = SdkRestaurantOpenTable(rule, products)
        }

        return openTable
    }
}
