package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.database.CateDao;

import java.util.ArrayList;

/**
 * Per-product sale settings (cate table: printers, weighing, self-service, ...) under the name
 * the sale code uses; the table and its reads are CateDao's.
 */
public class SyncCateDao extends CateDao {

    private static SyncCateDao instance;

    protected SyncCateDao() {
        super();
    }

    public static synchronized SyncCateDao getInstance() {
        if (instance == null) {
            instance = new SyncCateDao();
        }
        return instance;
    }

    public ArrayList<SyncCate> query(String selection, String[] selectionArgs) {
        return queryCates(selection, selectionArgs);
    }

    public ArrayList<SyncCate> queryList(String selection, String[] selectionArgs) {
        return queryCates(selection, selectionArgs);
    }

    public ArrayList<SyncCate> queryByProductUid(String selection, String[] selectionArgs) {
        return queryCates(selection, selectionArgs);
    }
}
