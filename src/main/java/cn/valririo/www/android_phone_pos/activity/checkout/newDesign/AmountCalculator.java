/*
 * Computes money values for the sale held in the static CheckoutSellingState.
 * calculateDiscountAmounts splits the sale's totalDiscount into an excluded part and a
 * discountable part. applyBalanceRounding trims the discount amount according to the store's
 * balance options. buildThirdPayOrderJson turns the same sale into a JSON order for a third-party
 * payment. All three read the shared sale state and RamState rather than instance fields, and the
 * first two write their results back into CheckoutSellingState. The instance itself only carries
 * an order number, ticket number, ticket payment and note for callers.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import app.checkout.sale.DiscountSession;
import app.checkout.sale.SaleState;
import app.log.Logger;
import app.util.DateUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.payment_equipment.ThirdPayOrderInfo;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public final class AmountCalculator {

    /**
     * These four fields are only stored and returned by the accessors below; no method in this
     * class reads them.
     */
    private String orderNo;
    private String ticketNo;
    private SdkTicketPayment ticketPayment;
    private String note;

    /**
     * Splits the sale total into an excluded part (cannotDiscountAmount) and the rest
     * (canDiscountAmount). Wholesale mode returns early and leaves both values as they were.
     */
    public final void calculateDiscountAmounts() {
        if (RamState.isWholesaleIndustry()) return;
        Logger.printChunked("KKKKK caculateAmountAboutDiscount");
        // Both values are reset first because the loop only adds to cannotDiscountAmount; a second
        // call would otherwise count every amount twice.
        CheckoutSellingState.setCannotDiscountAmount(BigDecimal.ZERO);
        CheckoutSellingState.setCanDiscountAmount(BigDecimal.ZERO);

        SaleState sellingData = CheckoutSellingState.getSellingData();
        // Each product adds either its whole amount, when discounts are disabled for it, or the
        // surcharges of its tags that are not discountable, never both.
        for (Product product : sellingData.productList) {
            // Products carrying CUSTOMER_PASS_PRODUCT_DISCOUNT skip the disabled check, so even a
            // disabled product of that kind goes on to the tag step and only its surcharges are
            // excluded.
            if (!product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                // 判断商品是否启用折扣
                SdkProduct sdkProduct = product.getSdkProduct();
                if (sdkProduct.isDisableDiscountProduct()) {
                    Logger.printChunked("KKKKKK product = " + product.getSdkProduct().getName() + ", amount = " + product.getAmount());
                    // For example, a disabled product with amount 20 adds 20, and continue skips
                    // the tag step so none of its tag prices are added on top.
                    CheckoutSellingState.setCannotDiscountAmount(CheckoutSellingState.getCannotDiscountAmount().add(product.getAmount()));
                    continue;
                }
            }

            List<SdkProductAttribute> tags = product.getTags();

            // 不参与折扣的商品属性加价
            if (ListUtils.isNotEmpty(tags)) {
                BigDecimal allTagPrice = BigDecimal.ZERO;
                for (SdkProductAttribute tag : tags) {
                    BigDecimal tagPrice = NumberUtils.parseDecimal(tag.getAttributeValue());
                    // compareTo is used so that values such as "0" and "0.00" both count as zero;
                    // a tag with value "2" that does not enjoy discount on a quantity of 3 adds 6.
                    if (tagPrice.compareTo(BigDecimal.ZERO) != 0 && !tag.enjoyDiscount()) {
                        allTagPrice = allTagPrice.add(tagPrice.multiply(product.getQty()));
                    }
                }

                Logger.printChunked("allTagPrice = " + allTagPrice);
                CheckoutSellingState.setCannotDiscountAmount(CheckoutSellingState.getCannotDiscountAmount().add(allTagPrice));
            }
        }

        // When auto cut is off and the sale has a discount session, that session's service fee and
        // tax fee are also counted as excluded.
        if (!AppSettings.autoCutEnabled) {
            DiscountSession discountResult = sellingData.discountResult;
            if (discountResult != null) {
                BigDecimal feeAmount = CheckoutSellingState.getCannotDiscountAmount();
                BigDecimal addServiceFeeAmount = sellingData.discountResult.getServiceFee();
                feeAmount = feeAmount.add(addServiceFeeAmount);

                BigDecimal addTaxFeeAmount = sellingData.discountResult.getTaxFee();
                feeAmount = feeAmount.add(addTaxFeeAmount);

                CheckoutSellingState.setCannotDiscountAmount(feeAmount);
            }
        }

        // The discountable part is whatever is left: with totalDiscount 100 and an excluded 20 + 6
        // + 4 = 30, canDiscountAmount becomes 70. Nothing clamps the result, so it goes negative
        // if the excluded part is larger than the total.
        CheckoutSellingState.setCanDiscountAmount(sellingData.totalDiscount.subtract(CheckoutSellingState.getCannotDiscountAmount()));
        Logger.printChunked("KKKKKK cannotDiscountAmount = " + CheckoutSellingState.getCannotDiscountAmount() + ", canDiscountAmount = " + CheckoutSellingState.getCanDiscountAmount());
    }

    /**
     * Only the first option equal to 1 applies, checked in this order: wipe jiao (scale 0, DOWN,
     * 12.78 becomes 12), wipe fen (scale 1, DOWN, 12.78 becomes 12.7), round jiao (scale 1,
     * HALF_UP, 12.75 becomes 12.8), round fen (scale 2, HALF_UP, 12.785 becomes 12.79), round yuan
     * (scale 0, HALF_UP, 12.5 becomes 13).
     */
    public final void applyBalanceRounding() {
        SyncUserOption userOption = RamState.userOption;
        if (userOption != null) {
            if (userOption.getBalanceWipeZeroJiao() == 1) {
                CheckoutSellingState.setDiscountAmount(CheckoutSellingState.getDiscountAmount().setScale(0, RoundingMode.DOWN));
            } else {
                if (userOption.getBalanceWipeZeroFen() == 1) {
                    CheckoutSellingState.setDiscountAmount(CheckoutSellingState.getDiscountAmount().setScale(1, RoundingMode.DOWN));
                } else {
                    if (userOption.getBalanceRoundingJiao() == 1) {
                        Logger.printChunked("AAAAAAAAA");
                        CheckoutSellingState.setDiscountAmount(CheckoutSellingState.getDiscountAmount().setScale(1, RoundingMode.HALF_UP));
                    } else {
                        if (userOption.getBalanceRoundingFen() == 1) {
                            Logger.printChunked("BBBBBBBBB");
                            CheckoutSellingState.setDiscountAmount(CheckoutSellingState.getDiscountAmount().setScale(2, RoundingMode.HALF_UP));
                        } else {
                            if (userOption.getBalanceRoundingYuan() == 1) {
                                CheckoutSellingState.setDiscountAmount(CheckoutSellingState.getDiscountAmount().setScale(0, RoundingMode.HALF_UP));
                            } else {
                                // With no option set, the amount is still rounded to two decimals,
                                // HALF_UP.
                                Logger.printChunked("CCCCCCCCC");
                                CheckoutSellingState.setDiscountAmount(CheckoutSellingState.getDiscountAmount().setScale(2, RoundingMode.HALF_UP));
                            }
                        }
                    }
                }
            }
        } else {
            // Without user options the discount amount is left unchanged, and ignoredAmount is set
            // to a value equal to originalAmount.
            CheckoutSellingState.setIgnoredAmount(CheckoutSellingState.getOriginalAmount().add(BigDecimal.ZERO));
        }
    }

    public final String getOrderNo() {
        return this.orderNo;
    }

    public final String getTicketNo() {
        return this.ticketNo;
    }

    public final SdkTicketPayment getTicketPayment() {
        return this.ticketPayment;
    }

    public final String getNote() {
        return this.note;
    }


    /**
     * Reads the account, the session and the current sale, so RamState.account and
     * sdkCustomerPayMethod must be non-null or a NullPointerException follows. Rounding is only
     * filled in when the sale has a discount session.
     */
    public final String buildThirdPayOrderJson(SdkCustomerPayMethod sdkCustomerPayMethod) {
        ThirdPayOrderInfo thirdPayOrderInfo = new ThirdPayOrderInfo();
        ValririoAccount account = RamState.account;
        thirdPayOrderInfo.setTicketStoreAppIdOrAccount(account.getAccount());
        thirdPayOrderInfo.setDateTime(DateUtil.getDateTimeStr());
        SaleState data = CheckoutSellingState.getSellingData();
        thirdPayOrderInfo.setTotalAmount(data.totalDiscount);
        // Concatenating with an empty string gives the id's string form.
        thirdPayOrderInfo.setExternalOrderNo("" + RamState.sessionData.externalOrderId);
        if (data.discountResult != null) {
            thirdPayOrderInfo.setRounding(data.discountResult.getRoundingAdjustment());
        }

        thirdPayOrderInfo.setTicketType("SELL");
        thirdPayOrderInfo.setDiscount(data.defaultAmount);

        // A single payment entry carries the whole totalDiscount under the chosen pay method's
        // name.
        ArrayList<ThirdPayOrderInfo.ThirdPayment> thirdPayments = new ArrayList<>(1);
        ThirdPayOrderInfo.ThirdPayment thirdPayment = thirdPayOrderInfo.new ThirdPayment();
        thirdPayment.setAmount(data.totalDiscount);
        thirdPayment.setName(sdkCustomerPayMethod.getName());
        thirdPayments.add(thirdPayment);
        thirdPayOrderInfo.setThirdPayments(thirdPayments);

        ArrayList<ThirdPayOrderInfo.ThirdProductItem> productItems = new ArrayList<>(data.productList.size());
        for (Product product : data.productList) {
            SdkProduct sdkProduct = product.getSdkProduct();
            ThirdPayOrderInfo.ThirdProductItem productItem = thirdPayOrderInfo.new ThirdProductItem();
            productItem.setName(sdkProduct.getName());
            productItem.setPrice(sdkProduct.getSellPrice());
            productItem.setQuantity(product.getQty());
            List<SdkDiscountDetail> discountDetails = product.getDiscountDetails();
            if (ListUtils.isNotEmpty(discountDetails)) {
                // A customer discount sets the customer rate and a flag of 1. Any other type
                // overwrites discountRate, so with several such details the last one in the list
                // wins.
                for (SdkDiscountDetail discountDetail : discountDetails) {
                    if (DiscountType.CUSTOMER_DISCOUNT.name().equals(discountDetail.getDiscountType())) {
                        productItem.setCustomerDiscountRate(discountDetail.getDiscountRate());
                        productItem.setCustomerDiscountFlag(BigDecimal.ONE);
                    } else {
                        productItem.setDiscountRate(discountDetail.getDiscountRate());
                    }
                }
            }
            productItem.setAmount(product.getAmount());
            productItem.setProductUid(sdkProduct.getUid());
            List<SdkProductAttribute> tags = product.getTags();
            // All tags are copied as raw name and value strings, including zero-priced and
            // discountable ones that calculateDiscountAmounts ignores.
            if (ListUtils.isNotEmpty(tags)) {
                ArrayList<ThirdPayOrderInfo.ThirdProductItem.Attribute> attributes = new ArrayList<>(tags.size());
                for (SdkProductAttribute productAttribute : tags) {
                    ThirdPayOrderInfo.ThirdProductItem.Attribute attribute = productItem.new Attribute();
                    attribute.setName(productAttribute.getAttributeName());
                    attribute.setValue(productAttribute.getAttributeValue());
                    attributes.add(attribute);
                }

                productItem.setAttributes(attributes);
            }

            productItems.add(productItem);
        }

        thirdPayOrderInfo.setThirdProductItems(productItems);
        return JsonHelper.getInstance().toJson(thirdPayOrderInfo);
    }

    public final void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public final void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    public final void setTicketPayment(SdkTicketPayment ticketPayment) {
        this.ticketPayment = ticketPayment;
    }

    public final void setNote(String note) {
        this.note = note;
    }

}
