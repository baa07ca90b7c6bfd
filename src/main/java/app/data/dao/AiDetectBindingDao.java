/*
 * Single shared DAO of the aiDetectBinding table, created lazily on the first getInstance call.
 */
package app.data.dao;

/**
 * DAO of the aiDetectBinding table.
 */
public class AiDetectBindingDao extends ColumnsTableDao {

    private static AiDetectBindingDao instance;

    private AiDetectBindingDao() {
        super("aiDetectBinding", "");
    }

    /**
     * Synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized AiDetectBindingDao getInstance() {
        if (instance == null) {
            instance = new AiDetectBindingDao();
        }
        return instance;
    }
}
