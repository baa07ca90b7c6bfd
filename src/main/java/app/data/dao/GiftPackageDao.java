/*
 * Loads gift packages from the giftPackage table and attaches each package's items. query reads
 * every matching row first and closes the cursor. It then runs one GiftPackageItemDao query per
 * package, keyed by the package uid, so no item lookup runs while the package cursor is open.
 */
package app.data.dao;

import android.database.Cursor;

import cn.valririo.www.vo.SdkGiftPackage;

import app.util.NumberUtils;

import java.util.ArrayList;

/**
 * DAO of the giftPackage table.
 */
public class GiftPackageDao extends ColumnsTableDao {

    private static GiftPackageDao instance;

    private GiftPackageDao() {
        // Column definitions handed to ColumnsTableDao; showInRShop is stored, but query does not
        // read it.
        super("giftPackage", "`name` TEXT, `sellPrice` DECIMAL(10,5), `showInRShop` INTEGER");
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized GiftPackageDao getInstance() {
        if (instance == null) {
            instance = new GiftPackageDao();
        }
        return instance;
    }

    /**
     * Gift packages matching the selection, each with its items from giftPackageItem (items whose
     * gift cannot be resolved are left out there).
     */
    public ArrayList<SdkGiftPackage> query(String selection, String[] selectionArgs) {
        ArrayList<SdkGiftPackage> result = new ArrayList<>();
        Cursor cursor = queryCursor(selection, selectionArgs, null);
        // A null cursor yields an empty list rather than null.
        if (cursor == null) {
            return result;
        }
        try {
            int uidIndex = cursor.getColumnIndex("uid");
            int userIdIndex = cursor.getColumnIndex("userId");
            int nameIndex = cursor.getColumnIndex("name");
            int sellPriceIndex = cursor.getColumnIndex("sellPrice");
            while (cursor.moveToNext()) {
                SdkGiftPackage giftPackage = new SdkGiftPackage();
                giftPackage.setUid(cursor.getLong(uidIndex));
                giftPackage.setUserId(cursor.getLong(userIdIndex));
                giftPackage.setName(cursor.getString(nameIndex));
                // Read as text so the stored digits reach BigDecimal without a double.
                giftPackage.setSellPrice(NumberUtils.parseDecimal(cursor.getString(sellPriceIndex)));
                result.add(giftPackage);
            }
        } finally {
            cursor.close();
        }
        // Runs only after the cursor is closed; an empty result makes no item queries.
        for (SdkGiftPackage giftPackage : result) {
            giftPackage.setGiftPackageItems(GiftPackageItemDao.getInstance()
                    .query("giftPackageUid=?", new String[]{String.valueOf(giftPackage.getUid())}));
        }
        return result;
    }
}
