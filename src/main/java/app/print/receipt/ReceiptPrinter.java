/*
 * Renders one sales ticket as a list of printer strings by filling a text template whose fields
 * are written as #{...} placeholders. A constructor stores the ticket, the item list and an
 * optional coupon. Mode 0 takes cart products; modes 1, 2, 3 and 6 take saved ticket items.
 * toPrintStrings then picks the template by paper width and builds one block per item through
 * appendProductLine or appendTicketItem, both of which end in appendItemLine. It then substitutes
 * the header, totals, customer, payment and remark fields. The running totals, the category and
 * group trackers and the two per-rate tax maps are instance state: toPrintStrings resets them, the
 * item builders fill them, and only then are the totals written. Takeout details, a coupon slip, a
 * fiscal invoice and the TW invoice and receipt are appended after the template lines.
 */
package app.print.receipt;

import android.text.TextUtils;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.data.dao.ProductNutrientDao;
import cn.valririo.www.database.ProductTagExtDao;
import cn.valririo.www.database.ProductTagMappingDao;
import app.data.dao.RestaurantAreaDao;
import cn.valririo.www.database.TicketItemDao;
import app.checkout.sale.SellingManager;
import app.einvoice.InvoiceConfig;
import app.log.Logger;
import cn.valririo.www.http.ApiUrls;
import app.print.wholesale.BasePrinter;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.util.AddressUtils;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.ProductFactory;
import app.util.StringUtil;

import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncProductTagExt;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.fiscal.FiscalConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductNutrient;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductTagMapping;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;
import cn.valririo.www.vo.TicketItemPackage;

import cn.garravan.valririo.checkout.discount.request.CustomerPassProduct;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance holds one ticket. Layout widths, the line template and the tax maps are recomputed
 * inside every toPrintStrings call, so the same instance can be printed again on a printer with a
 * different line length.
 */
public class ReceiptPrinter extends PrintJob {
    private Ticket ticket;
    private String template;
    private LineWrapper lineWrapper;
    /**
     * Filled only in mode 0, with deep copies of the caller's products. Sorting by category and
     * the quantity and amount reads therefore work on private objects.
     */
    private List<Product> products;
    /**
     * Filled only in modes 1, 2, 3 and 6, and it holds the caller's list itself. The category sort
     * in toPrintStrings reorders that list in place.
     */
    private List<SdkTicketItem> ticketItems;

    /**
     * The width values set here are placeholders until updateColumnWidths runs from initTemplate,
     * which depends on the printer's line length. The tax maps start at capacity 4 because a
     * receipt usually has few distinct rates. Any mode other than 0, 1, 2, 3 or 6 leaves both item
     * lists null and itemCount at 0.
     */
    public ReceiptPrinter(Ticket ticketx, Object productsx, int modex, Coupon couponx) {
        this.nameColumnWidth = 13;
        this.priceColumnWidth = 6;
        this.qtyColumnWidth = 4;
        this.receiptMode = modex;
        this.itemCount = 0;
        this.lastGroupBatchUid = 0;
        this.totalQty = BigDecimal.ZERO;
        this.totalAmount = BigDecimal.ZERO;
        this.totalExtraAmount = BigDecimal.ZERO;
        this.layoutTemplate = null;
        this.showCategory = false;
        this.lastCategoryName = "";
        this.hasWholeTaxControl = false;
        this.taxAmountByRate = new HashMap<>(4);
        this.taxBaseByRate = new HashMap<>(4);
        this.nameMaxWidth = 17;
        this.couponNameWidth = 20;
        this.couponRemainWidth = 12;
        this.nameSpaceLength = 0;
        this.taxSummaryWidth = 20;
        this.taxAmountWidth = 12;
        this.ticketSuffix = "";
        this.ticket = ticketx;
        this.coupon = couponx;
        // The uid is copied to the inherited job field, so it is taken from the ticket when the
        // job is built, not when it prints.
        this.uid = ticketx.getSdkTicket().getUid();
        // Must run after receiptMode is assigned, because loadItems uses the mode to decide how to
        // cast and store the items object.
        this.loadItems(productsx);
    }

    /**
     * Lays out a coupon row as three columns using couponNameWidth and couponRemainWidth.
     * computeCouponWidths has to run first or the constructor defaults of 20 and 12 are used.
     */
    private String formatRow(String r1, String r2, String r3) {
        return this.lineWrapper.formatThreeColumns(r1, r2, r3, this.couponNameWidth, this.couponRemainWidth);
    }

    /**
     * Chooses the name, price and quantity column widths from the app name, the presence of an
     * #item block in the template and the line length. For example, a non-landiERP app on
     * 48-column paper with an #item block gets widths 14, 4 and 4. In the wholesale industry the
     * name width is then raised to 20. Line lengths not listed keep the previous widths. The
     * wholesale override applies to every line length, with 30 as its catch-all.
     */
    private void updateColumnWidths() {
        this.nameSpaceLength = 0;
        // The landiERP branch only widens price and quantity when the template defines its own
        // #item block. Without one, only the name width changes.
        if ("landiERP".equals(AppSettings.appName)) {
            if (this.template.contains("#item")) {
                if (this.maxLineLen == 32) {
                    this.nameColumnWidth = 12;
                    this.priceColumnWidth = 6;
                    this.qtyColumnWidth = 4;
                } else if (this.maxLineLen == 42) {
                    this.nameColumnWidth = 14;
                    this.priceColumnWidth = 6;
                    this.qtyColumnWidth = 4;
                } else if (this.maxLineLen == 48) {
                    this.nameColumnWidth = 16;
                    this.priceColumnWidth = 7;
                    this.qtyColumnWidth = 5;
                } else if (this.maxLineLen == 64) {
                    this.nameColumnWidth = 16;
                    this.priceColumnWidth = 7;
                    this.qtyColumnWidth = 5;
                }
            } else if (this.maxLineLen == 32) {
                this.nameColumnWidth = 12;
            } else if (this.maxLineLen == 42) {
                this.nameColumnWidth = 14;
            } else if (this.maxLineLen == 48) {
                this.nameColumnWidth = 16;
            } else if (this.maxLineLen == 64) {
                this.nameColumnWidth = 16;
            }
        } else if (this.template.contains("#item")) {
            if (this.maxLineLen == 32) {
                this.nameColumnWidth = 12;
                this.priceColumnWidth = 4;
                this.qtyColumnWidth = 4;
            } else if (this.maxLineLen == 42) {
                this.nameColumnWidth = 14;
                this.priceColumnWidth = 4;
                this.qtyColumnWidth = 4;
            } else if (this.maxLineLen == 48) {
                this.nameColumnWidth = 14;
                this.priceColumnWidth = 4;
                this.qtyColumnWidth = 4;
            } else if (this.maxLineLen == 64) {
                this.nameColumnWidth = 16;
                this.priceColumnWidth = 4;
                this.qtyColumnWidth = 4;
            }
        } else if (this.maxLineLen == 32) {
            this.nameColumnWidth = 12;
        } else if (this.maxLineLen == 42) {
            this.nameColumnWidth = 14;
        } else if (this.maxLineLen == 48) {
            this.nameColumnWidth = 16;
        } else if (this.maxLineLen == 64) {
            this.nameColumnWidth = 16;
        }

        // Runs after both branches above, so in the wholesale industry the name width always comes
        // from this table, whatever the app or template.
        if (RamState.isWholesaleIndustry()) {
            if (this.maxLineLen == 32) {
                this.nameColumnWidth = 16;
            } else if (this.maxLineLen == 48) {
                this.nameColumnWidth = 20;
            } else if (this.maxLineLen == 64) {
                this.nameColumnWidth = 36;
            } else {
                this.nameColumnWidth = 30;
            }
        }
    }

    /**
     * Mode 0 copies each product with deepCopy into a LinkedList. The category sort and the
     * per-item reads then never touch the caller's cart.
     */
    private void loadItems(Object items) {
        if (this.receiptMode == 0) {
            List<Product> newProducts = new LinkedList<>();
            // The cast is unchecked. If a mode-0 caller passes anything but a list of Product, a
            // ClassCastException is thrown while iterating, during construction.
            for (Product p : (List<Product>) items) {
                newProducts.add(p.deepCopy());
            }
            this.products = newProducts;
            this.itemCount = newProducts.size();
        } else if (this.receiptMode == 1
                || this.receiptMode == 3
                || this.receiptMode == 2
                || this.receiptMode == 6) {
            // Ticket-item modes store the caller's list reference rather than a copy.
            this.ticketItems = (List<SdkTicketItem>) items;
            this.itemCount = this.ticketItems.size();
        }
    }

    /**
     * Writes each byte of the string, in the platform charset, as two uppercase hex digits, then
     * pads on the right with '0' to at least 8 characters. Example: "100" gives bytes 0x31, 0x30,
     * 0x30, so "313030", which is padded to "31303000". Inputs of four or more bytes are not
     * padded.
     */
    public static String toHex(String input) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder();
        byte[] bs = input.getBytes();
        int bit;

        for (int i = 0; i < bs.length; i++) {
            // The high nibble is masked and shifted first so that negative bytes still index 0 to
            // 15 in the digit table.
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        int length = sb.length();
        if (length < 8) {
            for (int i = 0; i < 8 - length; i++) {
                sb.append("0");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Adds one item to the per-rate tax maps. taxAmountByRate gathers the item amount and
     * taxBaseByRate gathers its tax, both keyed by a rate with scale 2. The service fee then goes
     * into either the 0.00 bucket or the bucket for the taxRate field. A null tax counts as zero.
     */
    private void accumulateTax(SdkProduct p, BigDecimal finalTax, BigDecimal totalPriceWithTags, BigDecimal serviceFee, BigDecimal serviceTax) {
        if (finalTax == null) {
            finalTax = BigDecimal.ZERO;
        }

        List<Long> tagUids;
        BigDecimal taxPercent = null;
        // Every tag mapped to the product is looked up, and every tax extension row of each tag is
        // checked. This costs one database query per tag.
        List<SdkProductTagMapping> tagMappings = ProductTagMappingDao.getInstance().query("productUid=?",
                new String[]{p.getUid() + ""});
        if (ListUtils.isNotEmpty(tagMappings)) {
            tagUids = new ArrayList<Long>(tagMappings.size());

            for (SdkProductTagMapping tagMapping : tagMappings) {
                tagUids.add(tagMapping.getProductTagUid());

                List<SyncProductTagExt> productTagExts = ProductTagExtDao.getInstance().query("productTagUid=?",
                        new String[]{tagMapping.getProductTagUid() + ""});
                if (ListUtils.isNotEmpty(productTagExts)) {
                    for (SyncProductTagExt tagExt : productTagExts) {
                        BigDecimal tmpTaxFeePercent = tagExt.getTaxPercent();
                        // Keeps the highest tax percent among all tag extensions. For example,
                        // tags carrying 5 and 13 give 13 for the whole product.
                        if (taxPercent == null || taxPercent.compareTo(tmpTaxFeePercent) < 0) {
                            taxPercent = tmpTaxFeePercent;
                        }
                    }
                }
            }
        }

        if (taxPercent == null) {
            // With no tag rate, the store-wide user option rate is used, then zero. The item
            // therefore always lands in some bucket.
            taxPercent = RamState.userOption.getTaxFeeRate();
        }
        if (taxPercent == null) {
            taxPercent = BigDecimal.ZERO;
        }
        // Scaling to two places makes 13, 13.0 and 13.00 the same HashMap key. BigDecimal.equals
        // compares scale, so without this they would be separate rows.
        taxPercent = taxPercent.setScale(2, BigDecimal.ROUND_HALF_UP);
        // The first item at a rate creates both entries. Later items add to them. Example: amounts
        // 100 and 13 at 13.00 give an amount of 113 in that bucket, and their taxes are summed in
        // the same way.
        BigDecimal taxFeeAmount = taxAmountByRate.get(taxPercent);
        if (taxFeeAmount == null) {
            taxAmountByRate.put(taxPercent, totalPriceWithTags);
            taxBaseByRate.put(taxPercent, finalTax);
        } else {
            taxFeeAmount = taxFeeAmount.add(totalPriceWithTags);
            taxAmountByRate.put(taxPercent, taxFeeAmount);

            BigDecimal taxBase = taxBaseByRate.get(taxPercent);
            taxBase = taxBase.add(finalTax);
            taxBaseByRate.put(taxPercent, taxBase);
        }

        // An untaxed service fee is still added, with zero tax, to the 0.00 bucket so that the
        // amount column of the tax summary covers the whole bill. The method then returns before
        // the taxed path.
        if (serviceTax == null || serviceTax.compareTo(BigDecimal.ZERO) == 0) { // 若serviceTax为空则表明服务费没有计税
            // 为了统计总金额，所以也需要加入
            if (serviceTax == null) {
                serviceTax = BigDecimal.ZERO;
            }
            BigDecimal key = BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP);
            BigDecimal amount = taxAmountByRate.get(key);
            if (amount == null) {
                taxAmountByRate.put(key, serviceFee);
                taxBaseByRate.put(key, serviceTax);
            } else {
                amount = amount.add(serviceFee);
                taxAmountByRate.put(key, amount);
                BigDecimal base = taxBaseByRate.get(key);
                base = base.add(serviceTax);
                taxBaseByRate.put(key, base);
            }
            return;
        }

        // 计算出服务费对应的税率
        taxPercent = taxRate;
        // taxRate is assigned by the caller just before this call. This path runs only when
        // serviceTax is non-zero, which the callers compute only from a non-null, non-zero
        // taxRate, so setScale has a value to work on.
        taxPercent = taxPercent.setScale(2, BigDecimal.ROUND_HALF_UP);

        taxFeeAmount = taxAmountByRate.get(taxPercent);
        if (taxFeeAmount == null) {
            taxAmountByRate.put(taxPercent, serviceFee);
            taxBaseByRate.put(taxPercent, serviceTax);
        } else {
            taxFeeAmount = taxFeeAmount.add(serviceFee);
            taxAmountByRate.put(taxPercent, taxFeeAmount);

            BigDecimal taxBase = taxBaseByRate.get(taxPercent);
            taxBase = taxBase.add(serviceTax);
            taxBaseByRate.put(taxPercent, taxBase);
        }
    }

    /**
     * Builds the printed block for one cart product. It also adds the product's list-price amount
     * and quantity to the receipt totals and, when the template asks for it, feeds the per-rate
     * tax maps. The full products list is passed so that a category heading can show the sum of
     * its whole category.
     */
    private void appendProductLine(Product product, StringBuilder sb, List<Product> products) {
        BigDecimal finalPrice = BigDecimal.ZERO;

        SdkProduct sdkProduct = product.getSdkProduct();
        // 计算统计
        BigDecimal qty = product.getQty();
        BigDecimal total = product.getAmount();

        // The receipt total uses list price times quantity, before discounts. The savings field
        // later subtracts the ticket total from this figure.
        BigDecimal orginalTotal = sdkProduct.getSellPrice().multiply(qty);
        totalAmount = totalAmount.add(orginalTotal);
        totalQty = totalQty.add(qty);

        String categoryStr = "";
        // A category heading is emitted only when the category changes from the previous product.
        // The list was sorted by category name beforehand, so each category heading appears once.
        // Combo promotion items never start or get counted in a heading.
        if (showCategory
                && !product.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)
                && sdkProduct.getSdkCategory() != null) {
            if (!lastCategoryName.equals(sdkProduct.getSdkCategory().getName())) {
                lastCategoryName = sdkProduct.getSdkCategory().getName();
                BigDecimal categoryTotal = BigDecimal.ZERO;
                // Sums the discounted amount of every non-combo product in the same category.
                // Example: two products in one category at 12.00 and 8.00 produce a heading that
                // shows 20.00 on the first of them.
                for (Product p : products) {
                    if (!p.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)
                            && p.getSdkProduct().getSdkCategory() != null
                            && lastCategoryName.equals(p.getSdkProduct().getSdkCategory().getName())) {
                        categoryTotal = categoryTotal.add(p.getAmount());
                    }
                }
                categoryStr = ManagerApp.getInstance().getString(R.string.sell_print_amount, NumberUtils.formatAmount(categoryTotal));
                categoryStr = ">>" + lastCategoryName + categoryStr;
            }
        }

        BigDecimal taxFee = BigDecimal.ZERO;
        String separator;
        // The separator also decides how the remarks are printed later. With a newline separator
        // appendItemLine appends the text as is; with a comma it is wrapped to the paper width.
        if (layoutTemplate.contains("#{备注-换行}")) {  // 如果模板包含换行则替换成换行
            separator = printer.newlineString;
        } else {
            separator = ",";
        }

        String codeAndRemarks;
        List<SdkProductAttribute> tags = product.getTags();
        String attrStr = SellingManager.getAttrSummary(product.getSdkProduct());
        if ((product.getRemarks() != null && !product.getRemarks().equals(""))
                || product.getTags() != null && product.getTags().size() > 0) {
            if (ListUtils.isNotEmpty(tags)) {
                for (SdkProductAttribute sdkProductAttribute : tags) {
                    // Tags whose original value is zero are skipped. Each remaining tag adds its
                    // original value times quantity to totalAmount and its current value times
                    // quantity to totalExtraAmount. Example: an original of 2 at quantity 3 adds 6
                    // to totalAmount.
                    BigDecimal tmpOriginalTagAmount = NumberUtils.toBigDecimal(sdkProductAttribute.getOriginalAttributeValue());

                    // 售价为0的标签不计入统计中
                    if (tmpOriginalTagAmount.compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }

                    BigDecimal tmpTagsAmount = new BigDecimal(sdkProductAttribute.getAttributeValue()).multiply(product.getQty());
                    BigDecimal tmpOriginalTagsAmount = tmpOriginalTagAmount.multiply(product.getQty());
                    totalAmount = totalAmount.add(tmpOriginalTagsAmount);
                    totalExtraAmount = totalExtraAmount.add(tmpTagsAmount);
                }
            }
            StringBuffer attributeStr = RamState.joinAttributeNamesWith(tags, true, separator);

            String orderSource = this.ticket.getOrderSource();
            // For order sources other than the R.string.order_source_ziying text, the attribute
            // summary is dropped. This applies only when the product has remarks or tags.
            if (orderSource != null && !orderSource.equals(getResourceString(R.string.order_source_ziying))) {
                attrStr = "";
            }

            // The text is assembled as attribute summary, then product remark, then tag names,
            // each joined by the separator. Empty parts and their separators are left out.
            // Example: summary "L" and remark "no ice" with a comma separator give "L,no ice".
            String remark = product.getRemarks();
            if (remark != null && !remark.equals("")) {
                if (attrStr.equals("")) {
                    codeAndRemarks = remark;
                } else {
                    codeAndRemarks = attrStr + separator + remark;
                }
            } else {
                codeAndRemarks = attrStr;
            }

            if (attributeStr.length() > 0) {
                if (codeAndRemarks.length() > 0) {
                    codeAndRemarks = codeAndRemarks + separator + attributeStr;
                } else {
                    codeAndRemarks = attributeStr.toString();
                }
            }
        } else {
            codeAndRemarks = attrStr;
        }

        BigDecimal sellPrice = product.getSdkProduct().getSellPrice();
        String sellPriceStr = NumberUtils.formatAmount(sellPrice);
        String totalStr = NumberUtils.formatAmount(total);
        // A time-based quantity string takes precedence. Otherwise the uepay app prints the
        // quantity with its base unit and other apps print only the number.
        String qtyStr = product.covertQty2Time();
        if (qtyStr == null) {
            if (AppSettings.appName.equals("uepay")) {
                qtyStr = ProductFactory.formatQtyWithUnit(product.getBaseUnitName(), qty);
            } else {
                qtyStr = NumberUtils.formatDefault(qty);
            }
        }
        String name = SellingManager.getProductNameWithAttr(product.getSdkProduct());
        String barcode = product.getSdkProduct().getBarcode();
        taxFee = product.getTaxFee();

        BigDecimal tagsAmount = product.getTagsAmount();
        product.getOriginalTagsAmount();
        BigDecimal finalOriginalTotal = total;
        // When barcode tickets are on and the item carries tax, the tax-free price is used
        // instead. Example: total 23.00, tags 2.00, tax 1.00 and quantity 2 give (23 − 2 − 1) / 2
        // = 10.000 per unit, and sellPrice switches to the product's price without tax.
        if (AppSettings.ticketBarcodeEnabled && qty.compareTo(BigDecimal.ZERO) > 0
                && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
            // 计算无税单价
            sellPrice = sdkProduct.getSellPriceWithoutTax();
            finalOriginalTotal = total.subtract(tagsAmount).subtract(taxFee).divide(qty, 3, BigDecimal.ROUND_HALF_UP);
        }

        BigDecimal serviceFee;
        BigDecimal serviceTax;
        // Tax grouping runs only when the template has the #{整单税控} placeholder. taxRate is
        // refreshed from the user option on every item, before accumulateTax reads it.
        if (hasWholeTaxControl) {
            serviceFee = product.getServiceFee();
            taxRate = RamState.userOption.getTaxFeeRate();

            serviceTax = BigDecimal.ZERO;
            if (AppSettings.memberCardEnabled && serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
                // 计算出服务费需要应收的税款
                if (taxRate != null && taxRate.compareTo(BigDecimal.ZERO) != 0) {
                    // Service tax is fee times rate divided by 100 at five decimals. Example: a
                    // fee of 10 at rate 6 gives 0.60000. Without member cards, or with a zero
                    // rate, the service tax stays zero and the fee goes to the 0.00 bucket.
                    serviceTax = serviceFee.multiply(taxRate).divide(NumberUtils.ONE_HUNDRED, 5, BigDecimal.ROUND_HALF_EVEN);
                }
            }

            // If the product's own tax rate is non-zero under barcode tickets, the tag amount is
            // added back. The bucket amount then covers tags as well as the per-unit tax-free
            // figure from above.
            if (AppSettings.ticketBarcodeEnabled && sdkProduct.getTaxFeeRate().compareTo(BigDecimal.ZERO) != 0) {
                accumulateTax(sdkProduct, taxFee, finalOriginalTotal.add(tagsAmount), serviceFee, serviceTax);
            } else {
                accumulateTax(sdkProduct, taxFee, finalOriginalTotal, serviceFee, serviceTax);
            }
        }

        String price;
        // The shown unit price is the discounted total divided by quantity. Products that disable
        // discounts print "--" instead.
        if (!sdkProduct.isDisableDiscountProduct()) {
            price = NumberUtils.formatAmount(NumberUtils.divideNineDigits(total, qty));
        } else {
            price = "--";
        }

        String guiderName = null;
        String guiderNumber = null;

        List<SdkGuider> sdkGuiders = product.getSdkGuiders();
        if (ListUtils.isNotEmpty(sdkGuiders)) {
            StringBuilder guiderBuilder = new StringBuilder(32);
            StringBuilder guiderNumberBuilder = new StringBuilder(32);

            // Names and job numbers are joined with commas. The list is non-empty here, so at
            // least one trailing comma exists for deleteCharAt to remove.
            for (SdkGuider guider : sdkGuiders) {
                guiderBuilder.append(guider.getName());
                guiderBuilder.append(",");

                guiderNumberBuilder.append(guider.getJobNumber());
                guiderNumberBuilder.append(",");
            }

            guiderBuilder.deleteCharAt(guiderBuilder.length() - 1);
            guiderNumberBuilder.deleteCharAt(guiderNumberBuilder.length() - 1);

            guiderName = guiderBuilder.toString();
            guiderNumber = guiderNumberBuilder.toString();
        }

        BigDecimal finalDiscount = DeviceUtil.toDisplayDiscount(product.getPromotionDiscount());
        String finalDiscountStr = NumberUtils.formatDefault(finalDiscount);

        // An item with zero amount and no manual discount is marked as free by prefixing the
        // localized free label to its name.
        if (product.getAmount().floatValue() == 0 && product.getManualDiscount().floatValue() == 0) {
            String printFreeProductRulePromotion = "[" + getResourceString(R.string.product_print_free) + "]";
            name = printFreeProductRulePromotion + name;
        }
        String unitName = getUnitName(product.getSdkProduct());
        String originalTotalStr = NumberUtils.formatAmount(orginalTotal.add(finalPrice));

        // 生产日期和保质期
        String productionDate = sdkProduct.getProductionDate();
        int shelfLife = sdkProduct.getShelfLife();

        // A product in a group (group uid above 0) is printed as a group member, and
        // appendItemLine blanks its price columns. The package header line is written by
        // appendGroupHeader before this call.
        appendItemLine(product.getGroupUid() > 0, sb, sellPriceStr, totalStr, qtyStr,
                name, barcode, price, codeAndRemarks, guiderName, guiderNumber,
                taxFee, finalDiscountStr, NumberUtils.formatAmount(sellPrice), unitName, originalTotalStr, categoryStr, productionDate, shelfLife);
    }

    /**
     * Must run before appendProductLine for each product in order, because it compares with the
     * batch uid of the previous product. A new group batch prints a divider (unless it is the
     * first group) and then a package line such as "* name(symbol 12.00)   X 1". Leaving a group
     * for an ungrouped product prints a closing divider.
     */
    private void appendGroupHeader(Product product, StringBuilder sb) {
        Logger.printChunked("XXXX lastGroupBatchUid = " + lastGroupBatchUid);
        if (product.getGroupUid() > 0) {
            if (this.lastGroupBatchUid != product.getGroupBatchUId()) {
                if (this.lastGroupBatchUid != 0) {
                    sb.append(lineWrapper.dividerLine());
                }
                this.lastGroupBatchUid = product.getGroupBatchUId();

                TicketItemPackage ticketItemPackage = product.getTicketItemPackage();
                if (ticketItemPackage != null) {
                    BigDecimal qty = ticketItemPackage.getQty();
                    BigDecimal price = ticketItemPackage.getPrice();
                    sb.append("* " + ticketItemPackage.getName() + "(" + AppConstants.currencySymbol + NumberUtils.formatAmount(price) + ")" + "   X " + NumberUtils.formatDefault(qty)
                            + printer.newlineString);
                }
            }
        } else {
            if (this.lastGroupBatchUid != 0) {
                sb.append(lineWrapper.dividerLine());
            }
            this.lastGroupBatchUid = 0;
        }
    }

    /**
     * Fills the per-item line template with one item's values and appends the result to sb. The
     * name column gets special width handling based on the spaces after the name placeholder in
     * the template. The remark text is then appended below the line. The remark parameter carries
     * the product name that fills #{商品名称}.
     */
    private void appendItemLine(boolean isGroup, StringBuilder sb, String price,
                                String total, String qty, String remark, String barcode,
                                String finalPrice, String codeAndremarks,
                                String guiderName, String guiderNumber, BigDecimal taxFee, String finalDiscountStr, String priceWithoutTax,
                                String unitName, String originalTotalStr, String categoryStr, String productionDate, int shelfLife) {
        if (barcode == null) {
            barcode = "";
        }

        // When all four simple fields (quantity, discounted price, unit price, subtotal) are on
        // the line, the name is held to 17 columns. Otherwise it may use 19.
        int simpleItemCount = countSimpleFields(layoutTemplate);
        if (simpleItemCount == 4) {
            nameMaxWidth = 17;
        } else {
            nameMaxWidth = 19;
        }

        String result = layoutTemplate;
        // Checked before the placeholders are stripped. A bold #{备注} in the template causes the
        // remark text appended below the item to be printed bold too.
        boolean remarkWrap = result.contains(printer.boldStart + "#{备注}" + printer.styleEnd);
        // Remark placeholders are removed from the line itself, together with their newline where
        // present, because remarks are printed as their own lines after the item. The colour-size
        // placeholder is always emptied.
        result = result.replace(printer.boldStart + "#{备注}" + printer.styleEnd + "\n", "").replace("#{备注}\n", "").replace("#{备注}", "")
                .replace("#{备注-换行}\n", "").replace("#{备注-换行}", "")
                .replace("#{条码}", barcode).replace("#{颜色尺码}", "");

        String priceStr = price;
        String totalStr = total;
        // Group members keep their quantity but print blanks for unit price and subtotal, and for
        // the other money columns below. The package line already carries the price.
        if (isGroup) {
            priceStr = " ";
            totalStr = " ";
        }
        // Each money column is padded on the left to priceColumnWidth, using the printer's
        // character widths, so the numbers line up right. The original-total column gets one extra
        // column.
        result = result.replace("#{单价}", StringUtil.alignRight(' ', priceColumnWidth, priceStr, printer))
                .replace("#{数量}", StringUtil.alignRight(' ', qtyColumnWidth, qty, printer))
                .replace("#{小计}", StringUtil.alignRight(' ', priceColumnWidth, totalStr, printer))
                .replace("#{折后价}", StringUtil.alignRight(' ', priceColumnWidth, isGroup ? " " : finalPrice, printer))
                .replace("#{导购员}",
                        guiderName == null ? getResourceString(R.string.null_str) : guiderName)
                .replace("#{导购员编号}",
                        guiderNumber == null ? getResourceString(R.string.null_str) : guiderNumber)
                .replace("#{单位}", unitName)
                .replace("#{税费}", StringUtil.alignRight(' ', priceColumnWidth, isGroup ? " " : NumberUtils.formatAmount(taxFee), printer))
                .replace("#{折扣}", StringUtil.alignRight(' ', priceColumnWidth, isGroup ? " " : finalDiscountStr, printer))
                .replace("#{税后单价}", StringUtil.alignRight(' ', priceColumnWidth, isGroup ? " " : priceWithoutTax, printer))
                .replace("#{商品原价小计}", StringUtil.alignRight(' ', priceColumnWidth + 1, isGroup ? " " : originalTotalStr, printer))
                .replace("#{商品含税标记}", (taxFee != null && taxFee.compareTo(BigDecimal.ZERO) > 0) ? "S" : "Z");
        // An empty category heading removes the placeholder only together with its trailing
        // newline. A heading placed mid-line is left for the cleanup after the item loop in
        // toPrintStrings.
        if (TextUtils.isEmpty(categoryStr)) {
            result = result.replace("#{品类}\n", "");
        } else {
            result = result.replace("#{品类}", categoryStr);
        }
        // A missing date, or the literal text "null" from storage, removes the field and its line
        // break.
        if (TextUtils.isEmpty(productionDate) || productionDate.equalsIgnoreCase("null")) {
            result = result.replace("#{生产日期}\n", "").replace("#{生产日期}", "");
        } else {
            result = result.replace("#{生产日期}", productionDate);
        }
        if (shelfLife > 0) {
            result = result.replace("#{保质期}", shelfLife + "");
        } else {
            result = result.replace("#{保质期}\n", "").replace("#{保质期}", "");
        }

        // The spaces written after the name placeholder in the template count as extra name width.
        // Example: "#{商品名称}  #{单价}" has two spaces, so nameSpaceLength becomes 1 after the
        // reduction below. One space always stays between the name and the next column.
        int tagIndex = layoutTemplate.indexOf("#{商品名称}");
        if (tagIndex >= 0) {
            this.nameSpaceLength = 0;
            int length = layoutTemplate.length();
            tagIndex += "#{商品名称}".length();
            while (tagIndex < length && layoutTemplate.charAt(tagIndex) == ' ') {
                this.nameSpaceLength++;
                tagIndex++;
            }

            if (this.nameSpaceLength > 1) {
                this.nameSpaceLength -= 1;
            }

            Logger.error("dev", "productNameSpaceLenth===" + this.nameSpaceLength);

            // Width is measured in printed columns, so a double-width glyph counts as two when
            // deciding whether the name overflows its column.
            int len = StringUtil.printWidth(remark, printer);
            boolean newLine = result.contains("#{商品名称}" + "\n");
            Logger.error("dev", "needNewLine===" + newLine);
            // There are three cases. A name that exceeds the column plus its spaces is wrapped
            // over several lines. A name that exceeds only the column is padded in place. A short
            // name, or a name alone on its line, is padded to the column plus its spaces, capped
            // at nameMaxWidth.
            if (!newLine && len > nameColumnWidth) {
                if (len > (nameColumnWidth + this.nameSpaceLength)) {
                    // The template is rebuilt line by line into sb. Lines without the name are
                    // copied unchanged. The name line gets the first wrapped piece, and
                    // continuation lines are indented under the name's starting column.
                    String[] temp = result.split("\n");
                    for (String s : temp) {
                        if (s.contains("#{商品名称}")) {
                            StringBuilder emptyLeftBuilder = new StringBuilder();
                            String empty = s.substring(0, s.indexOf("#{商品名称}"));

                            if (empty.contains(printer.largeStart)) {
                                empty = empty.replace(printer.largeStart, "");
                            }
                            if (empty.contains(printer.boldStart)) {
                                empty = empty.replace(printer.boldStart, "");
                            }
                            if (empty.contains(printer.styleEnd)) {
                                empty = empty.replace(printer.styleEnd, "");
                            }
                            // The indent is the printed width of the text before the placeholder,
                            // after removing style markers, which take no column space.
                            int emptyLength = StringUtil.printLength(empty, false, printer);
                            for (int i = 0; i < emptyLength; i++) {
                                emptyLeftBuilder.append(' ');
                            }

                            // 因为数量和小计和商品名称要显示在一行
                            // 所以当模板只含有一个简单字段时，商品名称宽度取两倍
                            int width = this.nameColumnWidth + this.nameSpaceLength;
                            // With only one simple field, that field shares the line with the
                            // name, so the name may take two column widths. Example: a name column
                            // of 12 gives 24.
                            if (simpleItemCount == 1) {
                                width = 2 * this.nameColumnWidth;
                            } else if (width > nameMaxWidth) {
                                width = nameMaxWidth;
                            }

                            List<String> wrappedRemarks = lineWrapper.splitByWidth(remark, width);
                            for (int i = 0; i < wrappedRemarks.size(); i++) {
                                if (i == 0) {
                                    String firstPart = wrappedRemarks.get(0);
                                    // A piece narrower than the width gets a trailing space, so it
                                    // does not run into the next column.
                                    if (StringUtil.printWidth(firstPart, printer) < width) {
                                        // 如果没有补齐到空格长度的话增加一个空格避免跟数量挨在一起
                                        firstPart = firstPart + " ";
                                    }
                                    if (this.nameSpaceLength > 0) {
                                        StringBuilder spaceStr = new StringBuilder();
                                        spaceStr.append("#{商品名称}");
                                        for (int j = 0; j < this.nameSpaceLength; j++) {
                                            spaceStr.append(' ');
                                        }
                                        Logger.error("dev", "====" + spaceStr + "====");
                                        s = s.replace(spaceStr.toString(), StringUtil.alignLeft(' ', width, firstPart, printer));
                                    } else {
                                        s = s.replace("#{商品名称}",
                                                StringUtil.alignLeft(' ', width, firstPart, printer));
                                    }
                                    sb.append(s + printer.newlineString);
                                    // The whole item has already gone into sb through this loop,
                                    // so result is cleared and the later sb.append(result) adds
                                    // nothing.
                                    result = "";
                                } else {
                                    // A continuation piece takes the large or bold style of its
                                    // template line, so the wrapped name prints in the same font
                                    // as its first line.
                                    if (StringUtil.isNotEmpty(printer.largeStart) && s.contains(printer.largeStart)) {
                                        String styledPart = printer.largeStart + wrappedRemarks.get(i) + printer.styleEnd;
                                        sb.append(emptyLeftBuilder.toString() + StringUtil.alignLeft(' ', maxLineLen - 2, styledPart, printer) + printer.newlineString);
                                    } else if (StringUtil.isNotEmpty(printer.boldStart) && s.contains(printer.boldStart)) {
                                        String styledPart = printer.boldStart + wrappedRemarks.get(i) + printer.styleEnd;
                                        sb.append(emptyLeftBuilder.toString() + StringUtil.alignLeft(' ', maxLineLen - 2, styledPart, printer) + printer.newlineString);
                                    } else {
                                        sb.append(emptyLeftBuilder.toString() + StringUtil.alignLeft(' ', maxLineLen - 2, wrappedRemarks.get(i), printer) + printer.newlineString);
                                    }
                                }
                            }
                        } else {
                            sb.append(s + printer.newlineString);
                        }
                    }
                } else {
                    StringBuffer spaceBuilder = new StringBuffer();
                    for (int j = 0; j < this.nameSpaceLength; j++) {
                        spaceBuilder.append(' ');
                    }
                    // The name fits within the column plus its spaces. It is padded to
                    // nameColumnWidth unless that sum exceeds nameMaxWidth, in which case the cap
                    // is used. The trailing spaces in the template are replaced along with the
                    // placeholder.
                    int width = nameColumnWidth + this.nameSpaceLength > nameMaxWidth ? nameMaxWidth : nameColumnWidth;
                    Logger.printChunked("PPPPPP spaceBuf = " + spaceBuilder);
                    result = result.replace("#{商品名称}" + spaceBuilder, StringUtil.alignLeft(' ', width, remark, printer));
                }
            } else {
                int width = nameColumnWidth + this.nameSpaceLength;
                StringBuffer spaceBuilder = new StringBuffer();
                for (int j = 0; j < this.nameSpaceLength; j++) {
                    spaceBuilder.append(' ');
                }
                if (width > nameMaxWidth) {
                    width = nameMaxWidth;
                }
                Logger.printChunked("PPPPPP spaceBuf = " + spaceBuilder);
                result = result.replace("#{商品名称}" + spaceBuilder, StringUtil.alignLeft(' ', width, remark, printer));
            }
        }

        // In the wrapping case result is empty here. Otherwise this writes the completed line
        // template.
        sb.append(result);

        // Remarks that already contain printer newlines, because the template asked for line
        // breaks, are written verbatim and ended with one newline. Otherwise the comma-joined text
        // is wrapped to the paper width.
        if (codeAndremarks != null && !codeAndremarks.equals("")) {
            if (remarkWrap) {
                codeAndremarks = printer.boldStart + codeAndremarks + printer.styleEnd;
            }
            if (codeAndremarks.contains(printer.newlineString)) {
                sb.append(codeAndremarks);
                sb.append(printer.newlineString);
            } else {
                List<String> wrappedItemDescriptionLines = lineWrapper.wrapLines(codeAndremarks);
                for (String wrappedItemDescriptionLine : wrappedItemDescriptionLines) {
                    sb.append(wrappedItemDescriptionLine);
                }
            }
        }

    }

    /**
     * 获取发票二维码
     */
    private String buildInvoiceUrl() {
        // The ticket serial number is used as the query key. When it is empty the web order number
        // is used instead. The account comes from the logged-in session. The result is wrapped in
        // an #INVOICE marker by toPrintStrings.
        String invoiceApiUri = "&ticketSn=" + ticket.getSdkTicket().getSn();

        if (StringUtil.isEmpty(ticket.getSdkTicket().getSn())) {
            invoiceApiUri = "&webOrderNo=" + ticket.getSdkTicket().getWebOrderNo();
        }

        invoiceApiUri = ApiUrls.URL_INVOICE
                + "invoice/Home/MyInvoice?account="
                + RamState.account.getAccount()
                + invoiceApiUri;
        return invoiceApiUri;
    }

    // 打印的是具体数量小计的简单格式
    private int countSimpleFields(String itemTemplate) {
        // Counts how many of the four placeholders (quantity, discounted price, unit price,
        // subtotal) the item template contains. The result is 0 to 4, and appendItemLine tests it
        // for 4 and for 1.
        int count = 0;
        if (itemTemplate.contains("#{数量}")) {
            count++;
        }
        if (itemTemplate.contains("#{折后价}")) {
            count++;
        }
        if (itemTemplate.contains("#{单价}")) {
            count++;
        }
        if (itemTemplate.contains("#{小计}")) {
            count++;
        }
        Logger.error("dev", "isSimpleProductItem cnt ===" + count);
        return count;
    }

    /**
     * Returns null when there are no items or none has nutrient data. Cart products are used when
     * present, ticket items otherwise. Paper up to 32 gets the narrow table, and wider paper the
     * wider one.
     */
    private String buildNutrientLines() {
        if (!ListUtils.isNotEmpty(this.products) && !ListUtils.isNotEmpty(ticketItems)) {
            return null;
        }

        List<SdkProductNutrient> nutrients = new ArrayList<>();
        String qtyDayStr = null;
        if (ListUtils.isNotEmpty(this.products)) {
            for (Product product : this.products) {
                List<SdkProductNutrient> tmpNutrients = ProductNutrientDao.getInstance().getNutrients(product.getSdkProduct().getUid(), product.getQty());
                if (tmpNutrients.size() > 0) {
                    nutrients.addAll(tmpNutrients);
                }
            }
        } else {
            for (SdkTicketItem sdkTicketItem : ticketItems) {
                List<SdkProductNutrient> tmpNutrients = ProductNutrientDao.getInstance().getNutrients(sdkTicketItem.getSdkProduct().getUid(), sdkTicketItem.getQuantity());
                if (tmpNutrients.size() > 0) {
                    nutrients.addAll(tmpNutrients);
                }
            }

        }


        if (nutrients.size() > 0) {
            // Entries of the same nutrient from different items are merged before printing.
            // Because a HashMap is used, the table order is not the item order.
            mergeNutrients(nutrients);
            StringBuilder nutrientBuilder = new StringBuilder();
            String tableHead = null;

            String format = null;

            int itemNameWidth = 12;
            int pricePriceWidth = 8;

            // Paper wider than 32 columns gets a wider name column (22) and a wider amount column
            // (12). The leisure food industry gets different column titles.
            if (maxLineLen <= 32) {
                if (RamState.isLeisureFoodIndustry()) {
                    tableHead = "用品成份             数值   单位\n";
                } else {
                    tableHead = "项目             含量 每日摄入量\n";
                }
                format = "#{项目} #{含量} #{每日摄入量}\n";
            } else {
                if (RamState.isLeisureFoodIndustry()) {
                    tableHead = "用品成份                            数值    单位\n";
                } else {
                    tableHead = "项目                            含量  每日摄入量\n";
                }
                format = "#{项目}  #{含量}  #{每日摄入量}\n";
                itemNameWidth = 22;
                pricePriceWidth = 12;
            }
            nutrientBuilder.append(tableHead);
            for (SdkProductNutrient nutrient : nutrients) {
                String itemName = StringUtil.alignLeft(' ', itemNameWidth, nutrient.getNutrientName(), printer);
                String priceStr = NumberUtils.formatDefault(nutrient.getQuantity()) + nutrient.getNutrientUnitName();
                priceStr = StringUtil.alignRight(' ', pricePriceWidth, priceStr, printer);
                BigDecimal standardQuantity = nutrient.getStandardQuantity();
                if (standardQuantity != null && standardQuantity.compareTo(BigDecimal.ZERO) > 0) {
                    // The daily share is quantity divided by standard quantity, rounded to two
                    // places, then times 100. Example: 30 over a standard of 200 gives 0.15,
                    // printed as 15 with a percent sign. A standard that is zero or missing leaves
                    // the column empty.
                    qtyDayStr = NumberUtils.formatDefault(nutrient.getQuantity().divide(standardQuantity, 2, RoundingMode.HALF_UP).multiply(NumberUtils.ONE_HUNDRED)) + "%";
                    qtyDayStr = StringUtil.alignRight(' ', 10, qtyDayStr, printer);
                    Logger.error("dev", "=====qtyDayStr ===" + qtyDayStr);
                } else {
                    qtyDayStr = "";
                }
                nutrientBuilder.append(format.replace("#{项目}", itemName).replace("#{含量}", priceStr).replace("#{每日摄入量}", qtyDayStr));
            }
            return nutrientBuilder.toString();
        }
        return null;
    }

    /**
     * 获取单位
     */
    private String getUnitName(SdkProduct sdkProduct) {
        // Falls back to the R.string.cnt_fen text when the product has no base unit record.
        String unitName = getResourceString(R.string.cnt_fen);

        if (sdkProduct != null) {
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
            if (baseUnit != null) {
                SyncProductUnit syncProductUnit = baseUnit.getSyncProductUnit();
                if (syncProductUnit != null) {
                    unitName = syncProductUnit.getName();
                }
            }
        }

        return unitName;
    }

    /**
     * Builds a block with one line per shopping card used on the ticket. Cards with the same uid
     * are merged first. Each line shows the amount used and the validity, plus the remaining
     * balance on normal sales. The block is empty when no card was used.
     */
    private String buildShoppingCardInfo() {
        List<ShoppingCardCost> shoppingCardCostList = this.ticket.getShoppingCardCostList();
        String shoppingCardInfo = "";
        if (shoppingCardCostList != null && shoppingCardCostList.size() > 0) {
            // 去重
            final List<ShoppingCardCost> noReplaceContainer = new ArrayList<>(
                    shoppingCardCostList.size());

            // Merging adds each repeat card's amount onto the first card object with that uid.
            // That object comes from the ticket's own list, so its amount is changed there too.
            for (ShoppingCardCost sourceItem : shoppingCardCostList) {
                boolean notExists = true;

                for (ShoppingCardCost targetItem : noReplaceContainer) {
                    if (targetItem.getUid() == sourceItem.getUid()) {
                        notExists = false;

                        targetItem.setAmount(targetItem.getAmount().add(
                                sourceItem.getAmount()));
                        break;
                    }
                }

                if (notExists) {
                    noReplaceContainer.add(sourceItem);
                }
            }

            for (ShoppingCardCost shoppingCardCost : noReplaceContainer) {
                if (shoppingCardCost.getName() == null)
                    continue;

                String expireStr = "";
                String start = shoppingCardCost.getStartUseDateTime();
                String end = shoppingCardCost.getExpireDateTime();
                // Only the first 10 characters of each date string are printed, so both dates are
                // expected to be at least that long when present. Each of the four start and end
                // combinations has its own wording.
                if (!StringUtil.isEmpty(start)) {
                    if (!StringUtil.isEmpty(end)) {
                        expireStr = "此卡有效期:[" + start.substring(0, 10) + "至" + end.substring(0, 10) + "]";
                    } else {
                        expireStr = "此卡有效期:" + start.substring(0, 10) + "起";
                    }
                } else {
                    if (!StringUtil.isEmpty(end)) {
                        expireStr = "此卡有效期:至" + end.substring(0, 10);
                    } else {
                        expireStr = "此卡有效期:永久有效";
                    }
                }

                BigDecimal amount = shoppingCardCost.getAmount();
                boolean isReverse = this.ticket.getSdkTicket().getReversed() == 1;
                boolean isRefund = this.ticket.getSdkTicket().getRefund() == 1;
                // Reversed and refunded tickets print the amount as negative and skip the balance,
                // because the stored balance does not reflect the return.
                if (isReverse || isRefund) {
                    amount = amount.negate();
                }

                String amountStr = "本次使用：" + NumberUtils.formatDefault(amount) + ",";
                String name = shoppingCardCost.getName() == null ? "" : shoppingCardCost.getName();
                BigDecimal realAmount = shoppingCardCost.getBalance();

                if (isReverse || isRefund || realAmount == null) {
                    shoppingCardInfo += "[" + name + "]" + amountStr + expireStr + "\n";
                } else {
                    // The balance shown is the stored balance minus this use. Example: balance 100
                    // and use 30 print 70.
                    shoppingCardInfo += "[" + name + "]" + "可用余额：" + NumberUtils.formatDefault(realAmount.subtract(amount)) + "," + amountStr + expireStr + "\n";

                }
            }
        }

        if (!StringUtil.isEmpty(shoppingCardInfo)) {
            shoppingCardInfo = "* 购物卡信息:\n" + shoppingCardInfo;
        }

        Logger.printChunked("shoppingCardCost......str=" + shoppingCardInfo);
        return shoppingCardInfo;
    }

    /**
     * Lays out the tax table title: the summary label, a gap, the amount label and the tax label
     * ending at the right edge. It also sets taxSummaryWidth and taxAmountWidth for
     * buildTaxSummary. Example: on 32-column paper with labels measuring 12 columns, the gap is
     * (32 − 12) × 7 / 10 = 14.
     */
    private final String buildTaxHeader() {
        // 打印税控的标题和税额
        StringBuffer sb = new StringBuffer(maxLineLen);
        String headerLabels = getResourceString(R.string.tax_summary) + getResourceString(R.string.amount) + getResourceString(R.string.tax);
        int width = (maxLineLen - StringUtil.printWidth(headerLabels, printer)) * 7 / 10;

        String taxSummaryTitle = getResourceString(R.string.tax_summary) + getResourceString(R.string.amount);
        // The left part of each summary row spans the gap plus the summary and amount labels. The
        // tax column gets the rest of the line.
        taxSummaryWidth = width + StringUtil.printWidth(taxSummaryTitle, printer);
        taxAmountWidth = maxLineLen - taxSummaryWidth;

        int taxTitleLength = StringUtil.printWidth(getResourceString(R.string.tax), printer);
        sb.append(getResourceString(R.string.tax_summary));
        for (int i = 0; i < width; i++) {
            sb.append(" ");
        }
        sb.append(getResourceString(R.string.amount));
        for (int i = 0; i < taxAmountWidth - taxTitleLength; i++) {
            sb.append(" ");
        }
        sb.append(getResourceString(R.string.tax));
        sb.append(printer.newlineString);

        return sb.toString();
    }

    /**
     * Concatenates the TW QR payload in this order: invoice number, date, random number, the hex
     * sale amount, the hex total amount, a fixed eight-zero field, the business id, the encrypted
     * data and a fixed tail. Amounts are plain strings without trailing zeros before hex
     * conversion.
     */
    private String buildTwQrCode(TicketExt ticketExt) {
        // 组合二维码字段
        StringBuilder twQrCodeSb = new StringBuilder(ticketExt.getTwInvoiceNo());
        String firstQrCode = null;
        String twInvoiceDate = ticketExt.getTwInvoiceDatetime();
        String totalAmount = ticket.getSdkTicket().getTotalAmount().stripTrailingZeros().toPlainString();
        String saleAmount = totalAmount;
        // With a buyer on the invoice, the sale amount is the total minus the tax rounded to a
        // whole number. Example: total 105 and tax 4.76 give 105 − 5 = 100. Without a buyer it
        // equals the total.
        if (!TextUtils.isEmpty(ticketExt.getTwInvoiceBuyer())) {
            BigDecimal taxFee = ticket.getSdkTicket().getTaxFee();
            taxFee = taxFee.setScale(0, BigDecimal.ROUND_HALF_UP);

            saleAmount = ticket.getSdkTicket().getTotalAmount().subtract(taxFee).stripTrailingZeros().toPlainString();
        }
        String hexSaleAmount = toHex(saleAmount);
        String hexTotalAmount = toHex(totalAmount);
        Logger.printChunked("xxx--->saleAmount===" + saleAmount + "totalAmount===" + totalAmount);
        Logger.printChunked("xxx--->hexSaleAmount===" + hexSaleAmount + "hexTotalAmount===" + hexTotalAmount);
        // 年月日 格式必须是民国年 所以要-1911
        int rocYear = Integer.parseInt(twInvoiceDate.substring(0, 4)) - 1911;
        // The invoice datetime must start with eight digits of year, month and day, or the
        // substrings and parseInt throw.
        String month = twInvoiceDate.substring(4, 6);
        String day = twInvoiceDate.substring(6, 8);
        String twInvoiceEncryptData = ticketExt.getTwInvoiceEncryptData();
        Logger.printChunked("xxx---->" + twInvoiceEncryptData);
        twQrCodeSb.append(rocYear)
                .append(month)
                .append(day)
                .append(ticketExt.getTwInvoiceRandomNumber())
                .append(hexSaleAmount)
                .append(hexTotalAmount)
                .append("00000000")
                .append(InvoiceConfig.getInvoiceBusinessId())
                .append(twInvoiceEncryptData)
                .append(":**********");
        firstQrCode = twQrCodeSb.toString();
        return firstQrCode;
    }

    /**
     * Splits the period string into a three-character year and a month, then prints the year, the
     * preceding month and the given month. A zero is inserted when the month is at most 10.
     * Examples: "10910" gives "109年09-10月" and "10912" gives "109年11-12月".
     */
    private String formatYearMonth(String dateStr) {
        StringBuilder yearMonth = new StringBuilder();
        yearMonth.append(dateStr.substring(0, 3));
        yearMonth.append("年");
        String monthStr = dateStr.substring(3);
        int month = Integer.parseInt(monthStr);
        if (month <= 10) {
            yearMonth.append("0");
        }
        yearMonth.append(month - 1);
        yearMonth.append("-");
        yearMonth.append(monthStr).append("月");
        return yearMonth.toString();
    }

    /**
     * Splits the coupon table the same way as the tax header. Seventy percent of the free space is
     * added to the printed width of the quantity and discount labels to form the first part. The
     * rest of the line is the last column.
     */
    private void computeCouponWidths() {
        String headerLabels = getResourceString(R.string.coupon_name) + getResourceString(R.string.qty) + getResourceString(R.string.discount_money);
        int width = (maxLineLen - StringUtil.printWidth(headerLabels, printer)) * 7 / 10;

        String couponNameTitle = getResourceString(R.string.qty) + getResourceString(R.string.discount_money);
        couponNameWidth = width + StringUtil.printWidth(couponNameTitle, printer);
        couponRemainWidth = maxLineLen - couponNameWidth;
    }

    /**
     * Chooses the stored template by line length. Widths 32, 48 and 64 have their own templates,
     * and any other width, including 42, uses the 80 template. Column widths are then recomputed,
     * because they depend on the template's #item block.
     */
    private void initTemplate() {
        Logger.printChunked("DDDDDD maxLineLen:" + this.maxLineLen);
        switch (this.maxLineLen) {
            case 32:
                this.template = AppSettings.ticketTemplate;
                break;
            case 48:
                this.template = AppSettings.ticketTemplate80;
                break;
            case 64:
                this.template = AppSettings.ticketTemplate110;
                break;
            default:
                this.template = AppSettings.ticketTemplate80;
                break;
        }
        updateColumnWidths();
    }

    /**
     * Keeps one entry per nutrient uid. A repeat entry gets the running sum and replaces the
     * earlier one. Example: quantities 3 and 4 for the same uid leave one entry of 7. The list is
     * then refilled from the map, so its order is the HashMap's order.
     */
    private void mergeNutrients(List<SdkProductNutrient> nutrients) {
        Map<Long, SdkProductNutrient> map = new HashMap<>();
        for (SdkProductNutrient nutrient : nutrients) {
            if (map.containsKey(nutrient.getNutrientUid())) {
                nutrient.setQuantity(map.get(nutrient.getNutrientUid()).getQuantity().add(nutrient.getQuantity()));
            }
            map.put(nutrient.getNutrientUid(), nutrient);
        }
        nutrients.clear();
        nutrients.addAll(map.values());
    }


    @Override
    public ArrayList<String> toPrintStrings(Printer printer) {
        // Synchronizing on the job keeps two concurrent prints from interleaving the shared
        // totals, tax maps and layout fields they both reset and fill.
        synchronized (this) {
            Logger.printChunked("FFFFFF template = " + template);
            this.printer = printer;
            lineWrapper = new LineWrapper(this.printer);
            initTemplate();
            // The totals and trackers are reset so that a second call, for a reprint or another
            // printer, does not add to the figures from the previous call.
            totalQty = BigDecimal.ZERO;
            totalAmount = BigDecimal.ZERO;
            totalExtraAmount = BigDecimal.ZERO;
            lastCategoryName = "";
            lastGroupBatchUid = 0;
            // Template shorthand is turned into the printer's own style codes: double square
            // brackets for bold and square-percent pairs for large text. Carriage returns are
            // removed so lines split only on \n.
            String result = template.replace("[[", printer.boldStart).replace("]]", printer.styleEnd)
                    .replace("[%", printer.largeStart).replace("%]", printer.styleEnd);
            Logger.printChunked("FFFFFF printStr = " + result);
            result = result.replace("\r", "");
            // The tax maps are cleared here because only items visited in this call may feed the
            // tax summary.
            hasWholeTaxControl = result.contains("#{整单税控}");
            taxAmountByRate.clear();
            taxBaseByRate.clear();

            String company = "";
            if (RamState.user != null) {
                company = RamState.user.getCompany();
            }
            if (company != null && !company.equals("")) {
                result = result.replace("#{店名}", company);
            } else {
                result = result.replace("#{店名}", "");
            }

            SdkTicket sdkTicket = this.ticket.getSdkTicket();
            SdkCashier sdkCashier = sdkTicket.getSdkCashier();
            // #{单号} is filled here with the web order number when present, otherwise the serial
            // number.
            result = result.replace("#{收银员姓名}", sdkCashier == null ? "" : sdkCashier.getName())
                    .replace("#{收银员工号}", sdkCashier == null ? "" : sdkCashier.getJobNumber())
                    .replace("#{单据号}", sdkTicket.getSn())
                    .replace("#{单号}",
                            TextUtils.isEmpty(sdkTicket.getWebOrderNo()) ? sdkTicket.getSn() : sdkTicket.getWebOrderNo())
                    .replace("#{流水号}", sdkTicket.getSn())
                    .replace("#{仓库}",
                            this.ticket.getWarehouseUserName() == null ? "" : this.ticket.getWarehouseUserName());

            String stockFlowTypeStr = "";
            if (1 == this.ticket.getStockFlowType()) {
                stockFlowTypeStr = ManagerApp.getInstance().getString(R.string.normal_billing);
            } else if (2 == this.ticket.getStockFlowType()) {
                stockFlowTypeStr = ManagerApp.getInstance().getString(R.string.picking_billing);
            }
            result = result.replace("#{出库方式}", stockFlowTypeStr);

            // Any text on the same line before the address placeholder is wrapped together with
            // the address. This keeps a label and a long address flowing as one block. Example:
            // for "Addr:#{店址}" the wrapped "Addr:" plus address replaces that whole span.
            int shopAddressIndex = result.indexOf("#{店址}");
            if (shopAddressIndex > -1) {
                String address = RamState.user.getAddress();
                if (address != null) {
                    address = address.replace("\n", " ").trim();
                    int lineStart = result.lastIndexOf("\n", shopAddressIndex) + 1;
                    String addressPrefix = null;
                    if (lineStart != shopAddressIndex) {
                        addressPrefix = result.substring(lineStart, shopAddressIndex);
                    }
                    if (!address.equals("")) {
                        StringBuilder addressBuilder = new StringBuilder(maxLineLen * 2);
                        ArrayList<String> addressLines = lineWrapper.wrapLines(
                                AddressUtils.format(addressPrefix != null ? addressPrefix + address : address));
                        for (int i = 0; i < addressLines.size(); i++) {
                            String line = addressLines.get(i);
                            if (i == addressLines.size() - 1) {
                                // The last wrapped line drops its newline because the template
                                // line already ends with one.
                                line = line.replace(printer.newlineString, "");
                            }
                            addressBuilder.append(line);
                        }
                        result = result.replace(addressPrefix == null ? "#{店址}" : addressPrefix + "#{店址}",
                                addressBuilder.toString());
                    } else {
                        result = result.replace("#{店址}", getResourceString(R.string.null_str));
                    }
                } else {
                    result = result.replace("#{店址}", getResourceString(R.string.null_str));
                }
            }
            // The suffix given to the second constructor is printed in large type. With the first
            // constructor it is empty.
            result = result.replace("#{档口}", printer.largeStart + ticketSuffix + printer.styleEnd);

            // Tables are sorted and grouped by area. An area name missing from the table is looked
            // up by area uid. An area name is written only when it changes. Example: tables A1 and
            // A2 in area Hall and B1 in area Patio give "HallA1,A2,PatioB1". A table display name
            // follows in parentheses.
            List sdkRestaurantTables = this.ticket.getSdkRestaurantTables();
            if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
                Collections.sort(sdkRestaurantTables);
                StringBuilder tableBuilder = new StringBuilder(32);
                String lastAreaName = "";
                for (int i = 0; i < sdkRestaurantTables.size(); i++) {
                    SdkRestaurantTable table = (SdkRestaurantTable) sdkRestaurantTables.get(i);
                    String areaName = table.getRestaurantAreaName();
                    if (areaName == null || areaName.equals("")) {
                        long restaurantAreaUid = table.getRestaurantAreaUid();
                        List areas = RestaurantAreaDao.getInstance().query("uid=?", new String[]{"" + restaurantAreaUid});
                        if (areas != null && areas.size() > 0) {
                            areaName = ((SdkRestaurantArea) areas.get(0)).getName();
                        } else {
                            areaName = "";
                        }
                    }
                    if (i == 0 || !lastAreaName.equals(areaName)) {
                        tableBuilder.append(areaName);
                        lastAreaName = areaName;
                    }
                    if (!TextUtils.isEmpty(table.getShowName())) {
                        tableBuilder.append(table.getName());
                        tableBuilder.append("(");
                        tableBuilder.append(table.getShowName());
                        tableBuilder.append("),");
                    } else {
                        tableBuilder.append(table.getName());
                        tableBuilder.append(",");
                    }
                }
                if (tableBuilder.length() > 0) {
                    tableBuilder.deleteCharAt(tableBuilder.length() - 1);
                }
                Logger.printChunked("SBSBSBSBSSB:" + tableBuilder);
                result = replaceTableNo(result, tableBuilder.toString());
            } else {
                // Without tables, the number comes from the mark number if it is set and not "0",
                // then from the last four characters of the serial number when that option is on,
                // and otherwise the empty-value text.
                String markNo = this.ticket.getMarkNO();
                Logger.printChunked("markNo = " + markNo);
                if (markNo != null && !markNo.equals("") && !markNo.equals("0")) {
                    result = replaceTableNo(result, markNo);
                } else if (AppSettings.useSnAsTableNo) {
                    result = replaceTableNo(result, StringUtil.lastChars(sdkTicket.getSn(), 4));
                } else {
                    result = replaceTableNo(result, getResourceString(R.string.null_str));
                }
            }

            // Pickup types 1 and 2 print fixed words and any other positive type prints the
            // empty-value text. A type of zero or less falls back to the ticket's delivery type
            // name.
            int pickupType = this.ticket.getPickupType();
            if (pickupType > 0) {
                String pickupTypeStr = getResourceString(R.string.null_str);
                if (pickupType == 1) {
                    pickupTypeStr = "自提";
                } else if (pickupType == 2) {
                    pickupTypeStr = "配送";
                }
                result = result.replace("#{点送方式}", pickupTypeStr);
            } else {
                SdkTicketDeliveryType sdkTicketDeliveryType = sdkTicket.getSdkTicketDeliveryType();
                result = result.replace("#{点送方式}",
                        sdkTicketDeliveryType == null ? getResourceString(R.string.null_str)
                                : sdkTicketDeliveryType.getName());
            }
            result = result.replace("#{支付方式}", buildPaymentSummary())
                    .replace("#{预约时间}",
                            this.ticket.getReservationTime() == null ? "" : this.ticket.getReservationTime())
                    .replace("#{打印时间}", DateUtil.getNowDateTimeStr())
                    .replace("#{下单时间}", sdkTicket.getDatetime())
                    .replace("#{结账时间}", sdkTicket.getDatetime());
            Integer peopleNum = sdkTicket.getPeopleNum();
            if (peopleNum != null && peopleNum.intValue() > 0) {
                result = result.replace("#{就餐人数}", "" + peopleNum);
            } else {
                result = result.replace("#{就餐人数}", getResourceString(R.string.null_str));
            }
            // Must run before the #item block is located. The prepaid-card block starts with
            // "#item-预付卡", which also contains "#item", so an unexpanded block would be taken for
            // the product block.
            result = fillPrepaidCards(result);

            if (this.ticket != null) {
                String sn = this.ticket.getSdkTicket().getSn();
                if (!StringUtil.isEmpty(sn) && sn.length() >= 4) {
                    result = result.replace("#{单号}", sn.substring(sn.length() - 4));
                } else {
                    result = result.replace("#{单号}", getResourceString(R.string.null_str));
                }
            }

            // 模板中两个 #item 之间为商品行模板，否则按纸宽使用默认商品行
            if (result.contains("#item") && result.indexOf("#item") < result.lastIndexOf("#item")) {
                // The offset of 6 skips "#item" and the newline after it, so the extracted item
                // template starts on the first real line.
                layoutTemplate = result.substring(result.indexOf("#item") + 6, result.lastIndexOf("#item"));
            } else if (maxLineLen <= 32) {
                layoutTemplate = "#{商品名称}  #{单价}#{数量}#{小计}\n";
            } else if (maxLineLen <= 42) {
                layoutTemplate = "#{商品名称}     #{单价}     #{数量}    #{小计}\n";
            } else if (maxLineLen <= 48) {
                layoutTemplate = "#{商品名称}       #{单价}       #{数量}      #{小计}\n";
            } else if (maxLineLen <= 64) {
                layoutTemplate = "#{商品名称}         #{单价}         #{数量}        #{小计}\n";
            }

            if (layoutTemplate.contains("#{品类}")) {
                // showCategory stays true for later calls on this instance once a category
                // template has been seen.
                showCategory = true;
                if (receiptMode == 0) {
                    // Items are sorted by category name, and items with a category come before
                    // items without one. Combo items compare equal to everything. Collections.sort
                    // is stable, so equal items keep their cart order.
                    Collections.sort(products, new Comparator<Product>() {
                        @Override
                        public int compare(Product product, Product product1) {
                            if (!product.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)
                                    && !product1.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)) {
                                boolean hasCategory = product.getSdkProduct() != null && product.getSdkProduct().getSdkCategory() != null;
                                boolean hasCategory1 = product1.getSdkProduct() != null && product1.getSdkProduct().getSdkCategory() != null;
                                if (hasCategory && hasCategory1) {
                                    int compareTo = product.getSdkProduct().getSdkCategory().getName()
                                            .compareTo(product1.getSdkProduct().getSdkCategory().getName());
                                    Logger.printChunked("numnum....." + product.getSdkProduct().getSdkCategory().getName()
                                            + "-" + product1.getSdkProduct().getSdkCategory().getName() + "="
                                            + compareTo);
                                    return compareTo;
                                }
                                return hasCategory == hasCategory1 ? 0 : (hasCategory ? -1 : 1);
                            }
                            return 0;
                        }
                    });
                } else if (receiptMode == 1 || receiptMode == 3 || receiptMode == 2 || receiptMode == 6) {
                    // Ticket items also compare equal when their discount-type list is empty, in
                    // addition to combo items.
                    Collections.sort(ticketItems, new Comparator<SdkTicketItem>() {
                        @Override
                        public int compare(SdkTicketItem item, SdkTicketItem item1) {
                            if (ListUtils.isNotEmpty(item.getDiscountTypes())
                                    && !item.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)
                                    && ListUtils.isNotEmpty(item1.getDiscountTypes())
                                    && !item1.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)) {
                                boolean hasCategory = item.getSdkProduct() != null && item.getSdkProduct().getSdkCategory() != null;
                                boolean hasCategory1 = item1.getSdkProduct() != null && item1.getSdkProduct().getSdkCategory() != null;
                                if (hasCategory && hasCategory1) {
                                    return item.getSdkProduct().getSdkCategory().getName()
                                            .compareTo(item1.getSdkProduct().getSdkCategory().getName());
                                }
                                return hasCategory == hasCategory1 ? 0 : (hasCategory ? -1 : 1);
                            }
                            return 0;
                        }
                    });
                }
            }

            // Items must be rendered here, before any total is written, because the item builders
            // fill totalQty, totalAmount and the tax maps that the following substitutions read.
            StringBuilder itemsBuilder = new StringBuilder(320);
            if (receiptMode == 0) {
                for (Product product : products) {
                    appendGroupHeader(product, itemsBuilder);
                    appendProductLine(product, itemsBuilder, products);
                }
            } else if (receiptMode == 1 || receiptMode == 3 || receiptMode == 2 || receiptMode == 6) {
                for (SdkTicketItem sdkTicketItem : ticketItems) {
                    appendTicketItem(itemsBuilder, sdkTicketItem);
                }
            }
            String itemsStr = itemsBuilder.toString();
            if (result.contains("#item")) {
                // The extracted item template is replaced by the rendered items, and the #item
                // markers are removed. Ticket-level substitutions further down cannot reach
                // per-item fields, because those fields were already filled.
                result = result.replace(layoutTemplate, itemsStr).replace("#item\n", "").replace("#item", "");
            } else {
                result = result.replace("#{商品信息}\n", itemsStr);
            }
            if (result.contains("#{品类}")) {
                result = result.replace("#{品类}\n", "").replace("#{品类}", "");
            }

            String totalAmountStr = NumberUtils.formatAmount(totalAmount);
            String totalQtyStr = NumberUtils.formatDefault(totalQty);
            BigDecimal ticketTotalAmount = sdkTicket.getTotalAmount();
            String receivableStr = NumberUtils.formatAmount(ticketTotalAmount);
            String takeMoneyStr = NumberUtils.formatAmount(this.ticket.getTakeMoney());
            String changeMoneyStr = NumberUtils.formatAmount(this.ticket.getChangeMoney());
            String changeSaveStr = NumberUtils.formatAmount(this.ticket.getChangeSave());
            // The paid field is always "0" and the balance-due field repeats the receivable
            // amount. The item count is the size of the item list, not the summed quantity.
            result = result.replace("#{总计}", totalAmountStr).replace("#{总数}", totalQtyStr)
                    .replace("#{应收}", receivableStr).replace("#{实收}", takeMoneyStr).replace("#{找零}", changeMoneyStr)
                    .replace("#{已付}", "0").replace("#{尾款}", receivableStr).replace("#{存零}", changeSaveStr)
                    .replace("#{总件数}", getResourceString(R.string.buy_count, Integer.valueOf(itemCount)))
                    .replace("#{整单折扣}", NumberUtils.formatDefault(DeviceUtil.toDisplayDiscount(sdkTicket.getDiscount())));

            SdkCustomer sdkCustomer = sdkTicket.getSdkCustomer();
            // Customer fields are filled only for a real customer, meaning a non-null customer
            // with a uid other than 0. Otherwise every customer placeholder is removed further
            // down.
            if (sdkCustomer != null && sdkCustomer.getUid() != 0L) {
                result = result.replace("#{会员姓名}",
                                getResourceString(R.string.customer_str) + sdkCustomer.getName())
                        .replace("#{客户姓名}",
                                getResourceString(R.string.the_customer) + sdkCustomer.getName())
                        .replace("#{会员号}",
                                getResourceString(R.string.customer_num_str) + sdkCustomer.getNumber());
                String tel = sdkCustomer.getTel();
                if (tel != null) {
                    result = result.replace("#{会员电话}", getResourceString(R.string.tel_str) + tel)
                            .replace("#{电话}", getResourceString(R.string.tel_str) + tel)
                            .replace("#{模糊手机号}",
                                    getResourceString(R.string.tel_str) + tel.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                }

                BigDecimal amountInArrear = BigDecimal.ZERO;
                // Only the first payment's code is checked, and only when the payment list has at
                // least one entry. With code -600 the amount taken is added to the customer's
                // existing arrears.
                if (ListUtils.isNotEmpty(this.ticket.getSdkTicketpayments())
                        && this.ticket.getSdkTicketpayments().get(0).getPayMethodCode().intValue() == -600) {
                    amountInArrear = amountInArrear.add(this.ticket.getTakeMoney());
                }
                amountInArrear = amountInArrear.add(sdkCustomer.getAmountInArrear() == null ? BigDecimal.ZERO : sdkCustomer.getAmountInArrear());
                result = result.replace("#{欠款金额}",
                        getResourceString(R.string.amount_arrear) + NumberUtils.formatAmount(amountInArrear));

                BigDecimal money = sdkCustomer.getMoney();
                BigDecimal point = sdkCustomer.getPoint();
                // The stored-value balance is adjusted for this ticket's card payments.
                // Non-reversed tickets subtract the payment, except refunds with a refund value
                // other than 0 or 2, which add it back. Reversed tickets always add it back.
                for (SdkTicketPayment payment : this.ticket.getSdkTicketpayments()) {
                    if (payment.getPayMethod().equals("储值卡")) {
                        if (sdkTicket.getReversed() == 0) {
                            if (sdkTicket.getRefund() != 0 && sdkTicket.getRefund() != 2) {
                                money = money.add(payment.getAmount());
                            } else {
                                money = money.subtract(payment.getAmount());
                            }
                        } else {
                            money = money.add(payment.getAmount());
                        }
                    }
                }

                BigDecimal customerRewardPoint = this.ticket.getCustomerRewardPoint();
                if (point != null) {
                    // Refunds linked to an original sale print "--" for this ticket's points and
                    // restore the points used and earned on the balance.
                    if (sdkTicket.getRefund() != 0 && this.ticket.getSellTicketUid() != 0L) {
                        result = result.replace("#{本次积分}", "--");
                        point = point.add(this.ticket.getCustomerPoint()).subtract(customerRewardPoint);
                    } else {
                        if (customerRewardPoint == null) {
                            customerRewardPoint = BigDecimal.ZERO;
                        }
                        // The result is true when exactly one side holds. Examples: a normal sale
                        // (reversed 0, refund 0) gives false, so used points are taken off and
                        // earned points added. A reversed sale (reversed 1, refund 0) gives true,
                        // so the effect is undone and the earned points print as negative.
                        boolean returnPoint = (sdkTicket.getReversed() == 0)
                                ^ (sdkTicket.getRefund() == 0 || sdkTicket.getRefund() == 2);
                        if (returnPoint) {
                            point = point.add(this.ticket.getCustomerPoint()).subtract(customerRewardPoint);
                        } else {
                            point = point.subtract(this.ticket.getCustomerPoint()).add(customerRewardPoint);
                        }
                        result = result.replace("#{本次积分}",
                                NumberUtils.formatDefault(returnPoint ? customerRewardPoint.negate() : customerRewardPoint));
                    }
                } else {
                    result = result.replace("#{本次积分}", "--");
                }

                String moneyStr = NumberUtils.formatAmount(money);
                result = result.replace("#{余额}", getResourceString(R.string.balance_str) + moneyStr)
                        .replace("#{预付款余额}",
                                getResourceString(R.string.advance_balance) + moneyStr);
                // The points balance line is dropped for refunds linked to a sale, and whenever
                // the customer has no points value.
                if (sdkTicket.getRefund() != 0 && (this.ticket.getSellTicketUid() != 0L || point == null)) {
                    result = result.replace("#{积分}\n", "").replace("#{积分}", "");
                } else {
                    String pointStr = NumberUtils.formatDefault(point);
                    result = result.replace("#{积分}", getResourceString(R.string.point_str) + pointStr);
                }

                BigDecimal creditAmount = sdkTicket.getCreditAmount();
                // Reversed and refunded tickets print a dash instead of the credit amount.
                if (sdkTicket.getReversed() != 1 && sdkTicket.getRefund() != 1) {
                    result = result.replace("#{本单欠款}",
                            getResourceString(R.string.credit_amount) + NumberUtils.formatAmount(creditAmount));
                } else {
                    result = result.replace("#{本单欠款}", getResourceString(R.string.credit_amount) + "-");
                }

                // Handled like the shop address, but the text is wrapped as it is, without the
                // address formatter.
                int customerAddressIndex = result.indexOf("#{地址}");
                if (customerAddressIndex > -1) {
                    String address = sdkCustomer.getAddress();
                    if (address != null) {
                        address = address.replace("\n", " ").trim();
                        int lineStart = result.lastIndexOf("\n", customerAddressIndex) + 1;
                        String addressPrefix = null;
                        if (lineStart != customerAddressIndex) {
                            addressPrefix = result.substring(lineStart, customerAddressIndex);
                        }
                        if (!address.equals("")) {
                            StringBuilder addressBuilder = new StringBuilder(maxLineLen * 2);
                            ArrayList<String> addressLines = lineWrapper.wrapLines(addressPrefix != null ? addressPrefix + address : address);
                            for (int i = 0; i < addressLines.size(); i++) {
                                String line = addressLines.get(i);
                                if (i == addressLines.size() - 1) {
                                    line = line.replace(printer.newlineString, "");
                                }
                                addressBuilder.append(line);
                            }
                            result = result.replace(addressPrefix == null ? "#{地址}" : addressPrefix + "#{地址}",
                                    addressBuilder.toString());
                        } else {
                            result = result.replace("#{地址}", getResourceString(R.string.null_str));
                        }
                    } else {
                        result = result.replace("#{地址}", getResourceString(R.string.null_str));
                    }
                }
                result = result.replace("#{消耗积分}", NumberUtils.formatDefault(this.ticket.getCustomerPoint()));
            } else {
                // Without a customer, each field is removed together with its trailing newline
                // where listed, so blank lines do not remain. This-ticket points print as "0".
                result = result.replace("#{会员姓名}\n", "").replace("#{会员姓名}", "")
                        .replace("#{会员号}\n", "").replace("#{会员号}", "")
                        .replace("#{余额}\n", "").replace("#{余额}", "")
                        .replace("#{积分}\n", "").replace("#{积分}", "")
                        .replace("#{地址}\n", "").replace("#{地址}", "")
                        .replace("#{本次积分}", "0").replace("#{电话}", "")
                        .replace("#{模糊手机号}", "").replace("#{欠款金额}\n", "")
                        .replace("#{欠款金额}", "").replace("#{预付款余额}\n", "")
                        .replace("#{预付款余额}", "").replace("#{会员电话}\n", "")
                        .replace("#{会员电话}", "").replace("#{客户姓名}\n", "")
                        .replace("#{客户姓名}", "").replace("#{本单欠款}\n", "")
                        .replace("#{本单欠款}", "").replace("#{消耗积分}", "");
            }
            Logger.printChunked("FFFFFF printStr = " + result);

            ArrayList<String> printStrings = new ArrayList<>();
            // Reprint (mode 3) and send (mode 2) receipts get a title before the template lines.
            // Reversal and refund headers follow, each with a separator.
            if (receiptMode == 3) {
                printStrings.addAll(lineWrapper.titleLines(getResourceString(R.string.add_print_receipt)));
            }
            if (receiptMode == 2) {
                printStrings.addAll(lineWrapper.titleLines(getResourceString(R.string.send_receipt)));
            }
            if (sdkTicket.getReversed() == 1) {
                if (sdkTicket.getRefund() == 0) {
                    printStrings.addAll(lineWrapper.headerLines(getResourceString(R.string.del_sale_receipt)));
                    printStrings.add(lineWrapper.separatorLine());
                } else {
                    printStrings.addAll(lineWrapper.headerLines(getResourceString(R.string.del_return_receipt)));
                    printStrings.add(lineWrapper.separatorLine());
                }
            } else if (sdkTicket.getRefund() == 1) {
                printStrings.addAll(lineWrapper.centerLines(getResourceString(R.string.return_receipt)));
                printStrings.add(lineWrapper.separatorLine());
            }

            String remark = this.ticket.getRemark();
            // The shopping-card block is always computed. When a remark exists, the remark label
            // and text are placed before it.
            String remarkStr = buildShoppingCardInfo();
            if (remark != null && !remark.equals("")) {
                // Only the last bracketed segment of the remark is masked. Earlier brackets stay
                // as typed.
                Matcher matcher = Pattern.compile("\\[(.*?)]").matcher(remark);
                String customerInfo = null;
                while (matcher.find()) {
                    customerInfo = matcher.group(1);
                }
                if (StringUtil.isNotEmpty(customerInfo)) {
                    String maskedInfo;
                    // Mode 1 keeps the first 3 and last 4 of an 11-digit run. Mode 2 keeps the
                    // first 3 and last 4 of a 17-digit run. Example: 12345678901234567 becomes
                    // 123-*******4567, because the three dashes are collapsed to one afterwards.
                    // Any other mode prints the text unchanged.
                    if (AppSettings.customerInfoMaskMode == 1) {
                        maskedInfo = customerInfo.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    } else if (AppSettings.customerInfoMaskMode == 2) {
                        maskedInfo = customerInfo.replaceAll("(\\d{3})\\d{10}(\\d{4})", "$1---*******$2").replace("---", "-");
                    } else {
                        maskedInfo = customerInfo;
                    }
                    Logger.debug("outCustomerInfo:", customerInfo);
                    Logger.debug("replaceStr:", maskedInfo);
                    remark = remark.replace(customerInfo, maskedInfo);
                }
                remarkStr = getResourceString(R.string.mark_str) + remark + printer.newlineString + remarkStr;
            }
            result = result.replace("#{备注}",
                    AppSettings.appName.contains("landi") ? lineWrapper.fitToWidth(remarkStr, maxLineLen) : remarkStr);

            // Ticket-level guiders fill any guider placeholders left outside the item block. Item
            // lines were already filled from each item's own guiders.
            List<SdkSaleGuider> saleGuiderList = this.ticket.getSaleGuiderList();
            String guiderName = null;
            String guiderNumber = null;
            if (ListUtils.isNotEmpty(saleGuiderList)) {
                StringBuilder guiderBuilder = new StringBuilder(32);
                StringBuilder guiderNumberBuilder = new StringBuilder(32);
                for (SdkSaleGuider guider : saleGuiderList) {
                    guiderBuilder.append(guider.getGuiderName());
                    guiderBuilder.append(",");
                    guiderNumberBuilder.append(guider.getGuiderJobNumber());
                    guiderNumberBuilder.append(",");
                }
                guiderBuilder.deleteCharAt(guiderBuilder.length() - 1);
                guiderNumberBuilder.deleteCharAt(guiderNumberBuilder.length() - 1);
                guiderName = guiderBuilder.toString();
                guiderNumber = guiderNumberBuilder.toString();
            }
            if (guiderName != null) {
                result = result.replace("#{导购员}\n", guiderName + "\n").replace("#{导购员}", guiderName);
            } else {
                result = result.replace("#{导购员}", getResourceString(R.string.guider_null));
            }
            if (guiderNumber != null) {
                result = result.replace("#{导购员编号}", guiderNumber);
            } else {
                result = result.replace("#{导购员编号}", getResourceString(R.string.guider_null));
            }

            BigDecimal taxFee = sdkTicket.getTaxFee();
            BigDecimal serviceFee = sdkTicket.getServiceFee();
            BigDecimal surchargeAmount = this.ticket.getSurchargeAmount();
            BigDecimal gratuity = sdkTicket.getGratuity();
            BigDecimal rounding = sdkTicket.getRounding();
            result = result.replace("#{税费}", NumberUtils.formatAmount(taxFee))
                    .replace("#{服务费}", NumberUtils.formatAmount(serviceFee))
                    .replace("#{附加费}", NumberUtils.formatAmount(surchargeAmount))
                    .replace("#{小费}", NumberUtils.formatAmount(gratuity));
            if (result.contains("#{节省金额}")) {
                // Savings are the list-price total minus the ticket total. Tax (when not on
                // barcode tickets), the service fee and the surcharge are added back so that
                // charges do not reduce the savings. Example: list 120, ticket total 110 and
                // service fee 5 print 15.
                BigDecimal savedAmount = totalAmount.subtract(ticketTotalAmount);
                if (!AppSettings.ticketBarcodeEnabled && NumberUtils.isNotZero(taxFee)) {
                    savedAmount = savedAmount.add(taxFee);
                }
                if (NumberUtils.isNotZero(serviceFee)) {
                    savedAmount = savedAmount.add(serviceFee);
                }
                result = result.replace("#{节省金额}",
                        NumberUtils.formatAmount(NumberUtils.isNotZero(surchargeAmount) ? savedAmount.add(surchargeAmount) : savedAmount));
            }
            if (result.contains("#{电子发票}")) {
                // The e-invoice link is printed only when money was taken and the ticket is
                // neither a refund nor reversed. Otherwise the placeholder and its line break are
                // removed.
                if (BigDecimal.ZERO.compareTo(this.ticket.getTakeMoney()) < 0 && sdkTicket.getRefund() != 1
                        && sdkTicket.getReversed() != 1) {
                    String invoiceApiUri = buildInvoiceUrl();
                    Logger.printChunked("invoiceApiUri = " + invoiceApiUri);
                    result = result.replace("#{电子发票}", "#INVOICE{" + invoiceApiUri + "}");
                } else {
                    result = result.replace("#{电子发票}\n", "").replace("#{电子发票}", "");
                }
            }
            result = result.replace("#{整单抹零}", NumberUtils.formatAmount(rounding));

            ArrayList<String> taxLines = new ArrayList<>(10);
            if (hasWholeTaxControl && taxAmountByRate.size() > 0) {
                // A 0.00 row is always present in the summary, even when every item carries tax.
                BigDecimal zeroKey = BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP);
                if (taxAmountByRate.get(zeroKey) == null) {
                    taxAmountByRate.put(zeroKey, BigDecimal.ZERO);
                    taxBaseByRate.put(zeroKey, BigDecimal.ZERO);
                }
                List<Map.Entry<BigDecimal, BigDecimal>> taxEntries = new ArrayList<>(taxAmountByRate.entrySet());
                // 税率从高到低
                Collections.sort(taxEntries, new Comparator<Map.Entry<BigDecimal, BigDecimal>>() {
                    @Override
                    public int compare(Map.Entry<BigDecimal, BigDecimal> entry,
                                       Map.Entry<BigDecimal, BigDecimal> entry1) {
                        return entry1.getKey().compareTo(entry.getKey());
                    }
                });
                // The header must be built before the summary rows, because it sets the column
                // widths that buildTaxSummary uses.
                taxLines.add(buildTaxHeader());
                taxLines.addAll(buildTaxSummary(taxEntries));
                taxLines.add(lineWrapper.separatorLine());
            }

            String nutrientStr = null;
            // The nutrient table is built only for plain sales and only when the template asks for
            // it.
            if (result.contains("#{营养成分}") && sdkTicket.getRefund() == 0
                    && sdkTicket.getReversed() == 0) {
                nutrientStr = buildNutrientLines();
            }

            if (result.contains("#{优惠券使用明细}")) {
                result = fillCoupons(result);
            }
            // 末尾追加一行占位，保证结尾空行在 split 后保留，循环后再移除
            for (String line : (result + "\nGSKDL").split("\\n")) {
                if (line != null) {
                    // A template line holding the tax placeholder is replaced by the whole tax
                    // table rather than printed itself.
                    if (line.contains("#{整单税控}")) {
                        printStrings.addAll(taxLines);
                    } else if (line.contains("#{营养成分}")) {
                        // The nutrient table is printed as a separate slip after feed lines and a
                        // cut. Feed lines are added only for BasePrinter printers; the cut is sent
                        // for any printer.
                        if (!TextUtils.isEmpty(nutrientStr)) {
                            if (printer instanceof BasePrinter) {
                                int feedLineCount = ((BasePrinter) printer).getFeedLineCount();
                                for (int i = 0; i < feedLineCount; i++) {
                                    printStrings.add(printer.newlineString);
                                }
                            }
                            printStrings.add(printer.cutCommand);
                            printStrings.add(nutrientStr);
                        }
                    } else {
                        // landi apps drop a trailing carriage return, then fit each unstyled line
                        // to the paper width. Lines carrying style codes are left as they are,
                        // because the codes would distort the measured width.
                        if (AppSettings.appName.contains("landi")) {
                            if (line.endsWith("\r")) {
                                line = line.substring(0, line.indexOf("\r"));
                            }
                            if (!line.contains(printer.styleEnd)) {
                                line = lineWrapper.fitToWidth(line, maxLineLen);
                            }
                        }
                        printStrings.add(line + printer.newlineString);
                    }
                }
            }
            printStrings.remove(printStrings.size() - 1);

            // Send receipts (mode 2) get takeout details below the template: day sequence, source,
            // source order number, name, phone and address. Each is printed only when present.
            if (receiptMode == 2) {
                printStrings.add(lineWrapper.separatorLine());
                if (!TextUtils.isEmpty(this.ticket.getDaySeq())) {
                    printStrings.add(getResourceString(R.string.table_receipt_dayseq) + printer.largeStart + this.ticket.getDaySeq()
                            + printer.styleEnd + printer.newlineString);
                }
                if (!TextUtils.isEmpty(this.ticket.getOrderSource())) {
                    printStrings.add(getResourceString(R.string.takeout_source_name) + printer.largeStart + this.ticket.getOrderSource()
                            + printer.styleEnd + printer.newlineString);
                }
                if (!TextUtils.isEmpty(this.ticket.getOrderSourceSn())) {
                    printStrings.add(getResourceString(R.string.takeout_order_no) + this.ticket.getOrderSourceSn() + printer.newlineString);
                }
                if (!TextUtils.isEmpty(this.ticket.getOrderName())) {
                    printStrings.add(getResourceString(R.string.name_str) + printer.largeStart + this.ticket.getOrderName() + printer.styleEnd
                            + printer.newlineString);
                }
                if (!TextUtils.isEmpty(this.ticket.getOrderTel())) {
                    printStrings.add(getResourceString(R.string.tel_str) + printer.largeStart + this.ticket.getOrderTel() + printer.styleEnd
                            + printer.newlineString);
                }
                if (!TextUtils.isEmpty(this.ticket.getOrderAddress())) {
                    String addressLabel = getResourceString(R.string.addr_str);
                    String orderAddress = this.ticket.getOrderAddress();
                    // When the label plus the address, measured as large text, would exceed the
                    // line, the label is printed alone and the address is wrapped below in large
                    // type.
                    if (StringUtil.printLength(addressLabel, false, printer) + StringUtil.printLength(orderAddress, true, printer)
                            > maxLineLen) {
                        printStrings.add(getResourceString(R.string.addr_str) + printer.newlineString);
                        printStrings.add(printer.largeStart);
                        printStrings.addAll(lineWrapper.wrapText(orderAddress, true));
                        printStrings.add(printer.styleEnd);
                    } else {
                        printStrings.add(addressLabel + printer.largeStart + orderAddress + printer.styleEnd + printer.newlineString);
                    }
                }
            }

            if (AppSettings.customerPassProductEnabled) {
                List<TicketCustomerPassProductCostPrint> passProductCostPrints = this.ticket.getTicketCustomerPassProductCostPrints();
                if (ListUtils.isNotEmpty(passProductCostPrints)) {
                    printStrings.add(getResourceString(R.string.customer_pass_product_cost_log_title) + printer.newlineString);
                    for (TicketCustomerPassProductCostPrint costPrint : passProductCostPrints) {
                        CustomerPassProduct passProduct = costPrint.getPassProduct();
                        // A pass product with time limiting set to anything but 1 prints the
                        // unlimited text. A missing flag or a flag of 1 prints the remaining
                        // times.
                        String timesStr = passProduct.getTimeLimitable() != null && passProduct.getTimeLimitable().intValue() != 1
                                ? getResourceString(R.string.not_limit_times)
                                : getResourceString(R.string.customer_pass_product_available_times,
                                Integer.valueOf(costPrint.getAvailableTimes()));
                        String costDesc = getResourceString(R.string.customer_pass_product_cost_desc, passProduct.getDescription(),
                                Integer.valueOf(costPrint.getUseTimes())) + " " + timesStr;
                        printStrings.addAll(lineWrapper.wrapText(costDesc, false));
                    }
                    printStrings.add(printer.newlineString);
                }
            }

            // The account and serial number are substituted into the feedback address. The
            // ##FEEDBACK## markers tell the printer layer to render it as a code, with a scan
            // prompt below.
            if (AppSettings.printFeedbackQrCode) {
                printStrings.add("##FEEDBACK##" + "http://feedback.example/l?a=##ACCOUNT##&sn=##SN##"
                        .replace("##ACCOUNT##", RamState.account.getAccount())
                        .replace("##SN##", this.ticket.getSdkTicket().getSn()) + "##" + printer.newlineString);
                printStrings.add(getResourceString(R.string.scan_feedback) + printer.newlineString);
            }

            if (coupon != null) {
                String couponTemplate = coupon.getPromotionCoupon().getTicketTemplate();
                // The built-in slip text is used when the coupon has no template of its own. The
                // code appears as a barcode marker and as plain text.
                String couponStr = couponTemplate == null
                        ? "--------------------------------\r\n请妥善保管、及时使用，遗失不补\r\n#{优惠券条码}\r\n优惠券码：#{优惠券码}\r\n如有任何问题请联系门店服务台\r\n优惠券使用规则：\r\n该券只能在有效期内购买商品时使用\r\n该券不可分次使用"
                        : couponTemplate;
                printStrings.add(lineWrapper.separatorLine());
                printStrings.addAll(lineWrapper.headerLines(getResourceString(R.string.coupon)));
                String code = coupon.getCode();
                // The same trailing-line technique as the main body is used. The last added
                // element comes from the appended "GSKDL" line and is removed after the loop.
                String[] couponLines = (couponStr.replace("\r", "") + printer.newlineString + "GSKDL")
                        .replace("#{优惠券条码}", "####ABCD" + code + "DCBA####")
                        .replace("#{优惠券码}", code).split("\n");
                for (String couponLine : couponLines) {
                    printStrings.add(couponLine + printer.newlineString);
                }
                printStrings.remove(printStrings.size() - 1);
            }

            // The fiscal invoice of the extended print info comes before the TW slips. In the
            // fiscal layout its QR code goes inside the invoice block, else above the invoice text.
            if (this.ticket.getTicketExtPrintInfo() != null && this.ticket.getTicketExtPrintInfo().getFiscalContent() != null) {
                String fiscalContent = this.ticket.getTicketExtPrintInfo().getFiscalContent();
                String fiscalQrcodeUrl = this.ticket.getTicketExtPrintInfo().getFiscalQrcodeUrl();
                if (fiscalQrcodeUrl != null && FiscalConfig.useFiscalLayout()) {
                    printStrings.add(fiscalContent.replace("======== END OF FISCAL INVOICE =========", ""));
                    printStrings.add("#QR{" + fiscalQrcodeUrl + "}-#大小<400*400>" + printer.newlineString);
                    printStrings.add("======== END OF FISCAL INVOICE =========" + printer.newlineString);
                } else {
                    if (fiscalQrcodeUrl != null) {
                        printStrings.add("#QR{" + fiscalQrcodeUrl + "}" + printer.newlineString);
                    }
                    printStrings.add(fiscalContent);
                }
            }

            TicketExt ticketExt = this.ticket.getTicketExt();
            // TW documents are added only when an invoice number exists and the upload flag is 1.
            // The invoice proof comes first, then the transaction receipt.
            if (ticketExt != null && ticketExt.getTwInvoiceNo() != null
                    && ticketExt.getIsTwInvoiceUploadSuccess() == 1) {
                ArrayList<String> twInvoiceContents = buildTwInvoiceHeader(ticketExt);
                Logger.printChunked("xxx--->twInvoiceContents===" + twInvoiceContents);
                printStrings.addAll(twInvoiceContents);
                ArrayList<String> twReceiptContents = buildTwReceipt(ticketExt);
                Logger.printChunked("xxx--->twReceiptContents===" + twReceiptContents);
                printStrings.addAll(twReceiptContents);
            }
            return printStrings;
        }
    }

    /**
     * In table mode 4 with large table numbers, any bold or large wrapper the template puts around
     * the table placeholder is removed first, so the value is wrapped only once in large type.
     * Otherwise the value is inserted as is.
     */
    private final String replaceTableNo(String template, String tableStr) {
        String res = template;
        if (AppSettings.tableNoMode == 4 && AppSettings.tableNoLargeFont) {
            if (res.contains(printer.boldStart + "#{牌号}") || res.contains(printer.largeStart + "#{牌号}")) {
                if (res.contains("#{牌号}" + printer.styleEnd)) {
                    res = res.replace(printer.largeStart + "#{牌号}" + printer.styleEnd, "#{牌号}");
                    res = res.replace(printer.boldStart + "#{牌号}" + printer.styleEnd, "#{牌号}");
                }
            }

            res = res.replace("#{牌号}", printer.largeStart + tableStr + printer.styleEnd);
        } else {
            res = res.replace("#{牌号}", tableStr);
        }

        return res;
    }

    /**
     * An "#item-预付卡" block up to the next "#item" is repeated once per prepaid card, with number,
     * balance and amount filled in. With no cards the block is removed. Without such a block,
     * #{预付卡余额} gets the first positive card balance, zero if there is none, or the empty-value
     * text when no cards were used.
     */
    private String fillPrepaidCards(String result) {
        List<PrepaidCardCost> prepaidCardCostList = this.ticket.getPrepaidCardCostList();

        if (result.contains("#item-预付卡")) {
            int itemPrepaidTemplateIndex = result.indexOf("#item-预付卡");
            // The search starts at offset 1 of the substring to skip the "#item" inside the
            // block's own start marker. If no closing marker exists, index ends up before the
            // start and nothing is replaced.
            int index = result.substring(itemPrepaidTemplateIndex).indexOf("#item", 1);
            index = itemPrepaidTemplateIndex + index;
            if (index > itemPrepaidTemplateIndex) {
                index += "#item".length();
                String itemPrepaidTemplateStr = result.substring(itemPrepaidTemplateIndex, index);
                Logger.printChunked("prep---->itemPrepaidTemplateStr=" + itemPrepaidTemplateStr);
                String itemStr = "";
                if (ListUtils.isNotEmpty(prepaidCardCostList)) {
                    for (PrepaidCardCost prepaidCardCost : prepaidCardCostList) {
                        String replaceTempStr = itemPrepaidTemplateStr.replace("#item-预付卡\n", "").replace("#item-预付卡", "")
                                .replace("#{预付卡卡号}", prepaidCardCost.getCardNumber())
                                .replace("#{预付卡余额}", NumberUtils.formatDefault(prepaidCardCost.getBalance()))
                                .replace("#{预付卡消费}", NumberUtils.formatDefault(prepaidCardCost.getAmount()))
                                .replace("#item\n", "").replace("#item", "");
                        itemStr = itemStr + replaceTempStr;
                    }
                }
                result = result.replace(itemPrepaidTemplateStr, itemStr);
            }
        } else {
            if (ListUtils.isNotEmpty(prepaidCardCostList)) {
                BigDecimal balance = BigDecimal.ZERO;
                for (PrepaidCardCost prepaidCardCost : prepaidCardCostList) {
                    if (BigDecimal.ZERO.compareTo(prepaidCardCost.getBalance()) < 0) {
                        balance = prepaidCardCost.getBalance();
                        break;
                    }
                }
                result = result.replace("#{预付卡余额}", NumberUtils.formatDefault(balance));
            } else {
                result = result.replace("#{预付卡余额}", getResourceString(R.string.null_str));
            }
        }
        return result;
    }

    /**
     * Builds the TW invoice proof: company name, a large title (the reprint title in mode 3),
     * period, invoice number, date, random number and total, seller and buyer, a barcode, the QR
     * code and the store, machine and sequence line. It ends with a cut, so the receipt from
     * buildTwReceipt starts on a new slip.
     */
    private ArrayList<String> buildTwInvoiceHeader(TicketExt twTicketExt) {
        ArrayList<String> twInvoiceHeaderArrayList = new ArrayList<>();
        twInvoiceHeaderArrayList.add(printer.newlineString);

        SdkUser user = RamState.user;
        if (user != null) {
            String userName = user.getCompany();
            List<String> centers = lineWrapper.centerLines(userName);
            twInvoiceHeaderArrayList.addAll(centers);
        }
        twInvoiceHeaderArrayList.add(printer.newlineString);

        twInvoiceHeaderArrayList.add(printer.largeStart);
        if (receiptMode == 3) {
            twInvoiceHeaderArrayList.addAll(lineWrapper.headerLines("電子發票證明聯補印"));
        } else {
            twInvoiceHeaderArrayList.addAll(lineWrapper.headerLines("電子發票證明聯"));
        }

        String invoicePeriod = formatYearMonth(twTicketExt.getTwInvoicePeriod());
        twInvoiceHeaderArrayList.addAll(lineWrapper.headerLines(invoicePeriod));

        // The invoice number is split after its first two characters. Example: AB12345678 prints
        // as AB-12345678.
        twInvoiceHeaderArrayList.addAll(lineWrapper.headerLines(twTicketExt.getTwInvoiceNo().substring(0, 2) + "-" + twTicketExt.getTwInvoiceNo().substring(2)));

        twInvoiceHeaderArrayList.add(printer.styleEnd);

        String twInvoiceDatetime = twTicketExt.getTwInvoiceDatetime();
        // 20200909T104714 ---> 20200909104714 ---> 2020-09-09 10:47:14
        twInvoiceDatetime = twInvoiceDatetime.replace("T", "");
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date parseDate = simpleDateFormat.parse(twInvoiceDatetime);

            SimpleDateFormat printSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formatDatetime = printSdf.format(parseDate);
            Logger.printChunked("xxx--->formatDatetime===" + formatDatetime);

            // With a buyer, the format tag is printed at the right of the date. If the datetime
            // cannot be parsed, the current time is printed instead.
            if (!TextUtils.isEmpty(twTicketExt.getTwInvoiceBuyer())) {
                twInvoiceHeaderArrayList.addAll(lineWrapper.leftRight(formatDatetime, "格式:25"));
            } else {
                twInvoiceHeaderArrayList.add(formatDatetime);
                twInvoiceHeaderArrayList.add(printer.newlineString);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            twInvoiceHeaderArrayList.add(DateUtil.getNowDateTimeStr());
        }

        String totalAmount = this.ticket.getSdkTicket().getTotalAmount().stripTrailingZeros().toPlainString();
        String randomNumber = "隨機碼:" + twTicketExt.getTwInvoiceRandomNumber();
        String totalAmountWithPrefix = "總計：" + totalAmount;
        twInvoiceHeaderArrayList.addAll(lineWrapper.leftRight(randomNumber, totalAmountWithPrefix));

        String sellerStr = "賣方:" + InvoiceConfig.getInvoiceBusinessId();
        String listLeftStr = sellerStr;
        String listRightStr = "";
        if (!TextUtils.isEmpty(twTicketExt.getTwInvoiceBuyer())) {
            listRightStr = "買方:" + twTicketExt.getTwInvoiceBuyer();
        }
        twInvoiceHeaderArrayList.addAll(lineWrapper.leftRight(listLeftStr, listRightStr));
        // The barcode is the period, invoice number and random number joined, inside the printer's
        // barcode markers.
        twInvoiceHeaderArrayList.add("####ABCD" + twTicketExt.getTwInvoicePeriod()
                + twTicketExt.getTwInvoiceNo()
                + twTicketExt.getTwInvoiceRandomNumber()
                + "DCBA####" + printer.newlineString);

        twInvoiceHeaderArrayList.add(printer.newlineString);
        String firstQrCode = buildTwQrCode(twTicketExt);
        Logger.printChunked("xxx---->twFirstQrCode===" + firstQrCode);
        twInvoiceHeaderArrayList.add("#TW-QR{" + firstQrCode + "}####AAAA**AAAA####");

        String storeStr = "店" + InvoiceConfig.getInvoiceBranchNo() + "-機" + InvoiceConfig.getInvoicePosNo() + "-序" + InvoiceConfig.getInvoiceSequenceNumber();
        List<String> storeList = lineWrapper.centerLines(storeStr);
        twInvoiceHeaderArrayList.addAll(storeList);

        List<String> countyList = lineWrapper.centerLines("發票換開請憑證明聯只正本辦理");
        twInvoiceHeaderArrayList.addAll(countyList);
        twInvoiceHeaderArrayList.add(printer.newlineString);
        twInvoiceHeaderArrayList.add(printer.cutCommand);

        return twInvoiceHeaderArrayList;
    }

    /**
     * Builds the transaction detail slip for a TW invoice. Without a buyer it adds the company
     * name and a bold title, plus the store line and notice at the end. Items are reloaded from
     * the database by ticket uid, one line each as name, quantity and total with a tax tag. The
     * total shown is the money taken.
     */
    private ArrayList<String> buildTwReceipt(TicketExt twTicketExt) {
        ArrayList<String> twReceiptList = new ArrayList<>();
        twReceiptList.add(printer.newlineString);
        if (TextUtils.isEmpty(twTicketExt.getTwInvoiceBuyer())) {
            twReceiptList.add(printer.newlineString);
            SdkUser user = RamState.user;
            if (user != null) {
                String userName = user.getCompany();
                List<String> centers = lineWrapper.centerLines(userName);
                twReceiptList.addAll(centers);
            }
            twReceiptList.add(printer.newlineString);

            twReceiptList.add(printer.boldStart);
            List<String> transactionDetailsList = lineWrapper.centerLines("交易明細");
            twReceiptList.addAll(transactionDetailsList);
            twReceiptList.add(printer.styleEnd);
        }
        twReceiptList.add(lineWrapper.dividerLine());

        List<String> billingDetailTableList = lineWrapper.centerLines("銷貨明細表");
        twReceiptList.addAll(billingDetailTableList);

        // Items are read from storage rather than from products or ticketItems, so this slip lists
        // what was saved for the ticket uid in every mode.
        List<SdkTicketItem> twTicketItems = TicketItemDao.getInstance().query("ticketUid=?", new String[]{ticket.getSdkTicket().getUid() + ""});
        for (SdkTicketItem sdkTicketItem : twTicketItems) {
            String productStr = sdkTicketItem.getName() + " x" + sdkTicketItem.getQuantity().stripTrailingZeros().toPlainString()
                    + "     " + sdkTicketItem.getTotalAmount().stripTrailingZeros().toPlainString() + "TX";
            twReceiptList.add(productStr);
            twReceiptList.add(printer.newlineString);
        }
        twReceiptList.add(printer.newlineString);
        twReceiptList.add(printer.newlineString);

        String countItem = "統計金額";
        String countItemValue = ticket.getTakeMoney().stripTrailingZeros().toPlainString();
        countItemValue = "$" + countItemValue;
        List<String> priceTitleAndValue = lineWrapper.leftRight(countItem, countItemValue);
        twReceiptList.addAll(priceTitleAndValue);

        String paymentStr = buildPaymentSummary();
        twReceiptList.add(paymentStr);
        twReceiptList.add(printer.newlineString);

        twReceiptList.add(printer.newlineString);
        String cashierStr = "機台:" + InvoiceConfig.getInvoicePosNo();
        twReceiptList.add(cashierStr);
        twReceiptList.add(printer.newlineString);

        String twInvoiceDatetime = twTicketExt.getTwInvoiceDatetime();
        // 20200909T104714 ---> 20200909104714 ---> 2020-09-09 10:47:14
        twInvoiceDatetime = twInvoiceDatetime.replace("T", "");
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date parseDate = simpleDateFormat.parse(twInvoiceDatetime);

            SimpleDateFormat printSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formatDatetime = printSdf.format(parseDate);
            Logger.printChunked("xxxxxx--->formatDatetime===" + formatDatetime);

            String dateStr = "交易時間:" + formatDatetime;
            twReceiptList.add(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            String dateStr = DateUtil.getNowDateTimeStr();
            dateStr = "交易時間:" + dateStr;
            twReceiptList.add(dateStr);
        }


        twReceiptList.add(printer.newlineString);
        String serialNumberStr = "交易序號:" + InvoiceConfig.getInvoiceSequenceNumber();
        twReceiptList.add(serialNumberStr);
        twReceiptList.add(printer.newlineString);

        if (TextUtils.isEmpty(twTicketExt.getTwInvoiceBuyer())) {
            String storeStr = "店" + InvoiceConfig.getInvoiceBranchNo() + "-機" + InvoiceConfig.getInvoicePosNo() + "-序" + InvoiceConfig.getInvoiceSequenceNumber();
            twReceiptList.add(storeStr);
            twReceiptList.add(printer.newlineString);

            List<String> countyList = lineWrapper.centerLines("發票換開請憑證明聯只正本辦理");
            twReceiptList.addAll(countyList);
            twReceiptList.add(printer.newlineString);
        }

        return twReceiptList;
    }

    /**
     * Prints one row per rate in the given order: the rate label, the amount right-aligned to
     * taxSummaryWidth and the tax right-aligned in taxAmountWidth. Positive keys print as S, zero
     * as Z. Example: taxSummaryWidth 20, label "S=13%" (5 columns) and amount "113.00" (6 columns)
     * leave 9 spaces between them.
     */
    private ArrayList<String> buildTaxSummary(List<Map.Entry<BigDecimal, BigDecimal>> list) {
        ArrayList<String> result = new ArrayList<>(8);
        for (Map.Entry<BigDecimal, BigDecimal> taxFeeLevelEntry : list) {
            StringBuffer sb = new StringBuffer(maxLineLen);

            BigDecimal key = taxFeeLevelEntry.getKey();
            String taxLeveStr;
            if (key.compareTo(BigDecimal.ZERO) > 0) {
                taxLeveStr = "S=" + NumberUtils.formatDefault(key) + "%";
            } else {
                taxLeveStr = "Z=0%";
            }
            sb.append(taxLeveStr);

            String taxFeeAmountStr = NumberUtils.formatAmount(taxFeeLevelEntry.getValue());
            int width = taxSummaryWidth - StringUtil.printWidth(taxLeveStr, printer) - StringUtil.printWidth(taxFeeAmountStr, printer);
            for (int i = 0; i < width; i++) {
                sb.append(" ");
            }
            sb.append(taxFeeAmountStr);

            // The tax column reads the matching key in the second map. accumulateTax always writes
            // both maps together, so the key exists.
            BigDecimal tmpTaxTotal = taxBaseByRate.get(key);
            String taxTotalStr = NumberUtils.formatAmount(tmpTaxTotal);
            width = taxAmountWidth - StringUtil.printWidth(taxTotalStr, printer);
            for (int i = 0; i < width; i++) {
                sb.append(" ");
            }
            sb.append(taxTotalStr);
            Logger.printChunked("DDDDD printProducInfo = " + sb);
            result.add(sb + printer.newlineString);
        }
        return result;
    }

    /**
     * Replaces the coupon-detail placeholder with a table: header, one row per used coupon with
     * count and total discount, then a separator. Column widths are computed first. With no used
     * coupons the placeholder and its line break are removed.
     */
    private String fillCoupons(String result) {
        String strPromotionUsed;
        ArrayList<TicketUsedCoupon> ticketUsedCoupons = this.ticket.getTicketUsedCoupons();
        if (ListUtils.isNotEmpty(ticketUsedCoupons)) {
            computeCouponWidths();

            StringBuilder temList = new StringBuilder(256);
            temList.append(this.formatRow(getResourceString(R.string.coupon_name), getResourceString(R.string.qty), getResourceString(R.string.discount_money)));

            for (TicketUsedCoupon coupon : ticketUsedCoupons) {
                temList.append(this.formatRow(coupon.getName(), coupon.getCount() + "", NumberUtils.formatAmount(coupon.getTotalDiscountPrice())));
            }

            temList.append(lineWrapper.separatorLine());
            strPromotionUsed = result.replace("#{优惠券使用明细}", temList.toString());
        } else {
            strPromotionUsed = result.replace("#{优惠券使用明细}\n", "").replace("#{优惠券使用明细}", "");
        }
        return strPromotionUsed;
    }

    /**
     * Ticket-item version of appendProductLine. The printed price is the item's original sell
     * price and the discounted price is the total divided by quantity. The group flag is always
     * false, so no price column is blanked. The category heading needs a non-empty discount-type
     * list and uses the price format for its sum.
     */
    public void appendTicketItem(StringBuilder sb, SdkTicketItem sdkTicketItem) {
        BigDecimal taxFee = BigDecimal.ZERO;

        String categoryStr = "";
        if (sdkTicketItem.getSdkProduct().getSdkCategory() != null
                && showCategory
                && ListUtils.isNotEmpty(sdkTicketItem.getDiscountTypes())
                && !sdkTicketItem.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)) {
            if (!lastCategoryName.equals(sdkTicketItem.getSdkProduct().getSdkCategory().getName())) {
                lastCategoryName = sdkTicketItem.getSdkProduct().getSdkCategory().getName();
                BigDecimal categoryTotal = BigDecimal.ZERO;
                for (SdkTicketItem tmpSdkTicketItem : ticketItems) {
                    if (!tmpSdkTicketItem.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)
                            && tmpSdkTicketItem.getSdkProduct().getSdkCategory() != null
                            && lastCategoryName.equals(tmpSdkTicketItem.getSdkProduct().getSdkCategory().getName())) {
                        categoryTotal = categoryTotal.add(tmpSdkTicketItem.getTotalAmount());
                    }
                }
                categoryStr = ManagerApp.getInstance().getString(R.string.sell_print_amount, NumberUtils.formatPrice(categoryTotal));
                categoryStr = ">>" + lastCategoryName + categoryStr;
            }
        }

        BigDecimal qty = sdkTicketItem.getQuantity();
        totalQty = totalQty.add(qty);
        BigDecimal finalPrice = sdkTicketItem.getTotalAmount();
        BigDecimal finalOriginalTotal = finalPrice;

        BigDecimal orginalPrice = sdkTicketItem.getSellPrice();
        BigDecimal sellPrice = orginalPrice;
        // As for products, the receipt total uses original price times quantity. Tag originals are
        // added further down.
        BigDecimal orginalTotal = orginalPrice.multiply(qty);
        totalAmount = totalAmount.add(orginalTotal);

        String price = NumberUtils.formatAmount(orginalPrice);
        BigDecimal averagePrice = NumberUtils.divideScaled(finalPrice, qty);
        String finalPriceStr = NumberUtils.formatAmount(averagePrice);

        String qtyStr = sdkTicketItem.covertQty2Time();
        if (qtyStr == null) {
            qtyStr = NumberUtils.formatDefault(qty);
        }

        String name = SellingManager.getProductNameWithAttr(sdkTicketItem.getSdkProduct());
        String barcode = sdkTicketItem.getSdkProduct().getBarcode();
        taxFee = sdkTicketItem.getTaxFee();

        BigDecimal tagsAmount = sdkTicketItem.getTagsAmount();
        // Same per-unit tax-free calculation as for products. Example: total 23.00, tags 2.00, tax
        // 1.00 and quantity 2 give 10.000.
        if (AppSettings.ticketBarcodeEnabled && qty.compareTo(BigDecimal.ZERO) > 0
                && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
            // 计算无税单价
            sellPrice = sdkTicketItem.getSdkProduct().getSellPriceWithoutTax();
            finalOriginalTotal = finalPrice.subtract(tagsAmount).subtract(taxFee).divide(qty, 3, BigDecimal.ROUND_HALF_UP);
        }

        BigDecimal serviceFee;
        BigDecimal serviceTax;
        if (hasWholeTaxControl) {
            serviceFee = sdkTicketItem.getServiceFee();
            taxRate = RamState.userOption.getTaxFeeRate();

            serviceTax = BigDecimal.ZERO;
            if (AppSettings.memberCardEnabled && serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
                // 计算出服务费需要应收的税款
                if (taxRate != null && taxRate.compareTo(BigDecimal.ZERO) != 0) {
                    serviceTax = serviceFee.multiply(taxRate).divide(NumberUtils.ONE_HUNDRED, 5, BigDecimal.ROUND_HALF_EVEN);
                }
            }

            SdkProduct sdkProduct = sdkTicketItem.getSdkProduct();
            if (AppSettings.ticketBarcodeEnabled && sdkProduct.getTaxFeeRate().compareTo(BigDecimal.ZERO) != 0) {
                accumulateTax(sdkProduct, taxFee, finalOriginalTotal.add(tagsAmount), serviceFee, serviceTax);
            } else {
                accumulateTax(sdkProduct, taxFee, finalOriginalTotal, serviceFee, serviceTax);
            }
        }

        // The attribute summary is the starting text even without remarks or attributes, so a
        // plain item still prints its summary.
        String codeAndremarks = SellingManager.getAttrSummary(sdkTicketItem.getSdkProduct());
        // Stays zero, so the original-total column equals original price times quantity without
        // tags.
        BigDecimal tagAmount = BigDecimal.ZERO;
        String separator;
        if (layoutTemplate.contains("#{备注-换行}")) {
            separator = printer.newlineString;
        } else {
            separator = ",";
        }

        List<SdkProductAttribute> sdkProductAttributes = sdkTicketItem.getSdkProductAttributes();
        if ((sdkTicketItem.getRemarks() != null && !sdkTicketItem.getRemarks().equals(""))
                || sdkProductAttributes != null && sdkProductAttributes.size() > 0) {
            if (ListUtils.isNotEmpty(sdkProductAttributes)) {
                for (SdkProductAttribute sdkProductAttribute : sdkProductAttributes) {
                    BigDecimal tmpOriginalTagAmount = NumberUtils.toBigDecimal(sdkProductAttribute.getOriginalAttributeValue());

                    // 售价为0的标签不计入统计中
                    if (tmpOriginalTagAmount.compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }

                    BigDecimal tmpTagsAmount = new BigDecimal(sdkProductAttribute.getAttributeValue()).multiply(sdkTicketItem.getQuantity());
                    BigDecimal tmpOriginalTagsAmount = tmpOriginalTagAmount.multiply(sdkTicketItem.getQuantity());

                    totalAmount = totalAmount.add(tmpOriginalTagsAmount);
                    totalExtraAmount = totalExtraAmount.add(tmpTagsAmount);
                }
            }

            StringBuffer attributeStr = RamState.joinAttributeNamesWith(sdkProductAttributes, true, separator);
            String remark = sdkTicketItem.getRemarks();
            String orderSource = ticket.getOrderSource();
            if (orderSource != null && !orderSource.equals(getResourceString(R.string.order_source_ziying))) {
                codeAndremarks = "";
            }

            if (remark != null && !remark.equals("")) {
                if (codeAndremarks.equals("")) {
                    codeAndremarks = remark;
                } else {
                    codeAndremarks = codeAndremarks + separator + remark;
                }
            }

            if (attributeStr.length() > 0) {
                if (codeAndremarks.length() > 0) {
                    codeAndremarks = codeAndremarks + separator + attributeStr;
                } else {
                    codeAndremarks = attributeStr.toString();
                }
            }
        }

        String totalStr = NumberUtils.formatAmount(finalPrice);

        String guiderName = null;
        String guiderNumber = null;
        List<SdkGuider> sdkGuiders = sdkTicketItem.getSdkGuiders();
        if (ListUtils.isNotEmpty(sdkGuiders)) {
            StringBuilder guiderBuilder = new StringBuilder(32);
            StringBuilder guiderNumberBuilder = new StringBuilder(32);

            for (SdkGuider guider : sdkGuiders) {
                guiderBuilder.append(guider.getName());
                guiderBuilder.append(",");

                guiderNumberBuilder.append(guider.getJobNumber());
                guiderNumberBuilder.append(",");
            }

            guiderBuilder.deleteCharAt(guiderBuilder.length() - 1);
            guiderNumberBuilder.deleteCharAt(guiderNumberBuilder.length() - 1);

            guiderName = guiderBuilder.toString();
            guiderNumber = guiderNumberBuilder.toString();
        }

        BigDecimal discount = sdkTicketItem.getDiscount();
        discount = DeviceUtil.toDisplayDiscount(discount);

        String finalDiscountStr = NumberUtils.formatDefault(discount);
        String unitName = getUnitName(sdkTicketItem.getSdkProduct());
        String originalTotalStr = NumberUtils.formatAmount(orginalTotal.add(tagAmount));
        // 生产日期和保质期
        String productionDate = sdkTicketItem.getProductionDate();
        int shelfLife = sdkTicketItem.getShelfLife();
        appendItemLine(false, sb, price, totalStr, qtyStr,
                name, barcode, finalPriceStr, codeAndremarks, guiderName, guiderNumber, taxFee,
                finalDiscountStr, NumberUtils.formatAmount(sellPrice), unitName, originalTotalStr, categoryStr, productionDate, shelfLife);
    }

    /**
     * Joins every payment as name, colon, currency symbol and amount, separated by commas.
     * In-store wallet keys map to their localized names. Online method codes keep their stored
     * name. Other codes are matched against the configured pay methods, and code 1 uses the cash
     * text. Unmatched payments print their stored name. A positive points deduction is appended at
     * the end.
     */
    public final String buildPaymentSummary() {
        StringBuilder opWayBuilder = new StringBuilder(32);
        List<SdkTicketPayment> sdkTicketPayments = this.ticket.getSdkTicketpayments();
        // The ticket is expected to have a payment list. An empty list gives an empty summary,
        // unless points were applied.
        int paymentSize = sdkTicketPayments.size();
        BigDecimal sumTotalAmount = BigDecimal.ZERO;
        for (int i = 0; i < paymentSize; i++) {
            SdkTicketPayment sdkTicketPayment = sdkTicketPayments.get(i);
            String tempPayMethod = sdkTicketPayment.getPayMethod();
            if (tempPayMethod.equalsIgnoreCase("alipayInStore")) {
                tempPayMethod = ManagerApp.getInstance().getString(R.string.alipay);
            } else if (tempPayMethod.equalsIgnoreCase("wxpayInStore")) {
                tempPayMethod = ManagerApp.getInstance().getString(R.string.wxpay);
            } else if (tempPayMethod.equalsIgnoreCase("jdpayInStore")) {
                tempPayMethod = ManagerApp.getInstance().getString(R.string.jdpay);
            } else if (tempPayMethod.equalsIgnoreCase("posScanJdPay")) {
                tempPayMethod = ManagerApp.getInstance().getString(R.string.jdpay);
            } else {
                Integer code = sdkTicketPayment.getPayMethodCode();
                if (RamState.onlinePayMethodCodes.contains(code)) {
                    tempPayMethod = sdkTicketPayment.getPayMethod();
                } else {
                    // The loop does not stop at the first match, so if several configured methods
                    // share a code, the last one wins.
                    for (SdkCustomerPayMethod sdkCustomerPayMethod : RamState.payMethods) {
                        if (sdkCustomerPayMethod.getCode().equals(code)) {
                            if (code.intValue() == 1) {
                                tempPayMethod = ManagerApp.getInstance().getString(R.string.pay_type_cash_space);
                            } else {
                                tempPayMethod = sdkCustomerPayMethod.getDisplayName();
                            }
                        }
                    }
                }
            }

            BigDecimal amount = sdkTicketPayment.getAmount();
            sumTotalAmount = sumTotalAmount.add(amount);
            opWayBuilder.append(tempPayMethod + ":" + AppConstants.currencySymbol + NumberUtils.formatAmount(amount));
            if (i != paymentSize - 1) {
                opWayBuilder.append(",");
            }
        }

        // 统计积分抵扣的金额
        BigDecimal appliedMoneyFromCustomerPoint = this.ticket.getAppliedMoneyFromCustomerPoint();
        if (appliedMoneyFromCustomerPoint != null && appliedMoneyFromCustomerPoint.compareTo(BigDecimal.ZERO) > 0) {
            opWayBuilder.append(",");
            opWayBuilder.append(getResourceString(R.string.point_ex_money_str) + AppConstants.currencySymbol + appliedMoneyFromCustomerPoint);
        }
        return opWayBuilder.toString();
    }

    /**
     * Name column width in printed columns, set by updateColumnWidths. appendItemLine compares
     * each name against it.
     */
    private int nameColumnWidth;
    private int priceColumnWidth;
    private int qtyColumnWidth;
    /**
     * Number of items loaded by the constructor, printed through the item count field.
     */
    private int itemCount;
    /**
     * Extra name width taken from the spaces after the name placeholder in the item template. It
     * is recomputed for every item.
     */
    private int nameSpaceLength;
    private int nameMaxWidth;
    /**
     * Group batch uid of the previous cart product. It is 0 when the previous product was not in a
     * group, which keeps a divider from being drawn before the first group.
     */
    private long lastGroupBatchUid;
    private BigDecimal totalQty;
    /**
     * Sum of list price times quantity plus tag originals over all items. It feeds the total field
     * and the savings calculation.
     */
    private BigDecimal totalAmount;
    /**
     * Sum of current tag values times quantity. It is reset and accumulated on each print, but no
     * template field reads it.
     */
    private BigDecimal totalExtraAmount;
    /**
     * Per-item line template taken from the #item block or the default for the paper width. It is
     * set in toPrintStrings before any item is rendered.
     */
    private String layoutTemplate;
    private boolean showCategory;
    /**
     * Category of the previous item, so a heading is printed only when the category changes.
     */
    private String lastCategoryName;
    /**
     * True when the template contains the whole-ticket tax placeholder. It switches per-item tax
     * accumulation on.
     */
    boolean hasWholeTaxControl;
    /**
     * Item and service amounts per tax rate, keyed with scale 2. It is printed as the amount
     * column of the tax summary.
     */
    HashMap<BigDecimal, BigDecimal> taxAmountByRate;
    /**
     * Tax per rate, with the same keys as taxAmountByRate. It is printed as the tax column of the
     * tax summary.
     */
    HashMap<BigDecimal, BigDecimal> taxBaseByRate;
    /**
     * Store tax rate, refreshed before each accumulateTax call and read there for the taxed
     * service fee bucket.
     */
    private BigDecimal taxRate;
    private int couponNameWidth;
    private int couponRemainWidth;
    private Coupon coupon;
    /**
     * Selects the item source (0 for cart products; 1, 2, 3 and 6 for ticket items) and extra
     * sections: 3 adds the reprint title and 2 adds the send title and takeout details.
     */
    private int receiptMode;
    private int taxSummaryWidth;
    private int taxAmountWidth;
    /**
     * Text printed in large type in place of the stall placeholder. It is set only by the
     * five-argument constructor.
     */
    private String ticketSuffix;

    public int getMode() {
        return receiptMode;
    }

    /**
     * Same setup as the four-argument constructor, plus a suffix for the stall placeholder. The
     * suffix is assigned before loadItems, which does not read it.
     */
    public ReceiptPrinter(Ticket ticket2, Object products2, int mode2, Coupon coupon2, String ticketSuffix) {
        this.nameColumnWidth = 13;
        this.priceColumnWidth = 6;
        this.qtyColumnWidth = 4;
        this.receiptMode = mode2;
        this.itemCount = 0;
        this.lastGroupBatchUid = 0;
        this.totalQty = BigDecimal.ZERO;
        this.totalAmount = BigDecimal.ZERO;
        this.totalExtraAmount = BigDecimal.ZERO;
        this.layoutTemplate = null;
        this.showCategory = false;
        this.lastCategoryName = "";
        this.hasWholeTaxControl = false;
        this.taxAmountByRate = new HashMap<>(4);
        this.taxBaseByRate = new HashMap<>(4);
        this.nameMaxWidth = 17;
        this.couponNameWidth = 20;
        this.couponRemainWidth = 12;
        this.nameSpaceLength = 0;
        this.taxSummaryWidth = 20;
        this.taxAmountWidth = 12;
        this.ticketSuffix = "";
        this.ticket = ticket2;
        this.coupon = coupon2;
        this.uid = ticket2.getSdkTicket().getUid();
        this.ticketSuffix = ticketSuffix;
        this.loadItems(products2);
    }
}
