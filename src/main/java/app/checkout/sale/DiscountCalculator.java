/*
 * Turns cart products and an optional customer into the discount engine's basket model, fills a
 * DiscountContext from session sale data and app settings, runs the engine, and wraps its result
 * in a DiscountSession. Callers pick one of four shared instances by POS mode. Each calculation
 * clears and refills that instance's basket item list and replaces its discountContext. For each
 * product, createBasketItem reads several DAOs for reward points, tag mappings, attribute mappings
 * and brand, and applyCustomerPrice sets either a customer price or a customer discount.
 * calculateDiscounts then adds coupons, customer points, surcharge, combo expectations and
 * point-exchange expectations before it calls the engine.
 */
package app.checkout.sale;

import app.checkout.sale.DiscountSession;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import app.checkout.util.MoneyUtils;
import app.customer.CustomerHelper;
import app.data.dao.BrandDao;
import app.data.dao.CategoryDiscountManager;
import app.data.dao.CommonAttributeDao;
import cn.valririo.www.database.ProductAttributeMappingDao;
import cn.valririo.www.database.ProductTagMappingDao;
import app.log.Logger;
import app.util.DateUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;

import cn.garravan.valririo.checkout.vo.Basket;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountMergeType;
import cn.garravan.valririo.checkout.vo.Customer;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.SalesType;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttributeMapping;
import cn.valririo.www.vo.SdkProductTagMapping;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 打折算法计算器
 */
public class DiscountCalculator {
    /**
     * Reused across calls: calculateDiscounts gives this same basket the same basketItems list
     * each time, so a later call on the same instance overwrites the earlier basket contents.
     */
    private Basket basket = new Basket();
    /**
     * Cleared at the start of each calculateDiscounts call. addPointExchangeRules also reads it,
     * so it must hold the current basket before that method runs.
     */
    private ArrayList<BasketItem> basketItems = new ArrayList<>();
    /**
     * Replaced by a new context on every calculateDiscounts call. Reading it afterwards gives the
     * context of the latest calculation on this instance.
     */
    public DiscountContext discountContext;

    /**
     * One instance per POS mode, created eagerly, so each mode keeps its basket and context apart
     * from the others.
     */
    private static DiscountCalculator defaultInstance = new DiscountCalculator();
    private static DiscountCalculator firstModeInstance = new DiscountCalculator();
    private static DiscountCalculator secondModeInstance = new DiscountCalculator();
    private static DiscountCalculator thirdModeInstance = new DiscountCalculator();

    private DiscountCalculator() {
    }

    public static DiscountCalculator getInstance() {
        // Same as posMode 0, which returns the default instance.
        return getInstance(0);
    }

    public static DiscountCalculator getInstance(int posMode) {
        // Modes 1, 2 and 3 each get their own instance. Any other value, including 0 or a negative
        // number, falls through to the default instance.
        if (posMode == 1) {
            return firstModeInstance;
        } else if (posMode == 2) {
            return secondModeInstance;
        } else if (posMode == 3) {
            return thirdModeInstance;
        }
        return defaultInstance;
    }

    /**
     * 转换成打折算法需要的基础模型
     *
     * @param product     要输出的product
     * @param customer    客户属性
     * @return BasketItem
     */
    public static BasketItem createBasketItem(Product product, SdkCustomer customer) {
        SdkProduct sdkProduct = product.getSdkProduct();
        Logger.printChunked("product.getManualDiscount() = " + product.getManualDiscount());
        // A missing manual discount counts as 100, the same value passed as the fourth constructor
        // argument. A manual discount of exactly 0 matters below for gift tags.
        BigDecimal productDst = product.getManualDiscount() == null ? NumberUtils.ONE_HUNDRED : product.getManualDiscount();
        Logger.printChunked("DDDD productDst = " + productDst);
        // With sensorEnabled, the product's displayed sell price replaces the catalog sell price
        // as the item's base price.
        BigDecimal sellPrice = AppSettings.sensorEnabled ? product.getShowSellPrice() : sdkProduct.getSellPrice();
        BasketItem basketItem = new BasketItem(sdkProduct.getUid(), product.getQty(), sellPrice, NumberUtils.ONE_HUNDRED, productDst);
        basketItem.setBarcode(sdkProduct.getBarcode());
        basketItem.setIsPoint(sdkProduct.getIsPoint());
        basketItem.setName(sdkProduct.getName());
        if (customer != null) {
            BigDecimal rewardPoint = null;
            BigDecimal rewardPointType = null;
            // Only the first common-attribute row for the product is used. With no rows, both
            // reward fields are set to null.
            ArrayList<SyncProductCommonAttribute> productCommonAttributes = CommonAttributeDao.getInstance().query("productUid=?",new String[]{"" + sdkProduct.getUid()});
            if (ListUtils.isNotEmpty(productCommonAttributes)) {
                rewardPoint = productCommonAttributes.get(0).getRewardPoint();
                rewardPointType = productCommonAttributes.get(0).getRewardPointType();
            }

            basketItem.setRewardPoint(rewardPoint);
            basketItem.setRewardPointType(rewardPointType);
            // Runs only when there is a customer, because applyCustomerPrice reads customer fields
            // without null checks.
            applyCustomerPrice(basketItem, sdkProduct, customer);
        } else {
            // Without a customer the product's consumption reminder is cleared, so the
            // consume_reminder property below is null.
            product.setNextConsumptionReminder(null);
        }

        // This list is read before setTags further down replaces the product's list. Tag uids,
        // additional prices and the tags property therefore all use the unfiltered list.
        List<SdkProductAttribute> attributes = product.getTags();

        List<Long> productTagUids;
        // Tag uids start from the product's stored tag mappings. The loop below appends the
        // selected attribute uids to the same list.
        ArrayList<SdkProductTagMapping> productTagMappings = ProductTagMappingDao.getInstance().query("productUid=?",new String[]{"" + sdkProduct.getUid()});

        BigDecimal taxFeeRate = sdkProduct.getTaxFeeRate();

        if (ListUtils.isNotEmpty(productTagMappings)) {
            productTagUids = new ArrayList<>(productTagMappings.size());
            for (SdkProductTagMapping productTagMapping : productTagMappings) {
                productTagUids.add(productTagMapping.getProductTagUid());
            }
        } else {
            productTagUids = new ArrayList<>(0);
        }

        basketItem.setTaxFeeRate(taxFeeRate);
        if (ListUtils.isNotEmpty(attributes)) {

            for (SdkProductAttribute attribute : attributes) {
                productTagUids.add(attribute.getUid());
                boolean tagEnjoyDiscount;
                // The attribute's original value is parsed as the extra price this tag adds to the
                // item.
                BigDecimal tagPrice = NumberUtils.parseDecimal(attribute.getOriginalAttributeValue());
                // A gift whose manual discount is exactly zero always lets its tags take the
                // discount. For any other item the flag comes from the tag's attribute package.
                if (sdkProduct.getIsGift() == 1 && productDst.compareTo(BigDecimal.ZERO) == 0) {
                    tagEnjoyDiscount = true;
                } else {
                    tagEnjoyDiscount = false;
                    // Linear scan of the cached packages. The first package with a matching uid
                    // decides, and a tag whose package is not found gets false.
                    for (SyncProductAttributePackage attributePackage : RamState.productAttributePackages) {
                        if (attributePackage.getUid() == attribute.getPackageUid()) {
                            tagEnjoyDiscount = attributePackage.getEnjoyDiscount() == 1;
                            break;
                        }
                    }
                }

                basketItem.addAdditionalPriceItems("" + attribute.getUid(), tagPrice, tagEnjoyDiscount);
            }
        }

        // Products flagged as excluded from discounts go to the engine as fixed-price items.
        basketItem.setFixPrice(sdkProduct.isDisableDiscountProduct());

        // Keeps only tags that still have a mapping to this product. This changes the Product
        // itself, not the basket item built above.
        product.setTags(getEnableTags(product.getSdkProduct(), product.getTags()));
        // Copies cart fields onto the item. calculateDiscounts later overwrites the
        // combo_group_batch_uid and combo_group_package entries when the session holds explicit
        // combo groups.
        PropertyBag propertyBag = new PropertyBag();
        propertyBag.putProperty("remarks", product.getRemarks());
        propertyBag.putProperty("tags", attributes);
        propertyBag.putProperty("hang_item_uid", product.getHangItemUid());
        propertyBag.putProperty("hang_ticket_uid", product.getHangReceiptUid());
        propertyBag.putProperty("guider", product.getSdkGuiders());
        propertyBag.putProperty("hang_item_flag", product.getFlag());
        propertyBag.putProperty("combo_group_uid", product.getGroupUid());
        propertyBag.putProperty("combo_group_batch_uid", product.getGroupBatchUId());
        propertyBag.putProperty("combo_group_package", product.getTicketItemPackage());
        propertyBag.putProperty("consume_reminder", product.getNextConsumptionReminder());
        propertyBag.putProperty("new_wholesale_show_price", product.getShowSellPrice());
        propertyBag.putProperty("new_wholesale_batch_id", product.getBatchId());
        propertyBag.putProperty("new_wholesale_mode", product.getMode());
        propertyBag.putProperty("product_sn", product.getProductSn());
        propertyBag.putProperty("chinese_food_order_batch_id", product.getOrderBatchUid());
        propertyBag.putProperty("uid", product.getUid());
        propertyBag.putProperty("giftUid", product.getGiftProductUid());
        propertyBag.putProperty("giftParentUid", product.getGiftParentProductUid());
        basketItem.setPropertyBag(propertyBag);
        // Whether sell prices include tax follows the ticketBarcodeEnabled setting.
        basketItem.setSellPriceContainsTaxFee(AppSettings.ticketBarcodeEnabled);
        SdkCategory category = sdkProduct.getSdkCategory();
        // An item with no category gets category uid 0.
        if (category != null) {
            basketItem.setCategoryUid(category.getUid());
        } else {
            basketItem.setCategoryUid(0);
        }
        basketItem.setGift(sdkProduct.getIsGift() == 1);
        basketItem.setProductTagUids(productTagUids);
        basketItem.setDisableMergeAndSplit(product.getDisableMergeAndSplit());
        //秤重商品标识
        basketItem.setScaleWeighing(product.isScaleWeighing());

        // Reuses the product's batch-add uid when it has one. Otherwise each call draws a fresh
        // uid, so the same product converted twice gets two different batch uids.
        basketItem.setBatchUid(product.getBatchAddUid() == null ? MoneyUtils.nextUid() : product.getBatchAddUid());

        // 设置商品品牌
        SdkProductBrand brand = BrandDao.getInstance().getBrandByProductUid(sdkProduct.getUid());
        // Only one brand is looked up, so the list holds at most one uid. With no brand, no list
        // is set.
        if (brand != null) {
            List<Long> brandUids = new ArrayList<>();
            brandUids.add(brand.getUid());
            basketItem.setProductBrandUids(brandUids);
        }

        // 该特殊商品uid使用固定的虚拟价格
        if (sdkProduct.getUid() == 999912388869479999L) {
            basketItem.setVirtualFixPrice(true);
        }

        return basketItem;
    }

    private static void applyCustomerPrice(BasketItem basketItem, SdkProduct sdkProduct, SdkCustomer customer) {
        // Wholesale order of precedence: the product's customer price, then the customer category
        // discount, then the customer's own discount.
        if (RamState.isWholesaleIndustry()) {
            SyncProductCustomerPrice productCustomerPrice = sdkProduct.getProductCustomerPrice();
            if (productCustomerPrice != null) {
                basketItem.setCustomerPrice(productCustomerPrice.getPrice());
            } else if (customer.getSdkCustomerCategory() != null) {
                basketItem.setCustomerDiscount(customer.getSdkCustomerCategory().getDiscount());
            } else {
                basketItem.setCustomerDiscount(customer.getDiscount());
            }
        } else {
            // Retail products that accept customer discounts get the category discount. When
            // getCustomerCategoryDiscount returns null, they get the session's minimumAmount
            // instead.
            if (sdkProduct.getIsCustomerDiscount() == 1) {
                BigDecimal categoryDiscount = getCustomerCategoryDiscount(sdkProduct, customer);
                if (categoryDiscount != null) {
                    basketItem.setCustomerDiscount(categoryDiscount);
                } else {
                    basketItem.setCustomerDiscount(RamState.sessionData.saleData.minimumAmount);
                }
            } else {
                // Other retail products get a customer price only when applyProductDiscount is on.
                // That price is the per-customer price from RamState, or else the product's
                // generic customer price.
                if (RamState.sessionData.saleData.applyProductDiscount) {
                    SyncProductCustomerPrice productCustomerPrice = RamState.getCustomerPrice(sdkProduct, customer);
                    if (productCustomerPrice != null) { // 产品在这个顾客下的价格
                        basketItem.setCustomerPrice(productCustomerPrice.getPrice());
                    } else {
                        basketItem.setCustomerPrice(sdkProduct.getCustomerPrice());
                    }
                }else {
                    // With product-level discounts off, the customer discount is 100, the same
                    // value used when no manual discount is set.
                    basketItem.setCustomerDiscount(NumberUtils.ONE_HUNDRED);
                }
            }
        }
    }

    /***
     * 获取客户在商品品类上的折扣, 品类或客户分类缺失时返回 null
     */
    private static BigDecimal getCustomerCategoryDiscount(SdkProduct sdkProduct, SdkCustomer customer) {
        // A zero categoryUid on the product falls back to its SdkCategory's uid. If that category
        // is also missing, the uid stays 0.
        long productCategoryUid = sdkProduct.getCategoryUid();
        if (productCategoryUid == 0) {
            SdkCategory sdkCategory = sdkProduct.getSdkCategory();
            if (sdkCategory != null) {
                productCategoryUid = sdkCategory.getUid();
            } else {
                productCategoryUid = 0;
            }
        }

        long customerCategoryUid = 0;
        if (customer.getSdkCustomerCategory() != null) {
            customerCategoryUid = customer.getSdkCustomerCategory().getUid();
        }

        // If either uid is zero or negative, there is no category pair to look up, and null sends
        // the caller to its fallback. Example: product category 12 and a customer without a
        // category give customerCategoryUid 0, so the method returns null.
        if (productCategoryUid <= 0 || customerCategoryUid <= 0) {
            return null;
        }

        // The manager's result is returned unchanged, so a null from it also triggers the caller's
        // fallback.
        return CategoryDiscountManager.getInstance().getDiscount(productCategoryUid, customer.getCustomerCategoryUid());
    }

    private static List<SdkProductAttribute> getEnableTags(SdkProduct product,
                                                           List<SdkProductAttribute> tags) {
        Logger.printChunked("CCCCCC getEnableTags start");
        // A new list is always returned, and null or empty input gives an empty list.
        List<SdkProductAttribute> enableTags = new ArrayList<>();
        if (tags == null || tags.size() == 0) {
            return enableTags;
        }
        for (SdkProductAttribute tag : tags) {
            // One mapping query per tag. A tag is kept when any mapping row names this product,
            // and the scan stops at the first such row. Kept tags stay in input order.
            List<SdkProductAttributeMapping> tagUidMappingList = ProductAttributeMappingDao.getInstance().query("productAttributeUid=?", new String[]{"" + tag.getUid()});
            int tagUidMappingCount = tagUidMappingList.size();
            for (int i = 0; i < tagUidMappingCount; i++) {
                if (tagUidMappingList.get(i).getProductUid() == product.getUid()) {
                    enableTags.add(tag);
                    break;
                }
            }
        }
        Logger.printChunked("CCCCCC getEnableTags end = " + enableTags);
        return enableTags;
    }

    // 加入积分兑换商品的规则
    private void addPointExchangeRules() {
        // 加入积分兑换商品限制规则
        if (RamState.sessionData.saleData.pointExchangeProductUid != 0) {
            // Needs discountContext and basketItems from the current calculation, and relies on
            // running after setExpectedRule so that it reads the session's rule. The first
            // exchange product's expectation is limited to one match.
            ExpectedMatchingRuleItem exceed = this.discountContext.getExpectedRule().initRuleAndBasketTypeExpect(
                    discountContext, DiscountModelType.CUSTOMER_POINT_EXCHANGE_PRODUCT_AND_MONEY,
                    RamState.sessionData.saleData.pointExchangeProductUid, basketItems, null);
            exceed.setMatchCount(1);
            if (RamState.sessionData.saleData.secondPointExchangeProductUid != 0) {
                ExpectedMatchingRuleItem  secondExceed = this.discountContext.getExpectedRule().initRuleAndBasketTypeExpect(
                        discountContext, DiscountModelType.CUSTOMER_POINT_EXCHANGE_PRODUCT_AND_MONEY,
                        RamState.sessionData.saleData.secondPointExchangeProductUid, basketItems, null);
                // The second exchange product is not registered on its own. Its rule item is
                // nested in the first one's items, and only the first is passed to
                // addExpectMatchIfNotMatch.
                exceed.getItems().add(secondExceed);
            }

            this.discountContext.getExpectedRule().addExpectMatchIfNotMatch(exceed);
        }
    }

    /**
     * 计算打折算法
     *
     * @param products  (商品集合)
     * @param customer  (顾客)
     * @param coupons   优惠券
     * @return
     */
    public DiscountSession calculate(List<Product> products, SdkCustomer customer, List<CustomerPromotionCoupon> coupons, boolean withService) {
        // Merge or split follows the app's simple-ticket setting, and the whole-order discount
        // comes from the session's default discount. Coupons and the service-charge flag pass
        // straight through.
        boolean showSimpleTicket = AppSettings.useSimpleTicket;
        BigDecimal entireDiscount = RamState.sessionData.saleData.defaultAmount;
        return calculateDiscounts(products, customer, showSimpleTicket, coupons, entireDiscount, withService);
    }

    public DiscountSession calculateWithoutCoupons(List<Product> products, SdkCustomer customer, boolean showSimpleTicket) {
        // Like calculate, but with no coupons and service charge always included. The caller
        // chooses merge or split.
        BigDecimal entireDiscount = RamState.sessionData.saleData.defaultAmount;
        return calculateDiscounts(products, customer, showSimpleTicket, null, entireDiscount, true);
    }

    /**
     * 计算打折算法
     *
     * @param products           (商品集合)
     * @param customer           (顾客)
     * @param coupons            优惠券
     * @param entireDiscount     默认折扣 百分比单位
     * @param withServiceCharge  是否计算服务费
     * @return
     */
    public DiscountSession calculateDiscounts(List<Product> products, SdkCustomer customer,
                                              boolean showSimpleTicket,
                                              List<CustomerPromotionCoupon> coupons,
                                              BigDecimal entireDiscount,
                                              boolean withServiceCharge) {
        //将要计算的商品转换成 打折算法需要的商品模型
        basketItems.clear();
        Product product;
        BasketItem basketItem;
        // products must not be null. Null entries are skipped, so basketItems can be shorter than
        // products.
        int productCount = products.size();
        for (int i = 0; i < productCount; i++) {
            product = products.get(i);
            if (product != null) {  // 跳过空值
                basketItem = createBasketItem(product, customer);
                basketItems.add(basketItem);
            }
        }
        basket.setBasketItems(basketItems);

        // A fresh context on each call. User id and root user id both take the current user's id.
        discountContext = new DiscountContext();
        discountContext.setUserId(RamState.userOption.getUserId());
        discountContext.setRootUserId(RamState.userOption.getUserId());
        discountContext.setBasket(basket);

        // 积分抵扣规则
        if (RamState.shopConfig != null && RamState.shopConfig.getRefundCount() == 1) {
            // Points apply only when a shop config exists, its refund count is 1 and the session
            // point mode is 1. In every other case both point flags are set false.
            if (RamState.sessionData.saleData.pointMode == 1) {  // 积分抵扣
                discountContext.setApplyCustomerPoint(true);
                // The point-exchange rule flag follows the session's selected flag only when
                // debugEnabled is on. Otherwise it keeps the context's default.
                if (AppSettings.debugEnabled) {
                    discountContext.setApplyPointExchangeProductAndMoneyRule(RamState.sessionData.saleData.selected);
                }
            } else {
                discountContext.setApplyCustomerPoint(false);
                discountContext.setApplyPointExchangeProductAndMoneyRule(false);
            }
        } else {
            discountContext.setApplyCustomerPoint(false);
            discountContext.setApplyPointExchangeProductAndMoneyRule(false);
        }

        boolean applyPassProduct;
        // passMode -1 means no pass card. Every other value, including the default 0, turns pass
        // products on.
        if (RamState.sessionData.saleData.passMode != -1) {
            applyPassProduct = true;
        } else {
            applyPassProduct = false;
        }
        discountContext.setApplyPassProduct(applyPassProduct);

        discountContext.setEntireDiscount(entireDiscount);
        Logger.error("dev", "entireDiscount === " + entireDiscount);

        discountContext.setRoundingType(RamState.roundingType);

        if (coupons != null) {
            for (CustomerPromotionCoupon coupon : coupons) {
                Date expiredDate;
                // Expiry comes from the customer coupon when set, then from the promotion's end
                // date, else it is null. getPromotionCoupon() is dereferenced without a check.
                if (coupon.getExpiredDate() != null) {
                    expiredDate = DateUtil.parseDate(coupon.getExpiredDate());
                } else {
                    expiredDate = coupon.getPromotionCoupon().getEndDate() != null ? DateUtil.parseDate(coupon.getPromotionCoupon().getEndDate()) : null;
                }
                discountContext.getDiscountCredential().addCouponCode(coupon.getPromotionCoupon().getUid(), coupon.getCode(), expiredDate);

                Logger.error("dev", "couponUid === " + coupon.getPromotionCoupon().getUid());
            }
        }

        Customer payCustomer;
        // Without a customer, no engine Customer is set on the context.
        if (customer != null) {
            payCustomer = new Customer();
            payCustomer.setCustomerNumber(customer.getNumber());
            payCustomer.setUid(customer.getUid());

            Logger.printChunked("RamStatic.sellingMrg.sellingData.payPoint = " + RamState.sessionData.saleData.payPoint);

            // A positive custom payPoint for this ticket replaces the customer's balance.
            // Otherwise the balance goes through CustomerHelper.capPointExchangeAmount.
            if (RamState.sessionData.saleData.payPoint.compareTo(BigDecimal.ZERO) > 0) { // 客户点按自定义积分抵扣时
                payCustomer.setPoint(RamState.sessionData.saleData.payPoint);
            } else { // 否则使用顾客积分
                payCustomer.setPoint(CustomerHelper.capPointExchangeAmount(customer.getPoint()));
            }

            SdkCustomerCategory sdkCustomerCategory = customer.getSdkCustomerCategory();
            // A missing category, or one with uid 0, is sent as uid 0 with points allowed (isPoint
            // 1). A known category with a null isPoint sends 0.
            if (sdkCustomerCategory != null && sdkCustomerCategory.getUid() != 0) {
                Integer isPoint = sdkCustomerCategory.getIsPoint();
                payCustomer.setCustomerCategoryIsPoint(isPoint == null ? 0 : isPoint);
                payCustomer.setCustomerCategoryUid(sdkCustomerCategory.getUid());
            } else {
                payCustomer.setCustomerCategoryIsPoint(1);
                payCustomer.setCustomerCategoryUid(0L);
            }

            payCustomer.setBirthday(customer.getBirthday());

            discountContext.setCustomer(payCustomer);
        }

        if (ListUtils.isNotEmpty(RamState.sessionData.saleData.customerPassProductUids)) {
            discountContext.setExpectedCustomerPassProductUids(RamState.sessionData.saleData.customerPassProductUids);
        }

        discountContext.setTaxFeeRate(RamState.userOption.getTaxFeeRate());
        // Without service charge the rate is forced to zero rather than taken from the user
        // option.
        if (withServiceCharge) {
            discountContext.setServiceFeeRate(RamState.userOption.getServiceFeeRate());
        } else {
            discountContext.setServiceFeeRate(BigDecimal.ZERO);
        }

        // 加入单据的附加收费
        if (RamState.sessionData.saleData.surchargeAmount.compareTo(BigDecimal.ZERO) != 0) {
            // Skipped when the surcharge is zero, so a zero amount adds no surcharge item.
            discountContext.setAdditionalRatePriceItem("surcharge", RamState.sessionData.saleData.surchargeAmount);
        }

        List<ComboGroup> comboGroups;
        // Explicit combo groups in the session take priority, and their items' combo batch uid and
        // package, copied in createBasketItem, are reset to 0 and null. Otherwise groups are
        // derived from the current basket items.
        if (ListUtils.isNotEmpty(RamState.sessionData.saleData.comboGroups)) {
            comboGroups = RamState.sessionData.saleData.comboGroups;
            for (BasketItem comboItem : basketItems) {
                comboItem.getPropertyBag().putProperty("combo_group_batch_uid", 0);
                comboItem.getPropertyBag().putProperty("combo_group_package", null);
            }
        } else {
            comboGroups = RamState.sessionData.groupComboItems(basketItems);
        }

        int comboGroupsCount = comboGroups.size();
        if (comboGroupsCount > 0) {
            // Counts how many groups resolve to each expectation. The HashMap relies on
            // ExpectedMatchingRuleItem equality, so groups that map to the same item share one
            // count.
            Map<ExpectedMatchingRuleItem, Integer> comboCountMap = new HashMap<ExpectedMatchingRuleItem, Integer>();
            for (ComboGroup comboGroup : comboGroups) {
                Logger.printChunked("expectPromotion:" + JsonHelper.getInstance().toJson(comboGroup.getBasketItems()));
                // 统计每个规则项对应的套餐组数量
                ExpectedMatchingRuleItem expectedMatchingRuleItem = RamState.sessionData.saleData.expectedRule.addExpectMatchIfNotMatch(
                        RamState.sessionData.saleData.expectedRule.initRuleAndBasketTypeExpect(discountContext,
                        DiscountModelType.PROMOTION_COMBO, comboGroup.getUid(), comboGroup.getBasketItems(), null));

                // Combo expectations are added straight to the session's expectedRule, which
                // becomes the context's rule below. The returned item is the key counted here.
                if (comboCountMap.containsKey(expectedMatchingRuleItem)) {
                    comboCountMap.put(expectedMatchingRuleItem, comboCountMap.get(expectedMatchingRuleItem) + 1);
                } else {
                    comboCountMap.put(expectedMatchingRuleItem, 1);
                }
            }

            Set<ExpectedMatchingRuleItem> ruleItems = comboCountMap.keySet();
            int comboCount;
            for (ExpectedMatchingRuleItem item : ruleItems) {
                comboCount = comboCountMap.get(item);
                // Match counts are only raised, never lowered. Example: three groups on one item
                // whose matchCount is 1 raise it to 3, while a matchCount already at 4 stays 4.
                if (item.getMatchCount() < comboCount) {
                    item.setMatchCount(comboCount);
                }
            }
        }

        // Must come before addPointExchangeRules, which reads the context's expected rule.
        discountContext.setExpectedRule(RamState.sessionData.saleData.expectedRule);

        addPointExchangeRules();

        SalesType salesType;
        // saleMode 2 is a refund. Any other mode is priced as a sale.
        if (RamState.sessionData.saleMode == 2) {
            salesType = SalesType.REFUND;
        } else {
            salesType = SalesType.SALE;
        }
        discountContext.setSalesType(salesType);

        discountContext.setEntirePrice(RamState.sessionData.saleData.entirePrice);

        // A shopping card in the session both enables card use and adds that card to the
        // credentials.
        if (RamState.sessionData.saleData.shoppingCard != null) {
            discountContext.getDiscountCredential().setApplyShoppingCard(true);
            discountContext.getDiscountCredential().addShoppingCard(RamState.sessionData.saleData.shoppingCard);
        }

        discountContext.setRewardRandomCoupon(AppSettings.payModeEnabled);
        // Merge versus split follows the showSimpleTicket parameter.
        discountContext.setMergeOrSplitType(showSimpleTicket ? BasketItemDiscountMergeType.MERGE : BasketItemDiscountMergeType.SPLIT);

        if (RamState.isLeisureFoodIndustry()) {
            discountContext.setPassProductCalMethod(1);
        }

        discountContext.setPaymethods(RamState.sessionData.saleData.paymethods);

        long start = System.currentTimeMillis();

        // Called right before each engine run, and every run's result is wrapped in a new
        // DiscountSession.
        AppCheckoutQuery.ensureInstalled();
        DiscountSession discountSession = new DiscountSession(DiscountEngine.getInstance().calculate(discountContext));

        // The logged time covers only the engine call, not the basket building above.
        Logger.error("dev", "类库促销耗时：" + (System.currentTimeMillis() - start));

        return discountSession;
    }
}
