/*
 * Keeps one selling session's cart and turns it into priced rows for the cashier screens. The add,
 * set, subtract and delete methods edit saleData.products. They may fold equal rows together or
 * keep only one sign of row for self-order returns, and then call delayRecalculateDiscount. That
 * starts an AsyncTask which runs calculateDiscount and then getSellingProducts on a worker thread.
 * getSellingProducts rebuilds groupProducts through buildGroupProducts and buildSellingProduct and
 * fills the totals, and onPostExecute posts a CaculateEvent with the rows. Static helpers build
 * attribute text for display and print, print ticket items to receipt, kitchen and label printers,
 * and pick mark numbers; other methods load categories and combo groups, work out recommendations,
 * check stock and reverse tickets. Much of the state is static or is reached through
 * RamState.sessionData rather than through this instance.
 */
package app.checkout.sale;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LongSparseArray;

import cn.valririo.www.hangorder.TicketStockUpdater;
import app.cart.HangOrderManager;
import app.cart.SettingsStore;
import app.checkout.sale.DiscountSession;
import app.checkout.discount3.TimeExpression;
import app.checkout.promotion.BalanceRecord;
import app.checkout.promotion.PromotionRule;
import app.checkout.promotion.ShopConfig;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import app.checkout.util.MoneyUtils;
import app.data.dao.CategoryCheckCounter;
import app.data.dao.CategoryTable;
import app.data.dao.CustomerPassProductDao;
import app.data.dao.DatabaseHelper;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductTagMappingDao;
import app.data.dao.PromotionComboDao;
import app.data.dao.PromotionComboGroupDao;
import app.data.dao.PromotionRuleDao;
import app.data.dao.RecommendCriteriaDao;
import app.data.dao.RecommendProductDao;
import app.data.dao.RecommendRuleDao;
import app.data.dao.SyncCateDao;
import app.data.dao.TicketRepository;
import app.log.Logger;
import led.display.LedDisplayUtil;
import app.print.receipt.ReceiptDispatcher;
import app.print.receipt.ReceiptPrinter;
import app.print.receipt.TicketLabelPrinter;
import app.print.wholesale.SupportPrintType;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DateUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.garravan.valririo.checkout.vo.AdditionalPriceItem;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountMergeType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.payment_equipment.ThirdPayOrderInfo;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.RepertoryUser;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.service.hang.ClientDisplaySocketClient;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductTagMapping;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkRecommenDationCriteria;
import cn.valririo.www.vo.SdkRecommenDationProduct;
import cn.valririo.www.vo.SdkRecommenDationRule;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TicketItemPackage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SellingManager implements Serializable {
    /**
     * Static, so every instance shares it; clearSellingList empties it.
     */
    public static List<Product> cachedProducts;
    public static RepertoryUser currentRepertoryUser;
    /**
     * True from the discount task's onPreExecute until its onPostExecute. In saleMode 2 in
     * self-order mode, delayRecalculateDiscount starts no new run while it is set.
     */
    public static boolean recalculating;
    public static List<Product> recentProducts;
    /**
     * Static scratch list that buildRecommendProducts refills with the main-product uids of
     * groupProducts; checkRecommendRule tests include criteria against it.
     */
    public static List<Long> productUids;
    /**
     * Emptied by clearPendingMarkNos and by clearSellingList.
     */
    public static LinkedList<String> pendingMarkNos;
    private static final long serialVersionUID = 8478252279650498993L;
    public HangReceipt currentHangReceipt;
    public List<HangReceipt> hangReceipts;
    /**
     * The row most recently set, added or removed. removeProductAt reads the removed row back from
     * it, and isRemoved compares a product uid against it.
     */
    public Product lastProduct;
    /**
     * Filled by loadCategoryOptions only when system categories are asked for. loadCategory
     * removes the combo category (uid -998) when this list is empty.
     */
    public List<SdkPromotionComboGroup> comboGroups;
    /**
     * Replaced by a new empty list whenever clearSellingList runs.
     */
    public List<SdkTicketPayment> ticketPayments;
    /**
     * Modes 1, 2 and 6 are the POS sale types (isPosSaleType). Only they run the discount
     * calculator and produce priced rows, and mode 2 in self-order mode is where
     * reorderNegativeProducts acts.
     */
    public int saleMode = 1;
    /**
     * Read by addFunProduct: with it set, a counted row equal to the current stock is dropped from
     * funProducts.
     */
    public boolean stockCheckEnabled = false;
    /**
     * Transient, so it is not written when the session is serialized; on a deserialized instance
     * the field initializer does not run and it is null.
     */
    public transient DiscountCalculator discountCalculator = DiscountCalculator.getInstance();
    /**
     * All cart state of the sale. products holds the rows as the cashier entered them and is what
     * calculateDiscount reads; productList is what the stock, quantity and payment methods read.
     */
    public SaleState saleData = new SaleState();
    public String markNo = "0";
    public boolean sellingLocked = false;
    /**
     * Per-product price overrides: applyCurrentPrice copies a matching entry's price onto a
     * product, removeCustomerPrice drops it when that product's row leaves the cart, and
     * clearSellingList empties the list.
     */
    public List<SdkCurrentPrice> currentPrices = new ArrayList<>();
    /**
     * Set by loadFromTicket and reset by clearSellingList, together with isHangReceipt.
     */
    public boolean fromTicket = false;
    public boolean isHangReceipt = false;
    public long externalOrderId = -1;
    public long batchId = 0;
    /**
     * When false, delayRecalculateDiscount returns at once, so cart edits keep the old totals
     * until it is set back and a recalculation is started.
     */
    public boolean delayDiscountEnabled = true;
    /**
     * Refilled by loadCategoryOptions for sale modes other than 2; findPassProductByUid searches
     * it by product uid.
     */
    public List<Product> passProducts = new ArrayList<>();
    /**
     * Cleared by resetDiscountState.
     */
    public boolean sentFlag = false;
    public boolean passProductEnabled = false;
    /**
     * Sign of the latest row added, set or removed. reorderNegativeProducts keeps only the
     * non-negative rows when true and only the negated negative rows when false.
     */
    public boolean positiveQty = false;
    /**
     * Copy of the row list taken at the start of calculateDiscount, so the calculator walks a list
     * whose order and size do not change while products is edited; the rows themselves are the
     * same objects.
     */
    public List<Product> snapshotProducts;
    /**
     * Rows of stock flows and discards, kept apart from the sale cart. addFunProduct maintains it,
     * and getTotalQty, getTotalAmount and getTotalAddedQty sum it.
     */
    public List<Product> funProducts = new LinkedList<>();
    /**
     * Set by backupSellingData and written back to the sale by restoreSellingData.
     */
    public SdkCustomer savedCustomer = null;
    /** Set while the customer chosen for pass products must be confirmed again. */
    public boolean needCustomerReset = false;
    /** Set as checkout resumes after the customer step (cleared as it is turned off). */
    public boolean requireCustomer = false;
    /** 1: taking rows out of the cart needs cashier authorisation. */
    public int authMode = 0;
    /** Wholesale: open the wholesale main screen straight from the menu. */
    public boolean autoStart = false;
    /** Stock taking without a plan (非计划单). */
    public boolean withoutPlan = false;
    /** In saleMode 2, an exchange rather than a plain return. */
    public boolean exchangeMode = false;
    /** Set when the wholesale cart has been emptied after checkout. */
    public boolean cartCleared = false;
    /** Set just before an activity relaunches itself. */
    public boolean restarting = false;
    /** Set when the pay screen should open by itself once the cart is shown again. */
    public boolean needAutoPopPay = false;
    /** State flag of this sale that checkout copies onto the ticket it builds; 0 by default. */
    public int stateFlag = 0;
    /** Mode flag of this sale that checkout copies onto the ticket it builds; 0 by default. */
    public int modeFlag = 0;
    /**
     * Rebuilt by getSellingProducts on the task thread and cleared by calculateDiscount and
     * clearSellingList; buildRecommendProducts reads it. Being copy-on-write, an iterator keeps a
     * stable copy while the list is changed.
     */
    public CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList<GroupProduct>();
    /**
     * backupSellingData stores saleData fields in these under other names (pointMode, passMode,
     * taxAmount, roundingMode, shoppingCards, shoppingCard), and restoreSellingData writes each
     * one back to the same field it came from.
     */
    private int savedDiscountCount;
    private int savedBatchId;
    private int savedPassCount;
    private List<SdkShoppingCard> savedPayments;
    private ShoppingCard savedExpectedMatch;
    /**
     * Category uids of the cart's main products, filled by buildRecommendProducts and read by
     * collectCategoryRecommend.
     */
    private List<Long> recommendCategoryUids = new ArrayList<>();
    /**
     * Products collected from matching recommendation rules; loadRecommendProducts keeps it free
     * of duplicates.
     */
    private List<SdkProduct> recommendRuleProducts = new ArrayList<>();
    /** The products recommended for the current cart (buildRecommendProducts), as the recommend screen shows them. */
    public static List<Product> recommendProducts = new ArrayList<>();
    /** Cashier authorisation for the front desk was granted in this session. */
    public boolean authorized = false;
    /**
     * All recommendation rules, reloaded on each buildRecommendProducts call.
     */
    private List<SdkRecommenDationRule> recommendRules = new ArrayList<>();
    /**
     * Tag uids of the cart's main products, read by collectTagRecommend; a tag shared by two
     * products is listed twice.
     */
    private List<Long> recommendTagUids = new ArrayList<>();
    /**
     * Rows saved by backupSellingData; restoreSellingData moves them back into products and starts
     * a new list.
     */
    private List<Product> savedProducts = new ArrayList<>();
    private BigDecimal savedTotalMoney;
    /**
     * The discount task in flight. A new delayRecalculateDiscount cancels it before replacing it,
     * and the task bodies and getSellingProducts check this field for cancellation.
     */
    private transient AsyncTask<Void, Void, List<Product>> calculateTask;
    /**
     * Final payable amount of the last calculateDiscount, less the ticket payment amount;
     * getSellingProducts subtracts the pass product amount from it to get totalDiscount.
     */
    private BigDecimal ticketTotal = BigDecimal.ZERO;
    /**
     * Sum of the quantities of the rows getSellingProducts returned last; it becomes
     * saleData.dueAmount.
     */
    private BigDecimal totalQty = BigDecimal.ZERO;

    static {
        cachedProducts = new LinkedList<>();
        currentRepertoryUser = null;
        recentProducts = new ArrayList<>();
        productUids = new ArrayList<>();
        recalculating = false;
        pendingMarkNos = new LinkedList<>();
    }

    /**
     * Folds rows that Product.equals treats as the same into the first of them by adding
     * quantities, and only when AppSettings.useSimpleTicket is on. Example: rows A×1, B×2, A×3
     * become A×4, B×2; the first A object is kept and its quantity is changed in place, so any
     * other holder of that object sees 4.
     */
    private void mergeSameProducts() {
        if (!AppSettings.useSimpleTicket) {
            return;
        }

        List<Product> mergedProducts = new LinkedList<>();
        for (Product product : saleData.products) {
            Logger.printChunked("XXXXXX salingPlu = " + product.getSdkProduct().getName());
            // Combo members (groupUid above 0) and rows flagged disableMergeAndSplit always keep
            // their own entry, so a combo group is never folded into another row.
            if (product.getGroupUid() > 0) {
                mergedProducts.add(product);
                continue;
            }

            if (product.getDisableMergeAndSplit() == 1) {
                mergedProducts.add(product);
                continue;
            }

            // indexOf uses Product.equals, so whatever that method compares decides which rows
            // merge.
            int index = mergedProducts.indexOf(product);
            if (index > -1) {
                Product existing = mergedProducts.get(index);
                existing.setQty(existing.getQty().add(product.getQty()));
                continue;
            }

            mergedProducts.add(product);
        }

        saleData.products = mergedProducts;
    }

    // Products sharing attribute5 or the barcode part before the last "-" are shown as one entry
    private void groupProductsByBarcode(List<SdkProduct> sdkProducts) {
        // Rebuilds the shared RamState.products list shown on the product screen, so a call
        // replaces the previous category's products.
        RamState.products.clear();
        for (SdkProduct sdkProduct : sdkProducts) {
            BigDecimal sellPrice = sdkProduct.getSellPrice();
            String barcode = sdkProduct.getBarcode();
            int lastDashIndex = barcode.lastIndexOf("-");
            String attr5 = sdkProduct.getAttribute5();
            // A product with neither a dash in its barcode nor an attribute5 value always gets an
            // entry of its own.
            if (lastDashIndex > -1 || !TextUtils.isEmpty(attr5)) {
                boolean grouped = false;
                for (int i = 0, size = RamState.products.size(); i < size; i++) {
                    Product shownProduct = RamState.products.get(i);
                    // attribute5 grouping scans every shown entry without breaking, so all entries
                    // with the same attribute5 are marked hasMore. When the incoming product's
                    // attribute7 is "1" it replaces the shown product, and the shown price range
                    // and barcode reset to its own.
                    if (!TextUtils.isEmpty(attr5)) {
                        String shownAttr5 = shownProduct.getSdkProduct().getAttribute5();
                        String attr7 = sdkProduct.getAttribute7();
                        if (shownAttr5 != null && attr5.equals(shownAttr5)) {
                            if (attr7 != null && attr7.equals("1")) {
                                shownProduct.setSdkProduct(sdkProduct);
                                shownProduct.setShowMinPrice(sellPrice);
                                shownProduct.setShowMaxPrice(sellPrice);
                                shownProduct.setShowBarcode(barcode);
                            }
                            shownProduct.setHasMore(true);
                            grouped = true;
                        }
                    } else {
                        // Barcode grouping uses the part up to and including the last dash.
                        // Example: a shown "AB-01" at 10 and an incoming "AB-02" at 12 share
                        // "AB-", so the range widens to 10..12, the shown barcode becomes "AB-"
                        // and the scan stops at that entry.
                        String barcodePrefix = barcode.substring(0, lastDashIndex + 1);
                        if (shownProduct.getSdkProduct().getBarcode().startsWith(barcodePrefix)) {
                            if (sellPrice.compareTo(shownProduct.getShowMinPrice()) < 0) {
                                shownProduct.setShowMinPrice(sellPrice);
                            } else if (sellPrice.compareTo(shownProduct.getShowMaxPrice()) > 0) {
                                shownProduct.setShowMaxPrice(sellPrice);
                            }
                            shownProduct.setShowBarcode(barcodePrefix);
                            shownProduct.setHasMore(true);
                            grouped = true;
                            break;
                        }
                    }
                }

                if (grouped) {
                    continue;
                }
            }

            // Ungrouped product: a new entry with quantity 1 whose minimum and maximum shown price
            // are both its sell price.
            Product product = new Product(sdkProduct, BigDecimal.ONE);
            product.setShowMinPrice(sellPrice);
            product.setShowMaxPrice(sellPrice);
            product.setShowBarcode(barcode);
            product.setHasMore(false);
            RamState.products.add(product);
        }

        Logger.printChunked("result.size = " + RamState.products.size());
    }

    /**
     * Only enabled products are added. Products already in recommendRuleProducts, compared with
     * equals, are skipped.
     */
    private void loadRecommendProducts(long ruleUid) {
        // Loads the products of one recommendation rule into recommendRuleProducts; the product
        // query already asks for enable 1, and the getEnable test repeats that on each loaded row.
        List<SdkRecommenDationProduct> recommenDationProducts = RecommendProductDao.getInstance().query("ruleUid=?", new String[]{"" + ruleUid});
        if (recommenDationProducts != null && recommenDationProducts.size() > 0) {
            for (SdkRecommenDationProduct recommenDationProduct : recommenDationProducts) {
                Logger.printChunked("sdkRecommenDationProduct....." + recommenDationProduct.toString());
                for (SdkProduct sdkProduct : ProductDao.getInstance()
                        .query("uid=? AND enable=?", new String[]{"" + recommenDationProduct.getProductUid(), "1"})) {
                    if (1 == sdkProduct.getEnable() && !recommendRuleProducts.contains(sdkProduct)) {
                        recommendRuleProducts.add(sdkProduct);
                    }
                }
            }
        }
    }

    /**
     * Sets the session's discount value in minimumAmount: the customer category's discount when
     * the category exists with a uid other than 0, else the customer's own discount, and 0 without
     * a customer. It writes RamState.sessionData.saleData rather than an instance field;
     * refreshCustomerDiscount applies the same rule to this instance.
     */
    public static void applyCustomerDiscount(SdkCustomer customer) {
        SaleState saleState = RamState.sessionData.saleData;
        saleState.applyProductDiscount = true;
        if (customer != null) {
            SdkCustomerCategory sdkCustomerCategory = customer.getSdkCustomerCategory();
            if ((sdkCustomerCategory != null) && (sdkCustomerCategory.getUid() != 0)) {
                RamState.sessionData.saleData.minimumAmount = sdkCustomerCategory.getDiscount();
            } else {
                RamState.sessionData.saleData.minimumAmount = customer.getDiscount();
            }
        } else {
            saleState.minimumAmount = BigDecimal.ZERO;
        }
    }

    /**
     * Copies each discount composite of the basket item into an SdkDiscountDetail: unit and total
     * discount, unit and total credential amounts, rate, type name, and the promotion rule uid
     * when there is one. Without composites the product's earlier details are left as they are.
     */
    private static void fillDiscountDetails(Product product, BasketItem basketItem) {
        List<DiscountComposite> compositeList = basketItem.groupDiscountComposites();
        if (!ListUtils.isNotEmpty(compositeList)) {
            return;
        }
        List<SdkDiscountDetail> sdkDiscountDetailList = new ArrayList<>(compositeList.size());
        for (DiscountComposite dc : compositeList) {
            SdkDiscountDetail detail = new SdkDiscountDetail();
            detail.setDiscountAmount(dc.getDiscountPrice());
            detail.setDiscountTotalAmount(dc.getDiscountMoney());
            detail.setCredentialAmount(dc.getCredentialPrice());
            detail.setCredentialTotalAmount(dc.getCredentialMoney());
            detail.setDiscountRate(dc.getDiscount());
            detail.setDiscountType(dc.getDiscountType().name());
            if (dc.getPromotionRuleUid()!=null) {
                detail.setDiscountRuleUid(dc.getPromotionRuleUid());
            }
            sdkDiscountDetailList.add(detail);
        }

        product.setDiscountDetails(sdkDiscountDetailList);
    }

    /**
     * Narrows the given coupon list in place to the coupons whose code is among the used codes of
     * the last discount result, and returns that same list. Example: coupons A, B, C with used
     * codes [C, A] leave [A, C], in the input order. With no result or no used code the list is
     * returned unchanged.
     */
    public static List<CustomerPromotionCoupon> filterUsedCoupons(List<CustomerPromotionCoupon> customerCoupons) {
        if (ListUtils.isNotEmpty(customerCoupons)) {
            DiscountSession ds = RamState.sessionData.saleData.discountResult;
            if (ds != null && ListUtils.isNotEmpty(ds.getUsedCouponCodes())) {
                List<String> usedCouponCodes = ds.getUsedCouponCodes();
                Logger.error("chl","getUsedCouponCodes size========= "+usedCouponCodes.size());
                List<CustomerPromotionCoupon> newCoups = new ArrayList<>();
                for (CustomerPromotionCoupon cpc: customerCoupons) {
                    for (String code: usedCouponCodes) {
                        if (cpc.getCode().equals(code)) {
                            newCoups.add(cpc);
                            Logger.error("chl","used COupon code ============== "+cpc.getCode());
                            break;
                        }
                    }
                }

                customerCoupons.clear();
                customerCoupons.addAll(newCoups);
            }
        }
        return customerCoupons;
    }

    /**
     * Records how many uses of a customer pass product the row took; nothing is set when the
     * discount applied no pass product (uid null or 0). A row with a PROMOTION_COMBO discount
     * counts the combos handled (2 combos give 2); any other row counts its quantity truncated to
     * an int, so 2.5 units count as 2.
     */
    private static void fillPassProductCost(Product product, BasketItemDiscount basketItemDiscount, BasketItem basketItem, BigDecimal handledPromotionComboCount) {
        Long customerPassProductUid = basketItemDiscount.getAppliedCustomerPassProductUid();
        if (customerPassProductUid == null || customerPassProductUid == 0) {
            return;
        }
        SdkCustomerPassProductCost sdkCustomerPassProductCost = new SdkCustomerPassProductCost();
        sdkCustomerPassProductCost.setUid(customerPassProductUid);
        List<DiscountType> useDiscountTypes = product.getDiscountTypes();
        if (useDiscountTypes != null && useDiscountTypes.contains(DiscountType.PROMOTION_COMBO)) {
            sdkCustomerPassProductCost.setUseTime(handledPromotionComboCount.intValue());
        } else {
            sdkCustomerPassProductCost.setUseTime(basketItem.getQuantity().intValue());
        }

        product.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
    }

    /**
     * A serial number in the item's "product_sn" property marks the row as serial-numbered;
     * without one the row keeps its defaults.
     */
    private static void fillProductSn(Product resultProduct, BasketItem basketItem) {
        String productSn = (String) basketItem.getPropertyBag().getProperty("product_sn");
        if (StringUtil.isNotEmpty(productSn)) {
            resultProduct.setEnableSn(1);
            resultProduct.setProductSn(productSn);
        }
    }

    /**
     * Rebuilds the row's tags: for each additional price item, the tag whose uid equals the item's
     * key gets the per-unit add-on money as its value, and a deep copy is kept. Example: 6.00 of
     * add-on money over quantity 3 gives "2.00". Tags without a matching price item are dropped,
     * and a missing "tags" property gives an empty list.
     */
    private static void fillProductTags(Product product, BasketItem basketItem) {
        List<SdkProductAttribute> attributes = (List<SdkProductAttribute>) basketItem.getPropertyBag().getProperty("tags");

        List<SdkProductAttribute> tags = new ArrayList<>();
        if (ListUtils.isNotEmpty(attributes)) {
            for (AdditionalPriceItem api : basketItem.getAdditionalPriceItems()) {
                // Additional price keys must be numeric tag uids, since Long.parseLong throws on
                // any other text.
                long uid = Long.parseLong(api.getKey());
                for (SdkProductAttribute attribute : attributes) {
                    if (attribute.getUid() == uid) {
                        // buildSellingProduct returns before calling this for a zero quantity, so
                        // this divide by quantity does not meet zero on that path.
                        attribute.setAttributeValue(MoneyUtils.roundMoney(basketItem.getTotalAdditionalMoney(null, api.getKey()).divide(basketItem.getQuantity(), 2, RoundingMode.HALF_UP)).toPlainString());
                        tags.add(attribute.deepCopy());
                        break;
                    }
                }
            }
        }
        product.setTags(tags);
    }

    /**
     * Applies a rule's includeType 1 criteria: when every entity key among them is in productUids,
     * the rule's products are loaded. Example: keys [5, 7] with cart uids [5, 7, 9] load the rule;
     * keys [5, 8] do not. The rule uid is taken from the last such criterion, and a rule without
     * any includes nothing here.
     */
    private void checkRecommendRule(List<SdkRecommenDationCriteria> sdkRecommenDationCriterias) {
        List criteriaProductUids = new ArrayList();
        long ruleUid = 0;

        // 取出sdkRecommenDationCriterias的entityKey放入criteriaProductUids。
        for(int i = 0;  i < sdkRecommenDationCriterias.size(); i++) {
            SdkRecommenDationCriteria sdkRecommenDationCriteria = sdkRecommenDationCriterias.get(i);
            int includeType = sdkRecommenDationCriteria.getIncludeType();
            if(includeType == 1) {
                long entityKey = sdkRecommenDationCriteria.getEntityKey();
                criteriaProductUids.add(entityKey);
                ruleUid = sdkRecommenDationCriteria.getRuleUid();
            }
        }

        if(criteriaProductUids.size() > 0) {
            boolean contains = true;
            for(int j = 0; j < criteriaProductUids.size(); j++) {
                if(!productUids.contains(criteriaProductUids.get(j))) {
                    contains = false;
                }
            }
            if(contains) {
                loadRecommendProducts(ruleUid);
            }
        }

    }

    /**
     * Service fee is the row's money without tax times the rate over 100, kept to 5 places with
     * half-even rounding. Example: 50.00 at a rate of 10 gives 5.00000. With autoCutEnabled the
     * item's money total is used, otherwise its original price total; a null or zero rate gives 0.
     */
    private static void fillServiceFee(Product resultProduct, BasketItem basketItem) {
        BigDecimal serviceFeeRate = RamState.userOption.getServiceFeeRate();

        if (serviceFeeRate == null || serviceFeeRate.compareTo(BigDecimal.ZERO) == 0) {
            resultProduct.setServiceFee(BigDecimal.ZERO);
            return;
        }

        BigDecimal serviceFee = BigDecimal.ZERO;
        if (AppSettings.autoCutEnabled) {
            serviceFee = basketItem.getTotalMoneyWithoutTax(null).multiply(serviceFeeRate).divide(NumberUtils.ONE_HUNDRED, 5, BigDecimal.ROUND_HALF_EVEN);
        } else {
            serviceFee = basketItem.getTotalOriginalPriceWithoutTax(null).multiply(serviceFeeRate).divide(NumberUtils.ONE_HUNDRED, 5, BigDecimal.ROUND_HALF_EVEN);
        }

        resultProduct.setServiceFee(serviceFee);
    }

    /**
     * Returns the sale's mark number stored in saleData.salesMode when it is set to anything but
     * "0". Otherwise, with receiptQrEnabled, a number is formatted as 2 digits when ticketFunction
     * is 4 and 4 digits otherwise, e.g. 7 becomes "07" or "0007".
     */
    public static String getMarkNo() {
        String markNo = RamState.sessionData.saleData.salesMode;
        if ((markNo == null) || (markNo.equals("0"))) {
            if (AppSettings.receiptQrEnabled) {

                // The number is RamState.terminalNumber + 1 when this device's code equals
                // RamState.terminalCode, and 1 otherwise.
                long no = 1;
                if (RamState.terminalCode != null && DateUtil.getDeviceCode().equals(RamState.terminalCode)) {
                    no = RamState.terminalNumber + 1;
                }

                if (AppSettings.ticketFunction == 4) {
                    DecimalFormat decimalFormat = new DecimalFormat("00");
                    markNo = decimalFormat.format(no);
                } else {
                    DecimalFormat decimalFormat = new DecimalFormat("0000");
                    markNo = decimalFormat.format(no);
                }
            } else {
                // SettingsStore.nextMarkNo is called in this branch whether or not its value is
                // used; RamState.posType is taken instead when the device code matches. The result
                // is not stored back in salesMode here.
                int serialNo = SettingsStore.nextMarkNo();
                markNo = "" + (long) (RamState.terminalCode != null && DateUtil.getDeviceCode().equals(RamState.terminalCode)
                        ? RamState.posType : serialNo);
            }
        } else {
            Logger.error("chl", "markNo == " + RamState.sessionData.saleData.salesMode);
            return RamState.sessionData.saleData.salesMode;
        }

        Logger.error("chl","showMarkNo >> " + markNo);

        return markNo;
    }

    public static void clearPendingMarkNos() {
        if (ListUtils.isNotEmpty(pendingMarkNos)) {
            pendingMarkNos.clear();
        }
    }

    /**
     * For each includeType 2 criterion on a category, loads the rule's products when the
     * criterion's key is not among recommendCategoryUids; buildRecommendProducts fills that list
     * before calling this.
     */
    private void collectCategoryRecommend(List<SdkRecommenDationCriteria> sdkRecommenDationCriterias) {
        for (int i = 0; i < sdkRecommenDationCriterias.size(); i++) {
            SdkRecommenDationCriteria sdkRecommenDationCriteria = sdkRecommenDationCriterias.get(i);
            int includeType = sdkRecommenDationCriteria.getIncludeType();
            String entityType = sdkRecommenDationCriteria.getEntityType();
            long entityKey = sdkRecommenDationCriteria.getEntityKey();
            long ruleUid = sdkRecommenDationCriteria.getRuleUid();
            if (includeType == 2) {
                if (("category").equalsIgnoreCase(entityType))
                    if (!recommendCategoryUids.contains(entityKey)) {
                        loadRecommendProducts(ruleUid);
                    }
            }
        }
    }

    /**
     * Same as collectCategoryRecommend for includeType 2 criteria on a product tag, tested against
     * recommendTagUids.
     */
    private void collectTagRecommend(List<SdkRecommenDationCriteria> sdkRecommenDationCriterias) {
        for (int i = 0; i < sdkRecommenDationCriterias.size(); i++) {
            SdkRecommenDationCriteria sdkRecommenDationCriteria = sdkRecommenDationCriterias.get(i);
            int includeType = sdkRecommenDationCriteria.getIncludeType();
            String entityType = sdkRecommenDationCriteria.getEntityType();
            long entityKey = sdkRecommenDationCriteria.getEntityKey();
            long ruleUid = sdkRecommenDationCriteria.getRuleUid();
            if (includeType == 2 && ("productTag").equalsIgnoreCase(entityType) && !recommendTagUids.contains(entityKey)) {
                loadRecommendProducts(ruleUid);
            }
        }
    }

    /**
     * Turns a stored ticket item back into a cart row: quantity, uid, amount, discount types and
     * details, remarks, tags, pass product cost, old quantity, hang item uid, tax and service fees
     * and package uid. Returns null when the item carries no SdkProduct.
     */
    public static final Product toProduct(SdkTicketItem sdkTicketItem) {
        SdkProduct sdkProduct = sdkTicketItem.getSdkProduct();
        if (sdkProduct != null) {
            // A product without a barcode takes the name stored on the ticket item, which changes
            // the shared SdkProduct object.
            if (TextUtils.isEmpty(sdkProduct.getBarcode()) && !TextUtils.isEmpty(sdkTicketItem.getName())) {
                sdkProduct.setName(sdkTicketItem.getName());
            }

            Product product = new Product(sdkProduct, sdkTicketItem.getQuantity());
            product.setUid(sdkTicketItem.getUid());
            product.setAmount(sdkTicketItem.getTotalAmount());
            product.setSdkGuiders(sdkTicketItem.getSdkGuiders());

            List<String> typeNames = sdkTicketItem.getDiscountTypes();
            List<DiscountType> types = new ArrayList<>();


            if (typeNames != null && typeNames.size() > 0) {
                for (int j = 0; j < typeNames.size(); j++) {
                    // DiscountType.valueOf throws IllegalArgumentException for a name that is not
                    // an enum constant, so every stored type name must match one.
                    DiscountType type = DiscountType.valueOf(typeNames.get(j));
                    if (type != null) {
                        types.add(type);
                    }

                }
            }


            List<SdkDiscountDetail> sdkDiscountDetails = sdkTicketItem.getDiscountDetails();
            if (ListUtils.isNotEmpty(sdkDiscountDetails)) {
                product.setDiscountDetails(sdkDiscountDetails);
            }

            product.setDiscountTypes(types);
            product.setPromotionDiscount(sdkTicketItem.getDiscount());
            product.setRemarks(sdkTicketItem.getRemarks());
            product.setTags(sdkTicketItem.getSdkProductAttributes());
            product.setSdkCustomerPassProductCost(sdkTicketItem.getSdkCustomerPassProductCost());
            product.setOldQty(sdkTicketItem.getOldQty());
            product.setHangItemUid(sdkTicketItem.getKitchenOrderItemUid());
            product.setTaxFee(sdkTicketItem.getTaxFee());
            product.setServiceFee(sdkTicketItem.getServiceFee());

            product.setPackageUid(sdkTicketItem.getPackageUid());

            // Guiders come from the item's own list; failing that, each sale guider uid is looked
            // up in RamState.guiders, and uids not found there are skipped.
            List<SdkGuider> sdkGuiders = sdkTicketItem.getSdkGuiders();
            if (ListUtils.isNotEmpty(sdkGuiders)) {
                product.setSdkGuiders(sdkGuiders);
            } else {
                List<SdkSaleGuider> sdkSaleGuiders = sdkTicketItem.getSdkSaleGuiders();
                if (ListUtils.isNotEmpty(sdkSaleGuiders)) {
                    sdkGuiders = new ArrayList<>(sdkSaleGuiders.size());
                    for (SdkSaleGuider ssg : sdkSaleGuiders) {
                        for (SdkGuider ug : RamState.guiders) {
                            if (ssg.getGuiderUid() == ug.getUid()) {
                                sdkGuiders.add(ug);
                                break;
                            }
                        }
                    }
                }

                product.setSdkGuiders(sdkGuiders);
            }

            // Only the first serial number of the item is kept on the row.
            List<String> productSns = sdkTicketItem.getProductSns();
            if (ListUtils.isNotEmpty(productSns)) {
                product.setEnableSn(1);
                product.setProductSn(productSns.get(0));
            }
            return product;
        }
        return null;
    }

    /**
     * getProductAttrTextWithFlag without forcing the art number.
     */
    public static String getProductAttrText(SdkProduct product) {
        return getProductAttrTextWithFlag(product, false);
    }

    /**
     * 直接根据次文本决定是否打印货号
     */
    public static String getProductAttrTextWithFlag(SdkProduct product, boolean printArtNo) {
        // attributeDisplay 1 (printerType 2, or debug mode in the clothing industry) prefers the
        // built attribute text over attribute6 and always adds the art number when there is one.
        int attributeDisplay = 0;
        if (AppSettings.printerType == 2) {
            attributeDisplay = 1;
        } else if (AppSettings.debugEnabled && RamState.isClothingIndustry()) {
            attributeDisplay = 1;
        }

        String attr6 = product.getAttribute6();
        String attr1 = product.getAttribute1();
        String attr2 = product.getAttribute2();

        // A bare "y" or "n" value is a yes/no switch (printTicketItems reads attribute2 "y" as a
        // print flag), so it is left out of the text.
        if ((attr1 != null) && (attr1.equalsIgnoreCase("y") || attr1.equalsIgnoreCase("n"))) {
            attr1 = null;
        }

        if ((attr2 != null) && (attr2.equalsIgnoreCase("y") || attr2.equalsIgnoreCase("n"))) {
            attr2 = null;
        }

        String attr4 = product.getAttribute4();
        String attr5 = product.getAttribute5();

        StringBuilder productAttr = new StringBuilder();
        if (!StringUtil.isEmpty(attr1) || !StringUtil.isEmpty(attr2)
                || !TextUtils.isEmpty(attr4) || !TextUtils.isEmpty(attr5)) {

            boolean hasAttr = false;
            if (!StringUtil.isEmpty(attr1)) {
                productAttr.append(attr1);
                hasAttr = true;
            }
            if (!StringUtil.isEmpty(attr2)) {
                if (hasAttr) {
                    productAttr.append(",");
                }
                productAttr.append(attr2);
            }

            // The art number is attribute5 when set, else attribute4, after a localized label.
            // Example: attributes "Red", "L" and attribute5 "A100" give "Red,L," then the label
            // and ": A100".
            if (attributeDisplay == 1 || printArtNo) {
                if (!TextUtils.isEmpty(attr5) || !TextUtils.isEmpty(attr4)) {
                    if (productAttr.length() > 0) {
                        productAttr.append(",");
                        productAttr.append(ManagerApp.getInstance().getString(R.string.art_no));
                        productAttr.append(": ");
                    } else {
                        productAttr.append(ManagerApp.getInstance().getString(R.string.art_no));
                        productAttr.append(": ");
                    }

                    if (!TextUtils.isEmpty(attr5)) {
                        productAttr.append(attr5);
                    } else {
                        productAttr.append(attr4);
                    }
                }
            }
        }

        // Example with attribute6 "Gift" and built text "Red,L": mode 1 returns "Red,L" and mode 0
        // returns "Gift"; each mode falls back to the other value when its own is empty, and ""
        // when both are.
        if (attributeDisplay == 1) {
            if (productAttr.length() > 0) {
                return productAttr.toString();
            } else {
                if (!StringUtil.isEmpty(attr6)) {
                    return attr6;
                }
            }
        } else {
            if (!StringUtil.isEmpty(attr6)) {
                return attr6;
            } else {
                if (productAttr.length() > 0) {
                    return productAttr.toString();
                }
            }
        }

        return "";
    }

    /**
     * Comma-joined attribute1 and attribute2 without "y"/"n" switches. Example: "Blue", "M" give
     * "Blue,M"; "y", "M" give "M". It is "" when printerType is 0 or 7, or in debug mode in the
     * retail or fresh industry.
     */
    public static String getAttrSummary(SdkProduct product) {
        int attributeDisplay = 1;
        if (AppSettings.printerType == 0 || AppSettings.printerType == 7) {
            attributeDisplay = 0;
        } else {
            if (AppSettings.debugEnabled && (RamState.isRetailIndustry() || RamState.isFreshIndustry())) {
                attributeDisplay = 0;
            }
        }

        if (attributeDisplay == 0) {
            return "";
        }

        StringBuilder productAttr = new StringBuilder();
        String attr1 = product.getAttribute1();
        String attr2 = product.getAttribute2();

        if ((attr1 != null) && (attr1.equalsIgnoreCase("y") || attr1.equalsIgnoreCase("n"))) {
            attr1 = null;
        }

        if ((attr2 != null) && (attr2.equalsIgnoreCase("y") || attr2.equalsIgnoreCase("n"))) {
            attr2 = null;
        }

        if (StringUtil.isEmpty(attr1) && StringUtil.isEmpty(attr2)) {
            return productAttr.toString();
        }

        boolean hasAttr = false;
        if (!StringUtil.isEmpty(attr1)) {
            productAttr.append(attr1);
            hasAttr = true;
        }
        if (!StringUtil.isEmpty(attr2)) {
            if (hasAttr) {
                productAttr.append(",");
            }
            productAttr.append(attr2);
        }

        return productAttr.toString();
    }

    /**
     * The name alone unless printArtNo is set; then attribute6 follows in brackets, or failing
     * that attribute1 and attribute2. Example: "Shirt" with attributes "Blue", "M" gives
     * "Shirt(Blue,M)", and with attribute6 "S01" gives "Shirt(S01)". When both attributes are
     * empty or only switches the name stays alone.
     */
    public static String getProductFullName(SdkProduct product,
                                            boolean printArtNo) {
        StringBuilder productName = new StringBuilder(16);
        productName.append(product.getName());
        if (!printArtNo) {
            return productName.toString();
        }

        String attr6 = product.getAttribute6();
        if (!StringUtil.isEmpty(attr6)) {
            productName.append("(");
            productName.append(attr6);
            productName.append(")");
        } else {
            String attr1 = product.getAttribute1();
            String attr2 = product.getAttribute2();

            if ((attr1 != null) && (attr1.equalsIgnoreCase("y") || attr1.equalsIgnoreCase("n"))) {
                attr1 = null;
            }

            if ((attr2 != null) && (attr2.equalsIgnoreCase("y") || attr2.equalsIgnoreCase("n"))) {
                attr2 = null;
            }

            if (StringUtil.isEmpty(attr1) && StringUtil.isEmpty(attr2)) {
                return productName.toString();
            }

            productName.append("(");
            boolean hasAttr = false;
            if (!StringUtil.isEmpty(attr1)) {
                productName.append(attr1);
                hasAttr = true;
            }
            if (!StringUtil.isEmpty(attr2)) {
                if (hasAttr) {
                    productName.append(",");
                }
                productName.append(attr2);
            }
            productName.append(")");
        }

        return productName.toString();
    }

    /**
     * Example: "Shirt" with attribute6 "S01" gives "Shirt-S01"; without attribute6 it is just
     * "Shirt".
     */
    public static String getProductNameWithAttr(SdkProduct product) {
        StringBuilder productName = new StringBuilder(16);
        productName.append(product.getName());
        String attr = product.getAttribute6();
        if (!StringUtil.isEmpty(attr)) {
            productName.append("-");
            productName.append(attr);
        }

        return productName.toString();
    }

    /**
     * First row of the list whose product uid matches the item, so with several rows of one
     * product the first is always the one returned; null when none matches.
     */
    private static Product findProductByItem(BasketItem item, List<Product> products) {
        long productUid = item.getProductUid();
        for (Product product : products) {
            if (productUid == product.getSdkProduct().getUid()) {
                return product;
            }
        }
        return null;
    }

    /**
     * A deep copy, so later changes to the caller's product do not reach the cart row.
     */
    private void addToSellingList(Product product) {
        saleData.products.add(product.deepCopy());
    }

    /**
     * Turns a discount result into display groups, one pass over its discount groups. A group with
     * a promotion rule whose composites include a type from GroupProduct.supportDiscountTypes
     * becomes one combo GroupProduct holding all its member rows. Any other group becomes one
     * GroupProduct per basket item with that row as main product. Rows come from
     * buildSellingProduct, which skips zero quantities and items whose product is not in products.
     */
    public static CopyOnWriteArrayList<GroupProduct> buildGroupProducts(
            DiscountSession discountSession, List<Product> products) {
        Logger.printChunked("AppConfig.shoppingCarCombined = "+AppSettings.useSimpleTicket);
        List<BasketItemDiscountGroup> basketItemDiscountGroups = discountSession.getBasketItemDiscountGroups();

        CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList<>();
        for (BasketItemDiscountGroup g : basketItemDiscountGroups) {
            Long promotionRuleUid = g.getPromotionRuleUid();
            if (promotionRuleUid != null && promotionRuleUid != 0) {
                // Only the first discount entry's composites are searched for a combo type; the
                // merge type follows useSimpleTicket, as for the ungrouped rows below.
                List<DiscountComposite> discountComposites = g.getBasketItemDiscounts(AppSettings.useSimpleTicket ? BasketItemDiscountMergeType.MERGE :
                        BasketItemDiscountMergeType.SPLIT).get(0).getDiscountComposites();

                ArrayList<SdkPromotionComboGroup> sdkPromotionComboGroups = null;

                String groupType = null;
                // When several supported types match, the last one in supportDiscountTypes wins,
                // since the break only leaves the composite loop and the outer loop keeps going.
                for (String t : GroupProduct.supportDiscountTypes) {
                    for (DiscountComposite discountComposite : discountComposites) {
                        if (t.equals(discountComposite.getDiscountType().name())) {
                            sdkPromotionComboGroups =
                                    PromotionComboGroupDao.getInstance().
                                            query("promotionRuleUid=?", new String[]{"" + discountComposite.getPromotionRuleUid()});
                            groupType = t;
                            break;
                        }
                    }
                }

                if (groupType != null) {
                    GroupProduct groupProduct = new GroupProduct();
                    // The rule must have at least one combo group row, because the first one is
                    // read without a size check.
                    SdkPromotionComboGroup sdkPromotionComboGroup = sdkPromotionComboGroups
                            .get(0);
                    groupProduct.setGroupUid(sdkPromotionComboGroup.getUid());
                    groupProduct.setGroupName(sdkPromotionComboGroup.getComboName());
                    groupProduct.setPromotionComboGroup(sdkPromotionComboGroup);
                    groupProduct.setGroupType(groupType);
                    groupProduct.setGroupQty(g.getQuantity());
                    groupProduct.setGroupSubtotal(g.getTotalMoney(null));

                    // Members always use MERGE whatever useSimpleTicket says, and each is built
                    // with the group quantity so a pass product used on a combo counts combos
                    // rather than units.
                    List<BasketItemDiscount> basketItemDiscounts = g.getBasketItemDiscounts(BasketItemDiscountMergeType.MERGE);
                    List<Product> subProducts = new ArrayList<>(basketItemDiscounts.size());
                    BigDecimal originTotal = BigDecimal.ZERO;

                    for (BasketItemDiscount bid : basketItemDiscounts) {
                        for (BasketItem b : bid.getBasketItems()) {
                            Product sellingProduct = buildSellingProduct(bid, b, products, g.getQuantity());

                            if (sellingProduct != null) {
                                subProducts.add(sellingProduct);
                                List<SdkProductAttribute> tags = sellingProduct.getTags();
                                if (ListUtils.isNotEmpty(tags)) {
                                    for (SdkProductAttribute a : tags) {
                                        // originTotal sums each member's tag values times its
                                        // quantity. Example: a 2.00 tag on 3 units adds 6.00, so a
                                        // 30.00 group subtotal gives 24.00 as the group's original
                                        // price.
                                        BigDecimal attributeValue = NumberUtils.parseDecimal(a.getAttributeValue());
                                        if (attributeValue.compareTo(BigDecimal.ZERO) != 0) {
                                            originTotal = originTotal.add(attributeValue.multiply(sellingProduct.getQty()));
                                        }
                                    }
                                }
                            }
                        }

                        Logger.printChunked("subProducts = " + subProducts.size());
                        groupProduct.setGroupProducts(subProducts);
                    }
                    groupProduct.setGroupOriginalPrice(groupProduct.getGroupSubtotal().subtract(originTotal));
                    groupProducts.add(groupProduct);
                    continue;
                }

                for (BasketItemDiscount bid : g.getBasketItemDiscounts(AppSettings.useSimpleTicket ? BasketItemDiscountMergeType.MERGE :
                        BasketItemDiscountMergeType.SPLIT)) {
                    for (BasketItem b : bid.getBasketItems()) {
                        Product sellingProduct = buildSellingProduct(bid, b, products, BigDecimal.ONE);

                        if (sellingProduct != null) {
                            GroupProduct groupProduct = new GroupProduct();
                            groupProduct.setMainProduct(sellingProduct);
                            groupProducts.add(groupProduct);
                        }
                    }
                }
                continue;
            }

            for (BasketItemDiscount bid : g.getBasketItemDiscounts(AppSettings.useSimpleTicket ? BasketItemDiscountMergeType.MERGE :
                    BasketItemDiscountMergeType.SPLIT)) {
                for (BasketItem b : bid.getBasketItems()) {
                    Product groupMainProduct = buildSellingProduct(bid, b, products, BigDecimal.ONE);
                    if (groupMainProduct != null) {
                        Logger.printChunked("product = "+groupMainProduct.getSdkProduct().getName()+", qty = "+b.getQuantity());
                        GroupProduct groupProduct = new GroupProduct();
                        groupProduct.setMainProduct(groupMainProduct);
                        groupProducts.add(groupProduct);
                    }
                }
            }
        }

        return groupProducts;
    }

    /**
     * True when the row has a discount type other than NONE, or NONE at a rate other than 100.
     * Example: [NONE] at 100 gives false, [NONE] at 90 gives true, and an empty list gives false.
     */
    private static boolean hasEffectiveDiscount(Product product, BasketItemDiscount basketItemDiscount) {
        boolean hasEffectiveDiscount = false;

        List<DiscountType> types = product.getDiscountTypes();
        //有优惠
        if (!types.isEmpty()) {
            //判断优惠是不是100%
            for (DiscountType dt : types) {
                if ((dt.equals(DiscountType.NONE)) && basketItemDiscount.getDiscount().compareTo(NumberUtils.ONE_HUNDRED) == 0) {
                    continue;
                }
                //其他情况都为9折或减价
                hasEffectiveDiscount = true;
                break;
            }
        }
        return hasEffectiveDiscount;
    }

    /**
     * Builds the priced cart row for one basket item of a discount entry, or null for a zero
     * quantity or when no row in budgetProducts has its product uid.
     */
    public static Product buildSellingProduct(BasketItemDiscount bid, BasketItem b,
                                              List<Product> budgetProducts,
                                              BigDecimal handledPromotionComboCount) {
        if (b.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }
        Product budgetProduct = findProductByItem(b, budgetProducts);
        if (budgetProduct == null) {
            return null;
        }

        SdkProduct budgetSdkProduct = budgetProduct.getSdkProduct();
        if (budgetSdkProduct == null) {
            return null;
        }

        // The item's sell price is written onto the matched SdkProduct itself, so the source cart
        // row sees the new price as well.
        budgetSdkProduct.setSellPrice(b.getSellPrice());
        Product resultProduct = new Product(budgetSdkProduct, b
                .getQuantity());

        fillProductTags(resultProduct, b);
        fillProductSn(resultProduct, b);

        // Hang order, guider, flag and order batch values are read from the item's property bag
        // under fixed keys, with 0 as the default where one is given.
        PropertyBag propertyBag = b.getPropertyBag();
        resultProduct.setHangItemUid((Long) propertyBag.getProperty("hang_item_uid", 0));
        resultProduct.setHangReceiptUid((Long) propertyBag.getProperty("hang_ticket_uid", 0));
        resultProduct.setSdkGuiders((List<SdkGuider>) propertyBag.getProperty("guider"));
        resultProduct.setFlag((Integer) propertyBag.getProperty("hang_item_flag", 0));

        resultProduct.setOrderBatchUid((Long) propertyBag.getProperty("chinese_food_order_batch_id", 0));
        resultProduct.setIsNoCode(budgetProduct.getIsNoCode());
        resultProduct.setPromotionPassProductUid(budgetProduct.getPromotionPassProductUid());

        resultProduct.setDiscountTypes(bid.getDiscountTypes());
        fillDiscountDetails(resultProduct, b);
        resultProduct.setAmount(b.getTotalMoney(null));
        resultProduct.setPromotionUid(bid.getPromotionRuleUid() == null ? 0 : bid.getPromotionRuleUid());
        resultProduct.setPromotionDiscount(bid.getDiscount());
        resultProduct.setSubTotal(b.getSellMoneyAfterDiscount());

        boolean effectiveDiscount = hasEffectiveDiscount(resultProduct, bid);

        // The manual discount or the pass product amount is kept only for an effective discount,
        // and the manual discount takes precedence when both types are present. A no-code
        // product's buy price becomes the discounted unit price.
        if (effectiveDiscount) {

            List<DiscountType> types = resultProduct.getDiscountTypes();

            if (types.contains(DiscountType.ITEM_MANUAL_DISCOUNT)) {
                resultProduct.setManualDiscount(b.getManualDiscount());

            } else if (types.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                resultProduct.setPassProductAmount(b.getSellMoneyAfterDiscountWithTax());
            }

            if (resultProduct.getIsNoCode()) {
                budgetSdkProduct.setBuyPrice(b.getSellPriceAfterDiscount());
            }
        }

        resultProduct.setRemarks(propertyBag.getProperty("remarks", String.class));
        resultProduct.setTaxFee(b.getSellTaxMoney());

        fillServiceFee(resultProduct, b);
        resultProduct.setDisableMergeAndSplit(b.getDisableMergeAndSplit());
        resultProduct.setBatchAddUid(b.getBatchUid());

        // A discount from a grouped page stores that page's value as the row's package uid.
        if (bid.getGroupPage() != null) {
            resultProduct.setPackageUid(bid.getGroupPage().getRulePageInGroup());
        }

        // Depends on the discount types set above, which decide whether combos or units are
        // counted as pass product uses.
        fillPassProductCost(resultProduct, bid, b, handledPromotionComboCount);

        resultProduct.setScaleWeighing(b.isScaleWeighing());

        // Consumption reminder, wholesale price, batch and mode, and the row, gift and gift-parent
        // uids come back from the property bag with typed lookups.
        resultProduct.setNextConsumptionReminder(propertyBag.getProperty(
                "consume_reminder", SdkNextConsumptionReminder.class));
        resultProduct.setShowSellPrice(propertyBag.getProperty("new_wholesale_show_price", BigDecimal.class));
        resultProduct.setBatchId(propertyBag.getProperty("new_wholesale_batch_id", Long.class));
        resultProduct.setMode(propertyBag.getProperty("new_wholesale_mode", Integer.class));


        resultProduct.setUid(propertyBag.getProperty("uid", Long.class));
        resultProduct.setGiftProductUid((propertyBag.getProperty("giftUid", Long.class)));
        resultProduct.setGiftParentProductUid(propertyBag.getProperty("giftParentUid", Long.class));
        return resultProduct;
    }

    /**
     * Only in the digital industry: the first priced row with a serial number and a quantity above
     * 1, else null.
     */
    public static Product findSnProductOverOne() {
        if (RamState.isDigitalIndustry()) {
            List<Product> products = RamState.sessionData.saleData.productList;
            for (Product product : products) {
                if (StringUtil.isNotEmpty(product.getProductSn()) && product.getQty().compareTo(BigDecimal.ONE) > 0) {
                    return product;
                }
            }
        }

        return null;
    }

    public static boolean isSaleMode() {
        return isPosSaleType(RamState.sessionData.saleMode);
    }

    /**
     * Depth first: stores each category's children in RamState.categoryOptionMap under the parent
     * uid, links each child to its parent and recurses. A category without children gets no map
     * entry, which loadCategory reads as having no subcategories.
     */
    private void loadSubCategories(SdkCategoryOption rootCategoryOption, boolean offlineOnly) {
        List<SdkCategoryOption> categoryOptions = CategoryTable.getInstance().getFilteredChildOptions(rootCategoryOption.getCategoryUid(), offlineOnly);
        if (categoryOptions.size() > 0) {
            RamState.categoryOptionMap.put(rootCategoryOption.getCategoryUid(), categoryOptions);
            for (SdkCategoryOption categoryOption : categoryOptions) {
                categoryOption.setParentCategoryOption(rootCategoryOption);
                loadSubCategories(categoryOption, offlineOnly);
            }
        }
    }

    /**
     * Prints a ticket's items in three stages. Receipts go out first unless receiptType is 4;
     * kitchen and dispatch slips follow for some receipt types; labels come last.
     */
    public static void printTicketItems(Ticket selectedTicket,
                                        List<SdkTicketItem> sdkTicketItems, int receiptType) {
        BusService busService = BusService.getInstance();

        if (receiptType != 4) {
            // With ticketFunction 4 and split printing, the receipt is split per printer;
            // otherwise one ReceiptPrinter job prints all items.
            if (AppSettings.ticketFunction == 4 && SettingsStore.isSplitPrintEnabled()) {

                SyncCateDao syncCateDao = SyncCateDao.getInstance();
                Map<Long, List<SdkTicketItem>> printerTicketItems = new HashMap<>();
                for (SdkTicketItem sdkTicketItem : sdkTicketItems) {

                    // An item goes into the list of every printer uid named by its product's
                    // category rows. Example: printer uids "3,5" put the item under 3 and under 5.
                    // Each uid must be numeric, since Long.parseLong throws otherwise.
                    List<SyncCate> syncCates = syncCateDao.query("productUid=?", new String[]{"" + sdkTicketItem.getSdkProduct().getUid()});
                    if (syncCates.size() > 0) {
                        for (SyncCate sc : syncCates) {
                            String printerUids = sc.getPrinterUids();
                            if (printerUids == null || printerUids.equals("")) {
                                continue;
                            }

                            String[] pUids = printerUids.split(",");
                            for (String u : pUids) {
                                Long printerUid = Long.parseLong(u);
                                List<SdkTicketItem> ticketItems = printerTicketItems.get(printerUid);
                                if (ticketItems == null) {
                                    ticketItems = new ArrayList<>(5);

                                }

                                ticketItems.add(sdkTicketItem);
                                printerTicketItems.put(printerUid, ticketItems);
                            }
                        }
                    }
                }


                // Each printer's items go to the local printer with that uid; a uid with no local
                // printer prints nothing.
                for (Long key : printerTicketItems.keySet()) {
                    List<SdkTicketItem> ticketItems = printerTicketItems.get(key);
                    if (ticketItems == null || ticketItems.size() == 0) {
                        continue;
                    }

                    for (LocalUserPrinter p : RamState.localUserPrinters) {
                        if (p.getSyncUserPrinter().getUid() == key) {
                            ReceiptPrinter print = new ReceiptPrinter(selectedTicket, ticketItems, receiptType, null, p.getSyncUserPrinter().getName());
                            busService.submit(print);
                            break;
                        }
                    }

                }
            } else {
                busService.submit(new ReceiptPrinter(selectedTicket, sdkTicketItems, receiptType, null));
            }
        }

        // The slips and labels are skipped for types 1, 3 and 6 without returnGoodsEnabled, for
        // types 0 and 5 always, and for type 6 on a hang receipt.
        if (((receiptType == 1) || (receiptType == 6) || (receiptType == 3))
                && !AppSettings.returnGoodsEnabled) {
            return;
        }

        if ((receiptType == 0) || (receiptType == 5)) {
            return;
        }

        if ((receiptType == 6) && (selectedTicket.getIsHangReceipt() == 1)) {
            return;
        }

        // kind becomes the receipt type of the dispatch slips and the label copies, and entityKind
        // goes to the kitchen order. Type 1 gives kind 1 and entityKind -1, type 6 gives kind 1
        // and one of two entity kinds depending on a web order number, type 3 gives kind 8, and
        // the rest leave both 0.
        int kind = 0;
        int entityKind = 0;
        if (receiptType == 1) {
            kind = 1;
            entityKind = -1;
        } else if (receiptType == 6) {
            kind = 1;

            if (!TextUtils.isEmpty(selectedTicket.getSdkTicket().getWebOrderNo())) {
                entityKind = -164135;
            } else {
                entityKind = -164134;
            }
        } else if (receiptType == 3) {
            kind = 8;
        }

        // Without autoDiscountEnabled, items are sorted by attribute switches: attribute2 "y" is
        // red (slot 1), attribute3 "y" green (slot 2), attribute4 "y" blue (slot 3). Each
        // non-empty list prints to the kitchen and the dispatch printer of its slot when the bus
        // supports that slot, and every flagged item also goes into the all list printed on slot
        // 0.
        if (!AppSettings.autoDiscountEnabled) {
            List<SdkTicketItem> allPrintItems = new ArrayList<>();
            List<SdkTicketItem> redPrintItems = new ArrayList<>();
            List<SdkTicketItem> greenPrintItems = new ArrayList<>();
            List<SdkTicketItem> blueItems = new ArrayList<>();

            for (SdkTicketItem item : sdkTicketItems) {
                // needToAdd keeps an item flagged in several colours from entering allPrintItems
                // more than once.
                boolean needToAdd = false;

                String attri2 = item.getSdkProduct().getAttribute2();

                if ((attri2 != null) && (attri2.equalsIgnoreCase("y"))) {
                    redPrintItems.add(item);
                    allPrintItems.add(item);
                    needToAdd = true;
                }

                String attri3 = item.getSdkProduct().getAttribute3();
                if ((attri3 != null) && (attri3.equalsIgnoreCase("y"))) {
                    greenPrintItems.add(item);
                    if (!needToAdd) {
                        allPrintItems.add(item);
                        needToAdd = true;
                    }
                }
                //判断blue
                String attri4 = item.getSdkProduct().getAttribute4();
                if (attri4 != null && attri4.equalsIgnoreCase("y")) {
                    blueItems.add(item);
                    if (!needToAdd) {
                        allPrintItems.add(item);
                    }
                }
            }

            // These two type objects are reused: setValue moves them to slots 2, 3 and 0 before
            // each later support check.
            SupportPrintType redSupportPrintType = new SupportPrintType(
                    ReceiptDispatcher.class, 1L);
            SupportPrintType redSupportKitchenPrintType = new SupportPrintType(
                    KitchenOrder.class, 1L);

            if (redPrintItems.size() > 0) {
                if (busService.isSupported(redSupportKitchenPrintType)) {
                    HangOrderManager.printKitchenOrder(selectedTicket, null,
                            redPrintItems, 1L, entityKind, null, null);
                }

                if (busService.isSupported(redSupportPrintType)) {
                    ReceiptDispatcher rPrint = new ReceiptDispatcher(
                            selectedTicket, redPrintItems, 1L, true);
                    rPrint.setReceiptType(kind);
                    busService.submitToPrinter(rPrint, 1L);
                }
            }

            if (greenPrintItems.size() > 0) {
                redSupportPrintType.setValue(2L);
                redSupportKitchenPrintType.setValue(2L);

                if (busService.isSupported(redSupportKitchenPrintType)) {
                    HangOrderManager.printKitchenOrder(selectedTicket, null,
                            greenPrintItems, 2L, entityKind, null, null);
                }

                if (busService.isSupported(redSupportPrintType)) {
                    ReceiptDispatcher rPrint = new ReceiptDispatcher(
                            selectedTicket, greenPrintItems, 2L, true);
                    rPrint.setReceiptType(kind);
                    busService.submitToPrinter(rPrint, 2L);
                }
            }

            if (blueItems.size() > 0) {
                redSupportPrintType.setValue(3L);
                redSupportKitchenPrintType.setValue(3L);
                if (busService.isSupported(redSupportKitchenPrintType)) {
                    HangOrderManager.printKitchenOrder(selectedTicket, null,
                            blueItems, 3L, entityKind, null, null);
                }

                if (busService.isSupported(redSupportPrintType)) {
                    ReceiptDispatcher rPrint = new ReceiptDispatcher(
                            selectedTicket, blueItems, 3L, true);
                    rPrint.setReceiptType(kind);
                    busService.submitToPrinter(rPrint, 3L);
                }
            }

            if (allPrintItems.size() > 0) {
                redSupportPrintType.setValue(0L);
                redSupportKitchenPrintType.setValue(0L);
                if (busService.isSupported(redSupportKitchenPrintType)) {
                    HangOrderManager.printKitchenOrder(selectedTicket, null,
                            allPrintItems, 0L, entityKind, null, null);
                }

                if (busService.isSupported(redSupportPrintType)) {
                    ReceiptDispatcher rPrint = new ReceiptDispatcher(
                            selectedTicket, allPrintItems, 0L, true);
                    rPrint.setReceiptType(kind);
                    busService.submitToPrinter(rPrint, 0L);
                }
            }

        } else {

            // With autoDiscountEnabled, items are grouped per printer as in the receipt stage;
            // each group goes to a dispatch printer when the local printer's deviceType is 0, and
            // to the kitchen order otherwise.
            SyncCateDao syncCateDao = SyncCateDao.getInstance();
            HashMap<Long, List<SdkTicketItem>> printerTicketItems = new HashMap<>();
            for (SdkTicketItem sdkTicketItem : sdkTicketItems) {

                long productUid = sdkTicketItem.getSdkProduct().getUid();
                List<SyncCate> syncCates = syncCateDao.query("productUid=?", new String[]{"" + productUid});
                if (syncCates.size() > 0) {
                    for (SyncCate sc : syncCates) {
                        String printerUids = sc.getPrinterUids();
                        if (printerUids == null || printerUids.equals("")) {
                            continue;
                        }

                        String[] pUids = printerUids.split(",");
                        for (String u : pUids) {
                            Long printerUid = Long.parseLong(u);
                            List<SdkTicketItem> ticketItems = printerTicketItems.get(printerUid);
                            if (ticketItems == null) {
                                ticketItems = new ArrayList<>(5);
                            }

                            ticketItems.add(sdkTicketItem);
                            printerTicketItems.put(printerUid, ticketItems);
                        }
                    }
                }
            }

            for (Long key : printerTicketItems.keySet()) {
                List<SdkTicketItem> ticketItems = printerTicketItems.get(key);

                if (ticketItems == null || ticketItems.size() == 0) {
                    continue;
                }

                for (LocalUserPrinter p : RamState.localUserPrinters) {
                    long printerUid = p.getSyncUserPrinter().getUid();
                    if (printerUid == key) {
                        if (p.getDeviceType() == 0) {
                            ReceiptDispatcher rPrint = new ReceiptDispatcher(
                                    selectedTicket, ticketItems, key.longValue(), true);
                            rPrint.setReceiptType(kind);
                            busService.submitToPrinter(rPrint, key);
                            break;
                        } else {
                            HangOrderManager.printKitchenOrder(selectedTicket,
                                    null, ticketItems, printerUid, entityKind,
                                    null, null);
                            break;
                        }
                    }
                }
            }

        }

        // Labels are printed for every item after converting it with toProduct; kind is used both
        // as the copy count and by RamState.printLabels.
        List<Product> products = new ArrayList<>(sdkTicketItems.size());
        for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
            products.add(toProduct(sdkTicketItem));
        }

        TicketLabelPrinter ticketLabelPrinter = new TicketLabelPrinter(selectedTicket, products, 0L);
        ticketLabelPrinter.setCopies(kind);
        busService.submit(ticketLabelPrinter);

        RamState.printLabels(selectedTicket, products, kind);
    }

    /**
     * Reverses a finished ticket once. Stock goes back through TicketStockUpdater, told whether
     * the ticket was a refund, and the cash part of the payments is passed to
     * RamState.cashierData.saveReceiptData. The ticket is then saved with the reversing cashier,
     * the time and a new sent state.
     */
    public void reverseTicket(Ticket selectedTicket, List<SdkTicketItem> sdkTicketItems) {
        SdkTicket clonedTicket = selectedTicket.getSdkTicket();
        if (clonedTicket.getReversed() == 1) {
            return;
        }

        // The reversed mark is set before stock and cash are touched, so a second call on the same
        // ticket returns at the check above.
        clonedTicket.setReversed(1);
        Logger.printChunked("DDDDDD sdkTicketItems.size = " + sdkTicketItems.size());

        TicketStockUpdater.updateStockForItems(sdkTicketItems, clonedTicket.getRefund() == 1);

        List<SdkTicketPayment> sdkTicketpayments = selectedTicket.getSdkTicketpayments();

        BigDecimal cashAmount = BigDecimal.ZERO;
        // cashAmount sums every payment except the two pay methods named below. Example: 30 in
        // cash plus 20 by one of those methods gives 30.
        for (SdkTicketPayment payment : sdkTicketpayments) {
            String payMethod = payment.getPayMethod();
            if ((payMethod.equals("次卡")) || (payMethod.equals("赊账"))) {
                continue;
            }

            cashAmount = cashAmount.add(payment.getAmount());
        }

        SdkTicket sdkTicketReverse = selectedTicket.getSdkTicket();
        RamState.cashierData
                .saveReceiptData(true, sdkTicketReverse.getRefund() == 1, cashAmount,
                        sdkTicketpayments, sdkTicketReverse.getWebOrderNo(),
                        sdkTicketReverse.getTaxFee(), sdkTicketReverse.getServiceFee(),
                        CheckoutTicket.buildPassProductDataFromItems(sdkTicketItems));

        Logger.printChunked("DDDDDD uuuu selectedOrder.getSentState() = " + selectedTicket.getSentState());
        selectedTicket.setReverCashierUid(RamState.cashierData.getLoginCashier().getUid());
        selectedTicket.setReverTime(DateUtil.nowDateTime());
        // Sent state 0 becomes 5 and any other value becomes 1.
        selectedTicket.setSentState(selectedTicket.getSentState() == 0 ? 5 : 1);

        TicketRepository.getInstance().updateTicket(selectedTicket);

        // Without a customer (null or uid 0) no pass product is touched.
        SdkCustomer sdkCustomer = selectedTicket.getSdkTicket().getSdkCustomer();
        if (sdkCustomer == null || sdkCustomer.getUid() == 0) {
            return;
        }

        CustomerPassProductDao customerPassProductDao = CustomerPassProductDao
                .getInstance();

        // Each row paid with a customer pass product gives back its uses: a sale row adds its
        // quantity to the available times and a refund row takes it away. Example: 5 left and 2
        // used gives 7. Pass products without an available-times count are left alone.
        for (SdkTicketItem sti : sdkTicketItems) {
            List<String> typeNames = sti.getDiscountTypes();
            if (typeNames != null
                    && typeNames
                    .contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT
                            .name())) {
                List<SyncCustomerPassProduct> passProducts = customerPassProductDao
                        .query("uid=?",
                                new String[]{""
                                        + sti.getSdkCustomerPassProductCost()
                                        .getUid()});
                if (passProducts.size() > 0) {
                    SyncCustomerPassProduct passProduct = passProducts.get(0);
                    Integer availableTimes = passProduct.getAvailableTimes();
                    if (availableTimes != null) {
                        if (selectedTicket.getSdkTicket().getRefund() == 0) {
                            passProduct.setAvailableTimes(availableTimes
                                    + sti.getQuantity().intValue());
                        } else {
                            passProduct.setAvailableTimes(availableTimes
                                    - sti.getQuantity().intValue());
                        }
                        customerPassProductDao.update(passProduct);
                    }
                }
            }
        }
    }

    /**
     * Converts the row into a stock-check record and saves it through CategoryCheckCounter.
     */
    public void saveFunProduct(Product funProduct) {
        Logger.printChunked("CCCCC saveOrUpdateFunProduct.qty = " + funProduct.getQty());
        SdkProductCK productCK = funProduct.productConvert2Ck(null, null);
        CategoryCheckCounter.getInstance().saveProductCk(productCK);
    }

    /**
     * Gives each priced row without a pass product uid the uid of the session pass product with
     * the same product uid, and reports whether any row has one, set earlier or matched now.
     * Example: row A already holding 9 and row B without a match give true, and B stays at 0.
     */
    public boolean matchPassProducts() {
        boolean hasPassProduct = false;
        if (ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
            for (Product sp : RamState.sessionData.saleData.productList) {
                long promotionPassProductUid = sp.getPromotionPassProductUid();
                if (promotionPassProductUid == 0) {
                    boolean matched = false;
                    if (ListUtils.isNotEmpty(RamState.sessionData.passProducts)) {
                        for (Product pp : RamState.sessionData.passProducts) {
                            if (pp.getSdkProduct().getUid() == sp
                                    .getSdkProduct().getUid()) {
                                sp.setPromotionPassProductUid(pp
                                        .getPromotionPassProductUid());
                                matched = true;
                                break;
                            }
                        }
                    }
                    if (!matched) {
                        continue;
                    }
                }
                hasPassProduct = true;
            }
        }

        return hasPassProduct;
    }

    /**
     * Same as saveFunProduct, with -1 passed as both uids to productConvert2Ck.
     */
    public void saveFunProductNoStock(Product funProduct) {
        Logger.printChunked("CCCCC saveOrUpdateFunProduct.qty = " + funProduct.getQty());
        Long noStockUid = -1L;
        SdkProductCK productCK = funProduct
                .productConvert2Ck(noStockUid, noStockUid);
        CategoryCheckCounter.getInstance().saveProductCk(productCK);
    }

    /**
     * Only in saleMode 2 in self-order mode: splits the rows by sign and keeps one side. After a
     * positive row only rows with quantity 0 or more stay; otherwise only the negative rows stay,
     * with quantity and amount negated. Example: rows +2, −1, −3 after adding −3 become +1, +3.
     */
    public void reorderNegativeProducts() {
        if (saleMode != 2 || !RamState.isSelfOrderMode()) {
            return;
        }

        saleData.mergedProducts.clear();
        saleData.splitProducts.clear();

        for (Product p : saleData.products) {
            if (p.getQty().compareTo(BigDecimal.ZERO) < 0) {
                saleData.mergedProducts.add(p);
            } else {
                saleData.splitProducts.add(p);
            }
        }

        saleData.products.clear();
        if (positiveQty) {
            saleData.products.addAll(saleData.splitProducts);
        } else {
            for (Product p : saleData.mergedProducts) {
                p.setQty(p.getQty().negate());
                if (p.getAmount() != null) {
                    p.setAmount(p.getAmount().negate());
                }
            }

            saleData.products.addAll(saleData.mergedProducts);
        }
    }

    /**
     * Sets the priced rows and customer fields aside and empties both row lists. Rows are appended
     * to savedProducts, so two backups without a restore keep both sets; restoreSellingData puts
     * them into products, so they are priced again.
     */
    public void backupSellingData() {
        List<Product> salingPlus = saleData.productList;
        if ((salingPlus != null) && (salingPlus.size() > 0)) {
            for (Product product : salingPlus) {
                savedProducts.add(product);
            }
        }
        savedCustomer = saleData.customer;
        savedDiscountCount = saleData.pointMode;
        savedBatchId = saleData.passMode;
        savedTotalMoney = saleData.taxAmount;
        savedPassCount = saleData.roundingMode;
        savedPayments = saleData.shoppingCards;

        saleData.products.clear();
        saleData.productList.clear();
        savedExpectedMatch = saleData.shoppingCard;
    }

    public void removeExpectedUid(long uid) {
        // Long.valueOf makes this call remove(Object), dropping the uid value instead of the
        // element at index uid.
        saleData.customerPassProductUids.remove(Long.valueOf(uid));
    }

    public List<SdkProduct> searchProducts(String keyword, int searchType) {
        // Searches the product table with the session's sale mode, not this instance's.
        return ProductDao.getInstance().search(keyword, searchType, 0, RamState.sessionData.saleMode);
    }

    /**
     * Removes every row of the display group at groupIndex and drops the expected match of its
     * promotion, read from the highest-index row of the group. Positions are gathered from the
     * end, so removing them in that order (e.g. 4 then 1) does not shift the ones still to go.
     */
    public void deleteGroup(int groupIndex, boolean recalculateDiscount) {
        Logger.printChunked("delGroup = " + groupIndex);

        List<Integer> delPositions = new ArrayList<>();
        for (int i = saleData.products.size() - 1; i > -1; i--) {
            Product p = saleData.products.get(i);
            if (p.getGroupIndex() == groupIndex) {
                delPositions.add(i);
            }
        }

        Logger.printChunked("delGroup delPositions = " + delPositions.size());

        if (delPositions.size() > 0) {
            long promotionUId = saleData.products.get(delPositions.get(0)).getPromotionUid();
            saleData.expectedRule.removeExpectMatch(promotionUId);

            for (Integer position : delPositions) {
                // intValue selects remove(int index); passing the Integer would call
                // remove(Object) and search for an equal element.
                saleData.products.remove(position.intValue());
            }

            // Merging and recalculating only when asked, so a caller removing several groups can
            // refresh once at the end.
            if (recalculateDiscount) {
                mergeSameProducts();
                delayRecalculateDiscount();
            }
        }
    }

    /**
     * Removes only the first row of the group, through removeProductAt so the sign handling, price
     * override and discount are refreshed.
     */
    public void deleteFirstInGroup(int groupIndex) {
        for (int i = 0, size = saleData.products.size(); i < size; i++) {
            Product p = saleData.products.get(i);
            if (p.getGroupIndex() == groupIndex) {
                removeProductAt(i);
                break;
            }
        }
    }

    /**
     * Removes the row at this group index and position within the group; nothing happens when no
     * row matches.
     */
    public void deleteGroupProduct(int groupIndex, int groupPosition) {
        Logger.printChunked("delGroupProduct groupIndex = " + groupIndex + ", position = " + groupPosition);

        for (int i = 0, size = saleData.products.size(); i < size; i++) {
            Product p = saleData.products.get(i);
            Logger.printChunked("product groupIndex = " + p.getGroupIndex() + ", groupPosition = " + p.getGroupPosition());

            if ((p.getGroupIndex() == groupIndex) && (p.getGroupPosition() == groupPosition)) {
                removeProductAt(i);
                break;
            }
        }
    }

    /**
     * Same rule as applyCustomerDiscount applied to this instance's saleData: category discount
     * when the category uid is not 0, else the customer discount, and 0 without a customer.
     */
    public void refreshCustomerDiscount() {
        saleData.applyProductDiscount = true;
        if (saleData.customer != null) {
            SdkCustomerCategory sdkCustomerCategory = saleData.customer.getSdkCustomerCategory();
            if ((sdkCustomerCategory != null) && (sdkCustomerCategory.getUid() != 0)) {
                saleData.minimumAmount = sdkCustomerCategory.getDiscount();
            } else {
                saleData.minimumAmount = saleData.customer.getDiscount();
            }
        } else {
            saleData.minimumAmount = BigDecimal.ZERO;
        }
    }

    /**
     * With useSimpleTicket every row equal to the chosen one leaves both products and productList,
     * since equal rows count as one line there; otherwise only the first equal row of each list
     * goes. A negative position removes nothing but still starts a recalculation.
     */
    public void deleteProductAt(int position) {
        if (position > -1) {
            Product p = saleData.products.get(position);
            lastProduct = p;
            if (AppSettings.useSimpleTicket) {
                List<Product> productList =  new ArrayList<>();
                for (Product product : saleData.products) {
                    if (product.equals(p)) {
                        productList.add(product);
                    }
                }

                saleData.products.removeAll(productList);
                saleData.productList.removeAll(productList);
            } else {
                saleData.products.remove(p);
                saleData.productList.remove(p);
            }
        }

        delayRecalculateDiscount();
    }

    /**
     * Replaces the first row of the group at groupIndex with product; false when the group has no
     * row.
     */
    public boolean replaceGroupProduct(Product product, int groupIndex) {
        for (int i = 0, size = saleData.products.size(); i < size; i++) {
            Product p = saleData.products.get(i);
            if (p.getGroupIndex() == groupIndex) {
                return setProductAt(product, i);
            }
        }

        return false;
    }

    /**
     * The position must be within the list, since the row is read before removal.
     */
    public void removeProductAt(int position) {
        lastProduct = saleData.products.get(position);
        saleData.products.remove(position);

        // Removing a negative row sets positiveQty false, so in self-order return mode only the
        // negative rows remain after the reorder.
        positiveQty = lastProduct.getQty().compareTo(BigDecimal.ZERO) > 0;

        reorderNegativeProducts();

        removeCustomerPrice(lastProduct.getSdkProduct());

        mergeSameProducts();

        delayRecalculateDiscount();
    }

    public boolean setGroupProduct(Product product, int groupIndex, int groupPosition) {
        Logger.printChunked("setGroupProduct groupIndex = " + groupIndex + ", position = " + groupPosition);

        for (int i = 0, size = saleData.products.size(); i < size; i++) {
            Product p = saleData.products.get(i);
            Logger.printChunked("product groupIndex = " + p.getGroupIndex() + ", groupPosition = " + p.getGroupPosition());

            if ((p.getGroupIndex() == groupIndex) && (p.getGroupPosition() == groupPosition)) {
                return setProductAt(product, i);
            }
        }

        return false;
    }

    /**
     * Starts the asynchronous discount run: calculateDiscount and getSellingProducts in the
     * background, then a CaculateEvent with the rows. Nothing starts when delayDiscountEnabled is
     * false, or in saleMode 2 in self-order mode while a run is in progress.
     */
    public void delayRecalculateDiscount() {
        if (!delayDiscountEnabled)
            return;
        Logger.printChunked("XXXXXX delayRecaculateDiscount");
        if ((saleMode == 2) && (RamState.isSelfOrderMode()) && (recalculating)) {
            return;
        }

        // A run still going is cancelled first so that only the latest edit's totals are posted.
        if (calculateTask != null) {
            calculateTask.cancel(true);
        }

        // AsyncTask runs doInBackground on a worker thread and onPreExecute and onPostExecute on
        // the main thread, so recalculating is set and cleared on the main thread.
        calculateTask = new AsyncTask<Void, Void, List<Product>>() {
            @Override
            protected List<Product> doInBackground(Void... params) {
                Logger.printChunked("delayRecaculateDiscount doInBackground");
                calculateDiscount(true);

                //在doInBackground中，需要检查是否被强制结束了自动计算
                if (calculateTask == null || calculateTask.isCancelled()) {
                    return null;
                }

                //更新下单数据内容
                return getSellingProducts();
            }

            @Override
            protected void onPostExecute(List<Product> products) {
                Logger.printChunked("delayRecaculateDiscount onPostExecute");
                // A null result (sale modes other than 1, 2 and 6, or a cancelled run) or an empty
                // one clears the totals, the priced rows and the payment fields.
                if ((products == null) || (products.size() == 0)) {
                    saleData.totalDiscount = saleData.dueAmount = BigDecimal.ZERO;
                    saleData.productList.clear();
                    clearDiscountFields();
                }

                super.onPostExecute(products);
                recalculating = false;

                //这里同样，需要检查是否被强制退出
                if (calculateTask != null && !calculateTask.isCancelled()) {
                    BusProvider.getInstance().post(new CaculateEvent(products));
                }
            }

            @Override
            protected void onPreExecute() {
                recalculating = true;
                super.onPreExecute();
            }
        };
        calculateTask.execute();
    }

    /**
     * Builds the root category list. With system categories, a combo category (uid -998) goes
     * first when any combo group is shown in a category, and a pass product category (uid -997) is
     * appended when saleMode is not 2 and pass products exist; both get discount 100 and order -1.
     * The database root categories follow.
     */
    public List<SdkCategoryOption> loadCategoryOptions(boolean includeSystemCategory, boolean includeHideCategory) {
        List<SdkCategoryOption> categoryOptions = new LinkedList<>();
        if (includeSystemCategory) {
            comboGroups = queryComboGroups(true);
            if (comboGroups.size() > 0) {
                SdkCategory sdkCategory = new SdkCategory(-998L);
                sdkCategory.setEnable(1);
                sdkCategory.setName(ManagerApp.getInstance().getString(R.string.combo_ctg));
                SdkCategoryOption categoryOption = new SdkCategoryOption();
                categoryOption.setSdkCategory(sdkCategory);
                categoryOption.setDiscount(NumberUtils.ONE_HUNDRED);
                categoryOption.seteShopDisplayName(ManagerApp.getInstance().getString(R.string.combo_ctg));
                categoryOption.setHideFromClient(false);
                categoryOption.setCategoryOrder(-1);
                categoryOption.setHideFromEShop(false);
                categoryOption.setCategoryUid(0L);

                categoryOptions.add(0, categoryOption);
            }

            if ((saleMode != 2)) {
                passProducts = ProductDao.getInstance().queryPassProducts();
                if (passProducts.size() > 0) {
                    SdkCategory sdkCategory = new SdkCategory(-997L);
                    sdkCategory.setEnable(1);
                    sdkCategory.setName(ManagerApp.getInstance().getString(R.string.pay_type_pass_product));
                    SdkCategoryOption categoryOption = new SdkCategoryOption();
                    categoryOption.setSdkCategory(sdkCategory);
                    categoryOption.setDiscount(NumberUtils.ONE_HUNDRED);
                    categoryOption.seteShopDisplayName(ManagerApp.getInstance().getString(R.string.pay_type_pass_product));
                    categoryOption.setHideFromClient(false);
                    categoryOption.setCategoryOrder(-1);
                    categoryOption.setHideFromEShop(false);
                    categoryOption.setCategoryUid(0L);

                    categoryOptions.add(categoryOption);
                }
            }

        }
        // showAll is granted by one cashier permission or by sensorEnabled.
        boolean showAll = RamState.hasCashierAuth(1393235727077015344L) || AppSettings.sensorEnabled;
        categoryOptions.addAll(CategoryTable.getInstance().getFilteredRootOptions(includeHideCategory, showAll));
        Logger.printChunked("XXXXXXX categoryOptions = " + categoryOptions.size());
        for (SdkCategoryOption categoryOption : categoryOptions) {
            Logger.printChunked("categoryOption = " + categoryOption);
            Logger.printChunked("categoryOption.category = " + categoryOption.getSdkCategory());
            Logger.printChunked("categoryOption.category.name = " + categoryOption.getSdkCategory().getName());
        }
        return categoryOptions;
    }

    /**
     * Loads one category's products for the given sale mode and the delivery mode into
     * RamState.products, grouped by barcode.
     */
    public void loadCategoryProducts(SdkCategoryOption categoryOption, int saleMode) {
        List<SdkProduct> comboProducts = ProductDao.getInstance().queryByCategory(saleMode, isDeliveryMode(), categoryOption.getSdkCategory().getUid());
        groupProductsByBarcode(comboProducts);
    }

    /**
     * Reads the combo groups of enabled combo rules whose date range covers now, optionally only
     * those shown in a category, and sorts them by the rule's sort value. The group price comes
     * from the stored combo price when the rule is usable now, and is otherwise worked out from
     * the combo items.
     */
    public List<SdkPromotionComboGroup> queryComboGroups(boolean showInCategoryOnly) {
        List<SdkPromotionComboGroup> groups = new ArrayList<>();
        // Start and end datetimes are compared as text with nowDateTime, so the stored values must
        // use the same format.
        String sql = ("select * from promotioncombogroup inner join promotionrule pr where promotionRuleUid = pr.uid " + (showInCategoryOnly ? "AND showInCategory = 1 " : "") + "AND pr.type like 'promotioncombo' AND pr.enable = 1 AND pr.startDatetime <= ? AND pr.endDatetime >= ?");
        String now = DateUtil.nowDateTime();
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{now, now});
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            PromotionRuleDao promotionRuleDao = PromotionRuleDao.getInstance();
            while (!cursor.isAfterLast()) {
                // Columns are read by position, so they follow the combo group table's column
                // order under select *: 1 uid, 3 rule uid, 4 name, 5 price, 6 showInCategory, 7
                // image path.
                cursor.getLong(0);
                long uId = cursor.getLong(1);
                cursor.getLong(2);
                long promotionRuleUid = cursor.getLong(3);
                String comboName = cursor.getString(4);
                String comboPrice = cursor.getString(5);
                int showInCategory = cursor.getInt(6);
                String defaultImagePath = cursor.getString(7);
                Logger.printChunked("comboName = " + comboName);
                ArrayList<SdkPromotionRule> promotionRules = promotionRuleDao.query("uid=?", new String[]{"" + promotionRuleUid});
                SdkPromotionRule sdkPromotionRule = null;
                if (promotionRules.size() > 0) {
                    sdkPromotionRule = promotionRules.get(0);
                }

                SdkPromotionComboGroup promotionComboGroup = new SdkPromotionComboGroup();
                promotionComboGroup.setUid(uId);
                promotionComboGroup.setSdkPromotionRule(sdkPromotionRule);
                promotionComboGroup.setComboName(comboName);
                promotionComboGroup.setShowInCategory(showInCategory);
                // The price column must hold numeric text, since new BigDecimal throws otherwise.
                promotionComboGroup.setComboPrice(new BigDecimal(comboPrice));
                promotionComboGroup.setDefaultImagePath(defaultImagePath);
                Logger.printChunked("sdkPromotionRule = " + sdkPromotionRule);
                PromotionComboDao promotionComboDao = PromotionComboDao.getInstance();

                // The rule is usable when it exists and is enabled, has no coupon, is not
                // customer-only and matches today's cron and exclude dates; if any test fails, the
                // price range is worked out from the items below.
                if ((sdkPromotionRule == null) || (sdkPromotionRule.getEnable() == 0) || (sdkPromotionRule.getPromotionCouponUid() != 0) || (sdkPromotionRule.getForCustomer() == 1) || !TimeExpression.matchesDateRule(new Date(), sdkPromotionRule.getCronExpression(), sdkPromotionRule.getExcludeDateTime())) {
                    Logger.printChunked("!!!canUseRuleAtTheTime");
                    List<SdkPromotionCombo> promotionCombos = promotionComboDao.query("promotionComboGroupUid=?", new String[]{"" + uId});
                    BigDecimal minComboPrice = BigDecimal.ZERO;
                    // Option packages are map keys, so their equals and hashCode decide which
                    // items share a package.
                    Map<SyncPromotionOptionPackage, BigDecimal> optionPackageSdkProductMap = new HashMap<>(3);
                    Map<SyncPromotionOptionPackage, BigDecimal> noEnoughPriceSdkProductMap = new HashMap<>(3);

                    for (SdkPromotionCombo promotionCombo : promotionCombos) {
                        SdkProduct sdkProduct = promotionCombo.getSdkProduct();
                        if (sdkProduct == null) {
                            continue;
                        }

                        SyncPromotionOptionPackage sdkPromotionOptionPackage = promotionCombo.getSyncPromotionOptionPackage();

                        // Items outside an option package (or with no or zero option quantity) are
                        // fixed and add price times quantity to the base. Items in a package only
                        // track that package's lowest and highest item price.
                        if ((sdkPromotionOptionPackage == null) || (sdkPromotionOptionPackage.getOptionQuantity() == null) || (sdkPromotionOptionPackage.getOptionQuantity().signum() == 0)) {
                            minComboPrice = minComboPrice.add(sdkProduct.getSellPrice().multiply(promotionCombo.getProductQuantity()));
                        } else {
                            BigDecimal minPrice = optionPackageSdkProductMap.get(sdkPromotionOptionPackage);
                            BigDecimal maxNoEnoughPrice = noEnoughPriceSdkProductMap.get(sdkPromotionOptionPackage);
                            Logger.printChunked("promotionCombo uid = " + promotionCombo.getUid() + ", sdkProduct = " + sdkProduct);
                            if (minPrice == null) {
                                optionPackageSdkProductMap.put(sdkPromotionOptionPackage, sdkProduct.getSellPrice());
                            } else if (minPrice.compareTo(sdkProduct.getSellPrice()) > 0) {
                                optionPackageSdkProductMap.put(sdkPromotionOptionPackage, sdkProduct.getSellPrice());
                            }

                            if (maxNoEnoughPrice == null) {
                                noEnoughPriceSdkProductMap.put(sdkPromotionOptionPackage, sdkProduct.getSellPrice());
                            } else if (maxNoEnoughPrice.compareTo(sdkProduct.getSellPrice()) < 0) {
                                noEnoughPriceSdkProductMap.put(sdkPromotionOptionPackage, sdkProduct.getSellPrice());
                            }
                        }
                    }

                    Logger.printChunked("comboError = " + false);

                    // Both bounds start from the price of the fixed (non-optional) combo items
                    BigDecimal maxComboPrice = minComboPrice;
                    // Minimum is the base plus each package's lowest price times its option
                    // quantity, and maximum the base plus its highest price times it. Example:
                    // base 20 and one package of 2 picks priced 5 or 8 give 30 to 36.
                    if (optionPackageSdkProductMap.keySet().size() > 0) {
                        for (SyncPromotionOptionPackage pp : optionPackageSdkProductMap.keySet()) {
                            minComboPrice = minComboPrice.add(optionPackageSdkProductMap.get(pp).multiply(pp.getOptionQuantity()));
                        }
                    }

                    if (noEnoughPriceSdkProductMap.keySet().size() > 0) {
                        for (SyncPromotionOptionPackage pp : noEnoughPriceSdkProductMap.keySet()) {
                            maxComboPrice = maxComboPrice.add(noEnoughPriceSdkProductMap.get(pp).multiply(pp.getOptionQuantity()));
                        }
                    }

                    promotionComboGroup.setComboPrice(minComboPrice);
                    promotionComboGroup.setComboPriceMax(maxComboPrice);
                } else {
                    promotionComboDao.query("promotionComboGroupUid=?", new String[]{"" + uId});

                    Logger.printChunked("canUseRuleAtTheTime");
                    promotionComboGroup.setComboPrice(new BigDecimal(comboPrice));
                    promotionComboGroup.setComboPriceMax(new BigDecimal(comboPrice));
                }

                groups.add(promotionComboGroup);

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        if (ListUtils.isNotEmpty(groups)) {
            // Sorted ascending by sort value; a null sort value on the left compares as smaller.
            Collections.sort(groups, new Comparator<SdkPromotionComboGroup>() {
                @Override
                public int compare(SdkPromotionComboGroup lhs, SdkPromotionComboGroup rhs) {
                    Integer sortCode1 = lhs.getSdkPromotionRule().getSortValue();
                    Integer sortCode2 = rhs.getSdkPromotionRule().getSortValue();
                    if (sortCode1 == null) {
                        return -1;
                    }

                    if (sortCode2 == null) {
                        return 1;
                    }

                    return (sortCode1 - sortCode2);
                }
            });
        }
        return groups;
    }

    public void setDelayDiscountEnabled(boolean delayDiscountEnabled) {
        this.delayDiscountEnabled = delayDiscountEnabled;
    }

    /**
     * Sets the row at position (appends for a negative position) with the merge flag refreshed and
     * a recalculation.
     */
    public boolean setProductAt(Product product, int position) {
        return setSellingProduct(product, position, true, true);
    }

    /**
     * Sum of the funProducts quantities; unlike getTotalQty it does not skip null quantities.
     */
    public BigDecimal getTotalAddedQty() {
        BigDecimal qty = BigDecimal.ZERO;

        for (Product funProduct : funProducts) {
            qty = qty.add(funProduct.getQty());
        }

        return qty;
    }

    /**
     * Puts product at position, or appends it for a negative position, and returns true in every
     * case. With setFlag its disableMergeAndSplit follows its SdkProduct's ignoreMergeOrSplit.
     * refreshDiscount merges equal rows and starts the recalculation; without it the discount
     * stays as it was.
     */
    public boolean setSellingProduct(Product product, int position,
                                     boolean refreshDiscount, boolean setFlag) {
        if (setFlag) {
            product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);
        }

        lastProduct = product;
        Logger.printChunked("QQQQQ pos = " + position);

        List<Product> salingPlus = saleData.products;
        if (AppSettings.useSimpleTicket
                || saleMode == 3
                || saleMode == 4 || saleMode == 9) {
            if (position > -1) {
                salingPlus.set(position, product);
            } else {
                salingPlus.add(product);
            }
        } else if (position > -1) {
            salingPlus.set(position, product);
        } else {
            salingPlus.add(product);
        }

        // dueAmount is first set to the sum of absolute quantities (rows 2 and −1 give 3);
        // getSellingProducts later replaces it with the priced rows' total quantity.
        saleData.dueAmount = BigDecimal.ZERO;
        for (Product p : salingPlus) {
            saleData.dueAmount = saleData.dueAmount.add(p.getQty().abs());
        }

        positiveQty = product.getQty().compareTo(BigDecimal.ZERO) > 0;
        reorderNegativeProducts();

        if (refreshDiscount) {
            mergeSameProducts();
            delayRecalculateDiscount();
        }

        return true;
    }

    /**
     * Quantity of this product already among the priced rows. A row with case products counts the
     * matching component's quantity times the row's quantity, e.g. 2 cases of 6 give 12; a plain
     * row of the product counts its own quantity.
     */
    public BigDecimal getSellingQtyOf(SdkProduct selectProduct) {
        BigDecimal result = BigDecimal.ZERO;
        for (Product product : saleData.productList) {
            List<Product> caseProducts = product.getSdkProduct().getCaseProducts();
            if (ListUtils.isNotEmpty(caseProducts)) {
                for (Product caseProduct : caseProducts) {
                    if (caseProduct.getSdkProduct().equals(selectProduct)) {
                        result = result.add(caseProduct.getQty().multiply(product.getQty()));
                        break;
                    }
                }
            } else if (selectProduct.equals(product.getSdkProduct())) {
                result = result.add(product.getQty());
            }
        }

        return result;
    }

    /**
     * Recalculates only when a row equal to product was actually removed.
     */
    public void removeProductFromSelling(Product product) {
        if (saleData.products.remove(product)) {
            delayRecalculateDiscount();
        }
    }

    /**
     * Takes one quantity step of the product off the cart. The first matching row without remarks
     * or tags is chosen, else the first matching row of any kind; a row matches by isSameProduct,
     * or by containing the shown barcode when the probe is marked hasMore.
     */
    public void subtractProduct(SdkProduct selectedProduct) {
        BigDecimal quantityStep = RamState.getQuantityStep(selectedProduct);
        Product productToDel = new Product(selectedProduct, quantityStep);
        productToDel.setShowBarcode(selectedProduct.getFirstPartBarcode());

        int delPosition = -1;
        int firstPosition = -1;

        List<Product> salingPlus = saleData.products;
        //simpleTicket 的时候，做了合并同类商品处理
        for (int i = 0, size = salingPlus.size(); i < size; i++) {
            Product product1 = salingPlus.get(i);

            boolean equals = (productToDel.isHasMore()
                    && product1.getSdkProduct().getBarcode().contains(productToDel.getShowBarcode()))
                    || product1.isSameProduct(productToDel);
            if (equals) {
                //删除没有备注且没有口味的最近一条，如果没有则删除最近一条带口味的
                String remarks = product1.getRemarks();
                List<SdkProductAttribute> tags = product1.getTags();
                if (StringUtil.isEmpty(remarks) && (tags == null || tags.size() == 0)) {
                    delPosition = i;
                    Logger.printChunked("GGGGG delPosition = " + delPosition);
                    break;
                }

                if (firstPosition == -1) {
                    firstPosition = i;
                    Logger.printChunked("GGGGG firstPosition = " + firstPosition);
                }
            }
        }

        if ((delPosition == -1) && (firstPosition != -1)) {
            delPosition = firstPosition;
        }

        Logger.printChunked("GGGGGG delPosition = " + delPosition);

        if (delPosition != -1) {
            Product selected = salingPlus.get(delPosition);
            Logger.printChunked("GGGGGG delProduct = " + selected.getQty());
            // A row at or below one step is removed and its price override dropped, e.g. 0.5 with
            // a step of 1; a larger row loses one step, so 3 becomes 2.
            if (selected.getQty().compareTo(quantityStep) <= 0) {
                salingPlus.remove(delPosition);

                removeCustomerPrice(selected.getSdkProduct());
            } else {
                selected.setQty(selected.getQty().subtract(quantityStep));
                salingPlus.set(delPosition, selected);
            }
        }

        delayRecalculateDiscount();
    }

    public Product findPassProductByUid(long uid) {
        for (Product product : passProducts) {
            if (uid == product.getSdkProduct().getUid()) {
                return product;
            }
        }

        return null;
    }

    /**
     * Pass products of the current customer that can be used on this product now. Each must have
     * modifiedTime equal to the product uid, mode 1, a memo (the expiry) empty or not before now
     * as text, a quantity limit of at least 1 and canUse 1, and the sale mode must not be 2. With
     * maxTimes 0 the use count is not checked; otherwise it is offered only while the uses since
     * the count start stay below minTimes.
     */
    public List<PromotionRule> getAvailablePassProducts(SdkProduct sdkProduct) {
        List<PromotionRule> availablePassProducts = new ArrayList<>(4);
        if (saleData.customer == null) {
            return availablePassProducts;
        }
        List<CheckedPassProduct> checkedPassProducts = saleData.checkedPassProducts;

        if ((checkedPassProducts == null) || (checkedPassProducts.size() <= 0)) {
            return availablePassProducts;
        }

        for (CheckedPassProduct checkedPassProduct : checkedPassProducts) {
            PromotionRule passProduct = checkedPassProduct.getPassProduct();
            String expireDate = passProduct.getMemo();
            if ((passProduct.getModifiedTime() == sdkProduct.getUid())
                    && (passProduct.getMode() == 1) && ((StringUtil.isEmpty(expireDate)) || (expireDate.compareTo(DateUtil.nowDateTime()) >= 0)) && (saleMode != 2)
                    && (passProduct.getQuantityLimit() >= 1) && (checkedPassProduct.getCanUse() == 1)) {
                if (passProduct.getMaxTimes() == 0) {
                    availablePassProducts.add(passProduct);
                } else if (checkedPassProduct.getUseTimesFromCountStartTime() < passProduct
                        .getMinTimes()) {
                    availablePassProducts.add(passProduct);
                }
            }
        }
        return availablePassProducts;
    }

    /**
     * Adds the uid only when absent, so the list holds no duplicates.
     */
    public void addExpectedUid(long uids) {
        if (!saleData.customerPassProductUids.contains(uids)) {
            saleData.customerPassProductUids.add(uids);
        }
    }

    /**
     * Each rule's expireTime value is the uid that is added.
     */
    public void addExpectedUids(List<PromotionRule> passProducts) {
        for (PromotionRule passProduct : passProducts) {
            addExpectedUid(passProduct.getExpireTime());
        }
    }

    /**
     * Like getSellingQtyOf, except that a row of this very product counts its own quantity even
     * when it has case products; rows of other products count through their case components.
     */
    public BigDecimal getCartQty(SdkProduct sdkProduct) {
        BigDecimal qty = BigDecimal.ZERO;
        for (Product product : saleData.productList) {
            SdkProduct cartSdkProduct = product.getSdkProduct();
            if (cartSdkProduct.equals(sdkProduct)) {
                qty = qty.add(product.getQty());
            } else {
                List<Product> caseProducts = cartSdkProduct.getCaseProducts();
                if (ListUtils.isNotEmpty(caseProducts)) {
                    for (Product caseProduct : caseProducts) {
                        if (caseProduct.getSdkProduct().equals(sdkProduct)) {
                            qty = qty.add(caseProduct.getQty().multiply(product.getQty()));
                            break;
                        }
                    }
                }
            }
        }

        return qty;
    }

    /**
     * Adds the row to funProducts, or replaces the equal one. With stockCheckEnabled and the
     * cashier permission, a row whose quantity equals the current stock is removed instead: stock
     * 10 counted as 10 is dropped, counted as 8 it is stored.
     */
    public void addFunProduct(Product funProduct) {
        Logger.printChunked("CCCCC funProduct.qty = " + funProduct.getQty());
        if (stockCheckEnabled
                && RamState.hasCashierAuth(1369619075620456481L)
                && (funProduct.getQty().compareTo(funProduct.getSdkProduct().getStock()) == 0)) {
            int pos = funProducts.indexOf(funProduct);
            if (pos > -1) {
                funProducts.remove(pos);
            }
        } else {
            int pos = funProducts.indexOf(funProduct);
            if (pos > -1) {
                funProducts.set(pos, funProduct);
            } else {
                funProducts.add(funProduct);
            }
        }
    }

    /**
     * 0 when no session pass product has this product uid.
     */
    public long getPassProductUidByProduct(long productUid) {
        long passProductUid = 0;
        if (ListUtils.isNotEmpty(RamState.sessionData.passProducts)) {
            for (Product pp : RamState.sessionData.passProducts) {
                if (productUid == pp.getSdkProduct().getUid()) {
                    passProductUid = pp.getPromotionPassProductUid();
                    break;
                }
            }
        }

        return passProductUid;
    }

    /**
     * Works out recommendations for the current groupProducts: it clears the scratch lists, loads
     * every rule, gathers the uids, categories and tags of the main products, and runs the three
     * criteria checks for each rule. Products already in the cart are left out, and each result
     * has quantity 1 and its own price as both bounds. Without rules the list is empty.
     */
    public List<Product> buildRecommendProducts() {
        productUids.clear();// 存储groupProducts中所有的uid
        recommendCategoryUids.clear();
        recommendRuleProducts.clear();// 存储规则中的productEntity
        recommendRules.clear();
        recommendTagUids.clear();
        recommendRules = RecommendRuleDao.getInstance().query(null, null);
        List<Product> products = new ArrayList<>();
        if (ListUtils.isEmpty(recommendRules)) {
            return products;
        }

        for (int i = 0, size = groupProducts.size(); i < size; i++) {
            GroupProduct groupProduct = groupProducts.get(i);
            // Combo groups have no main product and are skipped, so their members count neither as
            // cart products nor for categories and tags.
            if ((groupProduct == null) || (groupProduct.getMainProduct() == null)) {
                continue;
            }

            productUids.add(groupProduct.getMainProduct().getSdkProduct().getUid());

            long categoryUid = groupProducts.get(i).getMainProduct().getSdkProduct().getCategoryUid();
            if (!recommendCategoryUids.contains(categoryUid)) {
                recommendCategoryUids.add(categoryUid);
            }
        }

        if ((productUids != null) && (productUids.size() > 0)) {
            for (int i = 0; i < productUids.size(); i++) {
                long productUid = productUids.get(i);
                List<SdkProductTagMapping> tags = ProductTagMappingDao.getInstance().query("productUid=?", new String[]{"" + productUid});
                for (SdkProductTagMapping productTagMapping : tags) {
                    recommendTagUids.add(productTagMapping.getProductTagUid());
                }
            }
        }

        if ((recommendRules != null) && (recommendRules.size() > 0)) {
            for (int j = 0; j < recommendRules.size(); j++) {
                long ruleUid = recommendRules.get(j).getUid();
                List<SdkRecommenDationCriteria> criterias = RecommendCriteriaDao.getInstance().query("ruleUid=?", new String[]{"" + ruleUid});
                if ((criterias != null) && (criterias.size() > 0)) {
                    // The three checks run for every rule and add into the same recommendRuleProducts
                    // list.
                    checkRecommendRule(criterias);
                    collectCategoryRecommend(criterias);
                    collectTagRecommend(criterias);
                }
            }
        }

        if ((recommendRuleProducts != null) && (recommendRuleProducts.size() > 0)
                ) {
            for (SdkProduct sdkProduct : recommendRuleProducts) {
                if (productUids.contains(sdkProduct.getUid())) {
                    continue;
                }

                Product product = new Product(sdkProduct, BigDecimal.ONE);
                BigDecimal sellPrice = sdkProduct.getSellPrice();
                product.setShowMinPrice(sellPrice);
                product.setShowMaxPrice(sellPrice);
                product.setShowBarcode(sdkProduct.getBarcode());
                product.setHasMore(false);
                products.add(product);
            }
        }

        return products;
    }

    /**
     * null when no product has this uid.
     */
    public SdkProduct findSdkProductByUid(long uid) {
        SdkProduct sdkProduct = ProductDao.getInstance().findByUid(uid);
        if (sdkProduct != null) {
            return sdkProduct;
        }

        return null;
    }

    /**
     * Adds a copy of the product with merging and a recalculation.
     */
    public boolean addProduct(Product product) {
        return addProductWithRefresh(product, true);
    }

    /** Adds one quantity step (RamState.getQuantityStep) of the product to the cart. */
    public boolean addProduct(SdkProduct sdkProduct) {
        return addProduct(new Product(sdkProduct, RamState.getQuantityStep(sdkProduct)));
    }

    public List<SdkCategoryOption> getSubCategoryOptions(long id, boolean isOffline) {
        List<SdkCategoryOption> categoryOptions = new LinkedList<>();
        categoryOptions.addAll(CategoryTable.getInstance().getFilteredChildOptions(id, isOffline));
        return categoryOptions;
    }

    /**
     * Adds a deep copy: at the head of the list without merging in the wholesale industry, else at
     * the end followed by mergeSameProducts. sort decides whether the discount is recalculated.
     */
    public boolean addProductWithRefresh(Product product, boolean sort) {
        lastProduct = product;
        if (RamState.isWholesaleIndustry()) {
            saleData.products.add(0, product.deepCopy());
        } else {
            saleData.products.add(product.deepCopy());
            mergeSameProducts();
        }

        // The sign of the added row decides which rows reorderNegativeProducts keeps.
        positiveQty = product.getQty().compareTo(BigDecimal.ZERO) > 0;
        reorderNegativeProducts();
        if (sort) {
            delayRecalculateDiscount();
        }

        return true;
    }

    /**
     * Builds the JSON order sent with a third-party payment: a SELL ticket for the current total
     * with one payment of that total by payMethod, the rounding of the last discount result, and
     * one item per priced row.
     */
    public String buildThirdPayOrderJson(String payMethod) {
        ThirdPayOrderInfo thirdPayOrderInfo = new ThirdPayOrderInfo();
        thirdPayOrderInfo.setTicketStoreAppIdOrAccount(RamState.account.getAccount());
        thirdPayOrderInfo.setDateTime(DateUtil.nowDateTime());
        thirdPayOrderInfo.setTotalAmount(saleData.totalDiscount);
        thirdPayOrderInfo.setExternalOrderNo("" + RamState.sessionData.externalOrderId);

        DiscountSession discountSession = saleData.discountResult;
        if (discountSession != null) {
            thirdPayOrderInfo.setRounding(discountSession.getRoundingAdjustment());
        }

        thirdPayOrderInfo.setTicketType("SELL");
        thirdPayOrderInfo.setDiscount(saleData.defaultAmount);

        List<ThirdPayOrderInfo.ThirdPayment> thirdPayments = new ArrayList<>(1);
        ThirdPayOrderInfo.ThirdPayment thirdPayment = thirdPayOrderInfo.new ThirdPayment();
        thirdPayment.setAmount(saleData.totalDiscount);
        thirdPayment.setPayMethod(payMethod);
        thirdPayments.add(thirdPayment);
        thirdPayOrderInfo.setThirdPayments(thirdPayments);

        List<ThirdPayOrderInfo.ThirdProductItem> thirdProductItems = new ArrayList<>(saleData.productList.size());
        for (Product sellingProduct : saleData.productList) {
            SdkProduct sdkProduct = sellingProduct.getSdkProduct();

            ThirdPayOrderInfo.ThirdProductItem thirdProductItem = thirdPayOrderInfo.new ThirdProductItem();
            thirdProductItem.setProductName(sdkProduct.getName());
            thirdProductItem.setPrice(sdkProduct.getSellPrice());
            thirdProductItem.setQuantity(sellingProduct.getQty());

            List<SdkDiscountDetail> discountDetails = sellingProduct.getDiscountDetails();
            if (ListUtils.isNotEmpty(discountDetails)) {
                for (SdkDiscountDetail detail : discountDetails) {
                    // A customer discount detail sets the customer rate with factor 1; any other
                    // detail overwrites discountRate, so the last non-customer detail wins.
                    if (detail.getDiscountType().equals(DiscountType.CUSTOMER_DISCOUNT.name())) {
                        thirdProductItem.setCustomerRate(detail.getDiscountRate());
                        thirdProductItem.setCustomerFactor(BigDecimal.ONE);
                    } else {
                        thirdProductItem.setDiscountRate(detail.getDiscountRate());
                    }
                }
            }

            thirdProductItem.setAmount(sellingProduct.getAmount());
            thirdProductItem.setProductUid(sdkProduct.getUid());

            List<SdkProductAttribute> tags = sellingProduct.getTags();
            if (ListUtils.isNotEmpty(tags)) {
                List<ThirdPayOrderInfo.ThirdProductItem.ThirdProductAttr> thirdProductAttrs = new ArrayList<>(tags.size());
                for (SdkProductAttribute attr : tags) {
                    ThirdPayOrderInfo.ThirdProductItem.ThirdProductAttr thirdProductAttr = thirdProductItem.new ThirdProductAttr();
                    thirdProductAttr.setAttributeName(attr.getAttributeName());
                    thirdProductAttr.setAttributeValue(attr.getAttributeValue());
                    thirdProductAttrs.add(thirdProductAttr);
                }
                thirdProductItem.setAttributes(thirdProductAttrs);
            }

            thirdProductItems.add(thirdProductItem);
        }

        thirdPayOrderInfo.setThirdProductItems(thirdProductItems);

        return JsonHelper.getGson().toJson(thirdPayOrderInfo);
    }

    /**
     * Adds deep copies of all products and runs one recalculation at the end; no rows are merged
     * here even with useSimpleTicket.
     */
    public boolean addPluProducts(List<Product> products) {
        for (Product product : products) {
            Logger.error("chl", "addPlu qty ==" + product.getQty());
            lastProduct = product;
            if (AppSettings.useSimpleTicket) {
                addToSellingList(product);
            } else {
                Product rightProduct = product.deepCopy();
                saleData.products.add(rightProduct);
            }
        }

        delayRecalculateDiscount();

        return true;
    }

    /**
     * Points exchange needs a customer, a shop config with refundCount 1 and voidCount 2, and
     * customer points at least cardTotal. The first extra payment whose sequence equals the
     * product uid then decides: 500 points against a balance of 300 give true; with no such record
     * the answer is false.
     */
    public boolean canUsePointsExchange(SdkProduct sdkProduct) {
        if (saleData.customer != null) {
            ShopConfig shopConfig = RamState.shopConfig;
            if ((shopConfig != null) && (shopConfig.getRefundCount() == 1) && (RamState.shopConfig.getVoidCount() == 2)
                    && (saleData.customer.getPoint().compareTo(RamState.shopConfig.getCardTotal()) >= 0)) {
                for (BalanceRecord nextBalanceRecord : RamState.extraPayments) {
                    if (nextBalanceRecord.getSequence() == sdkProduct.getUid()) {
                        BigDecimal nextMinPoint = nextBalanceRecord.getBalance();
                        return (saleData.customer.getPoint().compareTo(nextMinPoint) >= 0);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Collects basket items whose combo_group_uid is above 0 into combo groups keyed by combo
     * batch uid. An item with the same match key as one already collected in its batch is folded
     * into it and removed from basketItems. Every item must carry combo_group_uid, since the Long
     * is unboxed.
     */
    public List<ComboGroup> groupComboItems(List<BasketItem> basketItems) {
        List<ComboGroup> comboGroups = new ArrayList<>();
        HashMap<Long, List<BasketItem>> comboGroupItems = new HashMap<>();

        Iterator<BasketItem> basketIterator = basketItems.iterator();
        while (basketIterator.hasNext()) {
            BasketItem basketItem = basketIterator.next();
            long comboGroupUid = (Long) basketItem.getPropertyBag().getProperty("combo_group_uid");
            if (comboGroupUid > 0L) {
                long comboGroupBatchUid = (Long) basketItem.getPropertyBag().getProperty("combo_group_batch_uid");
                if (comboGroupItems.containsKey(comboGroupBatchUid)) {
                    boolean hasSameProduct = false;

                    // With useSimpleTicket the batch uid property of each combo item is reset to 0
                    // once it has been keyed.
                    if (AppSettings.useSimpleTicket) {
                        basketItem.getPropertyBag().putProperty("combo_group_batch_uid", 0);
                    }

                    for (BasketItem existingItem : comboGroupItems.get(comboGroupBatchUid)) {
                        if (existingItem.getMatchKey().equals(basketItem.getMatchKey())) {
                            existingItem.setQuantity(existingItem.getQuantity().add(basketItem.getQuantity()));
                            basketIterator.remove();
                            hasSameProduct = true;
                            break;
                        }
                    }

                    if (!hasSameProduct) {
                        comboGroupItems.get(comboGroupBatchUid).add(basketItem);
                    }
                } else {
                    List<BasketItem> list = new ArrayList<>();

                    if (AppSettings.useSimpleTicket) {
                        basketItem.getPropertyBag().putProperty("combo_group_batch_uid", 0);
                    }
                    list.add(basketItem);
                    comboGroupItems.put(comboGroupBatchUid, list);
                }
            }
        }

        for (List<BasketItem> comboBasketItems : comboGroupItems.values()) {
            ComboGroup comboGroup = new ComboGroup();
            BasketItem firstBasketItem = comboBasketItems.get(0);
            TicketItemPackage ticketItemPackage = (TicketItemPackage) firstBasketItem.getPropertyBag().getProperty("combo_group_package");
            // Every combo group's first item must carry a combo_group_package property, since its
            // quantity is read here.
            BigDecimal comboQuantity = ticketItemPackage.getQty();

            if (comboQuantity.compareTo(BigDecimal.ONE) > 0) {
                List<BasketItem> splitItems = BasketItemSplitter.splitItems(comboBasketItems);
                for (BasketItem item : splitItems) {
                    // A combo bought several times is split and each quantity divided by the combo
                    // count to one place, half even: 6 units over 3 combos give 2.0.
                    item.setQuantity(item.getQuantity().divide(comboQuantity, 1, RoundingMode.HALF_EVEN));
                    firstBasketItem.getPropertyBag().putProperty("combo_group_package", null);
                }

                comboGroup.setUid(ticketItemPackage.getGroupPromotionRuleUid());
                comboGroup.setBasketItems(splitItems);

                // The same ComboGroup object is added once per combo (2.5 truncates to 2), so a
                // change to one entry shows in all of them.
                for (int ii = 0; ii < comboQuantity.intValue(); ++ii) {
                    comboGroups.add(comboGroup);
                }
            } else {
                comboGroup.setUid(ticketItemPackage.getGroupPromotionRuleUid());
                comboGroup.setBasketItems(comboBasketItems);
                comboGroups.add(comboGroup);
            }

            // The package property is cleared on every item of the group once it has been read.
            for (BasketItem basketItem : comboBasketItems) {
                basketItem.getPropertyBag().putProperty("combo_group_package", null);
            }
        }

        return comboGroups;
    }

    /**
     * printerType 0 or 2 gives false. printerType 1 with saleMode 3 and stock check on gives
     * false. Otherwise saleMode 7 or 3 gives true, and saleMode 5, 9 or 4 gives true unless
     * printerType is 1. Anything else gives false.
     */
    public boolean isDeliveryMode() {
        if (AppSettings.printerType == 0 || AppSettings.printerType == 2) {
            return false;
        }

        if (AppSettings.printerType == 1 && saleMode == 3 && RamState.sessionData.stockCheckEnabled) {
            return false;
        }

        if (saleMode == 7 || saleMode == 3) {
            return true;
        }

        if (AppSettings.printerType != 1 && (saleMode == 5 || saleMode == 9 || saleMode == 4)) {
            return true;
        }

        return false;
    }

    /**
     * Sale modes 1, 6 and 2 are blocked for the master account with a toast; true means blocked.
     */
    public boolean checkManagerCannotSell() {
        if (((saleMode == 1) || (saleMode == 6) || (saleMode == 2)) && (RamState.account.getIsMaster())) {
            ManagerApp.getInstance().showToastRes(R.string.manager_account_can_not_sale);
            return true;
        }

        return false;
    }

    /**
     * Matches on the session pass products' promotion pass product uid against the rule's
     * discountId.
     */
    public boolean hasPassProductByItem(PromotionRule passProduct) {
        if (ListUtils.isNotEmpty(RamState.sessionData.passProducts)) {
            for (Product p : RamState.sessionData.passProducts) {
                if (p.getPromotionPassProductUid() == passProduct.getDiscountId()) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean checkStock(Product product) {
        return hasEnoughStock(product.getSdkProduct(), product.getQty());
    }

    /**
     * Whether the cart can take extraQty more of the product. Always true in saleMode 2 in
     * self-order mode without pass products or sensor, and for time products. With printerType 1,
     * a category row with sellState 1 for the product blocks it.
     */
    public boolean hasEnoughStock(SdkProduct sdkProduct, BigDecimal extraQty) {
        if ((saleMode == 2) && (RamState.isSelfOrderMode()) && (!RamState.sessionData.passProductEnabled) && (!AppSettings.sensorEnabled)) {
            return true;
        }

        if (sdkProduct.isTimeProduct()) {
            return true;
        }

        if (AppSettings.printerType == 1) {
            if (SyncCateDao.getInstance().
                    query("productUid=? AND sellState=?", new String[]{"" + sdkProduct.getUid(), "1"}).size() > 0) {
                return false;
            }
        }

        // The stock limit applies only in sale modes 1 and 6, and only when the user option
        // stockBelowZero is 1, the product's attribute9 is "1" or sensorEnabled is set.
        if (((saleMode == 1) || (saleMode == 6))
                && ((RamState.userOption.getStockBelowZero() == 1) || ("1".equals(sdkProduct.getAttribute9())) || (AppSettings.sensorEnabled))) {
            BigDecimal cartQty = getCartQty(sdkProduct);
            List<Product> caseProducts = sdkProduct.getCaseProducts();
            List<SdkProduct> combProducts = sdkProduct.getCombSdkProducts();
            if (ListUtils.isNotEmpty(caseProducts)) {
                Logger.printChunked("caseProducts = " + caseProducts);
                for (Product caseProduct : caseProducts) {
                    SdkProduct sp = caseProduct.getSdkProduct();
                    Logger.printChunked("caseProduct.getSdkProduct().name = " + sp.getName() + ", stock=" + caseProduct.getSdkProduct().getStock());
                    // Each component needs stock for extraQty cases plus what the cart already
                    // holds: 6 per case, 2 more cases and 3 in the cart need 15, so a stock of 15
                    // passes and 14 fails.
                    boolean result =
                            caseProduct.getQty().multiply(extraQty).add(getSellingQtyOf(sp)).
                                    compareTo(sp.getStock()) <= 0;
                    Logger.printChunked("result = " + result);
                    if (!result) {
                        return false;
                    }
                }
            } else if (ListUtils.isNotEmpty(combProducts)) {
                // A combined product is available as soon as one enabled combined product is
                // no-stock or has stock above 0, and false otherwise.
                for (SdkProduct combProduct : combProducts) {
                    if (combProduct.getEnable() == 1) {
                        if (combProduct.getNoStock() == 1) {
                            return true;
                        } else {
                            if (combProduct.getStock().signum() > 0) {
                                return true;
                            }
                        }
                    }
                }

                return false;
            } else {
                // noStock 1 skips the test; else cart quantity plus extraQty must not exceed
                // stock, so stock 5 with 4 in the cart fails when adding 2. A null stock always
                // fails.
                if (sdkProduct.getNoStock() != 1) {
                    cartQty = cartQty.add(extraQty);

                    if ((sdkProduct.getStock() == null)
                            || (cartQty.compareTo(sdkProduct.getStock()) > 0)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Overwrites the product's sell price with its entry in currentPrices; false when it has none.
     */
    public boolean applyCurrentPrice(SdkProduct product) {
        for (SdkCurrentPrice currentPrice : currentPrices) {
            long uid = currentPrice.getProductUid();
            if (uid == product.getUid()) {
                product.setSellPrice(currentPrice.getCurrentPrice());
                return true;
            }
        }
        return false;
    }

    public void clearExpectedUids() {
        saleData.customerPassProductUids.clear();
    }

    /**
     * Rebuilds RamState.categoryOptions and categoryOptionMap for the session's sale mode. Sale
     * modes below 3 and mode 6 include the system combo and pass categories and only offline
     * categories; hidden categories are included when stock check is on, else by the same flag.
     */
    public void loadCategory() {
        Logger.printChunked("loadCategory");
        boolean isOfflineOnly;
        int saleMode = RamState.sessionData.saleMode;

        if (saleMode >= 3 && saleMode != 6) {
            isOfflineOnly = false;
        } else {
            isOfflineOnly = true;
        }

        boolean includeHideCategory;
        if (RamState.sessionData.stockCheckEnabled) {
            includeHideCategory = true;
        } else {
            includeHideCategory = isOfflineOnly;
        }

        RamState.categoryOptions = loadCategoryOptions(isOfflineOnly, includeHideCategory);
        RamState.categoryOptionMap.clear();
        for (Iterator<SdkCategoryOption> iterator = RamState.categoryOptions.iterator(); iterator.hasNext(); ) {
            SdkCategoryOption rootCategoryOption = iterator.next();
            loadSubCategories(rootCategoryOption, isOfflineOnly);

            List<SdkCategoryOption> subCategoryOptions = RamState.categoryOptionMap.get(rootCategoryOption.getCategoryUid());
            // In the elc build (appName elc, or tyro in debug mode) empty categories are pruned:
            // the combo category when no combo group exists, the pass category always, and others
            // without products. The pruning calls loadCategoryProducts, which overwrites
            // RamState.products.
            boolean isElcVersion = AppSettings.appName.equalsIgnoreCase("elc")
                    || (AppSettings.appName.equalsIgnoreCase("tyro") && AppSettings.debugEnabled);
            if (isElcVersion) {
                if (rootCategoryOption.getSdkCategory().getUid() == -998L) {
                    if (comboGroups.size() == 0) {
                        iterator.remove();
                    }
                } else if (rootCategoryOption.getSdkCategory().getUid() == -997L) {
                    iterator.remove();
                } else {
                    RamState.sessionData.loadCategoryProducts(rootCategoryOption, RamState.sessionData.saleMode);
                    boolean hasElcProduct = RamState.products.size() > 0;
                    // A root without subcategories stays only with products of its own. A root
                    // with subcategories keeps those that have products and stays when it or any
                    // of them has products; pruned entries also leave categoryOptionMap.
                    if (ListUtils.isEmpty(subCategoryOptions) && !hasElcProduct) {
                        iterator.remove();
                    } else if (ListUtils.isNotEmpty(subCategoryOptions)) {
                        for (Iterator<SdkCategoryOption> ite = subCategoryOptions.iterator(); ite
                                .hasNext(); ) {
                            SdkCategoryOption subOption = ite.next();
                            RamState.sessionData.loadCategoryProducts(subOption,
                                    RamState.sessionData.saleMode);
                            if (RamState.products.size() > 0) {
                                hasElcProduct = true;
                            } else {
                                ite.remove();
                                RamState.categoryOptionMap.remove(subOption.getCategoryUid());
                            }
                        }

                        if (!hasElcProduct) {
                            iterator.remove();
                            RamState.categoryOptionMap.remove(rootCategoryOption.getCategoryUid());
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the sent flag, ticket payment and appointments; clearSellingList calls it too.
     */
    public void resetDiscountState() {
        this.sentFlag = false;
        saleData.ticketPayment = null;
        saleData.appointment = null;
        saleData.appointments = null;
    }

    /**
     * Drops the customer and everything tied to it: pass products, cards, coupons, tags and pets,
     * and zeroes the related modes.
     */
    public void clearCustomerState() {
        saleData.customer = null;
        saleData.checkedPassProducts = null;
        saleData.shoppingCards = null;
        saleData.customerCoupons = null;
        saleData.promotionCoupons = null;
        saleData.customerTagMappings = null;
        saleData.customerPets = null;
        saleData.pointMode = 0;
        saleData.selected = false;
        saleData.passMode = 0;
        saleData.roundingMode = 0;
    }

    /**
     * Empties the rows, fun products and pass product uids and clears the LED and customer
     * displays, but keeps the customer and the totals, which clearSellingList also resets.
     */
    public void clearSellingData() {
        saleData.products = new LinkedList<>();
        saleData.productList = new LinkedList<>();
        funProducts.clear();
        saleData.discountedProducts = new LinkedList<>();
        saleData.additionalAmount = BigDecimal.ZERO;
        saleData.customerPassProductUids.clear();
        LedDisplayUtil.sendDisplayCommand("cls", null, null);
        ClientDisplayEvent ce = new ClientDisplayEvent(ClientDisplayEvent.TYPE_CLEAR);
        BusProvider.getInstance().post(ce);
        ClientDisplaySocketClient.offerClientDisplayEvent(ce);
    }

    public void recalculateDiscount() {
        delayRecalculateDiscount();
    }

    public void clearDiscountFields() {
        saleData.totalAmount = null;
        saleData.receivedAmount = null;
        saleData.paidAmount = null;
        saleData.extraCharge = BigDecimal.ZERO;
        saleData.currentProduct = null;
    }

    /**
     * delayRecalculateDiscount calls this on the worker thread, and it is synchronized so two runs
     * on one instance cannot overlap. An empty cart only clears groupProducts. In sale modes 1, 2
     * and 6 the calculator prices the snapshot for the customer and coupons, and ticketTotal
     * becomes the final payable minus the ticket payment amount, e.g. 100 with 30 already paid
     * gives 70.
     */
    public synchronized void calculateDiscount(boolean errorMsgEnd) {
        snapshotProducts = new LinkedList<>(
                saleData.products);

        if (snapshotProducts.size() == 0) {
            groupProducts.clear();
            return;
        }
        if ((saleMode == 1) || (saleMode == 2) || (saleMode == 6)) {
            saleData.discountResult = discountCalculator.calculate(
                    snapshotProducts, saleData.customer,
                    saleData.promotionCoupons, errorMsgEnd);
            ticketTotal = saleData.discountResult.getFinalPayable();
            if (saleData.ticketPayment != null) {
                ticketTotal = ticketTotal.subtract(saleData.ticketPayment.getAmount());
            }
            Logger.error("chl", "===point ===  " + NumberUtils.formatDefault(saleData.discountResult.getBasketAmount()));
            // Customer points and point money are stored in taxAmount and serviceAmount, and both
            // are 0 without a customer.
            if (saleData.customer != null) {
                saleData.taxAmount = saleData.discountResult.getCustomerPoints();
                saleData.serviceAmount = saleData.discountResult.getCustomerPointMoney();
            } else {
                saleData.taxAmount = BigDecimal.ZERO;
                saleData.serviceAmount = BigDecimal.ZERO;
            }
        } else {
            // Other modes are not priced: the rows are copied into discountedProducts as they are.
            saleData.discountedProducts.clear();
            saleData.discountedProducts.addAll(snapshotProducts);
        }

    }

    public void clearSelling(boolean clearCustomer) {
        clearSellingList(clearCustomer, true);
    }

    /**
     * Flattens groupProducts into the rows the cart shows and fills the totals. An empty cart
     * gives an empty list; modes other than 1, 2 and 6, or a cancelled run, give null.
     */
    public List<Product> getSellingProducts() {
        Logger.printChunked("sallingData.salingPlus.size() = "+this.saleData.products.size());

        List<Product> resultList = new LinkedList<>();

        if (this.saleData.products.size() == 0) {
            return resultList;
        }

        if ((saleMode != 1) && (saleMode != 2) && (saleMode != 6)) {
            return null;
        }

        groupProducts = buildGroupProducts(
                saleData.discountResult, saleData.products);

        // calculateTask must be set, as it is when the task body calls this method.
        if (calculateTask.isCancelled()) {
            return null;
        }

        BigDecimal qty = totalQty = BigDecimal.ZERO;

        BigDecimal passProductAmount = BigDecimal.ZERO;
        for (int j = 0, jsize = groupProducts.size(); j < jsize; j++) {
            GroupProduct groupProduct = groupProducts.get(j);

            Product groupMainProduct = groupProduct.getMainProduct();
            if (groupMainProduct != null) {
                // Main rows get their group's index and position 0; combo members below get
                // positions 0 to n-1, which the group delete and set methods search by.
                groupMainProduct.setGroupIndex(j);
                groupMainProduct.setGroupPosition(0);

                resultList.add(groupMainProduct);
                totalQty = totalQty.add(groupMainProduct.getQty());

                BigDecimal passAmount = groupMainProduct.getPassProductAmount();
                if ((passAmount != null) && (passAmount.compareTo(BigDecimal.ZERO) != 0)) {
                    passProductAmount = passProductAmount.add(passAmount);
                }
            } else {
                List<Product> groupProducts = groupProduct.getGroupProducts();

                // Made per call, so each recalculation gives combo members a fresh batch uid and
                // package id.
                long groupBatchUid = NumberUtils.generateTimestampId();
                String apiUid = ("" + NumberUtils.generateTimestampId());

                SdkPromotionComboGroup comboGroup = groupProduct.getPromotionComboGroup();

                for (int i = 0; i < groupProducts.size(); i++) {
                    Product gproduct = groupProducts.get(i);
                    gproduct.setGroupIndex(j);
                    gproduct.setGroupPosition(i);

                    gproduct.setGroupUid(groupProduct.getGroupUid());
                    gproduct.setGroupBatchUId(groupBatchUid);
                    gproduct.setTicketItemPackage(TicketItemPackage.createTicketItemPackage(comboGroup,
                            groupProduct.getGroupQty(), apiUid, groupProduct.getGroupSubtotal()));

                    resultList.add(gproduct);

                    qty = gproduct.getQty();
                    totalQty = totalQty.add(qty);

                    BigDecimal passAmount = gproduct.getPassProductAmount();
                    if ((passAmount != null) && (passAmount.compareTo(BigDecimal.ZERO) != 0)) {
                        passProductAmount = passProductAmount.add(passAmount);
                    }
                }
            }
        }

        //退出了自动计算
        if (calculateTask == null || calculateTask.isCancelled()) {
            return null;
        }

        //此时的totalDiscount是优惠后的金额
        saleData.totalDiscount = ticketTotal.subtract(passProductAmount);
        saleData.dueAmount = totalQty;
        saleData.additionalAmount = passProductAmount;
        Logger.error("chl", "sellingData.passProductAmount ==" + saleData.additionalAmount);
        return resultList;
    }

    /**
     * Resets the whole sale: flags, rows, fun and cached products, hang receipt, totals, mark
     * number, price overrides, payments, combos, expected rule, guider, pass uids and payment
     * fields. With clearCustomer the customer goes and minimumAmount is set to 100; the customer
     * displays are always cleared, the LED only with clearScreen.
     */
    public void clearSellingList(boolean clearCustomer, boolean clearScreen) {
        Logger.printChunked("SellingMrg clearSellingList");
        this.sellingLocked = false;
        this.fromTicket = false;
        this.isHangReceipt = false;
        this.stateFlag = 0;
        this.modeFlag = 0;

        saleData.products = new LinkedList<>();
        saleData.productList = new LinkedList<>();
        funProducts.clear();
        cachedProducts.clear();
        saleData.discountedProducts = new LinkedList<>();
        saleData.productsByUid = new LongSparseArray<>();
        currentHangReceipt = null;

        saleData.totalDiscount = saleData.dueAmount = BigDecimal.ZERO;
        saleData.salesMode = "0";
        currentPrices.clear();

        if (clearCustomer) {
            clearCustomerState();
            saleData.minimumAmount = NumberUtils.ONE_HUNDRED;
        }

        lastProduct = null;
        saleData.restaurantTables = null;
        saleData.taxAmount = BigDecimal.ZERO;
        saleData.serviceAmount = BigDecimal.ZERO;
        saleData.pointMode = 0;
        saleData.selected = false;
        saleData.passMode = 0;
        saleData.roundingMode = 0;
        saleData.additionalAmount = BigDecimal.ZERO;
        saleData.payPoint = BigDecimal.ZERO;
        saleData.promotionCoupons = null;
        saleData.defaultAmount = NumberUtils.ONE_HUNDRED;
        saleData.promotionCombos = null;
        saleData.salesMode = "0";
        saleData.remarkText = null;
        this.batchId = 0;
        this.ticketPayments = new ArrayList<>(2);
        saleData.note = null;
        groupProducts.clear();
        saleData.comboGroups.clear();
        // A fresh ExpectedMatchingRule drops every expected promotion match; deleteGroup calls it
        // without a null check.
        saleData.expectedRule = new ExpectedMatchingRule();
        saleData.type = 0;
        saleData.guider = null;
        resetDiscountState();
        saleData.customerPassProductUids.clear();
        saleData.selfServiceOrder = null;
        saleData.entirePrice = null;
        this.hangReceipts = null;
        saleData.shoppingCard = null;
        saleData.enabled = false;
        saleData.pointExchangeProductUid = 0;
        saleData.secondPointExchangeProductUid = 0;
        clearDiscountFields();
        pendingMarkNos.clear();
        if (clearScreen) {
            LedDisplayUtil.sendDisplayCommand("cls", null, null);
        }
        ClientDisplayEvent ce = new ClientDisplayEvent(ClientDisplayEvent.TYPE_CLEAR);
        BusProvider.getInstance().post(ce);
        ClientDisplaySocketClient.offerClientDisplayEvent(ce);
    }

    /**
     * Drops only the first override for the product; nothing happens without one.
     */
    public void removeCustomerPrice(SdkProduct sdkProduct) {
        if ((sdkProduct == null) || (ListUtils.isEmpty(currentPrices))) {
            return;
        }

        for (int i = 0; i < currentPrices.size(); i++) {
            if (currentPrices.get(i).getProductUid() == sdkProduct.getUid()) {
                currentPrices.remove(i);
                return;
            }
        }
    }

    /**
     * Like clearSellingData, but it also resets minimumAmount to 100 and leaves the pass product
     * uids in place.
     */
    public void clearSellingNoCustomer() {
        saleData.products = new LinkedList<>();
        saleData.productList = new LinkedList<>();
        funProducts.clear();
        saleData.discountedProducts = new LinkedList<>();
        saleData.additionalAmount = BigDecimal.ZERO;
        saleData.minimumAmount = NumberUtils.ONE_HUNDRED;

        LedDisplayUtil.sendDisplayCommand("cls", null, null);
        ClientDisplayEvent ce = new ClientDisplayEvent(ClientDisplayEvent.TYPE_CLEAR);
        BusProvider.getInstance().post(ce);
        ClientDisplaySocketClient.offerClientDisplayEvent(ce);
    }

    /**
     * Puts back what backupSellingData saved: the rows go into products, productList stays empty
     * until the recalculation, and the customer fields are restored. A CaculateEvent is posted
     * with the raw rows at once, before the recalculation posts priced ones.
     */
    public void restoreSellingData() {
        saleData.products.clear();
        saleData.productList.clear();
        if (savedProducts.size() > 0) {
            for (Product product : savedProducts) {
                saleData.products.add(product);
            }

            savedProducts.clear();
        }

        saleData.customer = savedCustomer;
        saleData.pointMode = savedDiscountCount;
        saleData.selected = false;
        saleData.passMode = savedBatchId;
        saleData.taxAmount = savedTotalMoney;
        saleData.roundingMode = savedPassCount;
        saleData.shoppingCards = savedPayments;

        savedTotalMoney = BigDecimal.ZERO;
        saleData.shoppingCard = savedExpectedMatch;

        savedProducts = new ArrayList<>();
        savedCustomer = null;
        savedTotalMoney = null;
        savedPayments = null;

        BusProvider.getInstance().post(new CaculateEvent(saleData.products));

        recalculateDiscount();
    }

    public boolean addProductByUid(long uid) {
        SdkProduct sdkProduct = findSdkProductByUid(uid);
        if (sdkProduct != null) {
            subtractProduct(sdkProduct);

            return true;
        }

        return false;
    }

    /**
     * Rebuilds the cart from a stored ticket's items, takes the ticket's customer when its uid is
     * not 0, marks the sale as coming from a ticket and whether it is a hang receipt, and starts a
     * recalculation. A customer already on the sale stays when the ticket has none.
     */
    public void loadFromTicket(Ticket selectedOrder,
                               List<SdkTicketItem> sdkTicketItems) {
        List<Product> salingPlus = new LinkedList<>();
        for (SdkTicketItem sti : sdkTicketItems) {
            Product product = new Product(sti.getSdkProduct(), sti
                    .getQuantity());
            product.setUid(sti.getUid());
            product.setAmount(sti.getTotalAmount());

            List<String> typeNames = sti.getDiscountTypes();
            List<DiscountType> types = new ArrayList<>();
            if (typeNames != null && typeNames.size() > 0) {
                for (String typeName : typeNames) {
                    // Stored type names must be DiscountType constants, as valueOf throws for any
                    // other name.
                    DiscountType type = DiscountType.valueOf(typeName);
                    if (type != null) {
                        types.add(type);
                    }
                }
            }

            product.setDiscountTypes(types);
            product.setPromotionDiscount(sti.getDiscount());
            product.setRemarks(sti.getRemarks());
            product.setSdkGuiders(sti.getSdkGuiders());
            product.setTags(sti.getSdkProductAttributes());
            product.setDisableMergeAndSplit(sti.getDisableMergeAndSplit());
            product.setPromotionPassProductUid(sti.getPromotionPassProductUid());

            if (ListUtils.isNotEmpty(sti.getProductSns())) {
                product.setEnableSn(1);
                product.setProductSn(sti.getProductSns().get(0));
            }

            salingPlus.add(product);
        }

        saleData.products = salingPlus;
        SdkCustomer customer = selectedOrder.getSdkTicket().getSdkCustomer();
        if ((customer != null) && (customer.getUid() != 0)) {
            saleData.customer = customer;

        }
        this.fromTicket = true;
        if (selectedOrder.getIsHangReceipt() == 1) {
            this.isHangReceipt = true;
        } else {
            this.isHangReceipt = false;
        }

        // In the wholesale industry the ticket's guider, stock flow type and warehouse user fields
        // are copied into the sale as well.
        if (RamState.isWholesaleIndustry()) {
            this.saleData.guider = selectedOrder.getSdkGuider();
            this.saleData.number = selectedOrder.getStockFlowType();
            this.saleData.orderUid = selectedOrder.getWarehouseUserId();
            this.saleData.orderNumber = selectedOrder.getWarehouseUserName();
        }
        delayRecalculateDiscount();
    }

    /**
     * Modes 1, 2 and 6 are the ones in which calculateDiscount and getSellingProducts price the
     * cart.
     */
    public static boolean isPosSaleType(int saleMode) {
        return (saleMode == 1) || (saleMode == 2)
                || (saleMode == 6);
    }

    // ============ Names the screens and printers use for the members above ============

    /** Same as applyCustomerDiscount. */
    public static void applyCustomer(SdkCustomer customer) {
        applyCustomerDiscount(customer);
    }

    /** The name with attribute6 or the attributes in brackets when asked (getProductFullName). */
    public static String getDisplayName(SdkProduct product, boolean withAttributes) {
        return getProductFullName(product, withAttributes);
    }

    /** The name with attribute6 after a dash (getProductNameWithAttr). */
    public static String getProductName(SdkProduct product) {
        return getProductNameWithAttr(product);
    }

    /** The attribute text printed under a product (getProductAttrText). */
    public static String getProductRemark(SdkProduct product) {
        return getProductAttrText(product);
    }

    /** The attributes a label prints (getProductAttrText). */
    public static String getSpecifications(SdkProduct product) {
        return getProductAttrText(product);
    }

    /** The attribute summary shown beside a product in lists (getAttrSummary). */
    public static String getProductExtText(SdkProduct product) {
        return getAttrSummary(product);
    }

    /**
     * Same as getProductExtText.
     */
    public static String getExtText(SdkProduct product) {
        return getAttrSummary(product);
    }

    /** A serial-numbered row that holds more than one unit and so blocks checkout (findSnProductOverOne). */
    public static Product getPendingProduct() {
        return findSnProductOverOne();
    }

    /**
     * The package a device payment request names (TicketUtil): the payment equipment takes the
     * payment on behalf of this app, whichever pay method it is.
     */
    public String getPackageName(String payName) {
        return ManagerApp.getInstance().getPackageName();
    }

    /** Products go to the cart from searches only in a selling mode (isSaleMode). */
    public static boolean isSellingEnabled() {
        return isSaleMode();
    }

    /**
     * Barcode search follows isSaleMode as well.
     */
    public static boolean isBarcodeSearchEnabled() {
        return isSaleMode();
    }

    public void setRequireCustomer(boolean requireCustomer) {
        this.requireCustomer = requireCustomer;
    }

    public void setCartCleared(boolean cartCleared) {
        this.cartCleared = cartCleared;
    }

    public void setNeedAutoPopPay(boolean needAutoPopPay) {
        this.needAutoPopPay = needAutoPopPay;
    }

    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }

    /** The cart row of this product uid, or null. */
    public Product findProduct(long productUid) {
        for (Product product : saleData.products) {
            if (product.getSdkProduct() != null && product.getSdkProduct().getUid() == productUid) {
                return product;
            }
        }
        return null;
    }

    /** Set by the pay screens while a payment is running; checkout taps are ignored then. */
    public static volatile boolean isPaying = false;

    /** R-shop (self-service shop) mode: the self-order terminal mode. */
    public static boolean isRShopMode() {
        return RamState.isSelfOrderMode();
    }

    /**
     * Product lists for a selling screen leave out products hidden from the e-shop when the app
     * runs as the R-shop.
     */
    public static boolean hideFromEShop(int channelType) {
        return isRShopMode() && isPosSaleType(channelType);
    }

    /** A manager account can't sell, and the stock must cover the product's quantity. */
    public boolean canSell(Product product) {
        // checkManagerCannotSell shows its toast when it blocks, and the stock check is then not
        // run.
        return !checkManagerCannotSell() && checkStock(product);
    }

    /** A product without case components (箱装) goes to the cart directly. */
    public boolean isSimpleProduct(Product product) {
        return product.getSdkProduct() == null || ListUtils.isEmpty(product.getSdkProduct().getCaseProducts());
    }

    /** Whether the last row taken out of the cart was this product. */
    public boolean isRemoved(long productUid) {
        return lastProduct != null && lastProduct.getSdkProduct() != null
                && lastProduct.getSdkProduct().getUid() == productUid;
    }

    /** Drops the pass products chosen for the sale and recalculates without them. */
    public void resetPassProductOption() {
        clearExpectedUids();
        delayRecalculateDiscount();
    }

    /** Sum of the quantities in funProducts (stock flows and discards). */
    public BigDecimal getTotalQty() {
        BigDecimal qty = BigDecimal.ZERO;
        for (Product product : funProducts) {
            if (product.getQty() != null) {
                qty = qty.add(product.getQty());
            }
        }
        return qty;
    }

    /** Sum of buy price times quantity over funProducts (stock flows). */
    public BigDecimal getTotalAmount() {
        BigDecimal amount = BigDecimal.ZERO;
        for (Product product : funProducts) {
            SdkProduct sdkProduct = product.getSdkProduct();
            // Rows missing a buy price, product or quantity add nothing; buy price 2.50 times 4
            // adds 10.00.
            if (sdkProduct != null && sdkProduct.getBuyPrice() != null && product.getQty() != null) {
                amount = amount.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
            }
        }
        return amount;
    }

    /** getTotalAmount as shown to the cashier; "***" without the buy-price permission. */
    public String getTotalText() {
        // Without that cashier permission the amount is masked rather than formatted.
        if (!RamState.hasCashierAuth(1376879633495704861L)) {
            return "***";
        }
        return NumberUtils.formatMoney(getTotalAmount());
    }

    /**
     * Whether a case product can be made up from its components' stock: every component has at
     * least the quantity one case takes.
     */
    public boolean hasCaseProductStock(SdkProduct sdkProduct) {
        // false for a product without case components. A component with null stock, or with less
        // stock than one case takes, fails: it needs 6 and has 5, so the answer is false.
        List<Product> caseProducts = sdkProduct.getCaseProducts();
        if (ListUtils.isEmpty(caseProducts)) {
            return false;
        }
        for (Product caseProduct : caseProducts) {
            SdkProduct component = caseProduct.getSdkProduct();
            if (component.getStock() == null || caseProduct.getQty().compareTo(component.getStock()) > 0) {
                return false;
            }
        }
        return true;
    }
}
