/*
 * Reads gift package item rows and turns each into an SdkGiftPackageItem with a display name built
 * from its gift type. Names for balance and points come from string resources. For coupons,
 * shopping cards and pass products the name is a resource prefix plus the name of the enabled
 * record with the item's gift uid, found through the matching DAO. Items whose name can't be
 * resolved are dropped, so the returned list can be shorter than the matched rows.
 */
package app.data.dao;

import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkGiftPackageItem;
import cn.valririo.www.vo.SdkPromotionCoupon;

import app.R;
import app.checkout.promotion.PromotionRule;
import app.util.NumberUtils;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GiftPackageItemDao {
    private static GiftPackageItemDao instance;
    private SQLiteDatabase database;

    private GiftPackageItemDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized GiftPackageItemDao getInstance() {
        if (instance == null) {
            instance = new GiftPackageItemDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Column order fixes the indices read in query: 0 id, 1 userId, 2 giftPackageUid, 3
        // giftType, 4 giftUserId, 5 giftUid, 6 quantity. giftType defaults to 0, which resolves to
        // the balance name.
        final String giftPackageItemSql = "CREATE TABLE IF NOT EXISTS giftPackageItem (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "giftPackageUid INTEGER," +
                "giftType INT(2) NOT NULL DEFAULT 0," +
                "giftUserId INTEGER," +
                "giftUid INTEGER," +
                "quantity decimal(10,5)" +
                ");";
        database.execSQL(giftPackageItemSql);
        return true;
    }

    public ArrayList<SdkGiftPackageItem> query(String where, String[] args) {
        ArrayList<SdkGiftPackageItem> result = new ArrayList<>();
        SdkGiftPackageItem sdkGiftPackageItem;

        // A null where and args read every row; no ordering is given, so rows come back in
        // database order.
        Cursor cursor = database.query("giftPackageItem", null, where, args, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String name;
                while (!cursor.isAfterLast()) {

                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    // The package and gift uids are read as long, the other ids as int.
                    long giftPackageUid = cursor.getLong(2);
                    int giftType = cursor.getInt(3);
                    int giftUserId = cursor.getInt(4);
                    long giftUid = cursor.getLong(5);
                    // quantity is read as text and parsed, so the decimal value is taken from the
                    // stored digits rather than through a double.
                    BigDecimal quantity = NumberUtils.parseDecimal(cursor.getString(6));

                    // Types 2 to 4 cost one extra query per row, so the time grows with the number
                    // of matched rows.
                    name = resolveGiftName(giftType, giftUid);
                    // A null name means the type is unknown or the referenced coupon, card or pass
                    // product is missing or disabled; such rows are left out rather than returned
                    // with an empty name.
                    if (name != null) {
                        sdkGiftPackageItem = new SdkGiftPackageItem();
                        sdkGiftPackageItem.setId(id);
                        sdkGiftPackageItem.setUserId(userId);
                        sdkGiftPackageItem.setGiftPackageUid(giftPackageUid);
                        sdkGiftPackageItem.setGiftType(giftType);
                        sdkGiftPackageItem.setGiftUserId(giftUserId);
                        sdkGiftPackageItem.setGiftUid(giftUid);
                        sdkGiftPackageItem.setQuantity(quantity);
                        sdkGiftPackageItem.setName(name);
                        result.add(sdkGiftPackageItem);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Maps a gift type and uid to a display name, or null. Example: giftType 3 with giftUid 42
     * queries ShoppingCardDao for uid 42 with enable=1 and, if a row comes back, returns the
     * shopping-card prefix followed by that card's name.
     */
    private String resolveGiftName(int giftType, long giftUid) {
        //giftType ： 0：余额 1: 积分 2: 优惠券 3: 购物卡 4: 次卡

        List<PromotionRule> resultPromotionRule;
        List<SyncShoppingCardRule> resultShoppingCard;
        List<SdkPromotionCoupon> resultSdkPromotionCoupon;

        String name = null;
        switch (giftType) {
            case 0:
                name = ManagerApp.getInstance().getString(R.string.gift_package_balance);
                break;
            case 1:
                name = ManagerApp.getInstance().getString(R.string.gift_package_point);
                break;
            case 2:
                // Only enabled rows count, and if several match, the first one returned supplies
                // the name.
                resultSdkPromotionCoupon = PromotionCouponDao.getInstance().query("uid=? And enable=1", new String[]{giftUid + ""});
                if (resultSdkPromotionCoupon.size() > 0) {
                    name = ManagerApp.getInstance().getString(R.string.gift_package_coupon) + resultSdkPromotionCoupon.get(0).getName();
                }
                break;
            case 3:
                resultShoppingCard = ShoppingCardDao.getInstance().query("uid=? And enable=1", new String[]{giftUid + ""});
                if (resultShoppingCard.size() > 0) {
                    name = ManagerApp.getInstance().getString(R.string.gift_package_shopping_card) + resultShoppingCard.get(0).getName();
                }
                break;
            case 4:
                resultPromotionRule = PassProductDao.getInstance().query("uid=? And enable=1", new String[]{giftUid + ""});
                if (resultPromotionRule.size() > 0) {
                    name = ManagerApp.getInstance().getString(R.string.gift_package_pass_product) + resultPromotionRule.get(0).getName();
                }
                break;
        }

        // Any type outside 0 to 4 falls through the switch and leaves name null.
        return name;
    }
}
