/*
 * Stores product images keyed by uid and tracks which image is the cover for a barcode. A lazily
 * created, synchronized singleton holds the database handle, which createTable refreshes. save
 * picks insert or update by whether a row with the image's uid exists, and both of those repeat
 * the check; delete also checks before removing. setCover and findCoverImage work on the barcode
 * and the isCover flag, and the methods at the end are other names for these.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import app.log.Logger;
import app.util.ImageUrlUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

/**
 * 商品图片Dao
 */
public class ProductImageDao {

    private SQLiteDatabase database;

    private static ProductImageDao instance;

    private ProductImageDao() {
        database = DatabaseProvider.getDatabase();
    }

    public static synchronized ProductImageDao getInstance() {
        if (instance == null) {
            instance = new ProductImageDao();
        }

        return instance;
    }


    /**
     * UNIQUE(uid) backs the uid checks in insert, update, save and delete. Barcode is not unique,
     * so several images can share one barcode, and setCover picks among them.
     */
    public boolean createTable() {
        database = DatabaseProvider.getDatabase();

        String sql = "CREATE TABLE IF NOT EXISTS productimage (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "uid INTEGER," +
                "productName TEXT," +
                "barcode TEXT," +
                "isReview INTEGER," +
                "isCover INTEGER," +
                "path TEXT," +
                "createdDatetime TEXT," +
                "updatedDatetime TEXT," +
                "productUid INTEGER," +
                "UNIQUE(uid));";

        database.execSQL(sql);


        return true;
    }

    /**
     * Does nothing when a row with this uid already exists. userId is always written as 0, and
     * productUid comes from image.getSdkProduct(), so the image must carry a product.
     */
    public synchronized void insert(SdkProductImage image) {
        Logger.debug("QQQQQQQ sdkProductImages insertData = ");
        List<SdkProductImage> images = queryImages("uid=?", new String[]{image.getUid() + ""});
        if (images.size() > 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("userId", 0);
        cv.put("uid", image.getUid());
        cv.put("productName", image.getProductName());
        cv.put("barcode", image.getBarcode());
        cv.put("isReview", image.getIsReview());
        cv.put("isCover", image.getIsCover());
        cv.put("path", image.getPath());
        cv.put("createdDatetime", image.getCreatedDatetime());
        cv.put("updatedDatetime", image.getUpdatedDatetime());
        cv.put("productUid", image.getSdkProduct().getUid());

        long row = database.insert("productimage", null, cv);
        Logger.logWithTag("chl", ("insert====" + row));
    }

    /**
     * Rewrites every column of the row with this uid, again forcing userId to 0. When no row
     * exists, nothing is written.
     */
    public synchronized void update(SdkProductImage image) {
        Logger.debug("QQQQQQQ sdkProductImages editData = ");
        List<SdkProductImage> images = queryImages("uid=?", new String[]{image.getUid() + ""});
        if (images.size() == 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("userId", 0);
        cv.put("uid", image.getUid());
        cv.put("productName", image.getProductName());
        cv.put("barcode", image.getBarcode());
        cv.put("isReview", image.getIsReview());
        cv.put("isCover", image.getIsCover());
        cv.put("path", image.getPath());
        cv.put("createdDatetime", image.getCreatedDatetime());
        cv.put("updatedDatetime", image.getUpdatedDatetime());
        cv.put("productUid", image.getSdkProduct().getUid());

        database.update("productimage", cv, "uid=?", new String[]{image.getUid() + ""});
    }

    /**
     * Checks for the row first and returns early when it is absent, so no delete runs and nothing
     * is logged for an unknown uid.
     */
    public synchronized void delete(SdkProductImage image) {

        List<SdkProductImage> images = queryImages("uid=?", new String[]{image.getUid() + ""});
        if (images.size() == 0) {
            return;
        }
        //影响的行数
        int row = database.delete("productimage", "uid=?", new String[]{image.getUid() + ""});
        Logger.logWithTag("chl", ("del====" + row));
    }


    /**
     * Runs any WHERE clause with bound arguments and returns the matches in cursor order, or an
     * empty list. Indexes 0 to 10 follow the CREATE TABLE order because all columns are selected.
     * isReview is read as a string although the column is INTEGER, and productUid is set on each
     * image after it is built.
     */
    public List<SdkProductImage> queryImages(String selection, String[] values) {
        List<SdkProductImage> images = new LinkedList<>();

        Cursor cursor = database.query("productimage", null, selection, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                //循环获取数据
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(0);
                    long userId = cursor.getLong(1);
                    long uid = cursor.getLong(2);
                    String productName = cursor.getString(3);
                    String barcode = cursor.getString(4);
                    String isReview = cursor.getString(5);
                    int isCover = cursor.getInt(6);
                    String path = cursor.getString(7);
                    String createdDatetime = cursor.getString(8);
                    String updatedDatetime = cursor.getString(9);
                    long productUid = cursor.getLong(10);
                    SdkProductImage image = new SdkProductImage(uid, null, productName, barcode, path, isCover, isReview, createdDatetime, updatedDatetime);
                    image.setProductUid(productUid);
                    images.add(image);

                    //循环获取下一行的值
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return images;
    }

    /**
     * Synchronized like insert and update, so the check here and the check they repeat happen
     * under the same lock, with no other write from this object in between.
     */
    public synchronized void save(SdkProductImage image) {
        List<SdkProductImage> images = queryImages("uid=?", new String[]{image.getUid() + ""});
        if (images.size() == 0) {
            Logger.debug("QQQQDDD insertData");
            insert(image);
        } else {
            Logger.debug("QQQQDDD editData");
            update(image);
        }
    }

    /**
     * Clears isCover on every row with this barcode, then marks the row with this uid as the cover
     * if that row exists. Example: rows with uid 5 and 6 share barcode X and 5 is the cover;
     * setCover("X", 6) leaves 5 at 0 and 6 at 1. If the uid does not exist, the barcode ends up
     * with no cover.
     */
    public synchronized void setCover(String barcode, long uid) {
        ContentValues cv = new ContentValues();
        cv.put("isCover", 0);
        int row = database.update("productimage", cv, "barcode=?", new String[]{barcode});
        Logger.logWithTag("chl", "===row ===" + row);

        // This step matches on uid alone, so the row is set to 1 whatever its barcode is.
        List<SdkProductImage> images = queryImages("uid=?", new String[]{uid + ""});
        if (images.size() > 0) {
            cv = new ContentValues();
            cv.put("isCover", 1);
            database.update("productimage", cv, "uid=?", new String[]{uid + ""});
            Logger.logWithTag("chl", "===row ===" + row);
        }
    }

    /**
     * Returns the cover for the product's barcode, with its path turned into a full path by
     * ImageUrlUtils. Returns null when no cover row has a non-empty path. If several rows are
     * marked as cover, the last one in cursor order wins.
     */
    public SdkProductImage findCoverImage(SdkProduct sdkProduct) {
        // The constructor is private, so getInstance() returns this same object, and this is a
        // plain query on the barcode with isCover set to 1.
        List<SdkProductImage> sdkProductImages = getInstance().queryImages("barcode=? AND isCover=?", new String[]{sdkProduct.getBarcode(), "1"});

        SdkProductImage productImage = null;
        if (sdkProductImages.size() > 0) {
            for (SdkProductImage sdkProductImage : sdkProductImages) {
                if (sdkProductImage.getPath() != null && !sdkProductImage.getPath().equals("")) {
                    // The full path is set only on the in-memory object; the stored row keeps the
                    // path it had.
                    sdkProductImage.setPath(ImageUrlUtils.toFullPath(sdkProductImage.getPath()));
                    productImage = sdkProductImage;
                }
            }
        }

        return productImage;
    }

    // ---- names other callers use for the methods above ----

    public List<SdkProductImage> query(String selection, String[] selectionArgs) {
        return queryImages(selection, selectionArgs);
    }

    public List<SdkProductImage> queryByCondition(String selection, String[] selectionArgs) {
        return queryImages(selection, selectionArgs);
    }

    public List<SdkProductImage> queryByWhere(String selection, String[] selectionArgs) {
        return queryImages(selection, selectionArgs);
    }

    public List<SdkProductImage> queryProductImages(String selection, String[] selectionArgs) {
        return queryImages(selection, selectionArgs);
    }

    public List<SdkProductImage> searchDatas(String selection, String[] selectionArgs) {
        return queryImages(selection, selectionArgs);
    }

    /**
     * Returns the cover image for the product's barcode, not its first image.
     */
    public SdkProductImage queryImage(SdkProduct sdkProduct) {
        return findCoverImage(sdkProduct);
    }

    public void saveImage(SdkProductImage image) {
        save(image);
    }

    public void deleteImage(SdkProductImage image) {
        delete(image);
    }

    public void updateCoverPhoto(String barcode, long uid) {
        setCover(barcode, uid);
    }
}
