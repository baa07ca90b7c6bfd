/*
 * Stores pending-order line items in the pendingOrderItem table of the database from
 * DatabaseProvider, through one lazily created instance. Items go in through toContentValues,
 * which turns BigDecimal fields into text with NumberUtils.formatDecimal and turns the order batch
 * and product attributes into Gson JSON. They come back out of queryItems, which reads every
 * column by position and reverses those conversions. saveItem and saveItems choose insert or
 * update by looking the uid up first, and the short-named methods at the end forward to the
 * long-named ones, so both naming styles run the same code.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.hostclient.objects.DishesStatus;
import cn.valririo.www.hostclient.objects.OrderBatch;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import app.json.JsonHelper;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkProductAttribute;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PendingOrderItemDao {

    /**
     * Created on the first getInstance call and reused by every caller after that.
     */
    private static PendingOrderItemDao sInstance;

    /**
     * Fetched in the constructor and fetched again by createTable, so the table is created on
     * whatever database DatabaseProvider returns at that moment.
     */
    private SQLiteDatabase db;

    protected PendingOrderItemDao() {
        db = DatabaseProvider.getDatabase();
    }

    /**
     * synchronized so that two threads calling at once cannot each build their own instance.
     */
    public static synchronized PendingOrderItemDao getInstance() {
        if (sInstance == null) {
            sInstance = new PendingOrderItemDao();
        }

        return sInstance;
    }

    /**
     * 建立数据库表
     *
     * @return true 建表成功
     */
    public boolean createTable() {
        db = DatabaseProvider.getDatabase();
        // IF NOT EXISTS makes repeated calls harmless, but it also means a changed column list
        // here does not alter a table that already exists. The column order fixes the cursor
        // indexes used in queryItems, and UNIQUE(uid, userId) lets one uid appear once per userId.
        // SQLite gives the DECIMAL columns NUMERIC affinity, so numeric text written by
        // formatDecimal may be kept as a number and read back by getString in SQLite's own
        // formatting.
        db.execSQL("CREATE TABLE IF NOT EXISTS pendingOrderItem (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT NOT NULL," +
                "uid INTEGER NOT NULL," +
                "pendingOrderUid INTEGER NOT NULL," +
                "productUid INTEGER," +
                "isNullCodeProduct TINYINT(1)," +
                "buyPrice DECIMAL(10,4)," +
                "systemPrice DECIMAL(10,4)," +
                "sellPrice DECIMAL(10,4)," +
                "promotionalPrice DECIMAL(10,4)," +
                "customerPrice DECIMAL(10,4)," +
                "customerDiscount DECIMAL(10,4)," +
                "manualDiscount DECIMAL(10,4)," +
                "promotionDiscount DECIMAL(10,4)," +
                "productAttributeSubtotal DECIMAL(10,4)," +
                "discountedProductAttributeSubtotal DECIMAL(10,4)," +
                "quantity DECIMAL(10,4)," +
                "sellPriceWithoutTax DECIMAL(10,4)," +
                "taxFee DECIMAL(10,4)," +
                "promotionComboGroupBatchNo VARCHAR(50)," +
                "promotionComboGroupUid INTEGER," +
                "promotionComboGroupQuantity DECIMAL(10,4)," +
                "promotionComboGroupName VARCHAR (50)," +
                "promotionComboGroupSystemPrice DECIMAL (10,4)," +
                "promotionComboGroupSellPrice DECIMAL (10,4)," +
                "PromotionComboGroupRuleUid INTEGER," +
                "productName VARCHAR(50)," +
                "barcode VARCHAR(50)," +
                "scanBarcode VARCHAR(50) DEFAULT NULL," +
                "totalProfit DECIMAL(10,4)," +
                "subTotal DECIMAL(10,4)," +
                "giveReason VARCHAR(200) DEFAULT NULL," +
                "orderBatchUid INTEGER," +
                "orderBatch TEXT," +
                "productAttributes TEXT," +
                "guiders TEXT," +
                "discountDetails TEXT," +
                "dishesStatus SMALLINT(6)," +
                "createdDateTime TEXT," +
                "updatedDateTime TEXT," +
                "remark VARCHAR," +
                "kdsItemUid INTEGER," +
                "UNIQUE(uid, userId)" +
                ");");
        return true;
    }

    /**
     * query售单詳情
     * @param selection
     */
    public ArrayList<PendingOrderItem> queryItems(String selection, String[] selectionArgs) {
        ArrayList<PendingOrderItem> items = new ArrayList<>();
        Cursor cursor = db.query("pendingOrderItem", null,
                selection,
                selectionArgs,
                null, null, null);
        if (cursor == null) {
            return items;
        }
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Indexes 0 to 41 follow the column order in createTable, so inserting or
                // reordering a column there shifts every index after it.
                int id = cursor.getInt(0);
                int userId = cursor.getInt(1);
                long uid = cursor.getLong(2);
                long pendingOrderUid = cursor.getLong(3);
                long productUid = cursor.getLong(4);
                int nullCodeProduct = cursor.getInt(5);

                // Decimal columns hold text written by NumberUtils.formatDecimal and are parsed
                // back with the matching parseDecimal.
                BigDecimal buyPrice = NumberUtils.parseDecimal(cursor.getString(6));
                BigDecimal systemPrice = NumberUtils.parseDecimal(cursor.getString(7));
                BigDecimal sellPrice = NumberUtils.parseDecimal(cursor.getString(8));
                BigDecimal promotionalPrice = NumberUtils.parseDecimal(cursor.getString(9));
                BigDecimal customerPrice = NumberUtils.parseDecimal(cursor.getString(10));
                BigDecimal customerDiscount = NumberUtils.parseDecimal(cursor.getString(11));
                BigDecimal manualDiscount = NumberUtils.parseDecimal(cursor.getString(12));
                BigDecimal promotionDiscount = NumberUtils.parseDecimal(cursor.getString(13));

                BigDecimal productAttributeSubtotal = NumberUtils.parseDecimal(cursor.getString(14));
                BigDecimal discountedProductAttributeSubtotal = NumberUtils.parseDecimal(cursor.getString(15));
                BigDecimal quantity = NumberUtils.parseDecimal(cursor.getString(16));
                BigDecimal sellPriceWithoutTax = NumberUtils.parseDecimal(cursor.getString(17));
                BigDecimal taxFee = NumberUtils.parseDecimal(cursor.getString(18));
                String promotionComboGroupBatchNo = cursor.getString(19);
                long promotionComboGroupUid = cursor.getLong(20);
                BigDecimal promotionComboGroupQuantity = NumberUtils.parseDecimal(cursor.getString(21));
                String promotionComboGroupName = cursor.getString(22);
                BigDecimal promotionComboGroupSystemPrice = NumberUtils.parseDecimal(cursor.getString(23));
                BigDecimal promotionComboGroupSellPrice = NumberUtils.parseDecimal(cursor.getString(24));
                long promotionComboGroupRuleUid = cursor.getLong(25);
                String productName = cursor.getString(26);
                String barcode = cursor.getString(27);
                String scanBarcode = cursor.getString(28);

                BigDecimal totalProfit = NumberUtils.parseDecimal(cursor.getString(29));
                BigDecimal subTotal = NumberUtils.parseDecimal(cursor.getString(30));
                String giveReason = cursor.getString(31);
                long orderBatchUid = cursor.getLong(32);
                String orderBatchDb = cursor.getString(33);
                String productAttributesDb = cursor.getString(34);
                String guiders = null;
                if (!cursor.isNull(35)) {
                    guiders = cursor.getString(35);
                }
                String discountDetails = cursor.getString(36);

                int dishesStatus = cursor.getInt(37);
                String createdDateTime = cursor.getString(38);
                String updatedDateTime = cursor.getString(39);
                String remark = cursor.getString(40);
                long kdsItemUid = cursor.getLong(41);

                PendingOrderItem pendingOrderItem = new PendingOrderItem();
                pendingOrderItem.setId(id);
                pendingOrderItem.setUid(uid);
                pendingOrderItem.setUserId(userId);
                pendingOrderItem.setPendingOrderUid(pendingOrderUid);
                pendingOrderItem.setProductUid(productUid);
                // The flag is written as a boolean and read back as an int, so any nonzero stored
                // value counts as true.
                pendingOrderItem.setNullCodeProduct(nullCodeProduct != 0);

                pendingOrderItem.setBuyPrice(buyPrice);
                pendingOrderItem.setSystemPrice(systemPrice);
                pendingOrderItem.setSellPrice(sellPrice);
                pendingOrderItem.setPromotionalPrice(promotionalPrice);
                pendingOrderItem.setCustomerPrice(customerPrice);
                pendingOrderItem.setCustomerDiscount(customerDiscount);
                pendingOrderItem.setManualDiscount(manualDiscount);
                pendingOrderItem.setPromotionDiscount(promotionDiscount);
                pendingOrderItem.setProductAttributeSubtotal(productAttributeSubtotal);
                pendingOrderItem.setDiscountedProductAttributeSubtotal(discountedProductAttributeSubtotal);
                pendingOrderItem.setQuantity(quantity);
                pendingOrderItem.setSellPriceWithoutTax(sellPriceWithoutTax);
                pendingOrderItem.setTaxFee(taxFee);
                pendingOrderItem.setPromotionComboGroupBatchNo(promotionComboGroupBatchNo);
                pendingOrderItem.setPromotionComboGroupUid(promotionComboGroupUid);
                pendingOrderItem.setPromotionComboGroupQuantity(promotionComboGroupQuantity);
                pendingOrderItem.setPromotionComboGroupName(promotionComboGroupName);
                pendingOrderItem.setPromotionComboGroupSystemPrice(promotionComboGroupSystemPrice);
                pendingOrderItem.setPromotionComboGroupSellPrice(promotionComboGroupSellPrice);
                pendingOrderItem.setPromotionComboGroupRuleUid(promotionComboGroupRuleUid);
                pendingOrderItem.setProductName(productName);
                pendingOrderItem.setBarcode(barcode);
                pendingOrderItem.setScanBarcode(scanBarcode);
                pendingOrderItem.setTotalProfit(totalProfit);
                pendingOrderItem.setSubTotal(subTotal);
                pendingOrderItem.setGiveReason(giveReason);
                pendingOrderItem.setOrderBatchUid(orderBatchUid);
                // The JSON text comes from toContentValues. Gson writes a null batch as the text
                // null, which fromJson turns back into a null batch, so the item ends up with no
                // batch in that case too.
                if (orderBatchDb != null) {
                    OrderBatch orderBatch = JsonHelper.getGson().fromJson(orderBatchDb, OrderBatch.class);
                    pendingOrderItem.setOrderBatch(orderBatch);
                }
                if (productAttributesDb != null) {
                    // TypeToken keeps the List element type, so Gson builds SdkProductAttribute
                    // objects rather than generic maps.
                    Type type = new TypeToken<List<SdkProductAttribute>>(){}.getType();
                    List<SdkProductAttribute> productAttributes = JsonHelper.getGson().fromJson(productAttributesDb, type);

                    // Needed because a null attribute list is stored as the JSON text null, which
                    // passes the check above and parses back to null here.
                    if (productAttributes != null) {
                        // Each attribute is looked up in the product attribute table by its uid,
                        // and the first match's current attributeValue is copied into
                        // originalAttributeValue; with no match the field stays as parsed. This is
                        // one query per attribute per row, so two items with three attributes each
                        // cost six extra queries.
                        for (SdkProductAttribute productAttribute : productAttributes) {
                            List<SdkProductAttribute> list = ProductAttrDao.getInstance().query("uid=?", new String[]{productAttribute.getUid() + ""});
                            if (list.size() > 0) {
                                productAttribute.setOriginalAttributeValue(list.get(0).getAttributeValue());
                            }
                        }
                    }
                    pendingOrderItem.setProductAttributes(productAttributes);
                }
                pendingOrderItem.setGuiders(guiders);
                pendingOrderItem.setDiscountDetails(discountDetails);

                // Maps the stored small integer back through DishesStatus.getDishesStatus, the
                // reverse of getStatus in toContentValues.
                pendingOrderItem.setDishesStatus(DishesStatus.getDishesStatus(dishesStatus));
                pendingOrderItem.setCreatedDateTime(createdDateTime);
                pendingOrderItem.setUpdatedDateTime(updatedDateTime);
                pendingOrderItem.setRemark(remark);
                pendingOrderItem.setKdsItemUid(kdsItemUid);

                items.add(pendingOrderItem);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return items;
    }

    /**
     * 保存售单详情
     * @param pendingOrderItem
     */
    public void saveItem(PendingOrderItem pendingOrderItem) {
        List<PendingOrderItem> pendingOrderItems = queryItems("uid=?", new String[]{pendingOrderItem.getUid() + ""});
        if (pendingOrderItems.size() == 0) {
            insertItem(pendingOrderItem);
        } else {
            updateItem(pendingOrderItem);
        }
    }

    /**
     * insert 售单详情
     * @param item
     */
    public void insertItem(PendingOrderItem item) {
        ContentValues values = toContentValues(item);

        db.insert("pendingOrderItem", null, values);
    }

    /**
     * 更新售单详情
     * @param item
     */
    public void updateItem(PendingOrderItem item) {
        ContentValues values = toContentValues(item);

        db.update("pendingOrderItem", values, "uid=?", new String[]{item.getUid() + ""});
    }

    /**
     * Builds the one column map shared by insertItem and updateItem, so both write the same
     * columns in the same encodings that queryItems decodes.
     */
    private ContentValues toContentValues(PendingOrderItem item) {
        ContentValues values = new ContentValues();

        values.put("userId", item.getUserId());
        values.put("uid", item.getUid());
        values.put("pendingOrderUid", item.getPendingOrderUid());
        values.put("productUid", item.getProductUid());
        values.put("isNullCodeProduct", item.isNullCodeProduct());

        values.put("buyPrice", NumberUtils.formatDecimal(item.getBuyPrice()));
        values.put("systemPrice", NumberUtils.formatDecimal(item.getSystemPrice()));
        values.put("sellPrice", NumberUtils.formatDecimal(item.getSellPrice()));
        values.put("promotionalPrice", NumberUtils.formatDecimal(item.getPromotionalPrice()));
        values.put("customerPrice", NumberUtils.formatDecimal(item.getCustomerPrice()));
        values.put("customerDiscount", NumberUtils.formatDecimal(item.getCustomerDiscount()));
        values.put("manualDiscount", NumberUtils.formatDecimal(item.getManualDiscount()));
        values.put("promotionDiscount", NumberUtils.formatDecimal(item.getPromotionDiscount()));

        values.put("productAttributeSubtotal", NumberUtils.formatDecimal(item.getProductAttributeSubtotal()));
        values.put("discountedProductAttributeSubtotal", NumberUtils.formatDecimal(item.getDiscountedProductAttributeSubtotal()));
        values.put("quantity", NumberUtils.formatDecimal(item.getQuantity()));
        values.put("sellPriceWithoutTax", NumberUtils.formatDecimal(item.getSellPriceWithoutTax()));

        values.put("taxFee", NumberUtils.formatDecimal(item.getTaxFee()));
        values.put("promotionComboGroupBatchNo", item.getPromotionComboGroupBatchNo());
        values.put("promotionComboGroupUid", item.getPromotionComboGroupUid());
        values.put("promotionComboGroupQuantity", NumberUtils.formatDecimal(item.getPromotionComboGroupQuantity()));
        values.put("promotionComboGroupName", item.getPromotionComboGroupName());

        values.put("promotionComboGroupSystemPrice", NumberUtils.formatDecimal(item.getPromotionComboGroupSystemPrice()));
        values.put("promotionComboGroupSellPrice", NumberUtils.formatDecimal(item.getPromotionComboGroupSellPrice()));
        values.put("PromotionComboGroupRuleUid", item.getPromotionComboGroupRuleUid());
        values.put("productName", item.getProductName());

        values.put("barcode", item.getBarcode());
        values.put("scanBarcode", item.getScanBarcode());
        values.put("totalProfit", NumberUtils.formatDecimal(item.getTotalProfit()));
        values.put("subTotal", NumberUtils.formatDecimal(item.getSubTotal()));

        values.put("giveReason", item.getGiveReason());
        values.put("orderBatchUid", item.getOrderBatchUid());
        // Gson serializes the batch and the attribute list to JSON text, and a null value becomes
        // the text null.
        values.put("orderBatch", JsonHelper.getGson().toJson(item.getOrderBatch()));
        values.put("productAttributes", JsonHelper.getGson().toJson(item.getProductAttributes()));
        values.put("guiders", item.getGuiders());
        values.put("discountDetails", item.getDiscountDetails());

        // getDishesStatus() is dereferenced here, so every item must carry a status before it is
        // saved.
        values.put("dishesStatus", item.getDishesStatus().getStatus());
        values.put("createdDateTime", item.getCreatedDateTime());
        values.put("updatedDateTime", item.getUpdatedDateTime());
        values.put("remark", item.getRemark());
        values.put("kdsItemUid", item.getKdsItemUid());
        return values;
    }

    /**
     * 保存售单详情
     * @param pendingOrderItems
     */
    public void saveItems(List<PendingOrderItem> pendingOrderItems) {
        for (PendingOrderItem pendingOrderItem : pendingOrderItems) {
            saveItem(pendingOrderItem);
        }
    }

    public void deleteAllData() {
        // A null where clause deletes every row in the table.
        db.delete("pendingOrderItem", null, null);
    }

    public void deleteItems(String selection, String[] selectionArgs) {
        db.delete("pendingOrderItem", selection, selectionArgs);
    }

    /**
     * 更新售单详情所有售单菜品状态
     * @param orderItemUids
     * @param dishesStatus
     */
    public void updateDishesStatus(List<Long> orderItemUids, DishesStatus dishesStatus) {
        db.beginTransaction();
        for (Long id : orderItemUids) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("dishesStatus", dishesStatus.getStatus());
            db.update("pendingOrderItem", contentValues, "uid=?", new String[]{id + ""});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the first row with this uid, or null when none exists. When several userIds share
     * the uid, the database decides which row comes first.
     */
    public PendingOrderItem queryItemByUid(long uid) {
        List<PendingOrderItem> pendingOrderItems = queryItems("uid=?", new String[]{uid + ""});
        if (pendingOrderItems.size() > 0) {
            return pendingOrderItems.get(0);
        }
        return null;
    }

    // ---- names other callers use for the methods above ----

    public void saveAll(List<PendingOrderItem> pendingOrderItems) {
        saveItems(pendingOrderItems);
    }

    public PendingOrderItem queryByUid(long uid) {
        return queryItemByUid(uid);
    }

    // ---- the names the hang-order and host code call these operations by

    public ArrayList<PendingOrderItem> query(String selection, String[] selectionArgs) {
        return queryItems(selection, selectionArgs);
    }

    public void insert(PendingOrderItem item) {
        insertItem(item);
    }

    public void delete(String selection, String[] selectionArgs) {
        deleteItems(selection, selectionArgs);
    }
}
