/*
 * Records images saved by fresh-produce recognition in the aiImages table, with one row per
 * imageId and the barcode taken from the id's prefix. A singleton holds the database handle from
 * DatabaseProvider, and createTable refreshes that handle. saveImage checks queryImages before
 * inserting, so saving the same id again adds nothing. deleteImage removes both the row and the
 * matching file under AppPaths.modelPicturePath.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.app.config.AppPaths;
import app.log.Logger;
import app.util.ListUtils;
import cn.valririo.www.vo.ai.AiImage;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
    AI（生鲜识别）保存的图片记录
 */
public class AiImageDao {
    private static AiImageDao instance;

    public static synchronized AiImageDao getInstance() {
        if (instance == null) {
            instance = new AiImageDao();
        }

        return instance;
    }

    private SQLiteDatabase database;

    protected AiImageDao() {
        database = DatabaseProvider.getDatabase();
    }

    public boolean createTable() {
        // Re-fetches the handle, so later calls use whatever database DatabaseProvider returns now
        // rather than the one captured in the constructor.
        database = DatabaseProvider.getDatabase();
        // IF NOT EXISTS lets this run on every start; UNIQUE(imageId) also makes a second insert
        // of one id fail in the database itself.
        String sqlForTable = "CREATE TABLE IF NOT EXISTS aiImages ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "barcode TEXT,"
                + "imageId TEXT,"
                + "updateTime TEXT,"
                + "UNIQUE(imageId));";
        database.execSQL(sqlForTable);

        return true;
    }


    /**
     * 保存图片记录到数据库（已存在则不保存）
     *
     * @param modelPictureId 图片标识符，"&"前的部分作为条码
     */
    public synchronized void saveImage(String modelPictureId) {
        List<AiImage> aiImages = queryImages("imageId=?", new String[]{modelPictureId}, null);
        if (ListUtils.isNullOrEmpty(aiImages)) {
            ContentValues cv = new ContentValues();
            // Only the text before the first '&' becomes the barcode, e.g. "690123&2" gives
            // "690123"; an id without '&' is stored whole.
            cv.put("barcode", modelPictureId.split("&")[0]);
            cv.put("imageId", modelPictureId);
            // Epoch milliseconds go into a TEXT column; queryImages parses them back with
            // Long.parseLong and orders rows by this column.
            cv.put("updateTime", System.currentTimeMillis());
            database.insert("aiImages", null, cv);
            Logger.debug("abc----->数据库插入成功 : " + modelPictureId);
        }

    }

    /**
     * 删除本地和数据库中的图片记录
     */
    public synchronized void deleteImage(String pictureId) {
        database.delete("aiImages", "imageId=?", new String[]{pictureId});

        File file = new File(AppPaths.modelPicturePath + File.separator + pictureId);
        if (file.exists()) {
            file.delete();//删除文件
            Logger.debug("abc---->删除图片成功 " + pictureId);
        }
    }

    /**
     * 删除数据库中的图片记录
     */
    public synchronized void deleteWhere(String selection, String[] selectionArgs) {
        database.delete("aiImages", selection, selectionArgs);
    }

    public List<AiImage> queryImages(String selection, String[] selectionArgs, String groupBy) {
        List<AiImage> result = new ArrayList<>();

        // Newest rows come first by updateTime; groupBy is passed through unchanged and may be
        // null.
        Cursor cursor = database.query("aiImages", null, selection, selectionArgs, groupBy, null, "updateTime DESC");

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // A null projection returns columns in table order, so index 0 is id and
                    // reading starts at 1 with barcode, then imageId and updateTime.
                    int i = 1;

                    String barcode = cursor.getString(i++);

                    String imageId = cursor.getString(i++);

                    String updateTimeStr = cursor.getString(i++);
                    // A row whose updateTime is null or not numeric makes Long.parseLong throw
                    // NumberFormatException.
                    long updateTime = Long.parseLong(updateTimeStr);


                    AiImage aiImage = new AiImage(barcode, imageId, updateTime);
                    result.add(aiImage);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        // Never null: a null cursor or no matching rows give an empty list.
        return result;
    }
}
