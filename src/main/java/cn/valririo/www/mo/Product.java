/*
 * Holds one sale or purchase line: an SdkProduct with a quantity in a chosen unit, attribute tags,
 * remarks, discounts, guiders and ids that tie the line to held orders, gifts, batches and serial
 * numbers. The price helpers build money values from the sell price, the tag surcharges and qty.
 * convert2CDProduct packs those values, plus image paths looked up through ProductImageDao, into a
 * CDProduct, and productConvert2Ck builds an SdkProductCK. A family of is...Equals checks decides
 * when two lines count as the same, and equals uses the strictest of them, isAllSameProduct.
 * Time-priced products turn qty into a day, hour or minute label, and turn elapsed time back into
 * qty, through the product's time attribute.
 */
package cn.valririo.www.mo;

import cn.valririo.www.database.ProductImageDao;
import app.log.Logger;
import cn.valririo.www.http.ApiUrls;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.valririo.www.otto.data.CDProduct;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.TicketItemPackage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * compareTo orders lines by their SdkProduct alone, while equals also weighs remarks, tags,
 * discounts, guiders, hold ids, serial number and gift ids, so two lines can sort as equal without
 * being equal.
 */
public class Product implements Serializable, Comparable<Product> {

    private static final long serialVersionUID = 823945L;
    /**
     * These are the values manualDiacountType can hold. The field initializer and the constructor
     * both start a line at MANUAL_DISCOUNT_TYPE_DIS, and deepCopy carries the value over, but no
     * calculation in this class reads it.
     */
    public static final int MANUAL_DISCOUNT_TYPE_DIS = 0;
    public static final int MANUAL_DISCOUNT_TYPE_MIN = 1;
    /**
     * Most methods dereference this without a null check, and isAllSameProduct, isSameProduct and
     * compareTo call its equals or compareTo, so it must be set for the line to be usable.
     */
    private SdkProduct sdkProduct;
    /**
     * Line total as money. The constructor leaves it null; convert2CDProduct subtracts it to get
     * the discount and rounds it as the subtotal, so it must be set before that call.
     */
    private BigDecimal amount;
    /**
     * The constructor replaces this with a one-element list holding DiscountType.NONE.
     * isDiscountsEquals reads element 0 as the sign that no special discount applies.
     */
    private List<DiscountType> discountTypes = new ArrayList<>();
    /**
     * 人工或会员折扣
     */
    private BigDecimal manualDiscount = NumberUtils.ONE_HUNDRED;
    private int manualDiacountType = MANUAL_DISCOUNT_TYPE_DIS;
    /**
     * A percentage where 100 means no promotion. getPriceAfterDiscount multiplies the sell price
     * by it and divides by 100, so 85 on a price of 20 gives 17.
     */
    private BigDecimal promotionDiscount = NumberUtils.ONE_HUNDRED;
    private long promotionUid;
    private long promotionPassProductUid;
    /**
     * Quantity in the unit named by productUnitUid, not in the base unit; getBaseUnitQty and
     * getExchangeQuantity convert it. Many methods multiply it directly, so it must not be null.
     */
    private BigDecimal qty;
    /**
     * Set from NumberUtils.generateTimestampId per line. deepCopy overwrites the copy's fresh id
     * with this one, so a copy and its source share a uid. equals ignores it.
     */
    private long uid;
    private String remarks;
    /**
     * The chosen attributes. Each attribute's value string is parsed as a surcharge per unit, and
     * its original value string as the pre-change surcharge.
     */
    private List<SdkProductAttribute> tags;
    /**
     * Compared in isAllSameProduct and isHangMergeEquals and mixed into hashCode, so a temporary
     * line never equals a normal line of the same product.
     */
    private boolean isTemp = false;
    /**
     * This and hangItemUid take part in equals and hashCode; isHangEquals compares these two
     * alone.
     */
    private long hangReceiptUid;
    private long hangItemUid;
    private SdkCustomerPassProductCost sdkCustomerPassProductCost;
    private BigDecimal oldStock = BigDecimal.ZERO;
    /**
     * No method here reads flag except deepCopy, which copies it; FLAG_STOCK_RESET is one value it
     * may be given.
     */
    private Integer flag = 0;
    public static final int FLAG_STOCK_RESET = -993684;
    private String servingTime;
    private List<SdkGuider> sdkGuiders;
    /**
     * Null or 0 means the base unit, both in getBaseUnitQty and in getExchangeQuantity.
     * isSameUnitProduct, however, counts null and 0 as different units.
     */
    private Long productUnitUid;
    private String productUnitName;
    private BigDecimal productUnitPrice;
    private SyncDiscardReason syncDiscardReason;
    private boolean isNoCode;
    private Integer adjustType;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    private int disableMergeAndSplit;
    private List<SdkDiscountDetail> discountDetails;
    private BigDecimal lastBuyPrice;
    private SupplierColor supplierColor;
    private String packageUid;
    //称重商品
    private boolean isScaleWeighing;
    private String showBarcode;
    private BigDecimal showSellPrice;
    private BigDecimal showMaxPrice;
    private BigDecimal showMinPrice;
    private long groupUid;
    private int groupIndex;
    private int groupPosition;
    private long groupBatchUId;
    private TicketItemPackage ticketItemPackage;
    /**
     * Starts at 1 and is carried over by deepCopy.
     */
    private int printCnt = 1;
    private SdkNextConsumptionReminder nextConsumptionReminder;
    /**
     * Only isWholesaleAllSameProduct compares it, on top of isAllSameProduct.
     */
    private long batchId;
    private Long batchAddUid;
    private BigDecimal subTotal;
    private int order;
    private long orderBatchUid;
    /**
     * Starts true. getUseCustomerPrice and isUseCustomerPrice both return it.
     */
    private boolean useCustomerPrice = true;
    //-----------------------------------------------------------售卖模式------------------------------------------------------------------//
    private int mode;
    /**
     * Values for mode. The int field defaults to 0, so a new line is in MODE_SELLING until setMode
     * is called.
     */
    public static final int MODE_SELLING = 0;
    public static final int MODE_PURCHASE = 1;
    /**
     * Starts at zero, like oldStock and passProductAmount, so callers reading these never get null
     * unless a setter passes null.
     */
    private BigDecimal oldQty = BigDecimal.ZERO;
    private ArrayList<SyncStockTakingPlanProductBatchStockItem> batchStockItems;
    private BigDecimal passProductAmount = BigDecimal.ZERO;
    private boolean hasMore = false;
    private long productOrderItemId;
    private boolean hasBatches;
    private List<Long> productTagUids;
    private ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList;
    private Integer enableSn;
    private String productSn;
    /**
     * giftProductUid and giftParentProductUid are compared exactly in isAllSameProduct and both
     * feed hashCode.
     */
    private long giftProductUid;
    private long giftParentProductUid;
    /**
     * Starts at zero and is not carried over by deepCopy.
     */
    private BigDecimal giftUnitQuantity = BigDecimal.ZERO;

    /**
     * Leaves amount null. Starts remarks as "", tags as an empty list, and discountTypes as
     * [NONE], and resets the manual discount to 100 with the DIS type. qty is stored as given,
     * with no null check.
     */
    public Product(SdkProduct product, BigDecimal qty) {
        sdkProduct = product;
        this.qty = qty;
        uid = NumberUtils.generateTimestampId();
        remarks = "";
        tags = new ArrayList<>();
        discountTypes = new ArrayList<>();
        discountTypes.add(DiscountType.NONE);
        manualDiscount = NumberUtils.ONE_HUNDRED;
        manualDiacountType = MANUAL_DISCOUNT_TYPE_DIS;
    }

    /**
     * 转换为CDProduct
     */
    public CDProduct convert2CDProduct() {
        // The id, name, quantity and unit price are copied straight from the wrapped product and
        // the line; the values below are derived.
        CDProduct cdProduct = new CDProduct();
        cdProduct.setId(sdkProduct.getUid());
        cdProduct.setName(sdkProduct.getName());
        cdProduct.setQuantity(qty);
        BigDecimal sellPrice = sdkProduct.getSellPrice();

        cdProduct.setPrice(sellPrice);

        // Maps each attribute name to its original value. Two tags with the same name keep the
        // later value.
        HashMap<String, BigDecimal> tagMap = new HashMap<>(tags.size());

        // Builds the flavor text as name, an optional price in parentheses, then a comma, for each
        // tag, in list order.
        StringBuilder sb = new StringBuilder(0x10);
        BigDecimal tagAmount = BigDecimal.ZERO;
        if (ListUtils.isNotEmpty(tags)) {
            for (SdkProductAttribute attribute : tags) {
                sb.append(attribute.getAttributeName());
                // The current value is used both for the price shown in the label and for
                // tagAmount, the surcharge per unit that is added to the sell price when working
                // out the discount.
                BigDecimal tagValue = NumberUtils.parseDecimal(attribute.getAttributeValue());

                tagAmount = tagAmount.add(tagValue);
                // Tags whose surcharge is zero are listed by name only, with no price in
                // parentheses.
                if (tagValue.compareTo(BigDecimal.ZERO) != 0) {
                    sb.append('(');
                    sb.append(NumberUtils.formatDefault(tagValue));
                    sb.append(')');
                }
                sb.append(',');
                tagMap.put(attribute.getAttributeName(), NumberUtils.parseDecimal(attribute.getOriginalAttributeValue()));
            }
        }
        String flavor;
        // Each tag leaves a trailing comma. With no remarks it is deleted; otherwise the remarks
        // follow it. For example, tags Large at 2 and Hot at 0 with remarks "no ice" give
        // "Large(2),Hot,no ice", and "Large(2),Hot" without remarks, where 2 is shown as
        // formatDefault renders it.
        if (sb.length() > 0) {
            if (StringUtil.isEmpty(remarks)) {
                sb.deleteCharAt(sb.length() - 1);
            } else {
                sb.append(remarks);
            }
            flavor = sb.toString();
        } else {
            // With no tags, the flavor is just the remarks, or "".
            flavor = !StringUtil.isEmpty(remarks) ? remarks : "";
        }

        cdProduct.setFlavor(flavor);
        cdProduct.setOriginalTags(tagMap);

        // The discount is the list value qty × (sellPrice + tag surcharge) minus amount, computed
        // only when both price and qty are positive; otherwise it stays zero. For example, price
        // 10, surcharge 2, qty 3 and amount 30 give 36 − 30 = 6.
        BigDecimal discount = BigDecimal.ZERO;
        if (sellPrice.compareTo(discount) > 0 && qty.compareTo(BigDecimal.ZERO) > 0) {
            discount = qty.multiply(sellPrice.add(tagAmount)).subtract(amount);
        }
        if (discount != null) {
            // Two setDiscount overloads are used: the value rounded half-up to 2 places, and a
            // flag that is true when the value is not zero.
            cdProduct.setDiscount(discount.setScale(2, BigDecimal.ROUND_HALF_UP));
            cdProduct.setDiscount(discount.compareTo(BigDecimal.ZERO) != 0);
        }

        // amount is dereferenced here and above, so it must already be set.
        cdProduct.setSubtotal(amount.setScale(2, BigDecimal.ROUND_HALF_UP));

        String imgPath = null;
        // Takes the first image row for the barcode with a non-empty path. If every path is empty,
        // the loop ends on the last one, and the empty check below then leaves it without the URL
        // prefix.
        List<SdkProductImage> sdkProductImages = ProductImageDao.getInstance().query("barcode=?", new String[]{sdkProduct.getBarcode()});
        if (sdkProductImages.size() > 0) {
            for (SdkProductImage sdkProductImage : sdkProductImages) {
                imgPath = sdkProductImage.getPath();
                if (!StringUtil.isEmpty(imgPath)) {
                    break;
                }
            }
        }
        if (!StringUtil.isEmpty(imgPath)) {
            // Stored paths are relative; the store image base URL is put in front of them.
            imgPath = ApiUrls.getStoreImageUrl() + imgPath;
            Logger.printChunked("imgPath = " + imgPath);
        }
        cdProduct.setImgPath(imgPath);

        String miniImagePath = null;
        // Same choice rule as above, but only over rows marked as cover, with isCover equal to
        // "1"; the result becomes the small image.
        List<SdkProductImage> miniSdkProductImages = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{sdkProduct.getBarcode(), "1"});
        if (miniSdkProductImages.size() > 0) {
            for (SdkProductImage sdkProductImage : miniSdkProductImages) {
                miniImagePath = sdkProductImage.getPath();
                if (!StringUtil.isEmpty(miniImagePath)) {
                    break;
                }
            }
        }
        if (!StringUtil.isEmpty(miniImagePath)) {
            miniImagePath = ApiUrls.getStoreImageUrl() + miniImagePath;
            Logger.printChunked("miniImagePath = " + miniImagePath);
        }
        cdProduct.setMiniImgPath(miniImagePath);
        // The base unit name is sent, not productUnitName, even when the line is in another unit.
        cdProduct.setUnitName(getBaseUnitName());
        boolean isScale = isScaleWeighing();
        cdProduct.setScaleProduct(isScale);
        return cdProduct;
    }

    /**
     * 根据标品数量转换成时间
     */
    public String covertQty2Time() {
        // Labels the total minutes qty × minutesForSalePrice. The unit is chosen by whether the
        // minutes for one unit divide evenly into days (1440) or hours (60). For example, 120
        // minutes per unit and qty 3 give 360 minutes; 120 is not a multiple of 1440 but is a
        // multiple of 60, so the result is 360/60 = "6小时". Fractional results round half-even to a
        // whole number, so qty 1.5 at 1440 gives 2160/1440 = 1.5, shown as "2天". Returns null when
        // there is no time attribute.
        SyncProductCommonAttribute syncTimeAttribute = sdkProduct.getTimeAttribute();
        if (syncTimeAttribute != null) {
            BigDecimal minutes = qty.multiply(new BigDecimal(syncTimeAttribute.getMinutesForSalePrice()));
            if (syncTimeAttribute.getMinutesForSalePrice() % 1440 == 0) {
                return minutes.divide(NumberUtils.NUM_1440, 0, BigDecimal.ROUND_HALF_EVEN) + "天";
            } else if (syncTimeAttribute.getMinutesForSalePrice() % 60 == 0) {
                return minutes.divide(NumberUtils.SIXTY, 0, BigDecimal.ROUND_HALF_EVEN) + "小时";
            } else {
                return NumberUtils.formatDefault(minutes) + "分钟";
            }
        }
        return null;
    }

    /**
     * The constructor gives the copy a new uid, defaults and a new tag list, and the original's
     * uid is then put back. BigDecimal values are immutable, so the add(ZERO) calls only produce
     * equal values. discountTypes, guiders, batches, reminders, discount details and the other
     * object fields are shared with the source. isTemp, oldQty, subTotal, productUnitPrice,
     * adjustType, useCustomerPrice, giftUnitQuantity and the scale fields are not set, so they
     * keep their defaults.
     */
    public Product deepCopy() {
        Product newProduct = new Product(sdkProduct, qty.add(new BigDecimal(0)));
        newProduct.setUid(uid);
        newProduct.setAmount(amount);
        newProduct.setDiscountTypes(discountTypes);
        newProduct.setManualDiscount(manualDiscount.add(BigDecimal.ZERO));
        newProduct.setManualDiacountType(manualDiacountType);
        newProduct.setPromotionDiscount(promotionDiscount.add(BigDecimal.ZERO));
        newProduct.setPromotionUid(promotionUid);
        newProduct.setRemarks(remarks);
        newProduct.setOldStock(oldStock.add(BigDecimal.ZERO));
        newProduct.setFlag(flag);
        newProduct.setServingTime(servingTime);
        newProduct.setHangItemUid(hangItemUid);
        // The copy gets its own list, so adding tags to it or removing them leaves the source
        // alone, but the attribute objects inside are the same ones.
        List<SdkProductAttribute> newTags = new ArrayList<>();
        if (tags != null) {
            for (SdkProductAttribute tag : tags) {
                newTags.add(tag);
            }
        }
        newProduct.setTags(newTags);
        newProduct.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
        newProduct.setSdkGuiders(sdkGuiders);
        newProduct.setHangReceiptUid(hangReceiptUid);
        newProduct.setProductExtPrice(productExtPrice);
        newProduct.setProductBatches(productBatches);
        newProduct.setDiscountedSellPrice(discountedSellPrice);
        newProduct.setOriginalTicketItemUid(originalTicketItemUid);
        newProduct.setNextConsumptionReminders(nextConsumptionReminders);
        newProduct.setProductUnitUid(productUnitUid);
        newProduct.setProductUnitName(productUnitName);
        newProduct.setSyncDiscardReason(syncDiscardReason);
        newProduct.setIsNoCode(isNoCode);
        newProduct.setTaxFee(taxFee);
        newProduct.setServiceFee(serviceFee);
        newProduct.setDisableMergeAndSplit(disableMergeAndSplit);
        newProduct.setDiscountDetails(discountDetails);
        newProduct.setPromotionPassProductUid(promotionPassProductUid);
        newProduct.setLastBuyPrice(lastBuyPrice);
        newProduct.setSupplierColor(supplierColor);
        newProduct.setPackageUid(packageUid);
        newProduct.setScaleWeighing(isScaleWeighing);
        newProduct.setGroupIndex(groupIndex);
        newProduct.setGroupPosition(groupPosition);
        newProduct.setGroupUid(groupUid);
        newProduct.setGroupBatchUId(groupBatchUId);
        newProduct.setTicketItemPackage(ticketItemPackage);
        newProduct.setPrintCnt(printCnt);
        newProduct.setNextConsumptionReminder(nextConsumptionReminder);
        newProduct.setBatchId(batchId);
        newProduct.setShowSellPrice(showSellPrice);
        newProduct.setMode(mode);
        newProduct.setMatchSceneMarketingRuleList(matchSceneMarketingRuleList);
        newProduct.setEnableSn(enableSn);
        newProduct.setProductSn(productSn);
        newProduct.setGiftProductUid(giftProductUid);
        newProduct.setGiftParentProductUid(giftParentProductUid);
        return newProduct;
    }

    /**
     * 判断内容是否相同
     */
    @Override
    public boolean equals(Object obj) {
        // The instanceof test also rejects null; matching lines are handed to isAllSameProduct.
        if (this == obj) {
            return true;
        } else if (obj == null || !(obj instanceof Product)) {
            return false;
        } else {
            Product p = (Product) obj;
            return isAllSameProduct(p);
        }
    }

    @Override
    public int hashCode() {
        // Built only from fields that equals compares exactly.
        int result = sdkProduct != null ? sdkProduct.hashCode() : 0;
        result = 31 * result + (isTemp ? 1 : 0);
        // Each long id is folded into an int by XOR-ing its upper and lower 32 bits, as
        // Long.hashCode does, and combined by the usual 31 × result pattern.
        result = 31 * result + (int) (hangReceiptUid ^ (hangReceiptUid >>> 32));
        result = 31 * result + (int) (hangItemUid ^ (hangItemUid >>> 32));
        result = 31 * result + (int) (giftParentProductUid ^ (giftParentProductUid >>> 32));
        result = 31 * result + (int) (giftProductUid ^ (giftProductUid >>> 32));
        return result;
    }

    /**
     * 计算增加的应付金额(不包含原价)
     */
    public BigDecimal getTagsAmount() {
        // Adds the current value × qty for each tag. Empty values and zero values are skipped, and
        // any exception while parsing is printed and that tag adds nothing. For example, tags of 2
        // and 0.5 with qty 3 give 7.5. The sell price is not included.
        BigDecimal result = BigDecimal.ZERO;
        if (ListUtils.isNotEmpty(tags)) {
            for (SdkProductAttribute at : tags) {
                String totalValue = at.getAttributeValue();
                if (StringUtil.isNotEmpty(totalValue)) {
                    try {
                        BigDecimal tagAmount = NumberUtils.parseDecimal(totalValue);

                        if (tagAmount.compareTo(BigDecimal.ZERO) != 0) {
                            BigDecimal amount = tagAmount.multiply(qty);
                            result = result.add(amount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return result;
    }

    /**
     * 计算原商品的原总价
     */
    public BigDecimal getOriginalAmount() {
        // Adds sellPrice × qty to each original tag value × qty. For example, price 10 and one
        // original tag of 2 with qty 3 give 36. Unlike getOriginalTagsAmount, there is no empty
        // check or catch here, so whatever parseDecimal does with an empty or bad value applies
        // directly.
        BigDecimal result = getSdkProduct().getSellPrice().multiply(qty);
        if (ListUtils.isNotEmpty(tags)) {
            for (SdkProductAttribute tag : tags) {
                result = result.add(NumberUtils.parseDecimal(tag.getOriginalAttributeValue()).multiply(qty));
            }
        }
        return result;
    }

    /**
     * 计算增加的原应付金额(不包含原价)
     */
    public BigDecimal getOriginalTagsAmount() {
        // Works like getTagsAmount but sums the original attribute values: each non-empty,
        // non-zero value × qty, with parse exceptions printed and skipped.
        BigDecimal result = BigDecimal.ZERO;
        if (ListUtils.isNotEmpty(tags)) {
            for (SdkProductAttribute at : tags) {
                String totalValue = at.getOriginalAttributeValue();
                if (StringUtil.isNotEmpty(totalValue)) {
                    try {
                        BigDecimal tagAmount = NumberUtils.parseDecimal(totalValue);
                        if (tagAmount.compareTo(BigDecimal.ZERO) != 0) {
                            BigDecimal amount = tagAmount.multiply(qty);
                            result = result.add(amount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 判断是否还有未选择的属性
     */
    public boolean tagHas2Select() {
        // Returns true as soon as a package with a type above 2 has no chosen tag carrying its
        // uid; packages of type 2 or lower are never checked. The package list is iterated
        // directly, so it must not be null.
        List<SyncProductAttributePackage> aps = sdkProduct.getAttributePackages();
        for (SyncProductAttributePackage packageItem : aps) {
            if (packageItem.getPackageType() > 2) {
                boolean has = false;
                if (ListUtils.isNotEmpty(tags)) {
                    for (SdkProductAttribute p : tags) {
                        if (p.getPackageUid() == packageItem.getUid()) {
                            has = true;
                            break;
                        }
                    }
                }
                if (!has) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the wrapped product has at least one attribute defined, whatever tags the line has
     * chosen.
     */
    public boolean tagContain() {
        return sdkProduct.getAttributes() != null && sdkProduct.getAttributes().size() > 0;
    }

    /**
     * 判断是否完全等同于另一个Product
     *
     * @param p 商品
     * @return true代表是相同商品，false代表不是同一个商品
     */
    public boolean isAllSameProduct(Product p) {
        if (p == null) {
            return false;
        }
        // The checks run in order and stop at the first mismatch. qty, amount, uid, units and
        // batchId are not compared, so lines that differ only in these count as the same.
        // sdkProduct on this side must be non-null.
        return sdkProduct.equals(p.sdkProduct)
                && isRemarksEquals(p.getRemarks())
                && isTagEquals(p.getTags())
                && isDiscountsEquals(p)
                && isGuidersEquals(p)
                && isTemp == p.isTemp
                && hangReceiptUid == p.hangReceiptUid
                && hangItemUid == p.hangItemUid
                && isSnEquals(p)
                && giftParentProductUid == p.giftParentProductUid
                && giftProductUid == p.giftProductUid;
    }

    /**
     * 判断是否完全等同于另一个Product，且批次相同
     *
     * @param p 商品
     * @return true代表是相同商品，false代表不是同一个商品
     */
    public boolean isWholesaleAllSameProduct(Product p) {
        if (p == null) {
            return false;
        }
        // Adds an exact batchId match to the full comparison, so the same product from two batches
        // stays on separate lines.
        return isAllSameProduct(p) && batchId == p.batchId;
    }

    /**
     * 判断是否是单位相同的同一商品
     *
     * @param p 商品
     * @return true代表是相同单位的商品，false代表不是同一个商品
     */
    public boolean isSameUnitProduct(Product p) {
        if (p == null) {
            return false;
        }
        // The units match when both uids are non-null and equal, or when both are null. A line
        // with null and one with 0L therefore do not match, even though getBaseUnitQty treats both
        // as the base unit.
        boolean compareUnit = (productUnitUid != null && p.getProductUnitUid() != null && productUnitUid.equals(p.getProductUnitUid())
                || productUnitUid == null && p.getProductUnitUid() == null);
        return sdkProduct.equals(p.sdkProduct)
                && compareUnit;
    }

    /**
     * 判断是否是同一个商品
     *
     * @param p 商品
     * @return true代表是相同商品，false代表不是同一个商品
     */
    public boolean isSameProduct(Product p) {
        if (p == null) {
            return false;
        }
        // Only the wrapped product is compared; tags, remarks, units and discounts are ignored.
        return sdkProduct.equals(p.sdkProduct);
    }

    /**
     * 挂单编号是否一样
     *
     * @param p 商品
     * @return true代表是挂单相同，否则为否
     */
    public boolean isHangEquals(Product p) {
        // p is dereferenced without a null check, so the caller must pass a line.
        return hangReceiptUid == p.hangReceiptUid && hangItemUid == p.hangItemUid;
    }

    /**
     * 挂单是否可以合并
     *
     * @param p 商品
     * @return 能否合并
     */
    public boolean isHangMergeEquals(Product p) {
        if (p == null) {
            return false;
        }
        // The same checks as isAllSameProduct up to isTemp, but without hold ids, serial number or
        // gift ids, so lines from different held orders can still match here.
        return sdkProduct.equals(p.sdkProduct)
                && isRemarksEquals(p.getRemarks())
                && isTagEquals(p.getTags())
                && isDiscountsEquals(p)
                && isGuidersEquals(p)
                && isTemp == p.isTemp;
    }

    /**
     * 商品属性是否一致
     *
     * @param otherTags 商品属性
     * @return 属性是否一样
     */
    public boolean isTagEquals(List<SdkProductAttribute> otherTags) {
        // A null list and an empty list count as equal, and an empty list never equals a non-empty
        // one. Otherwise the sizes must match and each tag here must have an equal tag in
        // otherTags; order does not matter, and only this list's entries are looked up in the
        // other.
        if (this.tags == null || this.tags.size() <= 0 || otherTags == null || otherTags.size() <= 0) {
            if ((this.tags == null || this.tags.size() == 0) && (otherTags == null || otherTags.size() == 0)) {
                return true;
            } else {
                return false;
            }
        } else if (this.tags.size() != otherTags.size()) {
            return false;
        } else {
            //判断属性是否一致
            for (SdkProductAttribute p1 : this.tags) {
                boolean sameTag = false;
                for (SdkProductAttribute p2 : otherTags) {
                    if (p1.equals(p2)) {
                        sameTag = true;
                        break;
                    }
                }
                if (!sameTag) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 判断备注是否一致
     *
     * @param otherRemarks 商品备注
     * @return 备注是否一致
     */
    public boolean isRemarksEquals(String otherRemarks) {
        // Null and "" count as the same. For example, null against "" gives true, but "" against
        // "a" gives false. Two non-null values are compared with String.equals.
        if (this.remarks != null && otherRemarks != null) {
            return this.remarks.equals(otherRemarks);
        } else {
            return (this.remarks == null || this.remarks.equals(""))
                    && (otherRemarks == null || otherRemarks.equals(""));
        }
    }

    /**
     * 判断折扣是否一致
     *
     * @param p 商品
     * @return 折扣是否一致
     */
    public boolean isDiscountsEquals(Product p) {
        if (p == null) {
            return false;
        }
        // If either side has a manual discount other than 100, only the two manual discounts are
        // compared and promotions are ignored. For example, 90 against 90 matches even with
        // different promotions.
        if (manualDiscount.compareTo(NumberUtils.ONE_HUNDRED) != 0
                || p.manualDiscount.compareTo(NumberUtils.ONE_HUNDRED) != 0) {
            return manualDiscount.compareTo(p.manualDiscount) == 0;
        } else {//人工折扣为100才判断特殊折扣、会员折扣，否则人工折扣生效
            // With both manual discounts at 100, a line whose first type is not NONE requires an
            // equal promotionDiscount and the same set of types, checked by containsAll both ways,
            // so order and repeats do not matter. When both sides have NONE first or no types, the
            // discounts match. discountTypes must be non-null on both sides.
            if ((!discountTypes.isEmpty() && discountTypes.get(0) != DiscountType.NONE)
                    || (!p.discountTypes.isEmpty() && p.discountTypes.get(0) != DiscountType.NONE)) {
                boolean isDiscountTypesEquals = discountTypes.containsAll(p.discountTypes)
                        && p.discountTypes.containsAll(discountTypes);
                return promotionDiscount.compareTo(p.promotionDiscount) == 0
                        && isDiscountTypesEquals;
            } else {
                return true;
            }
        }
    }

    /**
     * 判断导购是否相同
     *
     * @param p 商品
     * @return 导购是否相同
     */
    public boolean isGuidersEquals(Product p) {
        if (p == null) {
            return false;
        }
        List<SdkGuider> gs1 = this.sdkGuiders;
        List<SdkGuider> gs2 = p.getSdkGuiders();
        // Null and empty guider lists count as equal. Two non-empty lists must contain each
        // other's guiders in any order, and one empty list against one non-empty list does not
        // match.
        if (!ListUtils.isNotEmpty(gs1) && !ListUtils.isNotEmpty(gs2)) {
            return true;
        }
        if (ListUtils.isNotEmpty(gs1) && ListUtils.isNotEmpty(gs2)) {
            return gs1.containsAll(gs2) && gs2.containsAll(gs1);
        } else {
            return false;
        }
    }

    /** Both products carry the same non-empty attribute5 (the code linking related products). */
    public boolean isAttr5Equals(Product other) {
        if (other == null || sdkProduct == null || other.getSdkProduct() == null) {
            return false;
        }
        String attr5 = sdkProduct.getAttribute5();
        return attr5 != null && !attr5.isEmpty() && attr5.equals(other.getSdkProduct().getAttribute5());
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public List<DiscountType> getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(List<DiscountType> types) {
        discountTypes = types;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal discount) {
        manualDiscount = discount;
    }

    public int getManualDiacountType() {
        return manualDiacountType;
    }

    public void setManualDiacountType(int manualDiacountType) {
        this.manualDiacountType = manualDiacountType;
    }

    public BigDecimal getPromotionDiscount() {
        return promotionDiscount;
    }

    public void setPromotionDiscount(BigDecimal promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    public BigDecimal getPriceAfterDiscount() {
        // Starts from the unit sell price and ignores tags and the manual discount. Because the
        // constructor puts NONE in discountTypes, the list is non-empty on a new line, and
        // promotionDiscount alone decides whether scaling happens. Dividing by 100 always ends in
        // a finite decimal, so the exact divide cannot throw here.
        BigDecimal result = sdkProduct.getSellPrice();
        if (ListUtils.isNotEmpty(discountTypes) && promotionDiscount.compareTo(NumberUtils.ONE_HUNDRED) != 0) {
            result = result.multiply(promotionDiscount).divide(NumberUtils.ONE_HUNDRED);
        }
        return result;
    }

    public long getPromotionUid() {
        return promotionUid;
    }

    public void setPromotionUid(long promotionUid) {
        this.promotionUid = promotionUid;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    /**
     * 获取商品的基本单位数量（数量 * exchangeQuantity）
     */
    public BigDecimal getBaseUnitQty() {
        // A zero qty, or no unit or unit 0, returns qty unchanged. Otherwise the matching unit's
        // exchange quantity scales it; for example, a unit with exchange 12 and qty 2 gives 24. An
        // unknown unit uid falls back to qty.
        if (qty.compareTo(BigDecimal.ZERO) == 0) return qty;
        if (productUnitUid == null || productUnitUid == 0) return qty;
        for (SdkProductUnit sdkProductUnit : sdkProduct.getSdkProductUnits()) {
            if (sdkProductUnit.getSyncProductUnit().getUid() == productUnitUid.longValue()) {
                return qty.multiply(sdkProductUnit.getExchangeQuantity());
            }
        }
        return qty;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setIsTemp(boolean temp) {
        isTemp = temp;
    }

    public boolean getIsTemp() {
        return isTemp;
    }

    public void setOldStock(BigDecimal oldStock) {
        this.oldStock = oldStock;
    }

    public BigDecimal getOldStock() {
        return oldStock;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<SdkProductAttribute> getTags() {
        return tags;
    }

    public void setTags(List<SdkProductAttribute> tags) {
        this.tags = tags;
    }

    public long getHangReceiptUid() {
        return hangReceiptUid;
    }

    public void setHangReceiptUid(long hangReceiptUid) {
        this.hangReceiptUid = hangReceiptUid;
    }

    public long getHangItemUid() {
        return hangItemUid;
    }

    public void setHangItemUid(long hangItemUid) {
        this.hangItemUid = hangItemUid;
    }

    public SdkCustomerPassProductCost getSdkCustomerPassProductCost() {
        return sdkCustomerPassProductCost;
    }

    public void setSdkCustomerPassProductCost(SdkCustomerPassProductCost sdkCustomerPassProductCost) {
        this.sdkCustomerPassProductCost = sdkCustomerPassProductCost;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    /**
     * 将商品转换为SdkProductCK
     *
     * @param planUid        计划编号
     * @param participantUid 参与者编号
     * @return SdkProductCK
     */
    public SdkProductCK productConvert2Ck(Long planUid, Long participantUid) {
        // The category uid is 0 when the product has no category. The line's qty becomes the stock
        // update, and the unit name fills both the unit name and the update unit name.
        long category = sdkProduct.getSdkCategory() != null ? sdkProduct.getSdkCategory().getUid() : 0L;
        SdkProductCK check = new SdkProductCK(sdkProduct, category);
        check.setUpdateStock(qty);
        check.setProductUnitUid(productUnitUid);
        check.setProductUnitName(productUnitName);
        check.setUpdateUnitName(productUnitName);
        check.setPlanUid(planUid);
        check.setParticipantUid(participantUid);
        check.setAdjustType(adjustType);
        return check;
    }

    public String getServingTime() {
        return servingTime;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }

    public String getHangItemPassTime(String nowTime) {
        SyncProductCommonAttribute syncTimeAttribute = sdkProduct.getTimeAttribute();
        if (syncTimeAttribute != null) {
            // min is the minimum chargeable span, miniQty × minutesForSalePrice, compared with the
            // value DateUtil.getPassedTime returns. While that value has not passed min, the label
            // shows min, using the same day, hour or minute rules as covertQty2Time.
            int secondsPassed = DateUtil.getPassedTime(nowTime);
            BigDecimal min = sdkProduct.getMiniQty().multiply(new BigDecimal(syncTimeAttribute.getMinutesForSalePrice()));
            if (secondsPassed <= min.intValue()) {
                if (syncTimeAttribute.getMinutesForSalePrice() % 1440 == 0) {
                    return min.divide(NumberUtils.NUM_1440, 0, BigDecimal.ROUND_HALF_EVEN) + "天";
                } else if (syncTimeAttribute.getMinutesForSalePrice() % 60 == 0) {
                    return min.divide(NumberUtils.SIXTY, 0, BigDecimal.ROUND_HALF_EVEN) + "小时";
                } else {
                    return NumberUtils.formatDefault(min) + "分钟";
                }
            } else {
                // Past min, the value is rounded up to the next whole multiple of
                // minutesForSalePrice and labelled with integer division. For example, 60 per unit
                // and a value of 130 give 60 × (2 + 1) = 180, shown as "3小时". minutesForSalePrice
                // must be non-zero here, because it is used as a divisor.
                int qtyN = syncTimeAttribute.getMinutesForSalePrice() * (secondsPassed / syncTimeAttribute.getMinutesForSalePrice()
                        + (secondsPassed % syncTimeAttribute.getMinutesForSalePrice() == 0 ? 0 : 1));
                StringBuffer sb = new StringBuffer(0x10);
                if (syncTimeAttribute.getMinutesForSalePrice() % 1440 == 0) {
                    sb.append(qtyN / 1440).append("天");
                } else if (syncTimeAttribute.getMinutesForSalePrice() % 60 == 0) {
                    sb.append(qtyN / 60).append("小时");
                } else {
                    sb.append(qtyN).append("分钟");
                }
                return sb.toString();
            }
        }
        return null;
    }

    /**
     * 通过时间更新qty
     */
    public void updateTimeQty(String nowTime) {
        SyncProductCommonAttribute syncTimeAttribute = sdkProduct.getTimeAttribute();
        if (syncTimeAttribute != null) {
            // A value of 0 is raised to 1, so at least one unit is charged. The units are
            // ceil(value / minutesForSalePrice), and then at least miniQty. For example, 30 per
            // unit and 70 give 2 + 1 = 3, and with miniQty 4 qty becomes 4. minutesForSalePrice
            // must be non-zero. Without a time attribute, qty is left unchanged.
            int secondsPassed = DateUtil.getPassedTime(nowTime);
            if (secondsPassed == 0) {
                secondsPassed = 1;
            }
            BigDecimal qtyN = new BigDecimal(secondsPassed / syncTimeAttribute.getMinutesForSalePrice()
                    + (secondsPassed % syncTimeAttribute.getMinutesForSalePrice() == 0 ? 0 : 1));
            if (qtyN.compareTo(sdkProduct.getMiniQty()) < 0) {
                qty = sdkProduct.getMiniQty();
            } else {
                qty = qtyN;
            }
        }
    }

    public List<SdkGuider> getSdkGuiders() {
        return sdkGuiders;
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public SyncDiscardReason getSyncDiscardReason() {
        return syncDiscardReason;
    }

    public void setSyncDiscardReason(SyncDiscardReason syncDiscardReason) {
        this.syncDiscardReason = syncDiscardReason;
    }

    public boolean getIsNoCode() {
        return isNoCode;
    }

    public void setIsNoCode(boolean isNoCode) {
        this.isNoCode = isNoCode;
    }

    public Integer getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(Integer adjustType) {
        this.adjustType = adjustType;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public List<SdkDiscountDetail> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public BigDecimal getLastBuyPrice() {
        return lastBuyPrice;
    }

    public void setLastBuyPrice(BigDecimal lastBuyPrice) {
        this.lastBuyPrice = lastBuyPrice;
    }

    public SupplierColor getSupplierColor() {
        return supplierColor;
    }

    public void setSupplierColor(SupplierColor supplierColor) {
        this.supplierColor = supplierColor;
    }

    public String getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
    }

    public BigDecimal getProductUnitPrice() {
        return productUnitPrice;
    }

    public void setProductUnitPrice(BigDecimal productUnitPrice) {
        this.productUnitPrice = productUnitPrice;
    }

    public boolean isScaleWeighing() {
        return isScaleWeighing;
    }

    public void setScaleWeighing(boolean scaleWeighing) {
        isScaleWeighing = scaleWeighing;
    }

    public String getShowBarcode() {
        return showBarcode;
    }

    public void setShowBarcode(String showBarcode) {
        this.showBarcode = showBarcode;
    }

    public BigDecimal getShowSellPrice() {
        return showSellPrice;
    }

    public void setShowSellPrice(BigDecimal showSellPrice) {
        this.showSellPrice = showSellPrice;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public TicketItemPackage getTicketItemPackage() {
        return ticketItemPackage;
    }

    public void setTicketItemPackage(TicketItemPackage ticketItemPackage) {
        this.ticketItemPackage = ticketItemPackage;
    }

    public ArrayList<SyncStockTakingPlanProductBatchStockItem> getBatchStockItems() {
        return batchStockItems;
    }

    public void setBatchStockItems(ArrayList<SyncStockTakingPlanProductBatchStockItem> batchStockItems) {
        this.batchStockItems = batchStockItems;
    }

    public BigDecimal getOldQty() {
        return oldQty;
    }

    public void setOldQty(BigDecimal oldQty) {
        this.oldQty = oldQty;
    }

    public int getPrintCnt() {
        return printCnt;
    }

    public void setPrintCnt(int printCnt) {
        this.printCnt = printCnt;
    }

    public SdkNextConsumptionReminder getNextConsumptionReminder() {
        return nextConsumptionReminder;
    }

    public void setNextConsumptionReminder(SdkNextConsumptionReminder nextConsumptionReminder) {
        this.nextConsumptionReminder = nextConsumptionReminder;
    }

    public long getBatchId() {
        return batchId;
    }

    public void setBatchId(long batchId) {
        this.batchId = batchId;
    }

    public BigDecimal getPassProductAmount() {
        return passProductAmount;
    }

    public void setPassProductAmount(BigDecimal passProductAmount) {
        this.passProductAmount = passProductAmount;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public BigDecimal getShowMaxPrice() {
        return showMaxPrice;
    }

    public void setShowMaxPrice(BigDecimal showMaxPrice) {
        this.showMaxPrice = showMaxPrice;
    }

    public BigDecimal getShowMinPrice() {
        return showMinPrice;
    }

    public void setShowMinPrice(BigDecimal showMinPrice) {
        this.showMinPrice = showMinPrice;
    }

    public Long getBatchAddUid() {
        return batchAddUid;
    }

    public void setBatchAddUid(Long batchAddUid) {
        this.batchAddUid = batchAddUid;
    }

    public List<Long> getProductTagUids() {
        return productTagUids;
    }

    public void setProductTagUids(List<Long> productTagUids) {
        this.productTagUids = productTagUids;
    }

    //获取单位换算率
    public BigDecimal getExchangeQuantity() {
        //如果为根据基本单位或者不存在记录直接返回1
        if (productUnitUid == null || productUnitUid == 0) return BigDecimal.ONE;
        // Looks up the line's unit among the product's units. No unit, unit 0 or an unknown uid
        // gives 1, so qty × this result equals getBaseUnitQty for the same line.
        for (SdkProductUnit productUnit : sdkProduct.getSdkProductUnits()) {
            if (productUnit.getSyncProductUnit().getUid() == productUnitUid.longValue()) {
                return productUnit.getExchangeQuantity();
            }
        }

        return BigDecimal.ONE;
    }

    @Override
    public int compareTo(Product product) {
        // Delegates to SdkProduct's ordering; product must be non-null.
        return sdkProduct.compareTo(product.sdkProduct);
    }

    public boolean getHasBatches() {
        return hasBatches;
    }

    public void setHasBatches(boolean hasBatches) {
        this.hasBatches = hasBatches;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getOrderBatchUid() {
        return orderBatchUid;
    }

    public void setOrderBatchUid(long orderBatchUid) {
        this.orderBatchUid = orderBatchUid;
    }

    public long getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }

    public ArrayList<MatchSceneMarketingRule> getMatchSceneMarketingRuleList() {
        return matchSceneMarketingRuleList;
    }

    public void setMatchSceneMarketingRuleList(ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList) {
        this.matchSceneMarketingRuleList = matchSceneMarketingRuleList;
    }

    public boolean getUseCustomerPrice() {
        return useCustomerPrice;
    }

    public boolean isUseCustomerPrice() {
        return useCustomerPrice;
    }

    /** Uid of the sold ticket item this line refunds (0 for a plain sale line). */
    private long originalTicketItemUid;

    /** Next-consumption reminders set for this line (pet / service reminders). */
    private List<SdkNextConsumptionReminder> nextConsumptionReminders;

    public long getOriginalTicketItemUid() {
        return originalTicketItemUid;
    }

    public void setOriginalTicketItemUid(long originalTicketItemUid) {
        this.originalTicketItemUid = originalTicketItemUid;
    }

    public List<SdkNextConsumptionReminder> getNextConsumptionReminders() {
        return nextConsumptionReminders;
    }

    public void setNextConsumptionReminders(List<SdkNextConsumptionReminder> nextConsumptionReminders) {
        this.nextConsumptionReminders = nextConsumptionReminders;
    }

    /** Prices of the line before tax / discount, printed on tax receipts; null when not known. */
    private ProductExtPrice productExtPrice;

    /** Batches the quantity is taken from (batch and quantity each). */
    private List<SdkProductBatch> productBatches;

    /** Unit price after all discounts, when the discount engine has set it. */
    private BigDecimal discountedSellPrice;

    public ProductExtPrice getProductExtPrice() {
        return productExtPrice;
    }

    public void setProductExtPrice(ProductExtPrice productExtPrice) {
        this.productExtPrice = productExtPrice;
    }

    public List<SdkProductBatch> getProductBatches() {
        return productBatches;
    }

    public void setProductBatches(List<SdkProductBatch> productBatches) {
        this.productBatches = productBatches;
    }

    /** The discounted unit price set by the discount engine, else the price after the promotion discount. */
    public BigDecimal getDiscountedSellPrice() {
        // Without an engine price, this falls back to getPriceAfterDiscount, so it never returns
        // null while the sell price is set.
        return discountedSellPrice != null ? discountedSellPrice : getPriceAfterDiscount();
    }

    public void setDiscountedSellPrice(BigDecimal discountedSellPrice) {
        this.discountedSellPrice = discountedSellPrice;
    }

    public void setUseCustomerPrice(boolean useCustomerPrice) {
        this.useCustomerPrice = useCustomerPrice;
    }

    /**
     * 获取商品基本单位名称
     *
     * @return 商品基本单位名字，没有基本单位时为空字符串
     */
    public String getBaseUnitName() {
        // Returns the first unit marked as base; convert2CDProduct sends this as the unit name.
        // getSdkProductUnits must return a list, as it is iterated directly.
        for (SdkProductUnit productUnit : sdkProduct.getSdkProductUnits()) {
            if (productUnit.isBase()) {
                return productUnit.getSyncProductUnit().getName();
            }
        }
        return "";
    }

    public boolean isPromotionProduct() {
        // Returns false for every Product; promotionUid and promotionDiscount play no part in the
        // answer.
        return false;
    }

    public String getProductSn() {
        return productSn;
    }

    public void setProductSn(String productSn) {
        this.productSn = productSn;
    }

    public Integer getEnableSn() {
        return enableSn;
    }

    public void setEnableSn(Integer enableSn) {
        this.enableSn = enableSn;
    }

    public boolean isSnEquals(Product p) {
        if (p == null) {
            return false;
        }
        // Two null serial numbers match, but unlike isRemarksEquals, null and "" do not.
        // isAllSameProduct relies on this, so lines with different serial numbers stay separate.
        if (productSn != null && p.productSn != null) {
            return productSn.equals(p.productSn);
        }
        return productSn == null && p.productSn == null;
    }


    public long getGiftProductUid() {
        return giftProductUid;
    }

    public void setGiftProductUid(long giftProductUid) {
        this.giftProductUid = giftProductUid;
    }

    public long getGiftParentProductUid() {
        return giftParentProductUid;
    }

    public void setGiftParentProductUid(long giftParentProductUid) {
        this.giftParentProductUid = giftParentProductUid;
    }

    public BigDecimal getGiftUnitQuantity() {
        return giftUnitQuantity;
    }

    public void setGiftUnitQuantity(BigDecimal giftUnitQuantity) {
        this.giftUnitQuantity = giftUnitQuantity;
    }

    public boolean isDiscardReasonEquals(Product p) {
        if (p == null) {
            return false;
        }
        // Logs both reasons, then treats two nulls as equal and one null as unequal. Two non-null
        // reasons are compared by uid only, ignoring any other field of the reason.
        Logger.printChunked("syncDiscardReason = " + syncDiscardReason + ", csyncDiscardReason = " + p.syncDiscardReason);
        if (getSyncDiscardReason() == null && p.getSyncDiscardReason() == null) {
            return true;
        } else if (getSyncDiscardReason() != null && p.getSyncDiscardReason() != null) {
            Logger.printChunked("syncDiscardReason.uid = " + syncDiscardReason.getUid()
                    + ", csyncDiscardReason.uid = " + p.getSyncDiscardReason().getUid());
            return syncDiscardReason.getUid() == p.getSyncDiscardReason().getUid();
        }
        return false;
    }

    /**
     * Applies the same rules as the instance getBaseUnitQty to a product, quantity and unit uid
     * passed in, without building a Product. A zero qty, or a null or 0 unit, returns qty, and an
     * unknown unit also returns qty.
     */
    public static BigDecimal getBaseUnitQty(SdkProduct sdkProduct, BigDecimal qty, Long productUnitUid) {
        if (qty.compareTo(BigDecimal.ZERO) == 0) {
            return qty;
        }
        if (productUnitUid == null || productUnitUid == 0) return qty;
        for (SdkProductUnit sdkProductUnit : sdkProduct.getSdkProductUnits()) {
            if (sdkProductUnit.getSyncProductUnit().getUid() == productUnitUid.longValue()) {
                return qty.multiply(sdkProductUnit.getExchangeQuantity());
            }
        }
        return qty;
    }


    // ---- scale fields, filled by ProductManager when the product query joins them ----

    /** The product's PLU code on the label scale (productcommonattribute.pluCode). */
    private String pluCode;
    /** 1 when the product's category is sold by count on the scale. */
    private int isCounting;
    /** The scale hot key assigned to the product. */
    private int hotKey;
    /** Whether the product has a scale PLU code to be sent (hkPluCode set). */
    private boolean transfer;

    public String getPluCode() {
        return pluCode;
    }

    public void setPluCode(String pluCode) {
        this.pluCode = pluCode;
    }

    public int getIsCounting() {
        return isCounting;
    }

    public void setIsCounting(int isCounting) {
        this.isCounting = isCounting;
    }

    public int getHotKey() {
        return hotKey;
    }

    public void setHotKey(int hotKey) {
        this.hotKey = hotKey;
    }

    public boolean isTransfer() {
        return transfer;
    }

    public void setTransfer(boolean transfer) {
        this.transfer = transfer;
    }
}
