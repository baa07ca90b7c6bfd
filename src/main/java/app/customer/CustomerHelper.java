/*
 * Static helpers for customer handling at the point of sale, grouped around three jobs. The first
 * is local validity checks and sorting of a customer's coupons, pass products and shopping cards
 * against the current time and the in-memory caches in RamState. The second is a lookup of
 * shopping-card rule data in the local database. The third is a set of request builders: each
 * copies ApiUrls.CachedValues into a new map, adds its own fields and queues the request on the
 * app request queue, with the reply routed by tag or listener. Dates and times are compared as
 * strings, so the order only holds while all values share one fixed-width layout.
 */
package app.customer;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.checkout.promotion.PromotionRule;
import app.checkout.promotion.SaleStatistics;
import app.data.dao.DatabaseHelper;
import app.data.dao.PromotionRuleDao;
import app.data.dao.ShoppingCardDao;
import app.data.dao.ShoppingCardSelectionRuleDao;
import app.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.net.FileRequest;
import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;
import app.res.R;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.payment_equipment.PaymentCallback;
import cn.valririo.www.hardware.payment_equipment.PaymentData;
import cn.valririo.www.hardware.payment_equipment.PaymentDevice;
import cn.valririo.www.mo.CountCustomerExchangeTimesDto;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerUpgrade;
import cn.valririo.www.mo.PointExchangeCoupon;
import cn.valririo.www.mo.ShoppingCardData;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.GiftPackageSellInfo;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkShoppingCardProductSelectionRule;
import cn.valririo.www.vo.ValidateCustomerPassProduct;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomerHelper {
    /**
     * Passes throwaway lists for unstarted and expired coupons, so only the usable result
     * survives. The caller's list is still trimmed and re-sorted in place. The result is null, not
     * an empty list, when the input is null or empty.
     */
    public static List<CustomerPromotionCoupon> selectUsableCoupons(List<CustomerCoupon> customerCoupons) {
        return filterUsableCoupons(customerCoupons, new ArrayList<>(), new ArrayList<>());
    }

    // Caps the amount at the largest configured point exchange amount
    public static BigDecimal capPointExchangeAmount(BigDecimal pointOriginAmount) {
        // If the pointExchangeAmounts cache is empty, pointAmount keeps the original value and is
        // returned unchanged.
        BigDecimal pointAmount = pointOriginAmount;
        // The cap is applied only when the new point rule is on, a shop config is loaded and its
        // customer count is exactly 0. In every other case the amount passes through untouched.
        if (!AppSettings.useNewPointRuler) {
            return pointAmount;
        }
        SaleStatistics shopConfig = RamState.shopConfig;
        if (shopConfig == null) {
            return pointAmount;
        }
        Integer customerCount = shopConfig.getCustomerCount();
        if (customerCount != null && customerCount == 0) {
            // Finds the largest configured amount, with the first entry seeding the maximum.
            // Example: entries 50, 200 and 100 give 200.
            for (int i = 0; i < RamState.pointExchangeAmounts.size(); i++) {
                SyncCustomerPointExchangeAmount pointExchangeAmount = RamState.pointExchangeAmounts.get(i);
                if (i == 0) {
                    pointAmount = pointExchangeAmount.getPointExchangeAmount();
                    continue;
                }
                if (pointExchangeAmount.getPointExchangeAmount().compareTo(pointAmount) > 0) {
                    pointAmount = pointExchangeAmount.getPointExchangeAmount();
                }
            }
            // Keeps the original amount when it does not exceed the maximum. With a maximum of
            // 200, an input of 150 returns 150 and an input of 300 returns 200.
            if (pointOriginAmount.compareTo(pointAmount) <= 0) {
                pointAmount = pointOriginAmount;
            }
        }
        return pointAmount;
    }

    /**
     * Sorts each customer coupon into usable, unstarted or expired, using its promotion definition
     * from RamState.promotionCoupons. Each non-usable coupon is marked invalid and then removed
     * from customerCoupons, and the remaining input list is sorted in place. The two optional
     * out-lists may be null and are filled and sorted only when given. Returns the sorted usable
     * list, or null for null or empty input.
     */
    public static List<CustomerPromotionCoupon> filterUsableCoupons(
            List<CustomerCoupon> customerCoupons,
            final List<CustomerPromotionCoupon> unstartedCoupons,
            final List<CustomerPromotionCoupon> expiredCoupons) {
        if (!ListUtils.isNotEmpty(customerCoupons)) {
            return null;
        }
        // The ".0" suffix matters when a stored date equals the current second but carries ".0" at
        // the end. Without it, that stored date would compare as later than now and the coupon
        // would count as not yet started.
        final String date = DateUtil.now() + ".0";
        // Current time of day, compared below against each coupon's daily availability window.
        String time = DateUtil.nowTime();
        List<CustomerCoupon> invalidCoupons = new ArrayList<>();
        List<CustomerPromotionCoupon> usableCoupons = new ArrayList<>();
        for (final CustomerCoupon customerCoupon : customerCoupons) {
            SdkPromotionCoupon sdkPromotionCoupon = null;
            // Takes the first cached definition whose uid matches the coupon's promotionCouponUid.
            for (SdkPromotionCoupon promotionCoupon : RamState.promotionCoupons) {
                if (promotionCoupon.getUid() == customerCoupon.getPromotionCouponUid()) {
                    sdkPromotionCoupon = promotionCoupon;
                    break;
                }
            }
            // A coupon with no cached definition is invalid but goes to neither out-list.
            if (sdkPromotionCoupon == null) {
                customerCoupon.setValid(false);
                invalidCoupons.add(customerCoupon);
            } else {
                String expiredDate = customerCoupon.getExpiredDate();
                // A per-customer expiry date already in the past means the coupon counts as
                // expired.
                if (!TextUtils.isEmpty(expiredDate) && DateUtil.now().compareTo(expiredDate) > 0) {
                    customerCoupon.setValid(false);
                    invalidCoupons.add(customerCoupon);
                    if (expiredCoupons != null) {
                        CustomerPromotionCoupon customerPromotionCoupon = new CustomerPromotionCoupon.Builder(customerCoupon, sdkPromotionCoupon).create();
                        expiredCoupons.add(customerPromotionCoupon);
                    }
                } else {
                    // The effective start is the later of the customer's start date and the
                    // definition's start date. An empty customer start falls back to the
                    // definition's start. formatCouponPeriod applies the same rule.
                    String receiveDate = customerCoupon.getStartDate();
                    if (TextUtils.isEmpty(receiveDate)) {
                        receiveDate = sdkPromotionCoupon.getStartDate();
                    } else if (receiveDate.compareTo(sdkPromotionCoupon.getStartDate()) < 0) {
                        receiveDate = sdkPromotionCoupon.getStartDate();
                    }
                    // An effective start still in the future sorts the coupon into the unstarted
                    // list.
                    if (receiveDate.compareTo(date) > 0) {
                        customerCoupon.setValid(false);
                        invalidCoupons.add(customerCoupon);
                        if (unstartedCoupons != null) {
                            CustomerPromotionCoupon customerPromotionCoupon = new CustomerPromotionCoupon.Builder(customerCoupon, sdkPromotionCoupon).create();
                            unstartedCoupons.add(customerPromotionCoupon);
                        }
                    } else {
                        String couponStartDate = sdkPromotionCoupon.getStartDate();
                        // The customer's own expiry date wins over the definition's end date
                        // whenever it is present.
                        String couponEndDate = TextUtils.isEmpty(expiredDate) ? sdkPromotionCoupon.getEndDate() : expiredDate;
                        String availableBeginTime = sdkPromotionCoupon.getAvaliableBeginTime();
                        String availableEndTime = sdkPromotionCoupon.getAvaliableEndTime();
                        // An end date that has already passed sorts the coupon into the expired
                        // list.
                        if (!StringUtil.isEmpty(couponEndDate) && couponEndDate.compareTo(date) < 0) {
                            customerCoupon.setValid(false);
                            invalidCoupons.add(customerCoupon);
                            if (expiredCoupons != null) {
                                CustomerPromotionCoupon customerPromotionCoupon = new CustomerPromotionCoupon.Builder(customerCoupon, sdkPromotionCoupon).create();
                                expiredCoupons.add(customerPromotionCoupon);
                            }
                        } else {
                            // The daily window is checked only when both its begin and end times
                            // are set. Otherwise the coupon is usable at any time of day.
                            if (!StringUtil.isEmpty(availableBeginTime) && !StringUtil.isEmpty(availableEndTime)) {
                                // A begin time earlier than the end time means a same-day window.
                                // Example: with a window of 09:00:00 to 18:00:00, a time of
                                // 20:00:00 is past the end, so the coupon counts as unstarted.
                                if (availableBeginTime.compareTo(availableEndTime) < 0) {
                                    if (availableBeginTime.compareTo(time) > 0 || availableEndTime.compareTo(time) < 0) {
                                        customerCoupon.setValid(false);
                                        invalidCoupons.add(customerCoupon);
                                        if (unstartedCoupons != null) {
                                            CustomerPromotionCoupon customerPromotionCoupon = new CustomerPromotionCoupon.Builder(customerCoupon, sdkPromotionCoupon).create();
                                            unstartedCoupons.add(customerPromotionCoupon);
                                        }
                                        // Skips the usable list for this coupon.
                                        continue;
                                    }
                                } else if (!(availableBeginTime.compareTo(time) <= 0 && "23:59:59".compareTo(time) >= 0) && !("00:00:00".compareTo(time) <= 0 && availableEndTime.compareTo(time) >= 0)) {
                                    // Availability window crosses midnight
                                    customerCoupon.setValid(false);
                                    // Covers a begin time not earlier than the end time. The
                                    // coupon is valid from the begin time to the end of the day,
                                    // or from midnight to the end time. Example: with 22:00:00 to
                                    // 02:00:00, 01:00:00 is valid and 12:00:00 is not. Equal begin
                                    // and end times make the whole day valid.
                                    invalidCoupons.add(customerCoupon);
                                    if (unstartedCoupons != null) {
                                        CustomerPromotionCoupon customerPromotionCoupon = new CustomerPromotionCoupon.Builder(customerCoupon, sdkPromotionCoupon).create();
                                        unstartedCoupons.add(customerPromotionCoupon);
                                    }
                                    continue;
                                }
                            }
                            // Only a coupon that passes every check above reaches the usable list.
                            CustomerPromotionCoupon customerPromotionCoupon = new CustomerPromotionCoupon.Builder(customerCoupon, sdkPromotionCoupon).create();
                            usableCoupons.add(customerPromotionCoupon);
                        }
                    }
                }
            }
        }
        // Removes the invalid coupons from the caller's own list, so the caller sees only coupons
        // that are still valid.
        customerCoupons.removeAll(invalidCoupons);

        // Orders the remaining input coupons by their definition's end date, then by daily end
        // time. The customer's own expiry date is not used here. Coupons whose definition can no
        // longer be found sort last.
        Collections.sort(customerCoupons, new Comparator<CustomerCoupon>() {
            @Override
            public int compare(CustomerCoupon lhs, CustomerCoupon rhs) {
                SdkPromotionCoupon promotionCoupon1 = null;
                for (SdkPromotionCoupon promotionCoupon : RamState.promotionCoupons) {
                    if (promotionCoupon.getUid() == lhs.getPromotionCouponUid()) {
                        promotionCoupon1 = promotionCoupon;
                        break;
                    }
                }

                SdkPromotionCoupon promotionCoupon2 = null;
                for (SdkPromotionCoupon promotionCoupon : RamState.promotionCoupons) {
                    if (promotionCoupon.getUid() == rhs.getPromotionCouponUid()) {
                        promotionCoupon2 = promotionCoupon;
                        break;
                    }
                }

                if (promotionCoupon1 == null) {
                    return 1;
                } else if (promotionCoupon2 == null) {
                    return -1;
                }

                String endDate1 = promotionCoupon1.getEndDate();
                String endTime1 = promotionCoupon1.getAvaliableEndTime();
                String endDate2 = promotionCoupon2.getEndDate();
                String endTime2 = promotionCoupon2.getAvaliableEndTime();
                // An empty end date becomes a far-future value and an empty end time becomes the
                // last second of the day. Coupons with no limit therefore sort after dated ones.
                if (StringUtil.isEmpty(endDate1)) {
                    endDate1 = "3099-01-01 00:00:00.0";
                }
                if (StringUtil.isEmpty(endTime1)) {
                    endTime1 = "23:59:59";
                }
                if (StringUtil.isEmpty(endDate2)) {
                    endDate2 = "3099-01-01 00:00:00.0";
                }
                if (StringUtil.isEmpty(endTime2)) {
                    endTime2 = "23:59:59";
                }
                int compareValue = endDate1.compareTo(endDate2);
                if (compareValue == 0) {
                    compareValue = endTime1.compareTo(endTime2);
                }
                return compareValue;

            }
        });
        // sortCouponsByEndDate returns at once for a null or empty list, so out-lists that were
        // not supplied are safe to pass here.
        sortCouponsByEndDate(usableCoupons);
        sortCouponsByEndDate(unstartedCoupons);
        sortCouponsByEndDate(expiredCoupons);
        return usableCoupons;
    }

    /**
     * Reorders pass products in place, putting valid ones first and invalid ones at the end. Valid
     * products are sorted by expiry, where memo holds the expiry string written by
     * buildPassProducts. collectValidPassProductUids depends on the invalid products coming last.
     */
    public static void sortPassProducts(List<PromotionRule> clonedPassProducts) {
        List<PromotionRule> invalidProducts = new ArrayList<>();
        String nowContinuousTime = DateUtil.now();
        for (PromotionRule product : clonedPassProducts) {
            String expireDate = product.getMemo();
            // && binds tighter than ||, so the expiry clause reads as (memo not empty and memo
            // earlier than now). A product is invalid when its mode is 0, it has no remaining
            // uses, or it has expired.
            if (product.getMode() == 0 || product.getQuantityLimit() <= 0 || !StringUtil.isEmpty(expireDate) && expireDate.compareTo(nowContinuousTime) < 0) {
                invalidProducts.add(product);
                Logger.printChunked("disableProduct = " + product.getUid());
            }
        }
        clonedPassProducts.removeAll(invalidProducts);

        // Products with no expiry sort first, then the rest by ascending expiry string. Example:
        // memos empty, later and earlier sort as empty, earlier, later.
        Collections.sort(clonedPassProducts, new Comparator<PromotionRule>() {
            @Override
            public int compare(PromotionRule lhs, PromotionRule rhs) {

                String endTime1 = lhs.getMemo();
                String endTime2 = rhs.getMemo();
                if (StringUtil.isEmpty(endTime1) && StringUtil.isEmpty(endTime2)) {
                    return 0;
                } else if (StringUtil.isEmpty(endTime1)) {
                    return -1;
                } else if (StringUtil.isEmpty(endTime2)) {
                    return 1;
                } else {
                    return endTime1.compareTo(endTime2);
                }
            }
        });

        // Invalid products are appended after the sorted valid ones, in their original relative
        // order.
        clonedPassProducts.addAll(invalidProducts);

        for (PromotionRule tmpProduct : clonedPassProducts) {
            Logger.printChunked("order passProduct = " + tmpProduct.getUid());
        }

    }

    /**
     * Turns the server's customer pass products into PromotionRule clones of the matching product
     * sets, and reuses existing fields to carry per-customer data. The fields are: quantityLimit
     * for remaining uses, expireTime for the customer pass product uid, memo for the expiry,
     * description for the valid-from time, productScope for the pay method, overrideDays for the
     * purchased uses and overrideAmount for the purchase price.
     */
    public static List<PromotionRule> buildPassProducts(SyncCustomerPassProduct[] customerPassProducts) {
        List<PromotionRule> clonedPassProducts = new ArrayList<>();
        // Returns an empty list when no product sets are cached or the input is null or empty.
        if (RamState.productSets.size() > 0 && customerPassProducts != null && customerPassProducts.length > 0) {
            for (SyncCustomerPassProduct item : customerPassProducts) {
                for (PromotionRule product : RamState.productSets) {
                    // Every cached product set whose discountId matches is cloned. Several matches
                    // for one item therefore yield several entries.
                    if (product.getDiscountId() == item.getPassProductUid()) {
                        PromotionRule cloneDp = product.clone();
                        Logger.printChunked("passProduct = " + product.getUid());
                        Logger.printChunked("clonePassProduct = " + cloneDp.getUid());
                        cloneDp.setQuantityLimit(item.getAvailableTimes());
                        cloneDp.setExpireTime(item.getUid());
                        Timestamp expireDate = item.getExpireDate();
                        // Timestamp.toString yields the "yyyy-mm-dd hh:mm:ss.f..." form. This is
                        // the string that sortPassProducts and collectValidPassProductUids compare
                        // as the expiry.
                        cloneDp.setMemo(expireDate == null ? null : expireDate.toString());
                        cloneDp.setDescription(item.getValidStartTime() == null ? null : item.getValidStartTime().toString());
                        cloneDp.setProductScope(item.getPayMethod());
                        cloneDp.setOverrideDays(item.getBuyAvailableTimes());
                        cloneDp.setOverrideAmount(item.getBuyPrice());
                        clonedPassProducts.add(cloneDp);
                    }

                }
            }
        }
        return clonedPassProducts;
    }

    /**
     * Sorts in place by the attached definition's end date, then by daily end time, both
     * ascending. Entries without a definition go last. Empty dates are treated as far future and
     * empty times as 23:59:59. Example: with equal end dates, end times of 18:00:00 and empty
     * compare as 18:00:00 against 23:59:59, so the 18:00:00 coupon comes first.
     */
    public static void sortCouponsByEndDate(List<CustomerPromotionCoupon> usableCoupons) {
        if (!ListUtils.isNotEmpty(usableCoupons)) {
            return;
        }
        Collections.sort(usableCoupons, new Comparator<CustomerPromotionCoupon>() {
            @Override
            public int compare(CustomerPromotionCoupon lhs, CustomerPromotionCoupon rhs) {
                SdkPromotionCoupon promotionCoupon1 = lhs.getPromotionCoupon();
                SdkPromotionCoupon promotionCoupon2 = rhs.getPromotionCoupon();
                if (promotionCoupon1 == null) {
                    return 1;
                } else if (promotionCoupon2 == null) {
                    return -1;
                }

                String endDate1 = promotionCoupon1.getEndDate();
                String endTime1 = promotionCoupon1.getAvaliableEndTime();
                String endDate2 = promotionCoupon2.getEndDate();
                String endTime2 = promotionCoupon2.getAvaliableEndTime();
                if (StringUtil.isEmpty(endDate1)) {
                    endDate1 = "3099-01-01 00:00:00.0";
                }
                if (StringUtil.isEmpty(endTime1)) {
                    endTime1 = "23:59:59";
                }
                if (StringUtil.isEmpty(endDate2)) {
                    endDate2 = "3099-01-01 00:00:00.0";
                }
                if (StringUtil.isEmpty(endTime2)) {
                    endTime2 = "23:59:59";
                }
                int compareValue = endDate1.compareTo(endDate2);
                if (compareValue == 0) {
                    compareValue = endTime1.compareTo(endTime2);
                }
                return compareValue;
            }
        });
    }

    /**
     * Reports a coupon code as used against the current sale and its external order id. The reply
     * is routed by tag, with no response class to parse into.
     */
    public static void useCoupon(CustomerPromotionCoupon customerPromotionCoupon, String tag) {
        String url = ApiUrls.buildApiUrl("auth/promotioncouponcode/use/");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("code", customerPromotionCoupon.getCode());
        SdkCustomer customer = RamState.sessionData.saleData.customer;
        // A sale with no customer sends 0 as customerUid. RamState.sessionData.saleData itself
        // must be non-null.
        params.put("customerUid", customer == null ? 0L : customer.getUid());
        params.put("ticketUid", RamState.sessionData.externalOrderId);
        params.put("promotionCouponUid", customerPromotionCoupon.getPromotionCouponUid());
        ApiRequest useCouponRequest = new ApiRequest<>(url, params, null, tag);

        ManagerApp.getRequestQueue().add(useCouponRequest);
    }

    /**
     * The context must also implement ResponseListener, because the same object receives the
     * reply. Request code 121 is shared with searchCustomersByEqualsCondition.
     */
    public static void searchCustomersByNumber(String number, Context context) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerPage");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("number", number);
        RequestHelper.postRequest(url, context, params, SdkCustomerSearch.class, 121, (ResponseListener) context);
    }

    /**
     * Sends the gift package sale as one nested parameter and routes the reply by tag without a
     * response class.
     */
    public static void buyGiftPackage(GiftPackageSellInfo giftPackageSellInfo, String tag) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/buyGiftPackage");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("giftPackageSellInfo", giftPackageSellInfo);
        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Exact-match customer search that takes the listener as a separate argument instead of
     * casting the context.
     */
    public static void searchCustomersByEqualsCondition(Context context, String number, ResponseListener responseListener) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerPageByEqualsCondition");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("number", number);
        RequestHelper.postRequest(url, context, params, SdkCustomerSearch.class, 121, responseListener);
    }

    /**
     * Tag-routed form of the exact-match search, with its reply parsed as SdkCustomerSearch.
     */
    public static void requestCustomersByEqualsCondition(String number, String tag) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerPageByEqualsCondition");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("number", number);
        Request request = new ApiRequest<>(url, params, SdkCustomerSearch.class, tag);
        request.setRetryPolicy(ApiRequest.retryPolicy10sNone());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Builds display data for a shopping-card rule in two ways. The first joins the enabled rule
     * to its enabled categories, giving one row per category. If that yields no rows, it falls
     * back to the enabled rule plus its first product selection rule. Returns null when neither
     * way finds data.
     */
    public static ShoppingCardData queryShoppingCardData(long shoppingCardRuleUid) {
        // The uid is a long concatenated into the SQL, so only digits and a possible minus sign
        // can enter the statement.
        String sql = "SELECT scr.name, ctg.name, ctg.uid FROM shoppingcardrule scr " +
                "JOIN shoppingcardbasis scb ON scr.uid=scb.shoppingCardRuleUid " +
                "JOIN category ctg ON scb.categoryUid=ctg.uid " +
                "WHERE scr.uid=" + shoppingCardRuleUid + " AND scr.enable=1 AND ctg.enable=1";
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        ShoppingCardData shoppingCardData = null;
        Cursor cursor = database.rawQuery(sql, null);
        Logger.printChunked("cursor.count = " + cursor.getCount());
        List<SdkCategory> sdkCategories = new ArrayList<>();

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The name is taken from the first row only, and every row contributes one category.
            if (shoppingCardData == null) {
                shoppingCardData = new ShoppingCardData();
                shoppingCardData.name = cursor.getString(0);
                shoppingCardData.shoppingCardRuleUid = shoppingCardRuleUid;
            }
            SdkCategory sdkCategory = new SdkCategory(cursor.getLong(2));
            sdkCategory.setName(cursor.getString(1));
            sdkCategories.add(sdkCategory);

            cursor.moveToNext();
        }

        // The cursor is closed before the fallback DAO queries run.
        cursor.close();

        if (shoppingCardData == null) {
            ShoppingCardDao shoppingCardDao = ShoppingCardDao.getInstance();
            List<SyncShoppingCardRule> shoppingCards = shoppingCardDao.query("uid=? and enable=1", new String[]{shoppingCardRuleUid + ""});
            // The fallback fills in productSelectionRule and leaves sdkCategories unset. It needs
            // both a matching enabled rule and at least one selection rule.
            if (shoppingCards.size() > 0) {
                ShoppingCardSelectionRuleDao shoppingCardSelectionRuleDao = ShoppingCardSelectionRuleDao.getInstance();
                List<SdkShoppingCardProductSelectionRule> selectionRules = shoppingCardSelectionRuleDao.query("shoppingCardRuleUid=?", new String[]{shoppingCardRuleUid + ""});
                if (selectionRules.size() > 0) {
                    shoppingCardData = new ShoppingCardData();
                    shoppingCardData.name = shoppingCards.get(0).getName();
                    shoppingCardData.shoppingCardRuleUid = shoppingCardRuleUid;
                    shoppingCardData.productSelectionRule = selectionRules.get(0);
                }
            }


        } else {
            // Categories are attached only on the join path.
            shoppingCardData.sdkCategories = sdkCategories;
        }

        return shoppingCardData;
    }

    /**
     * Counts usable coupons on a copy of the list, so the caller's list keeps its order and
     * members. The coupon objects themselves are shared, so setValid(false) still reaches the
     * originals. Null or empty input gives 0.
     */
    public static Integer countValidCoupons(List<CustomerCoupon> customerCoupons) {
        List<CustomerCoupon> cloneCoupons = new ArrayList<>();
        if (ListUtils.isNotEmpty(customerCoupons)) {
            cloneCoupons.addAll(customerCoupons);
            selectUsableCoupons(cloneCoupons);
        }
        return cloneCoupons.size();
    }

    public static void searchCustomerPage(String customerCode, String randomTag) {
        String url;
        // printerType 5 switches to the pet-name search endpoint. The same value also turns on
        // needCustomerPet in queryAttachedInfoWithTime.
        if (AppSettings.printerType == 5) {
            url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerPageByPetName");
        } else {
            url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerPage");
        }
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("number", customerCode);
        ApiRequest getCustomerPageRequst = new ApiRequest<>(url, params, SdkCustomerSearch.class, randomTag);

        getCustomerPageRequst.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(getCustomerPageRequst);
    }

    /**
     * A mode of 0 queues the request at once. Any other value is handed to addRequestDelayed as
     * its second argument.
     */
    public static void queryShoppingCardsWithMode(long customerUid, String queryId, int mode) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/shoppingCard/queryCustomerShoppingCards");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("customerUid", customerUid);
        ApiRequest request = new ApiRequest<>(url, params, SdkShoppingCard[].class, queryId);

        if (mode == 0) {
            ManagerApp.getRequestQueue().add(request);
        } else {
            ManagerApp.getInstance().addRequestDelayed(request, mode);
        }
    }

    public static void queryShoppingCards(long customerUid, String queryId) {
        queryShoppingCardsWithMode(customerUid, queryId, 0);
    }

    /**
     * Reorders shopping cards in place, putting usable ones first and unusable ones last. A card
     * is unusable when it is disabled, has no positive balance, has not yet reached its start-use
     * time, or has expired. Every card's balance must be non-null for the check to run.
     * RamState.userOption must also be set for the first log line.
     */
    public static void sortShoppingCards(List<SdkShoppingCard> sdkShoppingCards) {
        Logger.printChunked("sortShoppingCards userId = " + RamState.userOption.getUserId());
        List<SdkShoppingCard> invalidShoppingCards = new ArrayList<>();
        String nowContinuousTime = DateUtil.now();
        for (SdkShoppingCard sdkShoppingCard : sdkShoppingCards) {
            Logger.printChunked("sortShoppingCards shoppingCard.getShoppingCardRuleUserId() = " + sdkShoppingCard.getShoppingCardRuleUserId());
            String expireDate = sdkShoppingCard.getExpireDateTime();
            String useDate = sdkShoppingCard.getStartUseDateTime();
            if (sdkShoppingCard.getEnable() == 0 || sdkShoppingCard.getBalance().compareTo(BigDecimal.ZERO) <= 0 || !StringUtil.isEmpty(useDate) && useDate.compareTo(nowContinuousTime) > 0 || !StringUtil.isEmpty(expireDate) && expireDate.compareTo(nowContinuousTime) < 0) {
                invalidShoppingCards.add(sdkShoppingCard);
                Logger.printChunked("sortShoppingCards disable");
            }
        }

        sdkShoppingCards.removeAll(invalidShoppingCards);
        // Cards without an expiry sort last, the reverse of sortPassProducts. Example: expiries
        // empty, later and earlier sort as earlier, later, empty.
        Collections.sort(sdkShoppingCards, new Comparator<SdkShoppingCard>() {
            @Override
            public int compare(SdkShoppingCard lhs, SdkShoppingCard rhs) {
                String endTime1 = lhs.getExpireDateTime();
                String endTime2 = rhs.getExpireDateTime();

                if (StringUtil.isEmpty(endTime1) && StringUtil.isEmpty(endTime2)) {
                    return 0;
                } else if (StringUtil.isEmpty(endTime1)) {
                    return 1;
                } else if (StringUtil.isEmpty(endTime2)) {
                    return -1;
                } else {
                    return endTime1.compareTo(endTime2);
                }
            }
        });
        // Unusable cards are appended after the sorted usable ones, in their original relative
        // order.
        sdkShoppingCards.addAll(invalidShoppingCards);
    }

    /**
     * Builds the category choices with a default entry at index 0. The default has uid 0, discount
     * 100 and points enabled. Categories reached by paid upgrade are left out, except the one
     * equal to welcomeCategory. Example: three input categories, one of them a pay-upgrade
     * category that is not the welcome one, give a result of length 3.
     */
    public static SdkCustomerCategory[] withDefaultCategory(SdkCustomerCategory[] sdkCustomerCategories, SdkCustomerCategory welcomeCategory) {
        List<SdkCustomerCategory> srcCategories = new ArrayList<>(sdkCustomerCategories.length);
        Collections.addAll(srcCategories, sdkCustomerCategories);
        // Works on a copy, so the caller's array is not shortened. The kept category objects are
        // the caller's own, though.
        for (Iterator<SdkCustomerCategory> ite = srcCategories.iterator(); ite.hasNext(); ) {
            SdkCustomerCategory category = ite.next();
            if (welcomeCategory == null || !welcomeCategory.equals(category)) {
                if (category.getPayUpgrade() == 1) {
                    ite.remove();
                }
            }
        }

        SdkCustomerCategory defaultCategory = new SdkCustomerCategory(0L);
        defaultCategory.setName(ManagerApp.getInstance().getString(R.string.null_str));
        defaultCategory.setDiscount(NumberUtils.ONE_HUNDRED);
        defaultCategory.setIsPoint(1);

        SdkCustomerCategory[] result = new SdkCustomerCategory[srcCategories.size() + 1];
        result[0] = defaultCategory;
        for (int i = 0; i < srcCategories.size(); i++) {
            SdkCustomerCategory customerCategory = srcCategories.get(i);
            // A null isPoint is written back as 1 on the caller's category object itself.
            if (customerCategory.getIsPoint() == null) {
                customerCategory.setIsPoint(1);
            }
            result[i + 1] = customerCategory;
        }
        return result;
    }

    public static void getCustomerByNumber(String search, String randomTag) {
        String url = ApiUrls.buildApiUrl("auth/customer/get/");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("number", search);
        ApiRequest apiRequest = new ApiRequest<>(url, params, null, randomTag);

        apiRequest.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * Asks the server to confirm the given customer pass product uids, the kind of list
     * collectValidPassProductUids returns. The tag gets a fixed suffix, so the listener can tell
     * this reply apart.
     */
    public static void validateCustomerPassProducts(String randomTag, long customerUid, List<Long> customerPassProductUids) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/passProduct/validateCustomerPassProduct");

        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("customerUid", customerUid);
        params.put("customerPassProductUids", customerPassProductUids);
        params.put("account", RamState.account.getAccount());
        ApiRequest request = new ApiRequest<>(url, params, ValidateCustomerPassProduct[].class, randomTag + "VALIDATE_CUSTOMER_PASS_PRODUCT");

        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Walks a list ordered by sortPassProducts and stops at the first product that is disabled,
     * used up or past its expiry, so only the leading valid run is read. Products with maxTimes 0
     * are skipped without stopping. The uid added comes from expireTime, where buildPassProducts
     * stored the customer pass product uid. An empty list comes back when the first product is
     * already invalid.
     */
    @NonNull
    public static ArrayList<Long> collectValidPassProductUids(List<PromotionRule> passProducts) {
        ArrayList<Long> passProductUids = new ArrayList<>(passProducts.size());

        String today = DateUtil.today();
        for (int i = 0; i < passProducts.size(); i++) {
            PromotionRule sdkPromotionRule = passProducts.get(i);
            String expired = sdkPromotionRule.getMemo();
            if (sdkPromotionRule.getMode() != 0 && sdkPromotionRule.getQuantityLimit() > 0) {
                // Expiry is compared with DateUtil.today() here, while sortPassProducts uses
                // DateUtil.now().
                if (!StringUtil.isEmpty(expired) && expired.compareTo(today) < 0) {
                    break;
                }

                if (passProducts.get(i).getMaxTimes() != 0) {
                    passProductUids.add(passProducts.get(i).getExpireTime());
                }
            } else {
                break;
            }
        }
        return passProductUids;
    }

    /**
     * Formats a coupon's validity as "start - end", with each side cut to its first ten characters
     * and dashes turned into slashes. A "yyyy-MM-dd HH:mm:ss.0" start therefore becomes
     * "yyyy/MM/dd". The coupon must carry its definition, and a start date must resolve from
     * either source.
     */
    public static String formatCouponPeriod(CustomerPromotionCoupon customerPromotionCoupon) {
        SdkPromotionCoupon promotionCoupon = customerPromotionCoupon.getPromotionCoupon();
        String receiveDate = customerPromotionCoupon.getStartDate();
        if (TextUtils.isEmpty(receiveDate)) {
            receiveDate = promotionCoupon.getStartDate();
        } else if (receiveDate.compareTo(promotionCoupon.getStartDate()) < 0) {
            receiveDate = promotionCoupon.getStartDate();
        }

        receiveDate = !StringUtil.isEmpty(receiveDate) && receiveDate.length() > 10 ? receiveDate.substring(0, 10) : receiveDate;

        String couponEndDate = promotionCoupon.getEndDate();
        // The customer's own expiry date overrides the definition's end date when it is set.
        String couponCustomerEndDate = customerPromotionCoupon.getExpiredDate();
        if (!TextUtils.isEmpty(couponCustomerEndDate)) {
            couponEndDate = couponCustomerEndDate;
        }

        if (!StringUtil.isEmpty(couponEndDate) && couponEndDate.length() > 10) {
            couponEndDate = couponEndDate.substring(0, 10);
        }

        receiveDate = receiveDate.replaceAll("-", "/");
        // A missing end date prints as an empty string after the separator.
        couponEndDate = couponEndDate == null ? "" : couponEndDate.replaceAll("-", "/");
        return receiveDate + " - " + couponEndDate;
    }

    /**
     * Uploads the file at imagePath with a caller-computed signature. The Content-MD5, Date and
     * Authorization values must match what was signed. If getHeaders throws AuthFailureError, the
     * stack trace is printed and the request is queued anyway.
     */
    public static void sendSignedRequest(String url, String imagePath, String md5, String date, String authorization, ResponseListener responseListener) {
        FileRequest uploadRequest = new FileRequest<>(url, null, null, null, responseListener);
        uploadRequest.setFilePath(imagePath);
        try {
            uploadRequest.getHeaders().put("mkdir", "true");
            uploadRequest.getHeaders().put("Content-MD5", md5);
            uploadRequest.getHeaders().put("Authorization", authorization);
            uploadRequest.getHeaders().put("Date", date);
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }

        ManagerApp.getRequestQueue().add(uploadRequest);
    }

    /**
     * Asks for the customer's full record, with needFullInfo set to 1. The reply goes to the
     * listener under request code 121111.
     */
    public static void fetchCustomerWithInfo(String customerKeyword, Context context, ResponseListener responseListener) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerByUid");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("needFullInfo", 1);
        params.put("customrUid", customerKeyword);
        RequestHelper.postRequest(url, context, params, SdkCustomer.class, 121111, responseListener);
    }

    /**
     * Tag-routed form of fetchCustomerWithInfo, with its reply parsed as SdkCustomer.
     */
    public static void requestCustomerFullInfo(String number, String tag) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerByUid");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("needFullInfo", 1);
        params.put("customrUid", number);
        ApiRequest getFullInfo = new ApiRequest<>(url, params, SdkCustomer.class, tag);

        getFullInfo.setRetryPolicy(ApiRequest.retryPolicy15s2());
        ManagerApp.getRequestQueue().add(getFullInfo);
    }

    /**
     * Sends the paid category upgrade as one nested parameter and routes the reply by tag.
     */
    public static void payUpgradeCategory(CustomerUpgrade customerUpgrade, String randomTag) {
        String url = ApiUrls.buildApiUrl("auth/customer/payUpgradeCategory");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("payUpGradeCategoryDto", customerUpgrade);
        ApiRequest apiRequest = new ApiRequest<>(url, params, null, randomTag);
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * Lists the channels and options of the coupon's first promotion rule as localized labels.
     * Each flag equal to 1 adds its label followed by "、". Example: forShop 1 and forCustomer 1
     * give shop-label、member-label. The result is an empty string when there is no rule or no flag
     * is set.
     */
    public static String describeCouponScope(long promotionCouponUid) {
        PromotionRuleDao sdkPromotionRuleDao = PromotionRuleDao.getInstance();
        List<SdkPromotionRule> rules = sdkPromotionRuleDao.query("promotionCouponUid=?", new String[]{promotionCouponUid + ""});
        StringBuilder scopeBuilder = new StringBuilder();

        String scope = "";
        if (ListUtils.isNotEmpty(rules)) {
            SdkPromotionRule rule = rules.get(0);
            int forShop = rule.getForShop();
            int forEshop = rule.getForEShop();
            int forCustomer = rule.getForCustomer();
            int enjoyCustomerDiscount = rule.getEnjoyCustomerDiscount();
            if (forShop == 1) {
                scopeBuilder.append(ManagerApp.getInstance().getString(R.string.coupon_for_shop));
                scopeBuilder.append("、");
            }
            if (forEshop == 1) {
                scopeBuilder.append(ManagerApp.getInstance().getString(R.string.coupon_for_eshop));
                scopeBuilder.append("、");
            }
            if (forCustomer == 1) {
                scopeBuilder.append(ManagerApp.getInstance().getString(R.string.coupon_for_member));
                scopeBuilder.append("、");
            }
            if (enjoyCustomerDiscount == 1) {
                scopeBuilder.append(ManagerApp.getInstance().getString(R.string.coupon_enjoy_customer_discount));
                scopeBuilder.append("、");
            }
            if (scopeBuilder.toString().length() > 0) {
                // Drops the single trailing separator character.
                scope = scopeBuilder.toString().substring(0, scopeBuilder.toString().length() - 1);
            }
        }
        return scope;
    }

    /**
     * Fetches the attached info with flags derived from local data and no consume-time window.
     */
    public static void queryAttachedInfoAll(String tag, long customerUid) {
        queryAttachedInfoWithTime(tag, customerUid, false);
    }

    /**
     * Queries the customer's attached data. Each need* value of 1 asks for that section and 0
     * leaves it out. beginDate and endDate bound the consume-count window, and both may be null.
     * The tag gets a fixed suffix for routing the reply.
     */
    public static void requestAttachedInfo(String tag, long customerUid, Integer needPassProduct, Integer needShoppingCard, Integer needCouponCode, Integer needCustomerTag, Integer needCustomerPet, String beginDate, String endDate, Integer needCustomerArchives) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryAttachedInfo");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("customerUid", customerUid);
        params.put("needPassProduct", needPassProduct);
        params.put("needShoppingCard", needShoppingCard);
        params.put("needCouponCode", needCouponCode);
        params.put("needCustomerTag", needCustomerTag);
        params.put("needCustomerPet", needCustomerPet);
        params.put("countConsumeTimesStartTime", beginDate);
        params.put("countConsumeTimesEndTime", endDate);
        params.put("needCustomerArchives", needCustomerArchives);
        ApiRequest request = new ApiRequest<>(url, params, CustomerAttachedInfo.class, tag + "customerAttachedInfo");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Starts a device payment only for pay-method codes 1 and 2. Any other code, or a null payment
     * device, leaves the call doing nothing.
     */
    public static void callThirdPayment(BigDecimal amount, SdkCustomerPayMethod customerPayMethod, long orderNo, String payMethod) {
        switch (customerPayMethod.getCode()) {
            case 1:
            case 2:
                PaymentData data = new PaymentData();
                data.setAmount(amount);
                data.setOrderNo(orderNo + "");
                Logger.error("chl", "callThirdPay orderNo== " + orderNo);
                data.setRemark(payMethod);
                data.setPayMethod(customerPayMethod);
                PaymentDevice paymentDevice = ManagerApp.initHelper.createPaymentEquipment(ManagerApp.getInstance());
                if (paymentDevice != null) {
                    paymentDevice.pay(data, new PaymentCallback() {
                    });
                }
                break;
        }
    }

    /**
     * Each call sends a fresh uid from NumberUtils.generateTimestampId, so repeated calls carry
     * different parameters. The reply parses as PointExchangeCoupon.
     */
    public static void exchangeCoupon(long customerUid, long ruleUid, String tag) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/CustomerPointExchange/exchangeCouponCode/");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("customerUid", customerUid);
        params.put("ruleUid", ruleUid);
        params.put("uid", NumberUtils.generateTimestampId());
        ApiRequest apiRequest = new ApiRequest<>(url, params, PointExchangeCoupon.class, tag);
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * Sends the single rule uid as a one-element array, and the reply parses as an array of
     * counts.
     */
    public static void countExchangeTimes(long customerUid, long ruleUid, String tag) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/CustomerPointExchange/countCustomerExchangeTimes/");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("customerUid", customerUid);
        params.put("ruleUids", new long[]{ruleUid});
        ApiRequest apiRequest = new ApiRequest<>(url, params, CountCustomerExchangeTimesDto[].class, tag);
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * Explicit-flag form with no consume-time window.
     */
    public static void queryAttachedInfoWithFlags(String tag, long customerUid, Integer needPassProduct, Integer needShoppingCard, Integer needCouponCode, Integer needCustomerTag, Integer needCustomerPet, Integer needCustomerArchives) {
        requestAttachedInfo(tag, customerUid, needPassProduct, needShoppingCard, needCouponCode, needCustomerTag, needCustomerPet, null, null, needCustomerArchives);
    }

    /**
     * Requests only the pass product section of the attached info.
     */
    public static void queryPassProductInfo(String tag, long customerUid) {
        Integer need = 1;
        Integer notNeed = 0;
        queryAttachedInfoWithFlags(tag, customerUid, need, notNeed, notNeed, notNeed, notNeed, notNeed);
    }


    /**
     * Derives each flag from local state. Pass products are requested when product sets are
     * cached, and shopping cards, tags and archives when their tables hold rows. Coupons are
     * always requested, and pets only when printerType is 5. With withConsumeTime set, the
     * consume-count window runs from 30 days back to now.
     */
    public static void queryAttachedInfoWithTime(String tag, long customerUid, boolean withConsumeTime) {
        Integer needPassProduct = RamState.productSets.size() > 0 ? 1 : 0;
        Integer needShoppingCard = DatabaseHelper.countRows("shoppingcardrule", null, null) > 0L ? 1 : 0;
        Integer needCouponCode = 1;
        Integer needCustomerTag = DatabaseHelper.countRows("customertag", null, null) > 0L ? 1 : 0;
        Integer needCustomerPet = AppSettings.printerType == 5 ? 1 : 0;
        Integer needCustomerArchives = DatabaseHelper.countRows("UserCustomerAttribute", null, null) > 0L ? 1 : 0;
        if (withConsumeTime) {
            String startDate = DateUtil.addDays(-30);
            String endDate = DateUtil.now();
            requestAttachedInfo(tag, customerUid, needPassProduct, needShoppingCard, needCouponCode, needCustomerTag, needCustomerPet, startDate, endDate, needCustomerArchives);
        } else {
            requestAttachedInfo(tag, customerUid, needPassProduct, needShoppingCard, needCouponCode, needCustomerTag, needCustomerPet, null, null, needCustomerArchives);
        }
    }

    /**
     * Sends an empty header map and request code 0, and the reply is parsed as SdkCustomer.
     */
    public static void queryCustomerByUid(Context context, String customerUid, ResponseListener responseListener) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerByUid");
        HashMap<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("customrUid", customerUid);
        HashMap headers = new HashMap<>(1);
        RequestHelper.postRequestWithHeaders(url, headers, context, params, SdkCustomer.class, 0, ApiRequest.retryPolicy15s2(), responseListener);
    }


    /**
     * The "random" value is regenerated on every call, so no two requests carry identical
     * parameters.
     */
    public static void getCustomerCategories(String tag) {
        String url = ApiUrls.buildApiUrl("auth/customercategories/get/");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("random", NumberUtils.generateTimestampId());
        ApiRequest apiRequest = new ApiRequest<>(url, params, SdkCustomerCategory[].class, tag);
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * Checks a coupon code with the server, and the reply parses as SdkPromotionCoupon.
     */
    public static void validatePromotionCoupon(String code, String tag) {
        String url = ApiUrls.buildApiUrl("auth/promotioncoupon/validate/");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("code", code);
        ApiRequest apiRequest = new ApiRequest<>(url, params, SdkPromotionCoupon.class, tag);
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * The coupon itself when it carries its promotion definition, or when one with its
     * promotionCouponUid is found in RamState.promotionCoupons (it is then set on the coupon).
     * Null for null input or when no definition matches.
     */
    public static CustomerPromotionCoupon findPromotionCoupon(CustomerPromotionCoupon coupon) {
        if (coupon == null) {
            return null;
        }
        if (coupon.getPromotionCoupon() != null) {
            return coupon;
        }
        // Unlike toPromotionCoupon, a null cache returns null here instead of being iterated. The
        // coupon passed in is updated in place, not copied.
        if (RamState.promotionCoupons != null) {
            for (SdkPromotionCoupon pc : RamState.promotionCoupons) {
                if (pc.getUid() == coupon.getPromotionCouponUid()) {
                    coupon.setPromotionCoupon(pc);
                    return coupon;
                }
            }
        }
        return null;
    }

    /**
     * Wraps a raw customer coupon with its first matching cached definition. Dates and the daily
     * window are not checked, unlike filterUsableCoupons. RamState.promotionCoupons must be
     * non-null. Returns null for null input or when no definition matches.
     */
    public static CustomerPromotionCoupon toPromotionCoupon(CustomerCoupon customerCoupon) {
        if (customerCoupon != null) {
            SdkPromotionCoupon promotionCoupon = null;
            for (SdkPromotionCoupon pc : RamState.promotionCoupons) {
                if (pc.getUid() == customerCoupon.getPromotionCouponUid()) {
                    promotionCoupon = pc;
                    break;
                }
            }

            if (promotionCoupon != null) {
                return new CustomerPromotionCoupon.Builder(customerCoupon, promotionCoupon).create();
            }
        }
        return null;
    }
}
