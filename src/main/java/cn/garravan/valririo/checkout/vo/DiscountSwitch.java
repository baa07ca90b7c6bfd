/*
 * Static on/off switches for discount behaviour, each read for one organisation by setting number
 * through QueryHolder's query on every call, with no caching here. Most switches are on only when
 * the stored value is exactly "1", so a missing or different value means off. Three are inverted
 * and default to on when the setting is unset.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.db.QueryHolder;

// 按设置编号读取的优惠开关
public class DiscountSwitch {
    public static boolean shoppingCardUnsuperPromotion(Integer orgUid) {
        // Off unless the stored value equals "1"; putting the constant first means a null setting
        // reads as off without an exception.
        return "1".equals(QueryHolder.getQuery().getSettingValue(orgUid, Integer.valueOf(1002)));
    }

    public static boolean rewardCouponWhenCouponApplied(Integer orgUid) {
        return "1".equals(QueryHolder.getQuery().getSettingValue(orgUid, Integer.valueOf(166)));
    }

    /**
     * On unless the setting is exactly "0", so an unset value counts as on.
     */
    public static boolean comboShallAutoMatch(Integer orgUid) {
        return !"0".equals(QueryHolder.getQuery().getSettingValue(orgUid, Integer.valueOf(181)));
    }

    public static boolean usePassProductNeedGaingPoint(Integer orgUid) {
        return "1".equals(QueryHolder.getQuery().getSettingValue(orgUid, Integer.valueOf(603)));
    }

    // 服务费上税
    public static boolean serviceFeeLevyTax(Integer orgUid) {
        return "1".equals(QueryHolder.getQuery().getSettingValue(orgUid, Integer.valueOf(132)));
    }

    /**
     * Inverted: on unless the setting is exactly "1", so a stored "1" turns it off and an unset
     * value leaves it on.
     */
    public static boolean serviceFeeBaseOnDiscountResult(Integer orgUid) {
        return !"1".equals(QueryHolder.getQuery().getSettingValue(orgUid, Integer.valueOf(151)));
    }

    public static boolean diffCashBackSuper(Integer orgUid) {
        return "1".equals(QueryHolder.getQuery().getSettingValue(orgUid, Integer.valueOf(564)));
    }

    /**
     * Same inversion as serviceFeeBaseOnDiscountResult: a stored "1" means off, anything else
     * means on.
     */
    public static boolean cashBackSuperPromotion(Integer orgUid) {
        return !"1".equals(QueryHolder.getQuery().getSettingValue(orgUid, Integer.valueOf(806)));
    }

    public static boolean comboSuperProductDiscount(Integer orgUid) {
        return "1".equals(QueryHolder.getQuery().getSettingValue(orgUid, Integer.valueOf(604)));
    }

    public static boolean manualSuperCashBackDiscount(Integer orgUid) {
        return "1".equals(QueryHolder.getQuery().getSettingValue(orgUid, Integer.valueOf(606)));
    }

    public static boolean redemptionSuperPromotion(Integer orgUid) {
        return "1".equals(QueryHolder.getQuery().getSettingValue(orgUid, Integer.valueOf(100010)));
    }

    public static boolean openSuperPromotion(Integer orgUid) {
        return "1".equals(QueryHolder.getQuery().getSettingValue(orgUid, Integer.valueOf(1088)));
    }

}
