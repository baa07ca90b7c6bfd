package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncProductColorSizeBase;
import java.util.ArrayList;

/**
 * DAO of the productColorSizeBase table; rows are read as SyncProductColorSizeBase.
 */
public class ProductColorSizeBaseDao extends EntityTableDao<SyncProductColorSizeBase> {

    private static ProductColorSizeBaseDao instance;

    private ProductColorSizeBaseDao() {
        super("productColorSizeBase", SyncProductColorSizeBase.class);
    }

    public static synchronized ProductColorSizeBaseDao getInstance() {
        if (instance == null) {
            instance = new ProductColorSizeBaseDao();
        }
        return instance;
    }

    /**
     * The colours (type 1) and sizes (type 2) of the library matching the selection, as the
     * product editor holds them (id = the entry's uid).
     */
    public ArrayList<cn.valririo.www.vo.SdkProductColorSize> queryColorSizes(String selection, String[] selectionArgs) {
        ArrayList<cn.valririo.www.vo.SdkProductColorSize> list = new ArrayList<>();
        for (SyncProductColorSizeBase base : query(selection, selectionArgs, "id")) {
            cn.valririo.www.vo.SdkProductColorSize cs = new cn.valririo.www.vo.SdkProductColorSize();
            cs.setId(base.getUid());
            cs.setName(base.getName());
            cs.setType(base.getType());
            cs.setNumber(String.valueOf(base.getUid()));
            list.add(cs);
        }
        return list;
    }
}
