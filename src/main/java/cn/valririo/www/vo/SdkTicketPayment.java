/*
 * Holds one payment record of a ticket (amount, coupon fee and summary, method name, numeric
 * method code, local order number and the coupons consumed) and classifies it with predicates.
 * Each predicate reads only this record's fields: sameType and isWxOrAliPay go by payMethodCode,
 * isGeneralOpenPay and isGeneralFacePay by the payMethod string, isCoupon by the consumeCoupons
 * list, and isNeedDeductWxCouponFee by the code first and then the name.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.couponPaySwitch.ConsumeCouponResponseDTO;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkTicketPayment implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal amount;
    private String cashCouponPaySummary;
    private BigDecimal couponFee;
    private String localOrderNo;
    private String name;
    private String payMethod;
    /**
     * Boxed so it can be null; every predicate that reads it checks for null before unboxing.
     */
    private Integer payMethodCode;
    private List<ConsumeCouponResponseDTO> consumeCoupons;

    public SdkTicketPayment() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCashCouponPaySummary() {
        return cashCouponPaySummary;
    }

    public void setCashCouponPaySummary(String cashCouponPaySummary) {
        this.cashCouponPaySummary = cashCouponPaySummary;
    }

    public BigDecimal getCouponFee() {
        return couponFee;
    }

    public void setCouponFee(BigDecimal couponFee) {
        this.couponFee = couponFee;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public List<ConsumeCouponResponseDTO> getConsumeCoupons() {
        return consumeCoupons;
    }

    public void setConsumeCoupons(List<ConsumeCouponResponseDTO> consumeCoupons) {
        this.consumeCoupons = consumeCoupons;
    }
    /** Paid with the method it names: the same pay code. */
    public boolean sameType(SdkCustomerPayMethod method) {
        // False when either code is missing; intValue compares numbers, since == on two Integer
        // objects compares identity for values outside the small cached range.
        return method != null && payMethodCode != null && method.getCode() != null
                && payMethodCode.intValue() == method.getCode().intValue();
    }

    /** Paid through the open-pay gateway (method name "pospalopenpay..."). */
    public boolean isGeneralOpenPay() {
        // The prefix match is case-sensitive, unlike the lower-cased checks in isGeneralFacePay
        // and isNeedDeductWxCouponFee.
        return payMethod != null && payMethod.startsWith(SdkCustomerPayMethod.GENERAL_OPEN_PAY_PREFIX);
    }

    /** Paid by face through the gateway. */
    public boolean isGeneralFacePay() {
        // Short-circuiting on isGeneralOpenPay ensures payMethod is non-null before toLowerCase;
        // "face" may appear anywhere, in any case.
        return isGeneralOpenPay() && payMethod.toLowerCase().contains("face");
    }

    /** WeChat (11) or Alipay (13) scanning. */
    public boolean isWxOrAliPay() {
        // Null is checked first because comparing a null Integer with an int literal unboxes it
        // and throws NullPointerException.
        return payMethodCode != null && (payMethodCode == 11 || payMethodCode == 13);
    }

    /** Paid with coupons consumed at checkout. */
    public boolean isCoupon() {
        // An empty list counts as no coupons, the same as null.
        return consumeCoupons != null && !consumeCoupons.isEmpty();
    }

    /**
     * A WeChat payment: a WeChat coupon the customer used is borne by WeChat, so it comes off the
     * amount the shop records.
     */
    public boolean isNeedDeductWxCouponFee() {
        // Code 11 decides alone, even with a null or unrelated name; code 13 gives false unless
        // the name matches below.
        if (payMethodCode != null && payMethodCode == 11) {
            return true;
        }
        if (payMethod == null) {
            return false;
        }
        // The name fallback ignores case: "WeChatPay" or "WXPAY_H5" both match.
        String lower = payMethod.toLowerCase();
        return lower.contains("wxpay") || lower.contains("wechat");
    }

}
