/*
 * Holds one product record with its prices, stock, ten free-form attribute strings and unit data.
 * The first time a getter needs related rows, it loads them through the DAOs' getInstance or
 * INSTANCE accessors: units, tags, case and combination items, common and timing attributes, tax
 * rates and category flags. Many such getters keep the result in a field, so later calls return it
 * without querying; the case and combination lists are kept but refreshed through ProductDao on
 * each later call. Pricing and quantity helpers combine the loaded units with global state in
 * RamState and AppSettings to pick a sell price, convert quantities and costs between units, and
 * derive a tax-exclusive price. Equality and hashing use only uid, while natural ordering uses the
 * name and the first four attributes, or case quantity in sensor mode.
 */
package cn.valririo.www.vo;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.dao.TableProductUnitExchange;
import app.data.dao.CombProductItemDao;
import app.data.dao.CommonAttributeDao;
import cn.valririo.www.database.ProductImageDao;
import app.data.dao.SupplierDao;
import cn.valririo.www.database.ProductReminderDao;
import app.data.dao.CaseProductItemDao;
import cn.valririo.www.database.ProductDao;
import app.data.dao.CaseProductItemForRetailTable;
import app.data.dao.AttributeDao;
import cn.valririo.www.database.ProductAttributeMappingDao;
import app.data.dao.SyncCateDao;
import cn.valririo.www.database.ProductTagExtDao;
import cn.valririo.www.database.ProductTagMappingDao;
import cn.valririo.www.database.ProductUnitDao;
import app.log.Logger;
import app.util.DateUtil;
import app.util.ImageUrlUtils;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.garravan.valririo.sync.entity.SyncProductExtBarcodes;
import cn.garravan.valririo.sync.entity.SyncProductReminder;
import cn.garravan.valririo.sync.entity.SyncProductReminderCycle;
import cn.valririo.www.database.ProductReminderCycleDao;
import cn.garravan.valririo.sync.entity.SyncProductTagExt;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncProductUnitExchange;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * equals goes by uid while compareTo goes by name and attributes, so two different products with
 * the same name and attributes compare as 0 without being equal, which matters in sorted
 * collections.
 */
public class SdkProduct implements Serializable, Comparable<SdkProduct> {
    private static final long serialVersionUID = -9160256725757330589L;
    /**
     * Cache for getAttributes: null means not loaded yet; once built it holds the tag-group
     * attributes in sort order, and getAttributePackages iterates it directly.
     */
    private List<SdkProductAttribute> allTags;
    private long uid;//商品UID
    private SdkCategory sdkCategory;//商品所属分类对象
    private long categoryUid;
    private SdkSupplier sdkSupplier;//商品所属供应商对象
    private List<SdkProductImage> sdkProductImages;//商品图片对象
    private String name;//商品名称
    private String barcode;//商品条码
    private BigDecimal buyPrice;//商品进价(可接受为空)
    /**
     * Starts at zero so the price getters have a value before any setter runs; the full
     * constructor overwrites it with whatever is passed, null included.
     */
    private BigDecimal sellPrice = BigDecimal.ZERO;//商品售价
    private BigDecimal stock;//商品库存
    private BigDecimal maxStock;//商品最大库存(可接受为空)
    private BigDecimal minStock;//商品最小库存(可接受为空)
    private String pinyin;//商品拼音码(可接受为空)
    /**
     * getSellPrice returns this instead of sellPrice in the wholesale or local-sync branch when
     * the barcode is non-empty, and getFlowOutPrice returns it for configuration value 3.
     */
    private BigDecimal sellPrice2 = BigDecimal.ZERO;//商品售价（可接收为空）
    private BigDecimal customerPrice;//商品批发价格(可接受为空)
    private String productionDate;//商品生产日期(可接受为空)
    private int shelfLife;    //保质期(单位:天，可接受为空)
    //商品扩展属性
    private String attribute1;//扩展属性1(可接受为空)
    private String attribute2;//扩展属性2(可接受为空)
    private String attribute3;//扩展属性3(可接受为空)
    private String attribute4;//扩展属性4(可接受为空)
    private String attribute5;//扩展属性5(可接受为空)
    private String attribute6;//扩展属性6(可接受为空)
    private String attribute7;//扩展属性7(可接受为空)
    private String attribute8;//扩展属性8(可接受为空)

    /**
     * getCombSdkProducts compares this with the string "1" exactly, so any other spelling does not
     * count.
     */
    private String attribute9;//扩展属性9(可接受为空) 1 为组合商品

    private String attribute10;//扩展属性10(可接受为空)
    private Integer isPoint;//是否按积分换购(可接收空)
    private int isCustomerDiscount;//是否会员折扣(可接收空)
    private int isGift;//是否赠品(可接收空)
    private String description;//商品描述
    private int enable;//商品是否启用 1:启用 0:不启用
    private String createdDatetime;//商品创建时间
    private String updatedDatetime;//商品更新时间
    /**
     * The single unit compareTo reads in sensor mode; it is separate from the unit list built by
     * getSdkProductUnits.
     */
    private SdkProductUnit sdkProductUnit;
    private List<SdkProductCustomerPrice> sdkProductCustomerPriceList;
    private List<SyncProductExtBarcodes> extendedBarcodeList;
    private List<ProductUnitDto> productUnits;
    private ProductUnitDto productUnit;
    private int isCaseProduct;// 是否是多单位商品，等于1说明是多单位商品，等于0说明是单单位商品
    /**
     * Filled on the first getCaseProducts call while isCaseProduct is 1 and then kept; later calls
     * only refresh its entries.
     */
    private List<Product> caseProducts;//如果isCaseProduct 等于1 则多单位商品对应的单单位商品
    /**
     * Filled on the first getCombSdkProducts call and then kept; later calls refresh each member
     * in place.
     */
    private List<SdkProduct> combSdkProducts;//如果attribute9 等于1 则组合商品包含的商品
    private SyncProductCustomerPrice productCustomerPrice;
    private List<SyncProductAttributePackage> attributePackages;
    /** Tag uids sent with an insert/update; the server replaces the product's tag mappings with them. */
    private List<Long> productTagUids;
    /** Attribute (taste) uids sent with an insert/update; they replace the product's attributes. */
    private List<Long> productAttributeUids;
    /**
     * Cache for getMiniQty; null until the first call, after which the computed minimum is reused
     * even if the timing attribute changes.
     */
    private BigDecimal miniQty;
    private SyncProductCommonAttribute productCommonAttribute;
    /**
     * Cache for getTimeAttribute; it stays null while no qualifying row exists, so each call then
     * queries again.
     */
    private SyncProductCommonAttribute timeAttribute; // 分时商品
    private int noStock;
    /**
     * These Boolean flags, and the two below, use null for not computed yet; their is-methods fill
     * them from the database on the first call.
     */
    private Boolean isWeighting;
    private Boolean isCounting;
    /**
     * Integer cache for isAllowUpdateSaleQuantity; only the value 1 means allowed.
     */
    private Integer isAllowUpdateSaleQuantity;
    private Boolean isCurrentProduct;
    private Boolean isDisableDiscountProduct;
    private int quickTick;
    /**
     * Transient, so Java serialization leaves it out; after deserialization it is null and
     * getSdkProductUnits reloads the units from the database.
     */
    private transient List<SdkProductUnit> sdkProductUnits;
    private Long brandUid;
    /**
     * Cache for getSellPriceWithoutTax; filled on the first call and not reset by setSellPrice.
     */
    private BigDecimal sellPriceWithoutTax;
    /**
     * Cache for the rate chosen by getTaxFeeRate(long); once set, that method returns it without
     * looking at its argument.
     */
    private BigDecimal taxFeeRate;
    private ProductSetting printProductSetting;

    public SdkProduct() {
    }

    /**
     * Treats null and the markers "y" and "n", in any letter case, as no value and returns null;
     * every other string comes back unchanged. getRealAttributeOrBlank applies the same rule but
     * yields an empty string.
     */
    public static final String getRealAttribute(String value) {
        if (value == null || value.equalsIgnoreCase("y") || value.equalsIgnoreCase("n")) {
            return null;
        }


        return value;
    }

    /**
     * 将本类中得属性复制到sdkProduct中
     */
    public void copyAttributes(SdkProduct sdkProduct) {
        // Overwrites all ten attribute fields of the target, nulls included; no other field is
        // copied.
        sdkProduct.setAttribute1(attribute1);
        sdkProduct.setAttribute2(attribute2);
        sdkProduct.setAttribute3(attribute3);
        sdkProduct.setAttribute4(attribute4);
        sdkProduct.setAttribute5(attribute5);
        sdkProduct.setAttribute6(attribute6);
        sdkProduct.setAttribute7(attribute7);
        sdkProduct.setAttribute8(attribute8);
        sdkProduct.setAttribute9(attribute9);
        sdkProduct.setAttribute10(attribute10);
    }

    /**
     * Identity first, then equality by uid alone, so two instances loaded separately for the same
     * product are equal; hashCode hashes the same uid, keeping the two consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof SdkProduct) {
            SdkProduct sdkProductTemp = (SdkProduct) obj;
            return !(uid != sdkProductTemp.uid);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uid into 32 bits by XOR of its high and low halves, the same scheme
        // Long.hashCode uses; for example uid 5 hashes to 5.
        return (int) (uid ^ (uid >>> 32));
    }

    public String getAttribute1() {
        return attribute1;
    }

    public String getAttribute10() {
        return attribute10;
    }

    public String getAttribute2() {
        return attribute2;
    }

    public String getAttribute3() {
        return attribute3;
    }

    public String getAttribute4() {
        return attribute4;
    }

    public String getAttribute5() {
        return attribute5;
    }

    public String getAttribute6() {
        return attribute6;
    }

    public String getAttribute7() {
        return attribute7;
    }

    public String getAttribute8() {
        return attribute8;
    }

    public String getAttribute9() {
        return attribute9;
    }

    public List<SyncProductAttributePackage> getAttributePackages() {
        // Built once; getAttributes is called first because the loop below reads the allTags field
        // directly, which would otherwise still be null.
        if (attributePackages == null) {
            getAttributes();
            attributePackages = new ArrayList(5);
            boolean has;
            // A tag whose package uid is already in the result is skipped; otherwise the package
            // with that uid is taken from RamState.productAttributePackages. A uid with no entry
            // there is dropped, so each referenced and known package appears once.
            for (SdkProductAttribute sdkProductAttribute : allTags) {
                has = false;
                for (SyncProductAttributePackage syncProductAttributePackage : attributePackages) {
                    if (syncProductAttributePackage.getUid() == sdkProductAttribute.getPackageUid()) {
                        has = true;
                        break;
                    }
                }

                if (has) {
                    continue;
                }

                for (SyncProductAttributePackage pap : RamState.productAttributePackages) {
                    if (pap.getUid() == sdkProductAttribute.getPackageUid()) {
                        attributePackages.add(pap);
                        break;
                    }
                }
            }

            // Packages with an empty sort value go last; the rest sort by integer sort value
            // ascending, so values "3", "" and "1" come out as 1, 3, then the empty one.
            Collections.sort(attributePackages, new Comparator<SyncProductAttributePackage>() {
                @Override
                public int compare(SyncProductAttributePackage o1, SyncProductAttributePackage o2) {
                    String sortValue1 = o1.getSortValue();
                    String sortValue2 = o2.getSortValue();

                    if (StringUtil.isEmpty(sortValue1) && StringUtil.isEmpty(sortValue2)) return 0;
                    if (StringUtil.isEmpty(sortValue1)) return 1;
                    if (StringUtil.isEmpty(sortValue2)) return -1;

                    return NumberUtils.parseIntSafe(o1.getSortValue()) - NumberUtils.parseIntSafe(o2.getSortValue());
                }
            });
        }

        return attributePackages;
    }

    public List<SdkProductAttribute> getAttributes() {
        // Loaded once. Each attribute mapping of this product is looked up as an attribute with
        // the same uid in the group named by the literal below; attributes in other groups are not
        // included.
        if (allTags == null) {
            allTags = new ArrayList<>();
            List<SdkProductAttributeMapping> sdkProductTagMappings = ProductAttributeMappingDao.getInstance().queryMappings("productUid=?", new String[]{uid + ""});
            if (sdkProductTagMappings.size() > 0) {
                AttributeDao attributeDao = AttributeDao.getInstance();
                for (SdkProductAttributeMapping mapping : sdkProductTagMappings) {
                    List<SdkProductAttribute> sdkTags = attributeDao.queryAttributes("uid=? AND attributeGroup=?", new String[]{mapping.getProductAttributeUid() + "", "标签"});
                    // Each found attribute gets a one-element mapping list holding only the
                    // mapping that led to it, so callers can reach that mapping from the
                    // attribute.
                    List<SdkProductAttributeMapping> mp = new ArrayList<>(1);
                    mp.add(mapping);

                    for (SdkProductAttribute sdkTag : sdkTags) {
                        sdkTag.setSdkProductAttributeMappings(mp);
                    }

                    allTags.addAll(sdkTags);
                }
            }

            // A sort value of 0 goes after every non-zero value, and non-zero values sort
            // ascending; for example sort values 2, 0 and 1 come out as 1, 2, 0.
            Collections.sort(allTags, new Comparator<SdkProductAttribute>() {
                @Override
                public int compare(SdkProductAttribute o1, SdkProductAttribute o2) {
                    int sortValue1 = NumberUtils.parseIntSafe(o1.getSortValue());
                    int sortValue2 = NumberUtils.parseIntSafe(o2.getSortValue());
                    int result = -1;
                    if (sortValue1 == 0 && sortValue2 == 0) return 0;
                    else if (sortValue1 == 0) result = 1;
                    else if (sortValue2 == 0) result = -1;
                    else if (sortValue1 > sortValue2) result = 1;
                    else if (sortValue1 >= sortValue2) result = 0;

                    return result;
                }
            });
        }

        return allTags;
    }

    public String getBarcode() {
        return barcode;
    }

    // 获取基本单位
    public SdkProductUnit getBaseUnit() {
        // Reuses the unit cache, loading it first if needed, and returns the first unit flagged as
        // base, or null when none is.
        SdkProductUnit productUnit = null;
        if (sdkProductUnits == null) sdkProductUnits = getSdkProductUnits();
        for (SdkProductUnit unit : sdkProductUnits) {
            if (unit.isBase()) {
                productUnit = unit;
                // The base unit receives this product's case item quantity, read from the database
                // on each call; the cached unit object itself is updated, so other holders of it
                // see the new value.
                productUnit.setCaseItemProductQuantity(getCaseItemProductQuantity());
                break;
            }
        }
        return productUnit;
    }

    /**
     * 获取基础单位对应数量
     */
    public BigDecimal getBaseUnitQty(BigDecimal qty, Long productUnitUid) {
        // A null unit uid means the quantity is already in base units and is returned unchanged.
        if (productUnitUid == null) return qty;

        List<SdkProductUnit> productUnits = getSdkProductUnits();
        SdkProductUnit productUnit = null;
        SdkProductUnit baseProductUnit = null;
        // One pass finds both the requested unit and the base unit and stops once both are known;
        // when the requested unit is itself the base unit, it fills both.
        for (SdkProductUnit u : productUnits) {
            if (u.getSyncProductUnit().getUid() == productUnitUid) {
                productUnit = u;
                if (baseProductUnit != null) break;
            }

            if (u.isBase()) {
                baseProductUnit = u;
                if (productUnit != null) break;
            }
        }

        // Conversion happens only when both units were found, the base exchange quantity is
        // non-zero and the two units are not equal; otherwise qty is returned as given.
        if (productUnit != null && baseProductUnit != null
                && baseProductUnit.getExchangeQuantity().compareTo(BigDecimal.ZERO) != 0
                && !baseProductUnit.equals(productUnit)) { // 基础单位为当前单位时为 1
            BigDecimal baseQuantity = baseProductUnit.getExchangeQuantity();
            BigDecimal quantity = productUnit.getExchangeQuantity();
            // qty × unit exchange ÷ base exchange, rounded half-up to 5 places. Example: unit
            // exchange 12, base exchange 1 and qty 2 give 24.00000.
            qty = qty.multiply(quantity).divide(baseQuantity, 5, BigDecimal.ROUND_HALF_UP);
        }

        return qty;
    }

    public Long getBrandUid() {
        return brandUid;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public BigDecimal getCaseItemProductQuantity() {
        // Queries the retail case table on every call; the first row for this product supplies the
        // quantity, and ONE is returned when there is none.
        List<SdkCaseProductItemForRetail> caseProductItems = CaseProductItemForRetailTable.getInstance().queryCaseProducts("caseProductUid=?", new String[]{uid + ""});
        BigDecimal quantity = BigDecimal.ONE;
        if (caseProductItems.size() > 0) {
            SdkCaseProductItemForRetail sdkCaseProductItem = caseProductItems.get(0);
            quantity = sdkCaseProductItem.getCaseItemProductQuantity();
        }
        return quantity;
    }

    public List<Product> getCaseProducts() {
        ProductDao productDao = ProductDao.getInstance();

        // Only products with the flag at 1 build a list; for any other value the field comes back
        // as it is, which is null unless it was built during an earlier call while the flag was 1.
        if (isCaseProduct == 1) {
            // Later calls keep the cached list and only refresh each Product through
            // ProductDao.refreshProduct, so the list's membership is fixed at the first build.
            if (caseProducts != null) {
                for (Product product : caseProducts) {
                    productDao.refreshProduct(product);
                }

                return caseProducts;
            }

            CaseProductItemDao caseProductItemDao = CaseProductItemDao.getInstance();
            Logger.printChunked("tableProduct = " + productDao);
            Logger.printChunked("tableCaseProduct = " + caseProductItemDao);
            // Each case item row names a component product and unit; rows without a component uid,
            // or whose product is not found, are skipped.
            List<SdkCaseProductItem> caseProductItems = caseProductItemDao.queryItems("caseProductUid=?", new String[]{(uid + "")});
            caseProducts = new ArrayList<Product>(4);

            for (SdkCaseProductItem sdkCaseProductItem : caseProductItems) {
                Logger.printChunked("XXXX sdkCaseProductItem.qty = " + sdkCaseProductItem.getCaseItemProductQuantity());
                Long caseItemProductUid = sdkCaseProductItem.getCaseItemProductUid();
                if (caseItemProductUid != null) {
                    SdkProduct sdkProduct = productDao.queryProduct("uid=?", new String[]{caseItemProductUid + ""});
                    if (sdkProduct != null) {
                        Logger.printChunked("XXXX sdkProduct.stock = " + sdkProduct.getStock());
                        // Component quantity is the item quantity × the exchange quantity of the
                        // matching unit, so 2 of a unit with exchange 6 gives 12. If the product
                        // has units but none matches, qty stays ONE; the loop does not stop early,
                        // so the last match wins. A product with no units uses the item quantity
                        // as is.
                        BigDecimal qty = BigDecimal.ONE;
                        List<SdkProductUnit> sdkProductUnits = sdkProduct.getSdkProductUnits();
                        if (sdkProductUnits != null && sdkProductUnits.size() > 0) {
                            for (SdkProductUnit sdkProductUnit : sdkProductUnits) {
                                if (sdkProductUnit.getSyncProductUnit().getUid() == sdkCaseProductItem.getCaseItemProductUnitUid()) {
                                    qty = sdkCaseProductItem.getCaseItemProductQuantity().multiply(sdkProductUnit.getExchangeQuantity());
                                }
                            }
                        }else{
                            qty=sdkCaseProductItem.getCaseItemProductQuantity();
                        }

                        Product product = new Product(sdkProduct, qty);
                        // The Product keeps the item's unit uid next to the computed quantity.
                        product.setProductUnitUid(sdkCaseProductItem.getCaseItemProductUnitUid());
                        caseProducts.add(product);
                    }
                }
            }
        }
        Logger.printChunked("caseProducts = " + caseProducts);
        return caseProducts;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public List<SdkProduct> getCombSdkProducts() {
        // Only when attribute9 equals "1"; otherwise the field comes back unchanged, null unless
        // built by an earlier call.
        if ("1".equals(attribute9)) {
            ProductDao productDao = ProductDao.getInstance();

            // Cached list: later calls refresh each member through refreshSdkProduct and return
            // the same list object.
            if (combSdkProducts != null) {
                for (SdkProduct sdkProduct : combSdkProducts) {
                    productDao.refreshSdkProduct(sdkProduct);
                }

                return combSdkProducts;
            }

            CombProductItemDao combProductItemDao = CombProductItemDao.getInstance();
            List<SdkCombProductItem> combItems = combProductItemDao.queryCombItems("combProductUid=?", new String[]{(uid + "")});
            combSdkProducts = new ArrayList<SdkProduct>(4);

            SdkProduct sdkProduct;
            // Members whose product uid does not resolve are left out, so the list can be shorter
            // than the item rows.
            for (SdkCombProductItem sdkCombProductItem : combItems) {
                sdkProduct = productDao.queryProduct("uid=?", new String[]{sdkCombProductItem.getCombItemProductUid() + ""});
                if (sdkProduct != null) {
                    Logger.printChunked("XXXX sdkProduct.stock = " + sdkProduct.getStock());
                    combSdkProducts.add(sdkProduct);
                }
            }
        }
        return combSdkProducts;
    }


    /**
     * 单位成本转换
     *
     * @param targetUnit  目标
     */
    public BigDecimal getConvertUnitBuyPrice(@NonNull Long currentUnit, @NonNull Long targetUnit, BigDecimal buyPrice) {
        // Equal units mean no conversion. A unit uid of 0, on either side, is resolved through
        // getBaseUnit instead of a uid match.
        if (!currentUnit.equals(targetUnit)) {
            List<SdkProductUnit> sdkProductUnits = getSdkProductUnits();
            if (ListUtils.isNotEmpty(sdkProductUnits)) {
                SdkProductUnit sdkProductUnitCurrent = null, sdkProductUnitTarget = null;
                if (currentUnit != 0L) {
                    for (SdkProductUnit sdkProductUnit : sdkProductUnits) {
                        if (sdkProductUnit.getSyncProductUnit().getUid() == currentUnit) {
                            sdkProductUnitCurrent = sdkProductUnit;
                            break;
                        }
                    }
                } else {
                    sdkProductUnitCurrent = getBaseUnit();
                }

                // If the current unit is not found, the price comes back unchanged; the same holds
                // when the target is missing or the current exchange quantity is zero, which also
                // keeps the division defined.
                if (sdkProductUnitCurrent != null) {
                    if (targetUnit != 0L) {
                        for (SdkProductUnit sdkProductUnit : sdkProductUnits) {
                            if (sdkProductUnit.getSyncProductUnit().getUid() == targetUnit) {
                                sdkProductUnitTarget = sdkProductUnit;
                                break;
                            }
                        }
                    } else {
                        sdkProductUnitTarget = getBaseUnit();
                    }

                    BigDecimal sdkProductUnitCurrentQuantity = sdkProductUnitCurrent.getExchangeQuantity();

                    if (sdkProductUnitCurrentQuantity.compareTo(BigDecimal.ZERO) != 0
                            && sdkProductUnitTarget != null) {
                        BigDecimal sdkProductUnitTargetQuantity = sdkProductUnitTarget.getExchangeQuantity();
                        // price × (target exchange ÷ current exchange), with the ratio first
                        // rounded half-even to 3 places. Example: exchanges 1 and 12 turn 2.5 into
                        // 2.5 × 12.000 = 30.0000; exchanges 3 and 1 give ratio 0.333, turning 9
                        // into 2.997.
                        buyPrice = buyPrice.multiply(sdkProductUnitTargetQuantity.divide(sdkProductUnitCurrentQuantity, 3, BigDecimal.ROUND_HALF_EVEN));
                    }
                }
            }
        }
        return buyPrice;
    }

    @Nullable
    public SdkProductImage getCover() {
        // Queries images by barcode on each call, returning null when there are none. The first
        // row is the fallback; when its path is set, it becomes a full URL and any row flagged as
        // cover with a non-empty path replaces it, the last such row winning. When the first path
        // is null, that row is returned as is and cover flags are not checked.
        SdkProductImage sdkProductImage = null;
        List<SdkProductImage> sdkProductImages = ProductImageDao.getInstance().queryImages("barcode=?", new String[]{barcode});
        if (sdkProductImages.size() > 0) {
            sdkProductImage = sdkProductImages.get(0);
            if (sdkProductImage.getPath() != null) {
                sdkProductImage.setPath(ImageUrlUtils.toFullUrl(sdkProductImage.getPath()));

                for (SdkProductImage image : sdkProductImages) {
                    if (!TextUtils.isEmpty(image.getPath()) && image.getIsCover() == 1) {
                        image.setPath(ImageUrlUtils.toFullUrl(image.getPath()));
                        sdkProductImage = image;
                    }
                }
            }
        }

        return sdkProductImage;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public String getDescription() {
        return description;
    }

    public int getEnable() {
        return enable;
    }

    public List<SyncProductExtBarcodes> getExtendedBarcodeList() {
        return extendedBarcodeList;
    }

    /**
     * 获得主条码的第一部分
     */
    public String getFirstPartBarcode() {
        // Keeps the text up to and including the first hyphen, so "6901-02" gives "6901-"; a
        // barcode without a hyphen comes back whole. barcode must be non-null here.
        int index = barcode.indexOf("-");
        if (index > -1) {
            return barcode.substring(0, index + 1);
        } else {
            return barcode;
        }
    }

    public BigDecimal getFlowOutPrice() {
        // Starts from the purchase price. With no AppSettings.userConfig197Value, an entry for
        // this uid in RamState.productDiscounts overrides it. Value 2 picks the raw sellPrice
        // field rather than getSellPrice, 3 picks sellPrice2, and any other value keeps buyPrice.
        BigDecimal unitPrice = buyPrice;
        if (AppSettings.userConfig197Value == null) {
            BigDecimal sellPrice = RamState.productDiscounts.get(uid);
            if (sellPrice != null) {
                unitPrice = sellPrice;
            }
        } else {
            switch (AppSettings.userConfig197Value) {
                case 2:
                    unitPrice = sellPrice;
                    break;
                case 3:
                    unitPrice = sellPrice2;
                    break;
            }
        }

        return unitPrice;
    }

    public int getIsCaseProduct() {
        return isCaseProduct;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public int getIsGift() {
        return isGift;
    }

    public Integer getIsPoint() {
        return isPoint;
    }

    public BigDecimal getMaxStock() {
        return maxStock;
    }

    public BigDecimal getMinStock() {
        return minStock;
    }

    public BigDecimal getMiniQty() {
        // Computed once. For a timed product, the minimum is the number of pricing units needed to
        // cover the minimum minutes, rounded up: 45 minutes with 30 minutes per price unit gives 1
        // remainder 15, so 2. getTimeAttribute only returns rows with both values above zero, so
        // the division is defined.
        if (miniQty == null) {
            SyncProductCommonAttribute timeAttribute = getTimeAttribute();
            if (timeAttribute != null) {
                int atLeastMinutes = timeAttribute.getAtLeastMinutes();
                int unitMinutes = timeAttribute.getMinutesForSalePrice();
                int quotientMinutes = atLeastMinutes / unitMinutes;
                int remain = atLeastMinutes % unitMinutes;
                int incrementMinutesUnit = remain == 0 ? 0 : 1;
                miniQty = new BigDecimal(quotientMinutes + incrementMinutesUnit);
            } else {
                // Products without a timing attribute get a minimum of 0.01.
                miniQty = BigDecimal.valueOf(0.01);
            }
        }

        return miniQty;
    }

    public String getName() {
        return name;
    }

    public int getNoStock() {
        return noStock;
    }

    public String getPinyin() {
        return pinyin;
    }

    public ProductSetting getPrintProductSetting() {
        return printProductSetting;
    }

    public SyncProductCommonAttribute getProductCommonAttribute() {
        // Cached once a row is found; while the product has no row, the query runs again on every
        // call.
        if (productCommonAttribute != null) {
            return productCommonAttribute;
        }

        CommonAttributeDao commonAttributeDao = CommonAttributeDao.getInstance();
        List<SyncProductCommonAttribute> attributes = commonAttributeDao.queryAttributes("productUid=?", new String[]{uid + ""});
        if (ListUtils.isNotEmpty(attributes)) productCommonAttribute = attributes.get(0);
        return productCommonAttribute;
    }

    public SyncProductCustomerPrice getProductCustomerPrice() {
        return productCustomerPrice;
    }

    public ProductUnitDto getProductUnit() {
        return productUnit;
    }

    public List<ProductUnitDto> getProductUnits() {
        return productUnits;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public int getQuickTick() {
        return quickTick;
    }

    /**
     * 获取商品的某个属性值
     */
    public String getRealAttributeOrBlank(int pos) {
        // Positions outside 1 to 10 throw before any field is read.
        if (pos < 1 || pos > 10) {
            throw new IndexOutOfBoundsException();
        }

        String value = null;
        switch (pos) {
            case 1:
                value = attribute1;
                break;
            case 2:
                value = attribute2;
                break;
            case 3:
                value = attribute3;
                break;
            case 4:
                value = attribute4;
                break;
            case 5:
                value = attribute5;
                break;
            case 6:
                value = attribute6;
                break;
            case 7:
                value = attribute7;
                break;
            case 8:
                value = attribute8;
                break;
            case 9:
                value = attribute9;
                break;
            case 10:
                value = attribute10;
                break;
        }

        // Same markers as getRealAttribute, but mapped to an empty string instead of null.
        if (value == null || value.equalsIgnoreCase("y") || value.equalsIgnoreCase("n")) {
            value = "";
        }

        return value;
    }

    public SdkProductUnit getRequestUnit() {
        // Returns the first unit flagged as request, in load order, or null; loads the unit cache
        // through getSdkProductUnits.
        SdkProductUnit productUnit = null;
        for (SdkProductUnit unit : getSdkProductUnits()) {
            if (unit.isRequest()) {
                productUnit = unit;
                break;
            }
        }
        return productUnit;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public List<SdkProductCustomerPrice> getSdkProductCustomerPriceList() {
        return sdkProductCustomerPriceList;
    }

    public List<SdkProductImage> getSdkProductImages() {
        return sdkProductImages;
    }

    public SdkProductUnit getSdkProductUnit() {
        return sdkProductUnit;
    }

    public List<SdkProductUnit> getSdkProductUnits() {
        // Built once per instance. Enabled unit exchange rows of this product are read, and each
        // row's unit is wrapped with the row's request and base flags and exchange quantity. An
        // exchange whose unit row is missing adds nothing, and the list keeps query order, which
        // decides the first match in the base and request lookups.
        if (sdkProductUnits == null) {
            sdkProductUnits = new ArrayList<SdkProductUnit>();
            List<SyncProductUnitExchange> sdkProductUnitExchanges = TableProductUnitExchange.getInstance().queryUnitExchanges("productUid=? AND enable=?", new String[]{uid + "", "1"});
            if (sdkProductUnitExchanges.size() > 0) {
                for (SyncProductUnitExchange unitExchange : sdkProductUnitExchanges) {
                    List<SyncProductUnit> productUnits = ProductUnitDao.getInstance().queryUnits("uid=?", new String[]{unitExchange.getProductUnitUid() + ""});
                    for (SyncProductUnit productUnit : productUnits) {
                        SdkProductUnit sdkProductUnit = new SdkProductUnit();
                        sdkProductUnit.setSyncProductUnit(productUnit);
                        sdkProductUnit.setIsRequest(unitExchange.getIsRequest() == 1);
                        sdkProductUnit.setExchangeQuantity(unitExchange.getExchangeQuantity());
                        sdkProductUnit.setIsBase(unitExchange.getIsBase() == 1);
                        sdkProductUnits.add(sdkProductUnit);
                    }
                }
            }
        }
        return sdkProductUnits;
    }

    public SdkSupplier getSdkSupplier() {
        SdkSupplier supplier = sdkSupplier;

        // A supplier holding only a uid (empty name) is completed from SupplierDao. The field
        // keeps the partial object, so the lookup repeats on each call. The result is null when no
        // supplier is set, and the partial object when the lookup finds nothing.
        if (supplier != null && TextUtils.isEmpty(supplier.getName())) { // 只有uid时从数据库补全供应商
            SupplierDao supplierDao = SupplierDao.getInstance();
            SdkSupplier supplierData = supplierDao.findById(sdkSupplier.getUid());
            if (supplierData != null) {
                supplier = supplierData;
            }
        }

        return supplier;
    }

    public SdkTicketCycleProduct getSdkTicketCycleProduct(String createDateTime) {
        // Returns null unless the product has a reminder; otherwise DateUtil derives the next
        // consumption time from the given creation time and the reminder's cycle days, and the
        // result is marked as a cycle product with flag 1.
        SyncProductReminder syncProductReminder = getSyncProductReminder();
        SdkTicketCycleProduct ticketCycleProduct = null;
        if (syncProductReminder != null) {
            String nextConsumptionTime = DateUtil.calcNextConsumptionTime(createDateTime, syncProductReminder.getCycleDays());
            ticketCycleProduct = new SdkTicketCycleProduct();
            ticketCycleProduct.setIsCycleProduct((short) 1);
            ticketCycleProduct.setNextConsumptionTime(nextConsumptionTime);
        }

        return ticketCycleProduct;
    }

    public BigDecimal getSellMiniQty() {
        /**
         * 判断是否允许库存小于0
         */
        SyncUserOption userOption = RamState.userOption;
        BigDecimal qty;
        boolean allowStockBelowZero = false;
        if (userOption != null && userOption.getStockBelowZero() == 1) {
            allowStockBelowZero = true;
        }

        // Only when the option allows stock below zero and the stock lies strictly between 0 and 1
        // does the minimum equal the stock, so stock 0.4 gives 0.4; every other case, null stock
        // included, gives 1.
        if (allowStockBelowZero) {
            if (this.stock != null && this.stock.compareTo(BigDecimal.ZERO) > 0 && this.stock.compareTo(BigDecimal.ONE) < 0) {
                qty = this.stock;
            } else {
                qty = BigDecimal.ONE;
            }
        } else {
            qty = BigDecimal.ONE;
        }

        return qty;
    }

    public BigDecimal getSellPrice() {
        // Outside sensor mode, in the wholesale industry or with local sync enabled, a product
        // with a barcode sells at sellPrice2 and one without sells at sellPrice; every other setup
        // uses sellPrice. getShowSellPrice returns the raw sellPrice regardless.
        if (!AppSettings.sensorEnabled && (RamState.isWholesaleIndustry() || RamState.isLocalSyncEnabled())) {
            if (StringUtil.isEmpty(this.barcode)) {
                return this.sellPrice;
            } else {
                return this.sellPrice2;
            }
        } else {
            return this.sellPrice;
        }
    }

    public BigDecimal getSellPrice2() {
        return sellPrice2;
    }

    public BigDecimal getSellPriceWithoutTax() {
        // Computed once from the raw sellPrice field. A missing or zero tax rate leaves the price
        // as is; otherwise it is price × 100 ÷ (100 + rate), half-even to 5 places, so the rate is
        // a percentage. Example: 113 at rate 13 gives 11300 ÷ 113 = 100.00000.
        if (sellPriceWithoutTax != null) {
            return sellPriceWithoutTax;
        }

        BigDecimal taxFeeRate = getTaxFeeRate();
        if (taxFeeRate == null || taxFeeRate.compareTo(BigDecimal.ZERO) == 0) {
            sellPriceWithoutTax = sellPrice;
        } else {
            sellPriceWithoutTax = this.sellPrice.multiply(NumberUtils.ONE_HUNDRED)
                    .divide(NumberUtils.ONE_HUNDRED.add(taxFeeRate), 5, BigDecimal.ROUND_HALF_EVEN);
        }

        return sellPriceWithoutTax;
    }

    /**
     * 商品保质期
     */
    public int getShelfLife() {
        return shelfLife;
    }

    public BigDecimal getShowSellPrice() {
        return sellPrice;
    }

    public BigDecimal getStock() {
        return stock;
    }

    /** Reminder cycles of every reminder linked to this product. */
    public List<SyncProductReminderCycle> getSyncProductReminderCycles() {
        // Not cached; each call queries by this product's uid.
        return ProductReminderCycleDao.INSTANCE.findByProductUid(uid);
    }

    /** Cycles of one product reminder. */
    public List<SyncProductReminderCycle> getSyncProductReminderCycles(long productReminderUid) {
        return ProductReminderCycleDao.INSTANCE.query("productReminderUid=?", new String[]{String.valueOf(productReminderUid)});
    }

    public SyncProductReminder getSyncProductReminder() {
        ProductReminderDao productReminderDao = ProductReminderDao.getInstance();
        // Not cached; each call looks up the reminder by this product's uid.
        return productReminderDao.findByProductUid(uid);
    }

    public BigDecimal getTaxFeeRate(long productUid) {
        // The cached rate is returned first, so the productUid argument only matters on the first
        // call.
        if (taxFeeRate != null) {
            return taxFeeRate;
        }

        // The rate is the highest non-null tax percent over all tag extensions of all tags mapped
        // to the product; for example, tags with 6 and 13 give 13.
        ArrayList<SdkProductTagMapping> productTagMaps = ProductTagMappingDao.getInstance().queryMappings("productUid=?", new String[]{productUid + ""});

        taxFeeRate = null;
        if (ListUtils.isNotEmpty(productTagMaps)) {
            List<Long> productTagUids = new ArrayList<>(productTagMaps.size());
            for (SdkProductTagMapping productTagMap : productTagMaps) {
                productTagUids.add(productTagMap.getProductTagUid());
                ArrayList<SyncProductTagExt> tagExts = ProductTagExtDao.getInstance().queryTagExts("productTagUid=?", new String[]{productTagMap.getProductTagUid() + ""});
                if (ListUtils.isNotEmpty(tagExts)) {
                    for (SyncProductTagExt ext : tagExts) {
                        BigDecimal taxFeeRate = ext.getTaxPercent();
                        // A null field takes the first value seen, even if that is null; a later
                        // non-null value replaces it when higher.
                        if (this.taxFeeRate == null) {
                            this.taxFeeRate = taxFeeRate;
                        } else if (taxFeeRate != null && this.taxFeeRate.compareTo(taxFeeRate) < 0) {
                            this.taxFeeRate = taxFeeRate;
                        }
                    }
                }
            }
        }

        // With no tag rate, the rate comes from RamState.userOption, which must then be set
        // because it is dereferenced here.
        if (this.taxFeeRate == null) this.taxFeeRate = RamState.userOption.getTaxFeeRate();
        return taxFeeRate;
    }

    public SyncProductCommonAttribute getTimeAttribute() {
        // The query keeps only timed rows whose minutesForSalePrice and atLeastMinutes are both
        // positive; the first such row is cached, and isTimeProduct and getMiniQty rely on it.
        if (timeAttribute != null) {
            return timeAttribute;
        }

        CommonAttributeDao commonAttributeDao = CommonAttributeDao.getInstance();
        String sql = "productUid=? AND isTiming=1 AND (minutesForSalePrice IS NOT NULL AND minutesForSalePrice>0) AND (atLeastMinutes IS NOT NULL AND atLeastMinutes>0)";
        ArrayList<SyncProductCommonAttribute> attributes = commonAttributeDao.queryAttributes(sql, new String[]{uid + ""});
        if (ListUtils.isNotEmpty(attributes)) timeAttribute = attributes.get(0);
        return timeAttribute;
    }

    public long getUid() {
        return uid;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    /**
     * 批发获取商品真实数量
     * 批发软件中sdkproductUnit单位产品uid区别
     */
    public BigDecimal getWholesaleBaseUnitQty(BigDecimal qty, SdkProductUnit taskProductUnit, SdkProductUnit productUnit) {
        // Scales qty by the ratio of the two units' case item quantities when both are set and
        // non-zero: qty × task quantity ÷ unit quantity, half-up to 5 places, so qty 3 with 10 and
        // 5 gives 6.00000. Otherwise qty comes back unchanged. productUnit is dereferenced once
        // taskProductUnit passes its checks, so it must be non-null then.
        if (taskProductUnit != null && taskProductUnit.getCaseItemProductQuantity() != null && taskProductUnit.getCaseItemProductQuantity().compareTo(BigDecimal.ZERO) != 0 && productUnit.getCaseItemProductQuantity() != null && productUnit.getCaseItemProductQuantity().compareTo(BigDecimal.ZERO) != 0) {
            qty = qty.multiply(taskProductUnit.getCaseItemProductQuantity()).divide(productUnit.getCaseItemProductQuantity(), 5, BigDecimal.ROUND_HALF_UP);
        }

        return qty;
    }

    public boolean ignoreMergeOrSplit() {
        // True for weighing, timed or barcode-scale products; the checks run in that order and
        // stop at the first true one, and each may query the database before its cache is set.
        return isWeighting() || isTimeProduct() || isBarcodeScaleProduct();
    }

    public boolean isAllowUpdateSaleQuantity() {
        // A cached Integer answers directly, with 1 meaning allowed. Otherwise each category row
        // for this product is read in turn and its value stored in the field, and the first 1
        // returns true. After a full scan the field holds the last category's value, which later
        // calls reuse; with no categories the field stays null and the query repeats.
        if (isAllowUpdateSaleQuantity != null) {
            return isAllowUpdateSaleQuantity.equals(1);
        }

        SyncCateDao cateDao = SyncCateDao.getInstance();
        List<SyncCate> sdkCategories = cateDao.queryCates("productUid=?", new String[]{uid + ""});
        if (sdkCategories != null && sdkCategories.size() > 0) {
            for (SyncCate category : sdkCategories) {
                isAllowUpdateSaleQuantity = category.getIsAllowUpdateSaleQuantity();
                if (isAllowUpdateSaleQuantity != null && 1 == isAllowUpdateSaleQuantity) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isBarcodeScaleProduct() {
        // Loads and caches the common attribute first; the product counts as a barcode-scale
        // product only when that row exists and its flag is exactly 1.
        getProductCommonAttribute();
        if (productCommonAttribute != null) {
            Integer isBarcodeScale = getProductCommonAttribute().getIsBarcodeScale();
            return isBarcodeScale != null && isBarcodeScale == 1;
        }

        return false;
    }

    public boolean isCounting() {
        // Cached after the first call: false by default, true when any category row for the
        // product has its counting flag at 1.
        if (isCounting != null) {
            return isCounting;
        }

        isCounting = false;
        SyncCateDao cateDao = SyncCateDao.getInstance();
        List<SyncCate> sdkCategories = cateDao.queryCates("productUid=?", new String[]{uid + ""});
        if (sdkCategories != null && sdkCategories.size() > 0) {
            for (SyncCate category : sdkCategories) {
                if (category.getIsCounting() == 1) {
                    isCounting = true;
                    break;
                }
            }
        }

        return isCounting;
    }

    public boolean isCurrentProduct() {
        // Checks every attribute mapped to this product for one in group priceChanging with name
        // isCurrent and value 1; the first call caches the answer, false included.
        if (isCurrentProduct == null) {
            ProductAttributeMappingDao mappingDao = ProductAttributeMappingDao.getInstance();
            List<SdkProductAttributeMapping> sdkProductAttributeMappings = mappingDao.queryMappings("productUid=?", new String[]{uid + ""});
            List<SdkProductAttribute> sdkProductAttributes = new ArrayList<>();

            AttributeDao attributeDao = AttributeDao.getInstance();

            for (SdkProductAttributeMapping mapping : sdkProductAttributeMappings) {
                String sql = "uid=? AND attributeGroup=? AND attributeName=? AND attributeValue=?";
                String[] args = new String[]{mapping.getProductAttributeUid() + "", "priceChanging", "isCurrent", "1"};
                List<SdkProductAttribute> tempSdkProductAttributes = attributeDao.queryAttributes(sql, args);
                sdkProductAttributes.addAll(tempSdkProductAttributes);
            }

            isCurrentProduct = sdkProductAttributes.size() > 0;
        }
        return isCurrentProduct;
    }

    public boolean isDisableDiscountProduct() {

        // Same lookup as isCurrentProduct but for the disableEntireDiscount attribute; the flag is
        // logged before and after it is resolved.
        Logger.printChunked("isDisableDiscountProduct = " + isDisableDiscountProduct);

        if (isDisableDiscountProduct == null) {
            ProductAttributeMappingDao mappingDao = ProductAttributeMappingDao.getInstance();
            List<SdkProductAttributeMapping> sdkProductAttributeMappings = mappingDao.queryMappings("productUid=?", new String[]{uid + ""});
            List<SdkProductAttribute> sdkProductAttributes = new ArrayList<>();
            AttributeDao attributeDao = AttributeDao.getInstance();

            for (SdkProductAttributeMapping mapping : sdkProductAttributeMappings) {
                String sql = "uid=? AND attributeGroup=? AND attributeName=? AND attributeValue=?";
                String[] args = new String[]{mapping.getProductAttributeUid() + "", "priceChanging", "disableEntireDiscount", "1"};
                List<SdkProductAttribute> tempSdkProductAttributes = attributeDao.queryAttributes(sql, args);
                sdkProductAttributes.addAll(tempSdkProductAttributes);
            }

            isDisableDiscountProduct = sdkProductAttributes.size() > 0;
        }

        Logger.printChunked("isDisableDiscountProduct 2222 = " + isDisableDiscountProduct);
        return isDisableDiscountProduct;
    }

    public boolean isTimeProduct() {
        // Repeated calls keep querying while no timing row exists, because only a found row is
        // cached.
        return getTimeAttribute() != null;
    }

    public boolean isWeighting() {
        // Cached after the first call: false by default, true when any category row for the
        // product has its weighing flag at 1.
        if (isWeighting != null) return isWeighting;

        isWeighting = false;
        SyncCateDao cateDao = SyncCateDao.getInstance();
        List<SyncCate> sdkCategories = cateDao.queryCates("productUid=?", new String[]{uid + ""});
        if (sdkCategories != null && sdkCategories.size() > 0) {
            for (SyncCate category : sdkCategories) {
                if (category.getIsWeighing() == 1) {
                    isWeighting = true;
                    break;
                }
            }
        }

        return isWeighting;
    }

    /**
     * Replaces the getAttributes cache; the package list already built from an earlier tag list is
     * kept as it is.
     */
    public void setAllTags(List<SdkProductAttribute> allTags) {
        this.allTags = allTags;
    }

    public void setAttribute1(String attribute1) {
        this.attribute1 = attribute1;
    }

    public void setAttribute10(String attribute10) {
        this.attribute10 = attribute10;
    }

    public void setAttribute2(String attribute2) {
        this.attribute2 = attribute2;
    }

    public void setAttribute3(String attribute3) {
        this.attribute3 = attribute3;
    }

    public void setAttribute4(String attribute4) {
        this.attribute4 = attribute4;
    }

    public void setAttribute5(String attribute5) {
        this.attribute5 = attribute5;
    }

    public void setAttribute6(String attribute6) {
        this.attribute6 = attribute6;
    }

    public void setAttribute7(String attribute7) {
        this.attribute7 = attribute7;
    }

    public void setAttribute8(String attribute8) {
        this.attribute8 = attribute8;
    }

    public void setAttribute9(String attribute9) {
        this.attribute9 = attribute9;
    }

    /**
     * A list set here makes getAttributePackages return it without touching the database.
     */
    public void setAttributePackages(List<SyncProductAttributePackage> attributePackages) {
        this.attributePackages = attributePackages;
    }

    public List<Long> getProductTagUids() {
        return productTagUids;
    }

    public void setProductTagUids(List<Long> productTagUids) {
        this.productTagUids = productTagUids;
    }

    public List<Long> getProductAttributeUids() {
        return productAttributeUids;
    }

    public void setProductAttributeUids(List<Long> productAttributeUids) {
        this.productAttributeUids = productAttributeUids;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setBrandUid(Long brandUid) {
        this.brandUid = brandUid;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setExtendedBarcodeList(List<SyncProductExtBarcodes> extendedBarcodeList) {
        this.extendedBarcodeList = extendedBarcodeList;
    }

    public void setIsCaseProduct(int isCaseProduct) {
        this.isCaseProduct = isCaseProduct;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public void setIsGift(int isGift) {
        this.isGift = isGift;
    }

    public void setIsPoint(Integer isPoint) {
        this.isPoint = isPoint;
    }

    public void setMaxStock(BigDecimal maxStock) {
        this.maxStock = maxStock;
    }

    public void setMinStock(BigDecimal minStock) {
        this.minStock = minStock;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Serial numbers picked for this product (products sold / counted by serial number). */
    private List<String> productSns;

    public List<String> getProductSns() {
        return productSns;
    }

    public void setProductSns(List<String> productSns) {
        this.productSns = productSns;
    }

    public void setNoStock(int noStock) {
        this.noStock = noStock;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPrintProductSetting(ProductSetting printProductSetting) {
        this.printProductSetting = printProductSetting;
    }

    /**
     * Presetting this skips the database lookup in getProductCommonAttribute and
     * isBarcodeScaleProduct.
     */
    public void setProductCommonAttribute(SyncProductCommonAttribute productCommonAttribute) {
        this.productCommonAttribute = productCommonAttribute;
    }

    public void setProductCustomerPrice(SyncProductCustomerPrice productCustomerPrice) {
        this.productCustomerPrice = productCustomerPrice;
    }

    public void setProductUnit(ProductUnitDto productUnit) {
        this.productUnit = productUnit;
    }

    public void setProductUnits(List<ProductUnitDto> productUnits) {
        this.productUnits = productUnits;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public void setQuickTick(int quickTick) {
        this.quickTick = quickTick;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    public void setSdkProductCustomerPriceList(List<SdkProductCustomerPrice> sdkProductCustomerPriceList) {
        this.sdkProductCustomerPriceList = sdkProductCustomerPriceList;
    }

    public void setSdkProductImages(List<SdkProductImage> sdkProductImages) {
        this.sdkProductImages = sdkProductImages;
    }

    /**
     * This single unit is what compareTo reads in sensor mode; it does not affect the list
     * returned by getSdkProductUnits.
     */
    public void setSdkProductUnit(SdkProductUnit sdkProductUnit) {
        this.sdkProductUnit = sdkProductUnit;
    }

    public void setSdkSupplier(SdkSupplier sdkSupplier) {
        this.sdkSupplier = sdkSupplier;
    }

    /**
     * Does not reset the sellPriceWithoutTax cache, so getSellPriceWithoutTax keeps returning the
     * value computed before.
     */
    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setSellPrice2(BigDecimal sellPrice2) {
        this.sellPrice2 = sellPrice2;
    }

    public void setShelfLife(int shelfLife) {
        this.shelfLife = shelfLife;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }

    /**
     * uid drives equals, hashCode and every database lookup here; caches filled before the change
     * keep data for the old uid.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }

    /**
     * In sensor mode, when both products carry a unit, the larger case item quantity sorts first
     * because the comparison is reversed. Otherwise the order is by name, then by attribute1 to
     * attribute4 in turn, ascending; String.compareTo is called on each, so every field reached
     * must be non-null.
     */
    @Override
    public int compareTo(SdkProduct another) {
        if (AppSettings.sensorEnabled) {
            if (another.sdkProductUnit != null && sdkProductUnit != null) {
                return another.sdkProductUnit.getCaseItemProductQuantity().compareTo(sdkProductUnit.getCaseItemProductQuantity());
            }
        }

        int result = name.compareTo(another.name);
        if (result == 0) {
            result = attribute1.compareTo(another.attribute1);
        }
        if (result == 0) {
            result = attribute2.compareTo(another.attribute2);
        }
        if (result == 0) {
            result = attribute3.compareTo(another.attribute3);
        }
        if (result == 0) {
            result = attribute4.compareTo(another.attribute4);
        }

        return result;
    }

    /**
     * Creates a product known only by its uid; the lazy getters can then load related rows for
     * that uid.
     */
    public SdkProduct(long uid) {
        this.uid = uid;
    }

    /**
     * 新建商品对象
     *
     * @param uid               商品UID
     * @param sdkCategory       商品所属分类对象
     * @param sdkSupplier       商品所属供应商对象
     * @param sdkProductImages  商品图片对象
     * @param name              商品名称
     * @param barcode           商品条码
     * @param buyPrice          商品进价(可接受为空)
     * @param sellPrice         商品售价
     * @param stock             商品库存
     * @param maxStock          商品最大库存(可接受为空)
     * @param minStock          商品最小库存(可接受为空)
     * @param pinyin            商品拼音码(可接受为空)
     * @param sellPrice2        商品售价（可接收为空）
     * @param customerPrice     商品批发价格(可接受为空)
     * @param productionDate    商品生产日期(可接受为空)
     * @param shelfLife         保质期(单位:天，可接受为空)
     * @param attribute1        扩展属性1(可接受为空)
     * @param attribute2        扩展属性2(可接受为空)
     * @param attribute3        扩展属性3(可接受为空)
     * @param attribute4        扩展属性4(可接受为空)
     * @param isPoint           是否按积分换购(可接收空)
     * @param isCustomerDiscount 是否会员折扣
     * @param isGift            是否赠品
     * @param description       商品描述
     * @param enable            商品是否启用 1:启用 0:不启用
     * @param createdDatetime   商品创建时间
     * @param updatedDatetime   商品更新时间
     */
    public SdkProduct(long uid, SdkCategory sdkCategory, SdkSupplier sdkSupplier, List<SdkProductImage> sdkProductImages,
                      String name, String barcode, BigDecimal buyPrice, BigDecimal sellPrice, BigDecimal stock,
                      BigDecimal maxStock, BigDecimal minStock, String pinyin, BigDecimal sellPrice2,
                      BigDecimal customerPrice, String productionDate, int shelfLife, String attribute1, String attribute2,
                      String attribute3, String attribute4, Integer isPoint, int isCustomerDiscount, int isGift, String description,
                      int enable, String createdDatetime, String updatedDatetime) {
        // Attributes 5 to 10, units, tags and the other optional fields stay at their defaults;
        // sellPrice and sellPrice2 take the arguments even when null, replacing their zero
        // defaults.
        this.uid = uid;
        this.sdkCategory = sdkCategory;
        this.sdkSupplier = sdkSupplier;
        this.sdkProductImages = sdkProductImages;
        this.name = name;
        this.barcode = barcode;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.stock = stock;
        this.maxStock = maxStock;
        this.minStock = minStock;
        this.pinyin = pinyin;
        this.sellPrice2 = sellPrice2;
        this.customerPrice = customerPrice;
        this.productionDate = productionDate;
        this.shelfLife = shelfLife;
        this.attribute1 = attribute1;
        this.attribute2 = attribute2;
        this.attribute3 = attribute3;
        this.attribute4 = attribute4;
        this.isPoint = isPoint;
        this.isCustomerDiscount = isCustomerDiscount;
        this.isGift = isGift;
        this.description = description;
        this.enable = enable;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    /**
     * 获取商品税费率
     */
    public BigDecimal getTaxFeeRate() {
        // Delegates with this product's own uid; the first call of either overload fixes the
        // cached rate.
        return getTaxFeeRate(uid);
    }

    /**
     * 商品打印配置
     */
    public static class ProductSetting implements Serializable {
        private static final long serialVersionUID = -8220579427443007512L;
        /**
         * Printer uids for labels and for other printing, held as arrays; the getters return the
         * stored arrays themselves.
         */
        private Long[] labelPrinterUids;
        private Long[] printerUids;
        private Integer isWeighing;

        public Integer getIsWeighing() {
            return isWeighing;
        }

        public Long[] getLabelPrinterUids() {
            return labelPrinterUids;
        }

        public Long[] getPrinterUids() {
            return printerUids;
        }

        public void setIsWeighing(Integer isWeighing) {
            this.isWeighing = isWeighing;
        }

        public void setLabelPrinterUids(Long[] labelPrinterUids) {
            this.labelPrinterUids = labelPrinterUids;
        }

        public void setPrinterUids(Long[] printerUids) {
            this.printerUids = printerUids;
        }
    }
}
