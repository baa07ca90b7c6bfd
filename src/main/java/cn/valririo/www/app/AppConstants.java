/*
 * Holds app-wide values: the currency symbol, a map from promotion type names to string resource
 * ids, a few locale and numeric constants, and a default category built on first use. ManagerApp
 * replaces the currency symbol when the configuration changes. The map stays null until
 * initPromotionLabels runs. ManagerApp calls it during start-up and again on every configuration
 * change, and each call builds a new map.
 */
package cn.valririo.www.app;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import cn.valririo.www.vo.SdkCategory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppConstants {
    /**
     * 货币符号
     */
    public static String currencySymbol = "￥";
    /**
     * 促销类型label
     */
    public static Map<String, Integer> promotionLabels;

    public static final Locale ruLocale = new Locale("RU", "ru", "");
    public static final Locale hkLocale = new Locale("zh", "HK");
    public static final Locale brLocale = new Locale("pt", "BR", "");
    public static final Short zeroShort = 0;
    /** Group type of the built-in default ticket tag group. */
    public static final short ticketTagGroupType = 0;
    private static SdkCategory defaultCategory;

    /**
     * The category is created on the first call and then shared by every caller, with id 0, an
     * empty name, enable 0 and fixed creation and update times. Any change one caller makes to it
     * is seen by all later callers.
     */
    public static SdkCategory getDefaultCategory() {
        if (defaultCategory == null) {
            defaultCategory = new SdkCategory(0L);
            defaultCategory.setName("");
            defaultCategory.setEnable(0);
            defaultCategory.setCreatedDatetime("2020-01-01 00:00:00");
            defaultCategory.setUpdatedDatetime("2020-01-01 00:00:00");
        }

        return defaultCategory;
    }

    /**
     * 初始化促销活动类型label
     */
    public static void initPromotionLabels() {
        // The anonymous HashMap subclass fills itself in its instance initializer with 13
        // promotion keys, each mapped to a string resource id. A lookup of any key not listed here
        // returns null.
        promotionLabels = new HashMap<String, Integer>(14) {
            {
                put("NONE", R.string.promotion_none);
                put("PROMOTION_GIFT", R.string.promotion_gift);
                put("PROMOTION_PRODUCT_REDEMPTION", R.string.promotion_product_redemption);
                put("PROMOTION_PRODUCT_DISCOUNT", R.string.promotion_product_discount);
                put("PROMOTION_PRODUCT_HALF_PRICE", R.string.promotion_product_half_price);
                put("CUSTOMER_DISCOUNT", R.string.customer_discount);
                put("ITEM_MANUAL_DISCOUNT", R.string.item_manual_discount);
                put("PROMOTION_COMBO", R.string.promotion_combo);
                put("PROMOTION_CASH_BACK", R.string.promotion_cash_back);
                put("CUSTOMER_PASS_PRODUCT_DISCOUNT", R.string.customer_pass_product_discount);
                put("CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT", R.string.customer_point_exchange_money_discount);
                put("CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT", R.string.customer_point_exchange_product_discount);
                put("ENTIRE_DISCOUNT", R.string.entire_discount);
            }
        };
    }
}
