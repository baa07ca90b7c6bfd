/*
 * Works out which part of the sale total discounts may apply to, rounds the discount amount
 * according to the user's option flags, and turns the current sale into the JSON order sent for a
 * third-party payment. The first two methods take no arguments and return nothing. They read and
 * overwrite shared CheckoutState values (sellingData, discountAmount, productAmount and the two
 * split amounts), so callers see the results only through that state. The JSON builder returns its
 * string instead. Every method that reads sellingData dereferences it with !!, so calling one
 * before a sale is set throws NullPointerException.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import cn.garravan.valririo.checkout.vo.DiscountType
import cn.valririo.www.hardware.payment_equipment.ThirdPayOrderInfo
import app.log.Logger
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.RamState
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkDiscountDetail
import app.util.DateUtil
import app.json.JsonHelper
import cn.valririo.www.util.IndustryChecks
import app.util.ListUtils
import app.util.NumberUtils
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkProductAttribute
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutState.discountAmount
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutState.originalAmount
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutState.productAmount
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutState.sellingData
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutState.canDiscountAmount
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutState.cannotDiscountAmount

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

/**
 * 结账相关的优惠金额计算、舍入处理，以及第三方支付订单 JSON 的拼装。
 */
class CheckoutPayOrderBuilder {

    var ticketPayment: SdkTicketPayment? = null

    var thirdPayOrderNo: String? = null

    var localOrderNo: String? = null

    var externalOrderNo: String? = null

    /**
     * 计算可优惠金额与不可优惠金额；批发时直接返回。
     * 遍历 sellingData，把不参加优惠的商品金额及不享受优惠的标签加价计入不可优惠金额。
     *
     * 写入：`cannotDiscountAmount`（不可优惠） / `canDiscountAmount`（可优惠）
     * 读取：`sellingData`
     */
    fun calculateDiscountAmount() {
        // Wholesale returns before the reset below, so cannotDiscountAmount and canDiscountAmount
        // keep whatever values they held from earlier.
        if (IndustryChecks.isWholesale()) {
            return
        }

        Logger.debug("KKKKK caculateAmountAboutDiscount")

        // Both totals restart from zero on every non-wholesale call, so calling this again
        // recomputes them instead of adding to the old values.
        cannotDiscountAmount = BigDecimal.ZERO
        canDiscountAmount = BigDecimal.ZERO

        for (sellingItem: Product in sellingData!!.productList) {
            // An item counts wholly as non-discountable only when its product is flagged as
            // disabled for discount and the item has no CUSTOMER_PASS_PRODUCT_DISCOUNT. That
            // discount type overrides the product flag and sends the item to the tag check below.
            if (!sellingItem.discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)
                && sellingItem.sdkProduct.isDisableDiscountProduct
            ) {
                Logger.debug("KKKKKK product = ${sellingItem.sdkProduct.name}, amount = ${sellingItem.amount}")
                cannotDiscountAmount = cannotDiscountAmount.add(sellingItem.amount)
            } else {
                // For the other items, only the surcharge of tags that have a non-zero price and
                // do not enjoy discount is held back, scaled by quantity. For example, with qty 3,
                // a tag priced 2 that does not enjoy discount and a tag priced 1.5 that does, 6 is
                // added to cannotDiscountAmount.
                val tags = sellingItem.getTags()
                if (ListUtils.isNotEmpty(tags)) {
                    var allTagPrice = BigDecimal.ZERO
                    for (attribute: SdkProductAttribute in tags!!) {
                        val attributePrice = NumberUtils.parseDecimal(attribute.attributeValue)
                        if (attributePrice.compareTo(BigDecimal.ZERO) != 0
                            && !attribute.enjoyDiscount()
                        ) {
                            allTagPrice = allTagPrice.add(attributePrice.multiply(sellingItem.qty))
                        }
                    }
                    Logger.debug("allTagPrice = $allTagPrice")
                    cannotDiscountAmount = cannotDiscountAmount.add(allTagPrice)
                }
            }
        }

        // When the service fee is not discountable, the fee and its tax from the discount result
        // are also kept out of the discountable base. With no discount result, nothing is added.
        if (!AppSettings.serviceFeeDiscountable) {
            if (sellingData!!.discountResult != null) {
                cannotDiscountAmount = cannotDiscountAmount
                    .add(sellingData!!.discountResult.serviceFee)
                    .add(sellingData!!.discountResult.serviceFeeTax)
            }
        }

        // The discountable part is whatever remains of the sale total. For example, totalDiscount
        // 100 with 30 non-discountable gives canDiscountAmount 70.
        canDiscountAmount = sellingData!!.totalDiscount.subtract(cannotDiscountAmount)

        Logger.debug("KKKKKK cannotDiscountAmount = ${cannotDiscountAmount}, canDiscountAmount = ${canDiscountAmount}")
    }

    /**
     * 按用户配置的抹零/舍入规则处理 discountAmount；无用户配置时 productAmount 取 originalAmount。
     *
     * 写入：`discountAmount`；缺 option 时写入 `productAmount`
     * 读取：`discountAmount` / `originalAmount` / `RamState.userOption`
     */
    fun roundDiscountAmount() {
        val sdkUserOption = RamState.userOption

        // Only the first flag equal to 1 in this chain applies. Take discountAmount 12.37: the
        // first branch gives 12, the second 12.3, the third 12.4, the fourth 12.37 and the fifth
        // 12. With no flag set, it is rounded half-up to two places, which also gives 12.37. DOWN
        // truncates toward zero, so -12.37 becomes -12 in the first branch.
        if (sdkUserOption != null) {
            if (sdkUserOption.balanceWipeZeroJiao == 1) {
                discountAmount = discountAmount.setScale(0, RoundingMode.DOWN)
            } else if (sdkUserOption.balanceWipeZeroFen == 1) {
                discountAmount = discountAmount.setScale(1, RoundingMode.DOWN)
            } else if (sdkUserOption.balanceRoundingJiao == 1) {
                Logger.debug("AAAAAAAAA")
                discountAmount = discountAmount.setScale(1, RoundingMode.HALF_UP)
            } else if (sdkUserOption.balanceRoundingFen == 1) {
                Logger.debug("BBBBBBBBB")
                discountAmount = discountAmount.setScale(2, RoundingMode.HALF_UP)
            } else if (sdkUserOption.balanceRoundingYuan == 1) {
                discountAmount = discountAmount.setScale(0, RoundingMode.HALF_UP)
            } else {
                Logger.debug("CCCCCCCCC")
                discountAmount = discountAmount.setScale(2, RoundingMode.HALF_UP)
            }
        } else {
            // Without a user option, discountAmount is left as it is and productAmount takes a
            // value equal to originalAmount.
            productAmount = originalAmount.add(BigDecimal.ZERO)
        }
    }

    /**
     * 根据当前 sellingData 构造第三方支付所需的订单 JSON。
     */
    fun buildThirdPayOrderJson(sdkCustomerPayMethod: SdkCustomerPayMethod): String {
        val info = ThirdPayOrderInfo()
        val loginAccount = RamState.account
        info.ticketStoreAppIdOrAccount = loginAccount.account
        info.dateTime = DateUtil.getDateTimeStr()
        info.totalAmount = sellingData!!.totalDiscount
        info.externalOrderNo = "" + RamState.sessionData.externalOrderId
        if (sellingData!!.discountResult != null) {
            // Rounding is copied only when a discount result exists; otherwise this method leaves
            // the field untouched.
            info.setRounding(sellingData!!.discountResult.rounding)
        }
        info.ticketType = "SELL"
        info.discount = sellingData!!.defaultAmount

        // Exactly one payment entry is built. It carries the name of the pay method passed in and
        // the full totalDiscount, the same figure used as the order total, so the whole sale goes
        // through that one method.
        val thirdPayments = ArrayList<ThirdPayOrderInfo.PaymentItem>(1)
        val thirdPayment = info.PaymentItem()
        thirdPayment.amount = sellingData!!.totalDiscount
        thirdPayment.name = sdkCustomerPayMethod.name
        thirdPayments.add(thirdPayment)
        info.thirdPayments = thirdPayments

        val thirdProductItems = ArrayList<ThirdPayOrderInfo.ProductItem>(sellingData!!.productList.size)
        for (item: Product in sellingData!!.productList) {
            val product = item.sdkProduct
            val productItem = info.ProductItem()
            productItem.name = product.name
            productItem.sellPrice = product.sellPrice
            productItem.setQuantity(item.qty)
            val discountDetails = item.discountDetails
            if (ListUtils.isNotEmpty(discountDetails)) {
                // Each detail overwrites the previous value of the same field, so an item with
                // several non-customer details reports the rate of the last one. A
                // CUSTOMER_DISCOUNT detail also sets the customer discount flag to one.
                for (detail: SdkDiscountDetail in discountDetails!!) {
                    if (detail.discountType == DiscountType.CUSTOMER_DISCOUNT.name) {
                        productItem.customerDiscount = detail.discountRate
                        productItem.setCustomerDiscountFlag(BigDecimal.ONE)
                    } else {
                        productItem.discount = detail.discountRate
                    }
                }
            }
            productItem.totalAmount = item.amount
            productItem.productUid = product.uid

            // 商品标签
            val tags = item.getTags()
            // Every tag is copied by name and value, whatever its price or discount setting. Items
            // without tags get no attribute list set.
            if (ListUtils.isNotEmpty(tags)) {
                val thirdPayTags = ArrayList<ThirdPayOrderInfo.ProductItem.ProductAttributeItem>(tags!!.size)
                for (tag: SdkProductAttribute in tags) {
                    val thirdPayTag = productItem.ProductAttributeItem()
                    thirdPayTag.attributeName = tag.attributeName
                    thirdPayTag.attributeValue = tag.attributeValue
                    thirdPayTags.add(thirdPayTag)
                }

                productItem.setAttributeItems(thirdPayTags)
            }

            thirdProductItems.add(productItem)
        }

        info.thirdProductItems = thirdProductItems

        // The filled object is serialized through the shared JsonHelper instance, and the
        // resulting string is the payload returned to the caller.
        return JsonHelper.getInstance().toJson(info)
    }

}
