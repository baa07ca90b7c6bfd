package app.data.dao;

import cn.valririo.www.database.AiImageDao;

/**
 * Images of the AI scale (aiImages table) under the name the image uploader uses.
 */
public class ImageRecordDb extends AiImageDao {

    private static ImageRecordDb instance;

    protected ImageRecordDb() {
        super();
    }

    public static synchronized ImageRecordDb getInstance() {
        if (instance == null) {
            instance = new ImageRecordDb();
        }
        return instance;
    }

    /** Removes the image with this picture id. */
    public void remove(String pictureId) {
        deleteImage(pictureId);
    }
}
