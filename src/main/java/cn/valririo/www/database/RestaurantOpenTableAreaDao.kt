/*
 * Creates the restaurantOpenTableArea table, which assigns dining tables to open-table rules. A
 * single lazily created instance is shared through getInstance.
 */
package cn.valririo.www.database

class RestaurantOpenTableAreaDao private constructor() {
    companion object {
        private var instance: RestaurantOpenTableAreaDao? = null

        @Synchronized
        fun getInstance(): RestaurantOpenTableAreaDao {
            // Synchronized creation, so every caller gets the same object.
            instance = if (instance == null) RestaurantOpenTableAreaDao() else instance
            return instance!!
        }
    }

    private val database by lazy { DatabaseHolder.getDatabase() }
    private val tableName: String by lazy {
        "restaurantOpenTableArea"
    }


    fun createTable(): Boolean {
        // UNIQUE(tableUid) lets a table belong to at most one rule, which getOpenTable in
        // RestaurantOpenTableRuleDao depends on.
        database.execSQL("CREATE TABLE IF NOT EXISTS $tableName (id INTEGER PRIMARY KEY AUTOINCREMENT, ruleUserId INTEGER, ruleUid INTEGER, tableUid INTEGER, UNIQUE(tableUid));")
        return true
    }
}
