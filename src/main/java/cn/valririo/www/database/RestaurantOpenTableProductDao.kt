/*
 * Creates the restaurantOpenTableProduct table, which lists the products attached to an open-table
 * rule. Access goes through one lazily created instance.
 */
package cn.valririo.www.database

class RestaurantOpenTableProductDao private constructor() {
    companion object {
        private var instance: RestaurantOpenTableProductDao? = null

        @Synchronized
        fun getInstance(): RestaurantOpenTableProductDao {
            instance = if (instance == null) RestaurantOpenTableProductDao() else instance
            return instance!!
        }
    }

    private val database by lazy { DatabaseHolder.getDatabase() }

    private val tableName: String by lazy {
        "restaurantOpenTableProduct"
    }


    fun createTable(): Boolean {
        // No uniqueness constraint, so a rule may list the same product more than once, and
        // getOpenTable would then add it more than once.
        database.execSQL("CREATE TABLE IF NOT EXISTS $tableName (id INTEGER PRIMARY KEY AUTOINCREMENT, ruleUserId INTEGER, ruleUid INTEGER, productUid INTEGER);")
        return true
    }
}
