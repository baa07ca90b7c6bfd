/*
 * Accumulates one cashier's shift totals: receipt counts, sale, refund and reversal amounts, tax
 * and service fees, member recharges, cash movements and per-pay-method tallies. Each event method
 * adds signed amounts to the running BigDecimal fields and folds the payment into a list keyed by
 * pay-method code. The static saveCashierData methods write whatever RamState.cashierData holds
 * into a handover row through HandoverDao, so an instance's changes reach storage only when it is
 * that shared instance. deepCopy snapshots the totals through a Gson round trip.
 */
package cn.valririo.www.mo;

import app.data.dao.HandoverDao;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;
import com.google.gson.Gson;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CashierData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Amounts start at BigDecimal.ZERO so the adding methods can call add() without null checks.
     * Setters store whatever they get, so setting null here makes later additions throw
     * NullPointerException.
     */
    private BigDecimal actualAmount = BigDecimal.ZERO;
    private BigDecimal backAmount = BigDecimal.ZERO;
    /**
     * saveReceiptData raises backOddNum for refunds, delOddNum for reversals and oddNum for plain
     * sales, one per receipt.
     */
    private int backOddNum;
    /**
     * These lists of per-method tallies are filled by addPayment or addMethodAmount. Both add to
     * the entry with a matching code and append a new entry otherwise.
     */
    private List<CashierTicketPayment> buyGiftPackagePayments = new ArrayList<>();
    private BigDecimal buyPassProductCashAmount = BigDecimal.ZERO;
    private List<CashierTicketPayment> buyPassProductPayments = new ArrayList<>();
    private List<CashierTicketPayment> cashierTicketPayments = new ArrayList<>();
    private BigDecimal chargeAlipayAmount = BigDecimal.ZERO;
    private BigDecimal chargeAmount = BigDecimal.ZERO;
    private BigDecimal chargeCashAmount = BigDecimal.ZERO;
    private BigDecimal chargeUnionAmount = BigDecimal.ZERO;
    private BigDecimal chargeWxPayAmount = BigDecimal.ZERO;
    private BigDecimal creditAmount = BigDecimal.ZERO;
    private BigDecimal customerReturnAmount = BigDecimal.ZERO;
    private List<CashierTicketPayment> customerUpgradePayments = new ArrayList<>();
    private int delOddNum;
    private BigDecimal delSaleAmount = BigDecimal.ZERO;
    private BigDecimal giftAmount = BigDecimal.ZERO;
    private BigDecimal incomeExpenseAmount = BigDecimal.ZERO;
    /**
     * Set by the one-argument constructor; deepCopy hands this same object to the copy.
     */
    private SdkCashier loginCashier;
    private String loginDatetime;
    private String logoutDatetime;
    private int netOddNum;
    private int oddNum;
    private BigDecimal onlinePayAmount = BigDecimal.ZERO;
    private List<CashierTicketPayment> prepaidCardPayments = new ArrayList<>();
    private List<CashierTicketPayment> prepayPayments = new ArrayList<>();
    private PromotionPassProductData promotionPassProductData;
    private List<PromotionSummary> promotionSummaries = new ArrayList<>();
    /**
     * Cash-in-till figure. Cash receipts, cash recharges and till in/out movements raise or lower
     * it, and pass-product refunds lower it.
     */
    private BigDecimal realCash = BigDecimal.ZERO;
    private List<CashierTicketPayment> rechargePayments = new ArrayList<>();
    private BigDecimal revolvingAmount = BigDecimal.ZERO;
    private BigDecimal saleAmount = BigDecimal.ZERO;
    private BigDecimal serviceAmount = BigDecimal.ZERO;
    private BigDecimal takeOutOrderAmount = BigDecimal.ZERO;
    private BigDecimal taxAmount = BigDecimal.ZERO;
    private BigDecimal thirdPartyPaymentAmount = BigDecimal.ZERO;
    private int loginOnline;
    private boolean blindHandover;

    public CashierData() {
    }

    public BigDecimal getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(BigDecimal actualAmount) {
        this.actualAmount = actualAmount;
    }

    public BigDecimal getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(BigDecimal backAmount) {
        this.backAmount = backAmount;
    }

    public int getBackOddNum() {
        return backOddNum;
    }

    public void setBackOddNum(int backOddNum) {
        this.backOddNum = backOddNum;
    }

    public List<CashierTicketPayment> getBuyGiftPackagePayments() {
        return buyGiftPackagePayments;
    }

    public void setBuyGiftPackagePayments(List<CashierTicketPayment> buyGiftPackagePayments) {
        this.buyGiftPackagePayments = buyGiftPackagePayments;
    }

    public BigDecimal getBuyPassProductCashAmount() {
        return buyPassProductCashAmount;
    }

    public void setBuyPassProductCashAmount(BigDecimal buyPassProductCashAmount) {
        this.buyPassProductCashAmount = buyPassProductCashAmount;
    }

    public List<CashierTicketPayment> getBuyPassProductPayments() {
        return buyPassProductPayments;
    }

    public void setBuyPassProductPayments(List<CashierTicketPayment> buyPassProductPayments) {
        this.buyPassProductPayments = buyPassProductPayments;
    }

    public List<CashierTicketPayment> getCashierTicketPayments() {
        return cashierTicketPayments;
    }

    public void setCashierTicketPayments(List<CashierTicketPayment> cashierTicketPayments) {
        this.cashierTicketPayments = cashierTicketPayments;
    }

    public BigDecimal getChargeAlipayAmount() {
        return chargeAlipayAmount;
    }

    public void setChargeAlipayAmount(BigDecimal chargeAlipayAmount) {
        this.chargeAlipayAmount = chargeAlipayAmount;
    }

    public BigDecimal getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(BigDecimal chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public BigDecimal getChargeCashAmount() {
        return chargeCashAmount;
    }

    public void setChargeCashAmount(BigDecimal chargeCashAmount) {
        this.chargeCashAmount = chargeCashAmount;
    }

    public BigDecimal getChargeUnionAmount() {
        return chargeUnionAmount;
    }

    public void setChargeUnionAmount(BigDecimal chargeUnionAmount) {
        this.chargeUnionAmount = chargeUnionAmount;
    }

    public BigDecimal getChargeWxPayAmount() {
        return chargeWxPayAmount;
    }

    public void setChargeWxPayAmount(BigDecimal chargeWxPayAmount) {
        this.chargeWxPayAmount = chargeWxPayAmount;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public BigDecimal getCustomerReturnAmount() {
        return customerReturnAmount;
    }

    public void setCustomerReturnAmount(BigDecimal customerReturnAmount) {
        this.customerReturnAmount = customerReturnAmount;
    }

    public List<CashierTicketPayment> getCustomerUpgradePayments() {
        return customerUpgradePayments;
    }

    public void setCustomerUpgradePayments(List<CashierTicketPayment> customerUpgradePayments) {
        this.customerUpgradePayments = customerUpgradePayments;
    }

    public int getDelOddNum() {
        return delOddNum;
    }

    public void setDelOddNum(int delOddNum) {
        this.delOddNum = delOddNum;
    }

    public BigDecimal getDelSaleAmount() {
        return delSaleAmount;
    }

    public void setDelSaleAmount(BigDecimal delSaleAmount) {
        this.delSaleAmount = delSaleAmount;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public BigDecimal getIncomeExpenseAmount() {
        return incomeExpenseAmount;
    }

    public void setIncomeExpenseAmount(BigDecimal incomeExpenseAmount) {
        this.incomeExpenseAmount = incomeExpenseAmount;
    }

    public SdkCashier getLoginCashier() {
        return loginCashier;
    }

    public void setLoginCashier(SdkCashier loginCashier) {
        this.loginCashier = loginCashier;
    }

    public String getLoginDatetime() {
        return loginDatetime;
    }

    public void setLoginDatetime(String loginDatetime) {
        this.loginDatetime = loginDatetime;
    }

    public String getLogoutDatetime() {
        return logoutDatetime;
    }

    public void setLogoutDatetime(String logoutDatetime) {
        this.logoutDatetime = logoutDatetime;
    }

    public int getNetOddNum() {
        return netOddNum;
    }

    public void setNetOddNum(int netOddNum) {
        this.netOddNum = netOddNum;
    }

    public int getOddNum() {
        return oddNum;
    }

    public void setOddNum(int oddNum) {
        this.oddNum = oddNum;
    }

    public BigDecimal getOnlinePayAmount() {
        return onlinePayAmount;
    }

    public void setOnlinePayAmount(BigDecimal onlinePayAmount) {
        this.onlinePayAmount = onlinePayAmount;
    }

    public List<CashierTicketPayment> getPrepaidCardPayments() {
        return prepaidCardPayments;
    }

    public void setPrepaidCardPayments(List<CashierTicketPayment> prepaidCardPayments) {
        this.prepaidCardPayments = prepaidCardPayments;
    }

    /**
     * Adds one prepaid-card sale to the shift totals (see addPayment).
     */
    public void savePrepaidCardPayments(SdkCustomerPayMethod payMethod, BigDecimal amount) {
        // Recreates the list if a setter left it null, since addPayment iterates it and would
        // otherwise throw.
        if (prepaidCardPayments == null) {
            prepaidCardPayments = new ArrayList<>();
        }
        addPayment(prepaidCardPayments, payMethod, amount);
        // Persists RamState.cashierData, which includes this change only when this object is that
        // shared instance.
        saveCashierData();
    }

    /**
     * Adds one paid member upgrade (customer category upgrade) to the shift totals (see
     * addPayment).
     */
    public void updateCustomer(BigDecimal amount, SdkCustomerPayMethod payMethod) {
        // Same null guard as savePrepaidCardPayments, for the same reason.
        if (customerUpgradePayments == null) {
            customerUpgradePayments = new ArrayList<>();
        }
        addPayment(customerUpgradePayments, payMethod, amount);
        saveCashierData();
    }

    /**
     * Adds one gift package sale to the shift totals (see addPayment).
     */
    public void buyGiftPackage(BigDecimal amount, SdkCustomerPayMethod payMethod) {
        if (buyGiftPackagePayments == null) {
            buyGiftPackagePayments = new ArrayList<>();
        }
        addPayment(buyGiftPackagePayments, payMethod, amount);
        saveCashierData();
    }

    /**
     * The entry of the same pay method (by code) grows by amount and counts one more payment; a
     * pay method not seen yet gets a new entry.
     */
    private static void addPayment(List<CashierTicketPayment> payments, SdkCustomerPayMethod payMethod, BigDecimal amount) {
        // A null amount counts as zero. A null payMethod still forms its own bucket, matching only
        // an entry whose method or code is null.
        BigDecimal value = amount == null ? BigDecimal.ZERO : amount;
        Integer code = payMethod == null ? null : payMethod.getCode();
        for (CashierTicketPayment payment : payments) {
            SdkCustomerPayMethod existing = payment.getSdkCustomerPayMethod();
            Integer existingCode = existing == null ? null : existing.getCode();
            // Example: an entry with code 1, amount 50 and count 2, plus a call with code 1 and
            // amount 20, gives 70 and count 3. A call with code 5 instead appends a new entry with
            // 20 and count 1.
            if (code == null ? existingCode == null : code.equals(existingCode)) {
                BigDecimal old = payment.getAmount() == null ? BigDecimal.ZERO : payment.getAmount();
                payment.setAmount(old.add(value));
                payment.setCount(payment.getCount() + 1);
                return;
            }
        }
        CashierTicketPayment payment = new CashierTicketPayment();
        payment.setSdkCustomerPayMethod(payMethod);
        payment.setAmount(value);
        payment.setCount(1);
        payments.add(payment);
    }

    public List<CashierTicketPayment> getPrepayPayments() {
        return prepayPayments;
    }

    public void setPrepayPayments(List<CashierTicketPayment> prepayPayments) {
        this.prepayPayments = prepayPayments;
    }

    public PromotionPassProductData getPromotionPassProductData() {
        return promotionPassProductData;
    }

    public void setPromotionPassProductData(PromotionPassProductData promotionPassProductData) {
        this.promotionPassProductData = promotionPassProductData;
    }

    public List<PromotionSummary> getPromotionSummaries() {
        return promotionSummaries;
    }

    public void setPromotionSummaries(List<PromotionSummary> promotionSummaries) {
        this.promotionSummaries = promotionSummaries;
    }

    public BigDecimal getRealCash() {
        return realCash;
    }

    public void setRealCash(BigDecimal realCash) {
        this.realCash = realCash;
    }

    public List<CashierTicketPayment> getRechargePayments() {
        return rechargePayments;
    }

    public void setRechargePayments(List<CashierTicketPayment> rechargePayments) {
        this.rechargePayments = rechargePayments;
    }

    public BigDecimal getRevolvingAmount() {
        return revolvingAmount;
    }

    public void setRevolvingAmount(BigDecimal revolvingAmount) {
        this.revolvingAmount = revolvingAmount;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public BigDecimal getServiceAmount() {
        return serviceAmount;
    }

    public void setServiceAmount(BigDecimal serviceAmount) {
        this.serviceAmount = serviceAmount;
    }

    public BigDecimal getTakeOutOrderAmount() {
        return takeOutOrderAmount;
    }

    public void setTakeOutOrderAmount(BigDecimal takeOutOrderAmount) {
        this.takeOutOrderAmount = takeOutOrderAmount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getThirdPartyPaymentAmount() {
        return thirdPartyPaymentAmount;
    }

    public void setThirdPartyPaymentAmount(BigDecimal thirdPartyPaymentAmount) {
        this.thirdPartyPaymentAmount = thirdPartyPaymentAmount;
    }

    public int getLoginOnline() {
        return loginOnline;
    }

    public void setLoginOnline(int loginOnline) {
        this.loginOnline = loginOnline;
    }

    public boolean isBlindHandover() {
        return blindHandover;
    }

    public void setBlindHandover(boolean blindHandover) {
        this.blindHandover = blindHandover;
    }
    /** Pay code of cash. */
    private static final int CASH_CODE = 1;

    /** A new shift of the cashier, all totals zero. */
    public CashierData(SdkCashier loginCashier) {
        // Only the cashier is set here. Every other field keeps its initializer, so amounts start
        // at zero and lists start empty.
        this.loginCashier = loginCashier;
    }

    /**
     * Adds one receipt to the shift totals. A reversal (reverse) takes a receipt back out; a refund
     * receipt counts against the sale; reversing a refund puts it back. amount is the receipt's
     * own total as the caller holds it (a sale's change is not in it).
     */
    public synchronized void saveReceiptData(boolean reverse, boolean refund, BigDecimal amount,
                                             List<SdkTicketPayment> payments, String webOrderNo,
                                             BigDecimal taxFee, BigDecimal serviceFee,
                                             List<PromotionPassProductData> passProductDatas) {
        // sign is -1 when exactly one of reverse and refund is true. A refund or a reversed sale
        // gives -1; a reversed refund or a plain sale gives +1.
        BigDecimal sign = (reverse ^ refund) ? BigDecimal.ONE.negate() : BigDecimal.ONE;
        // paid sums the raw payment amounts; the sign is applied only when adding to the totals.
        BigDecimal paid = BigDecimal.ZERO;
        if (payments != null) {
            for (SdkTicketPayment payment : payments) {
                BigDecimal value = payment.getAmount() == null ? BigDecimal.ZERO : payment.getAmount();
                paid = paid.add(value);
                // The per-method amount carries the sign, but the count moves by -1 only for
                // reversals. A plain refund still counts +1 while its amount is subtracted.
                addPayment(cashierTicketPayments, payment, value.multiply(sign), reverse ? -1 : 1);
                // Payments flagged by isGeneralOpenPay or isWxOrAliPay also feed onlinePayAmount,
                // with the same sign.
                if (payment.isGeneralOpenPay() || payment.isWxOrAliPay()) {
                    onlinePayAmount = onlinePayAmount.add(value.multiply(sign));
                }
                // Only code CASH_CODE moves realCash. For example, a sale paid 30 by cash and 20
                // by another method adds 30 here and 50 to paid.
                if (payment.getPayMethodCode() != null && payment.getPayMethodCode() == CASH_CODE) {
                    realCash = realCash.add(value.multiply(sign));
                }
            }
        }
        // total falls back to paid when amount is null, and it feeds only the reversal and refund
        // totals below.
        BigDecimal total = amount == null ? paid : amount;
        // reverse is checked first, so a reversed refund counts in delOddNum and delSaleAmount,
        // not backOddNum. Both branches add total unsigned.
        if (reverse) {
            delOddNum++;
            delSaleAmount = delSaleAmount.add(total);
        } else if (refund) {
            backOddNum++;
            backAmount = backAmount.add(total);
        } else {
            oddNum++;
        }
        // Sale and actual amounts use the signed paid, not amount. Refunding the 50 example above
        // subtracts 50 from each, while backAmount grows by 50.
        saleAmount = saleAmount.add(paid.multiply(sign));
        actualAmount = actualAmount.add(paid.multiply(sign));
        if (taxFee != null) {
            taxAmount = taxAmount.add(taxFee.multiply(sign));
        }
        if (serviceFee != null) {
            serviceAmount = serviceAmount.add(serviceFee.multiply(sign));
        }
        // Only receipts with a non-empty webOrderNo count toward takeOutOrderAmount.
        if (webOrderNo != null && webOrderNo.length() > 0) {
            takeOutOrderAmount = takeOutOrderAmount.add(paid.multiply(sign));
        }
        if (passProductDatas != null) {
            // The aggregate is created with zero totals on the first non-null list, even an empty
            // one. Null totals in an entry are skipped.
            if (promotionPassProductData == null) {
                promotionPassProductData = new PromotionPassProductData();
                promotionPassProductData.totalQty = BigDecimal.ZERO;
                promotionPassProductData.totalAmount = BigDecimal.ZERO;
            }
            for (PromotionPassProductData data : passProductDatas) {
                if (data.totalQty != null) {
                    promotionPassProductData.totalQty = promotionPassProductData.totalQty.add(data.totalQty.multiply(sign));
                }
                if (data.totalAmount != null) {
                    promotionPassProductData.totalAmount = promotionPassProductData.totalAmount.add(data.totalAmount.multiply(sign));
                }
            }
        }
    }

    /** A member recharge: money paid in with payMethod, plus the gift money the rule added. */
    public synchronized void chargeCustomerMoney(BigDecimal rechargeMoney, BigDecimal giftMoney,
                                                 SdkCustomerPayMethod payMethod) {
        // A null recharge counts as zero, and chargeAmount grows whether or not a pay method is
        // given.
        BigDecimal money = rechargeMoney == null ? BigDecimal.ZERO : rechargeMoney;
        chargeAmount = chargeAmount.add(money);
        if (giftMoney != null) {
            giftAmount = giftAmount.add(giftMoney);
        }
        // Without a pay method, nothing reaches rechargePayments or realCash. A null code becomes
        // 0, which matches none of the branches. Nothing in this method is persisted; a later
        // saveCashierData call writes it.
        if (payMethod != null) {
            addMethodAmount(rechargePayments, payMethod, money, 1);
            int code = payMethod.getCode() == null ? 0 : payMethod.getCode();
            // Cash recharges raise both chargeCashAmount and realCash. Code 11 feeds
            // chargeWxPayAmount and code 13 feeds chargeAlipayAmount. Any other code appears only
            // in rechargePayments.
            if (code == CASH_CODE) {
                chargeCashAmount = chargeCashAmount.add(money);
                realCash = realCash.add(money);
            } else if (code == 11) {
                chargeWxPayAmount = chargeWxPayAmount.add(money);
            } else if (code == 13) {
                chargeAlipayAmount = chargeAlipayAmount.add(money);
            }
        }
    }

    /** Cash put into (positive) or taken out of (negative) the till during the shift. */
    public synchronized void saveIncomeExpenseAmount(BigDecimal amount) {
        if (amount == null) {
            return;
        }
        // amount is signed. Putting in 100 raises both totals by 100, and taking out 40 (passed as
        // -40) lowers both by 40.
        incomeExpenseAmount = incomeExpenseAmount.add(amount);
        realCash = realCash.add(amount);
        saveCashierData();
    }

    /** Money handed back for a pass product (次卡) returned by a member. */
    public synchronized void refundPassProduct(BigDecimal refundAmount, String productScope) {
        if (refundAmount == null) {
            return;
        }
        // All three totals go down by refundAmount, so customerReturnAmount turns negative; for
        // example, a 30 refund takes it from 0 to -30. Nothing is persisted here.
        customerReturnAmount = customerReturnAmount.subtract(refundAmount);
        buyPassProductCashAmount = buyPassProductCashAmount.subtract(refundAmount);
        realCash = realCash.subtract(refundAmount);
    }

    private static void addPayment(List<CashierTicketPayment> list, SdkTicketPayment payment,
                                   BigDecimal amount, int count) {
        SdkCustomerPayMethod method = null;
        // Looks up the shared pay-method entry of the same type as this payment, so tallies from
        // different receipts merge under one SdkCustomerPayMethod object.
        if (payment.getPayMethodCode() != null && RamState.payMethods != null) {
            for (SdkCustomerPayMethod m : RamState.payMethods) {
                if (payment.sameType(m)) {
                    method = m;
                    break;
                }
            }
        }
        // With no match, or with RamState.payMethods null, a new method is built from the
        // payment's own code (null becomes 0), pay method and name, so the payment can still be
        // tallied.
        if (method == null) {
            method = new SdkCustomerPayMethod();
            method.setCode(payment.getPayMethodCode() == null ? 0 : payment.getPayMethodCode());
            method.setName(payment.getPayMethod());
            method.setDisplayName(payment.getName());
        }
        addMethodAmount(list, method, amount, count);
    }

    private static void addMethodAmount(List<CashierTicketPayment> list, SdkCustomerPayMethod method,
                                        BigDecimal amount, int count) {
        for (CashierTicketPayment p : list) {
            SdkCustomerPayMethod m = p.getSdkCustomerPayMethod();
            // Entries are matched by equal codes. An entry without a method or code never matches,
            // and neither does a method with a null code, so each such call appends a new entry.
            if (m != null && m.getCode() != null && m.getCode().equals(method.getCode())) {
                // A null stored amount is replaced by amount. The count moves by count, which is
                // -1 for reversals.
                p.setAmount(p.getAmount() == null ? amount : p.getAmount().add(amount));
                p.setCount(p.getCount() + count);
                return;
            }
        }
        CashierTicketPayment p = new CashierTicketPayment();
        p.setSdkCustomerPayMethod(method);
        p.setAmount(amount);
        p.setCount(count);
        list.add(p);
    }

    /** A copy of all totals, so that a printout is not changed by later receipts. */
    public synchronized CashierData deepCopy() {
        // The Gson round trip gives the copy its own lists and payment entries, so later receipts
        // on this object leave it unchanged.
        Gson gson = new Gson();
        CashierData copy = gson.fromJson(gson.toJson(this), CashierData.class);
        // loginCashier is then set to this object's cashier, so both share that object rather than
        // a JSON-built one.
        copy.loginCashier = loginCashier;
        return copy;
    }

    /** Writes the running totals into the open handover row. */
    public static void saveCashierData() {
        // Reads the shared RamState state, not an instance, and returns without writing when no
        // handover is open or no totals exist.
        SdkHandover handover = RamState.handover;
        if (handover == null || RamState.cashierData == null) {
            return;
        }
        handover.setCashierData(RamState.cashierData);
        // Updates the stored row whose id matches the open handover.
        HandoverDao.getInstance().update(handover, "id=?", new String[]{String.valueOf(handover.getId())});
    }

    /**
     * Writes the totals into handover row handoverId, noting whether the cashier signed in
     * online (1) or offline (0).
     */
    public static void saveCashierData(long handoverId, int loginOnline) {
        if (RamState.cashierData == null) {
            return;
        }
        // loginOnline is set before the row lookup, so it changes in memory even when no row has
        // that id.
        RamState.cashierData.setLoginOnline(loginOnline);
        // Only the first row returned is updated.
        List<SdkHandover> rows = HandoverDao.getInstance().queryList("id=?", new String[]{String.valueOf(handoverId)});
        if (rows.isEmpty()) {
            return;
        }
        SdkHandover handover = rows.get(0);
        handover.setCashierData(RamState.cashierData);
        HandoverDao.getInstance().update(handover, "id=?", new String[]{String.valueOf(handoverId)});
    }

}
