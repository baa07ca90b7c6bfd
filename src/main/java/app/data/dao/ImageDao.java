package app.data.dao;

import cn.valririo.www.database.AiImageDao;

/**
 * Images of the AI scale (aiImages table) under the name the USB scale code uses.
 */
public class ImageDao extends AiImageDao {

    private static ImageDao instance;

    protected ImageDao() {
        super();
    }

    public static synchronized ImageDao getInstance() {
        if (instance == null) {
            instance = new ImageDao();
        }
        return instance;
    }

    public void delete(String selection, String[] selectionArgs) {
        deleteWhere(selection, selectionArgs);
    }
}
