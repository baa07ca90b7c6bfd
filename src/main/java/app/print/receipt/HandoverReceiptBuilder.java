/*
 * Builds the printable text lines of a cashier handover receipt from the copy of CashierData taken
 * at construction. toPrintStrings is the entry point. It binds the printer, creates a LineWrapper
 * and picks promotion column widths from maxLineLen. It then joins three parts: the handover lines
 * (wrapper header, cashier header, money summary), a promotion table and a coupon table queried
 * for the login-to-logout window. buildSummaryLines walks several payment lists to total the cash
 * box, the actual-received breakdown and per-method detail sections. The width fields,
 * blindHandover and printHelper are instance state that each build writes before the helpers read
 * it.
 */
package app.print.receipt;

import android.text.TextUtils;

import app.data.dao.CouponRecords;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PromotionPassProductData;
import cn.valririo.www.mo.PromotionSummary;
import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * printer, maxLineLen and getResourceString are used here but not declared in this class, so they
 * come from PrintJob.
 */
public class HandoverReceiptBuilder extends PrintJob {
    /**
     * Holds the result of deepCopy() rather than the constructor argument; the promotion, coupon
     * and pass-product builders read this field, while buildHandoverLines works on whatever
     * instance it is passed.
     */
    private CashierData cashierData;
    /**
     * Only affects the title, and only when history is false.
     */
    private boolean afterCrash = false;
    /**
     * Takes precedence over afterCrash when the title is chosen.
     */
    private boolean history = false;
    /**
     * The defaults for this width and qtyWidth are overwritten in toPrintStrings: 10/6 when
     * maxLineLen is 32, otherwise 14/8.
     */
    private int promotionTypeWidth = 14;
    private int qtyWidth = 6;
    /**
     * Copied from the CashierData passed to buildHandoverLines; when true, the header also prints
     * the cashier's declared real cash.
     */
    private boolean blindHandover = false;
    /**
     * leftWidth and rightWidth are the coupon table columns; computeColumnWidths sets them only
     * when at least one used coupon exists, so they always add up to maxLineLen after that call.
     */
    private int leftWidth = 20;
    private int rightWidth = 12;
    /**
     * Created anew on every toPrintStrings call; every builder below dereferences it, so none of
     * them can run before toPrintStrings has set it.
     */
    private LineWrapper printHelper;

    public HandoverReceiptBuilder(CashierData cashierData) {
        // Stores the copy returned by deepCopy() and not the caller's object.
        this.cashierData = cashierData.deepCopy();
    }

    public boolean isAfterCrash() {
        return afterCrash;
    }

    public void setAfterCrash(boolean afterCrash) {
        this.afterCrash = afterCrash;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    /**
     * The title is chosen in order history, then afterCrash, then the normal handover title. The
     * lines that follow are the cashier as "name-jobNumber", the login and logout datetimes and,
     * in blind mode only, the real cash; each ends with printer.newlineString.
     */
    private ArrayList<String> buildHeaderLines(SdkCashier loginCashier) {
        ArrayList<String> strLs = new ArrayList<>();
        // 小票标题
        if (history) {
            strLs.addAll(printHelper.title(getResourceString(R.string.history_handover)));
        } else if (afterCrash) {
            strLs.addAll(printHelper.title(getResourceString(R.string.handover_after_crash)));
        } else {
            strLs.addAll(printHelper.title(getResourceString(R.string.handover_data)));
        }
        // 收银员信息
        StringBuffer cashierStrBuffer = new StringBuffer("");
        cashierStrBuffer.append(loginCashier.getName()).append("-").append(loginCashier.getJobNumber());
        strLs.add(getResourceString(R.string.cashier_str) + cashierStrBuffer.toString() + printer.newlineString);
        strLs.add(getResourceString(R.string.start) + cashierData.getLoginDatetime() + printer.newlineString);
        strLs.add(getResourceString(R.string.end) + cashierData.getLogoutDatetime() + printer.newlineString);
        // buildHandoverLines sets this flag before calling here, so the real-cash line reflects
        // the current CashierData.
        if (blindHandover) {
            strLs.add(getResourceString(R.string.cashier_real_cash) + NumberUtils.formatDefault(cashierData.getRealCash()) + printer.newlineString);
        }
        return strLs;
    }

    /**
     * Returns an empty list when there are no summaries, so the table and both separators are
     * omitted. Column widths are type, qty, receipt count and amount (qtyWidth+4): 10+6+6+10 = 32
     * on a 32-wide printer, otherwise 14+8+8+12 = 42.
     */
    private ArrayList<String> buildPromotionLines(List<PromotionSummary> promotionSummaries) {
        ArrayList<String> strLs = new ArrayList<>();
        if (promotionSummaries.size() > 0) {
            StringBuffer strBuf = new StringBuffer(maxLineLen);
            strBuf.append(StringUtil.padRight(' ', promotionTypeWidth, getResourceString(R.string.promotion_type), printer));
            strBuf.append(StringUtil.padLeft(' ', qtyWidth, getResourceString(R.string.qty), printer));
            strBuf.append(StringUtil.padLeft(' ', qtyWidth, getResourceString(R.string.all_odd), printer));
            strBuf.append(StringUtil.padLeft(' ', qtyWidth + 4, getResourceString(R.string.amount), printer));
            strBuf.append(printer.newlineString);
            strLs.add(strBuf.toString());
            strLs.add(printHelper.separator());
            for (PromotionSummary ps : promotionSummaries) {
                // The same buffer is reused for every row, so it is emptied before each one.
                strBuf.delete(0, strBuf.length());
                // Summaries whose name has no entry in promotionLabels are skipped without a row;
                // the header and separators are still printed even if every row is skipped.
                Integer promotionRSid = AppConstants.promotionLabels.get(ps.getPromotionName());
                if (promotionRSid != null) {
                    strBuf.append(StringUtil.padRight(' ', promotionTypeWidth, ManagerApp.getInstance().getString(promotionRSid), printer));
                    strBuf.append(StringUtil.padLeft(' ', qtyWidth, NumberUtils.formatDefault(ps.getItemQty()), printer));
                    strBuf.append(StringUtil.padLeft(' ', qtyWidth, "" + ps.getReceiptCnt(), printer));
                    strBuf.append(StringUtil.padLeft(' ', qtyWidth + 4, NumberUtils.formatDefault(ps.getAmount()), printer));
                    strBuf.append(printer.newlineString);
                    strLs.add(strBuf.toString());
                }
            }
            strLs.add(printHelper.separator());
        }
        return strLs;
    }

    /**
     * 计算优惠券行的左右列宽：左列为数量与折扣标题宽度加上剩余宽度的7成
     */
    private void computeColumnWidths() {
        String nameQtyDiscount = getResourceString(R.string.coupon_name) + getResourceString(R.string.qty) + getResourceString(R.string.discount_money);
        int nameQtyWidth = (maxLineLen - StringUtil.textWidth(nameQtyDiscount, printer)) * 7 / 10;
        int quantityWidth = StringUtil.textWidth(getResourceString(R.string.qty) + getResourceString(R.string.discount_money), printer);
        leftWidth = nameQtyWidth + quantityWidth;
        rightWidth = maxLineLen - leftWidth;
    }

    /**
     * Uses the current leftWidth/rightWidth, so computeColumnWidths must run first;
     * buildCouponLines calls it before the header row.
     */
    private String buildCouponRow(String couponName, String couponCnt, String couponDiscount) {
        return printHelper.couponRow(couponName, couponCnt, couponDiscount, leftWidth, rightWidth);
    }

    /**
     * Coupons are read from CouponRecords for the login/logout datetimes of the copied data. An
     * empty result yields an empty list and leaves the column widths untouched.
     */
    private ArrayList<String> buildCouponLines() {
        ArrayList<String> strLs = new ArrayList<>(64);
        List<TicketUsedCoupon> usedCoupons = CouponRecords.getInstance().queryUsedCoupons(cashierData.getLoginDatetime(), cashierData.getLogoutDatetime());
        if (usedCoupons.size() > 0) {
            computeColumnWidths();
            strLs.add(buildCouponRow(getResourceString(R.string.coupon_name), getResourceString(R.string.qty), getResourceString(R.string.discount_money)));

            for (TicketUsedCoupon usedCoupon : usedCoupons) {
                strLs.add(buildCouponRow(usedCoupon.getName(), "" + usedCoupon.getCount(), NumberUtils.formatAmount(usedCoupon.getTotalDiscountPrice())));
            }
            strLs.add(printHelper.separator());
        }
        return strLs;
    }

    /**
     * 构建交班单据行
     */
    public ArrayList<String> buildHandoverLines(CashierData cashierData) {
        ArrayList<String> lines = new ArrayList<>();
        blindHandover = cashierData.isBlindHandover();
        lines.addAll(printHelper.header());
        lines.addAll(buildHeaderLines(cashierData.getLoginCashier()));
        lines.addAll(buildSummaryLines(cashierData));
        return lines;
    }

    /**
     * 次卡汇总描述，没有数据时返回null
     */
    private String buildPassProductLine() {
        PromotionPassProductData passProductData = cashierData.getPromotionPassProductData();
        if (passProductData != null) {
            // 拼装字符串
            String passProductTotalAmount = NumberUtils.formatDefault(passProductData.totalAmount);
            String passProductTotalQty = NumberUtils.formatDefault(passProductData.totalQty);
            return ManagerApp.getInstance().getString(R.string.handover_pass_product, passProductTotalQty, passProductTotalAmount);
        }
        return null;
    }

    /**
     * 构建汇总行
     */
    private ArrayList<String> buildSummaryLines(CashierData cashierData) {
        ArrayList<String> strLs = new ArrayList<>();

        List<CashierTicketPayment> cashierTicketPayments = cashierData.getCashierTicketPayments();
        BigDecimal cashTotal = BigDecimal.ZERO;
        BigDecimal netOtherTotal = BigDecimal.ZERO;
        // Worked example: entries code 1 amount 100, code 2 amount 50 and code -10001 amount 30
        // yield netOtherTotal 100 and cashTotal 100. Code 1 is not in the exclusion list, so cash
        // also counts toward netOtherTotal.
        if (ListUtils.isNotEmpty(cashierTicketPayments)) {
            for (CashierTicketPayment cashierTicketPayment : cashierTicketPayments) {
                SdkCustomerPayMethod scpm = cashierTicketPayment.getSdkCustomerPayMethod();
                int sdkPayMethodCode = scpm.getCode();

                // 这些支付方式不计入营业统计
                if (sdkPayMethodCode == -10007
                        || sdkPayMethodCode == -10001
                        || sdkPayMethodCode == -10002
                        || sdkPayMethodCode == -10005
                        || sdkPayMethodCode == -10006
                        || sdkPayMethodCode == -30001) {
                    // Skipped entries contribute to neither netOtherTotal nor cashTotal.
                    continue;
                }

                if (sdkPayMethodCode != 2
                        && sdkPayMethodCode != 19
                        && sdkPayMethodCode != 48
                        && sdkPayMethodCode != 4
                        && sdkPayMethodCode != 54
                        && sdkPayMethodCode != -119
                        && sdkPayMethodCode != 7) {
                    netOtherTotal = netOtherTotal.add(cashierTicketPayment.getAmount());
                }

                // 现金
                if (sdkPayMethodCode == 1) {
                    // Assignment rather than addition, so the last code-1 entry in the list
                    // determines cashTotal.
                    cashTotal = cashierTicketPayment.getAmount();
                }
            }
        }

        strLs.add(printHelper.separator());
        // Evaluated left to right, so if both getters return numbers they are summed before the
        // empty string turns the result into text.
        strLs.addAll(printHelper.pair(getResourceString(R.string.all_odd), cashierData.getOddNum() + cashierData.getNetOddNum() + ""));
        String allAmountStr = NumberUtils.formatDefault(cashierData.getSaleAmount());
        BigDecimal returnAmount = cashierData.getBackAmount();
        // Any nonzero return amount, positive or negative, adds the note to the sale amount text.
        if (returnAmount.compareTo(BigDecimal.ZERO) != 0) {
            allAmountStr += getResourceString(R.string.not_contain_return_amount);
        }
        String handoverPassProductLine = buildPassProductLine();
        // TextUtils.isEmpty treats both null and "" as empty, so the plain label is used when
        // there is no pass-product data.
        if (!TextUtils.isEmpty(handoverPassProductLine)) {
            strLs.addAll(printHelper.pair(getResourceString(R.string.all_amount) + handoverPassProductLine, allAmountStr));
        } else {
            strLs.addAll(printHelper.pair(getResourceString(R.string.all_amount), allAmountStr));
        }
        strLs.addAll(printHelper.pair(getResourceString(R.string.return_money), NumberUtils.formatDefault(returnAmount)));
        strLs.addAll(printHelper.pair(getResourceString(R.string.del_receipt_cnt), cashierData.getDelOddNum() + ""));
        strLs.addAll(printHelper.pair(getResourceString(R.string.del_receipt_amount), NumberUtils.formatDefault(cashierData.getDelSaleAmount())));
        // Adding ZERO gives a BigDecimal equal to cashTotal; the cash-box sum is built on this
        // value.
        BigDecimal cachBoxCashTotal = cashTotal.add(BigDecimal.ZERO);
        BigDecimal rechargeTotals = BigDecimal.ZERO;
        List<CashierTicketPayment> rechargePayments = cashierData.getRechargePayments();

        // Only the first code-1 recharge entry is taken; the loop breaks there.
        for (CashierTicketPayment rcp : rechargePayments) {
            int sdkPayMethodCode = rcp.getSdkCustomerPayMethod().getCode();
            if (sdkPayMethodCode == 1) {
                rechargeTotals = rcp.getAmount();
                break;
            }
        }
        List<CashierTicketPayment> prepayPayments = cashierData.getPrepayPayments();
        BigDecimal prepayTotals = BigDecimal.ZERO;
        // Unlike recharge, every code-1 prepay entry is summed.
        for (CashierTicketPayment rcp : prepayPayments) {
            int sdkPayMethodCode = rcp.getSdkCustomerPayMethod().getCode();
            if (sdkPayMethodCode == 1) {
                prepayTotals = prepayTotals.add(rcp.getAmount());
            }
        }
        List<CashierTicketPayment> prepaidCardPayments = cashierData.getPrepaidCardPayments();
        BigDecimal prepaidCardTotals = BigDecimal.ZERO;
        // Takes the first code-1 prepaid-card entry; this list is null-checked, while recharge and
        // prepay above are iterated directly.
        if (ListUtils.isNotEmpty(prepaidCardPayments)) {
            for (CashierTicketPayment prepaidCardPay : prepaidCardPayments) {
                if (prepaidCardPay.getSdkCustomerPayMethod().getCode() == 1) {
                    prepaidCardTotals = prepaidCardPay.getAmount();
                    break;
                }
            }
        }

        BigDecimal buyPassProductAmount = cashierData.getBuyPassProductCashAmount();
        List<CashierTicketPayment> buyGiftPackagePayments = cashierData.getBuyGiftPackagePayments();
        BigDecimal buyGiftPackageTotals = BigDecimal.ZERO;
        // Takes the first code-1 gift-package entry and stops.
        for (CashierTicketPayment cashierTicketPayment : buyGiftPackagePayments) {
            int sdkPayMethodCode = cashierTicketPayment.getSdkCustomerPayMethod().getCode();
            if (sdkPayMethodCode == 1) {
                buyGiftPackageTotals = cashierTicketPayment.getAmount();
                break;
            }
        }

        List<CashierTicketPayment> customerUpgradePayments = cashierData.getCustomerUpgradePayments();
        BigDecimal cashierTotal = BigDecimal.ZERO;
        BigDecimal upgradeTotal = BigDecimal.ZERO;
        // cashierTotal keeps the last code-1 entry, while upgradeTotal sums every entry whatever
        // its code.
        for (CashierTicketPayment cashierTicketPayment : customerUpgradePayments) {
            int sdkPayMethodCode = cashierTicketPayment.getSdkCustomerPayMethod().getCode();
            if (sdkPayMethodCode == 1) {
                cashierTotal = cashierTicketPayment.getAmount();
            }
            upgradeTotal = upgradeTotal.add(cashierTicketPayment.getAmount());
        }

        BigDecimal revolvingAmount = cashierData.getRevolvingAmount();
        BigDecimal customerReturnAmount = cashierData.getCustomerReturnAmount();
        // Worked example: cash 100, recharge 20, pass product 10, revolving 5, customer return -3,
        // prepay 0, prepaid card 0, gift package 0, upgrade 0 and income/expense 8 give a cash box
        // of 140.
        cachBoxCashTotal = cachBoxCashTotal
                .add(rechargeTotals)
                .add(buyPassProductAmount)
                .add(revolvingAmount)
                .add(customerReturnAmount)
                .add(prepayTotals)
                .add(prepaidCardTotals)
                .add(buyGiftPackageTotals)
                .add(cashierTotal)
                .add(cashierData.getIncomeExpenseAmount());
        strLs.addAll(printHelper.pair(getResourceString(R.string.cashbox_money), NumberUtils.formatDefault(cachBoxCashTotal)));
        strLs.add(printHelper.separator());

        //实收商品
        BigDecimal actualItemTotal = netOtherTotal;
        List<CashierTicketPayment> buyPassProductPayments = cashierData.getBuyPassProductPayments();
        // 实收次卡
        BigDecimal actualPassProductTotal = BigDecimal.ZERO;
        if (ListUtils.isNotEmpty(buyPassProductPayments)) {
            for (CashierTicketPayment cashierTicketPayment : buyPassProductPayments) {
                actualPassProductTotal = actualPassProductTotal.add(cashierTicketPayment.getAmount());
            }
        }

        //实收充值
        BigDecimal actualRechargeTotal = cashierData.getChargeAmount();

        // 实收升降级
        BigDecimal actualUpgradeTotal = upgradeTotal;

        //实收其他
        BigDecimal actualOtherTotal = BigDecimal.ZERO;
        // The other figure sums every entry, of any method, in the gift-package, prepaid-card and
        // prepay lists.
        if (ListUtils.isNotEmpty(buyGiftPackagePayments)) {
            for (CashierTicketPayment cashierTicketPayment : buyGiftPackagePayments) {
                actualOtherTotal = actualOtherTotal.add(cashierTicketPayment.getAmount());
            }
        }

        if (ListUtils.isNotEmpty(prepaidCardPayments)) {
            for (CashierTicketPayment prepaidCardPay : prepaidCardPayments) {
                actualOtherTotal = actualOtherTotal.add(prepaidCardPay.getAmount());
            }
        }

        if (ListUtils.isNotEmpty(prepayPayments)) {
            for (CashierTicketPayment rcp : prepayPayments) {
                actualOtherTotal = actualOtherTotal.add(rcp.getAmount());
            }
        }

        // Example: product 100, pass product 10, recharge 20, upgrade 0 and other 15 give an
        // actual total of 145.
        BigDecimal actualTotal = BigDecimal.ZERO.add(actualItemTotal).add(actualPassProductTotal).add(actualRechargeTotal).add(actualUpgradeTotal).add(actualOtherTotal);

        //实收汇总
        strLs.addAll(printHelper.pair(getResourceString(R.string.business_actual_total), NumberUtils.formatAmount(actualTotal)));
        strLs.addAll(printHelper.pair(getResourceString(R.string.business_actual_product), NumberUtils.formatAmount(actualItemTotal)));
        strLs.addAll(printHelper.pair(getResourceString(R.string.business_actual_pass_product), NumberUtils.formatAmount(actualPassProductTotal)));
        strLs.addAll(printHelper.pair(getResourceString(R.string.business_actual_customer_recharge), NumberUtils.formatAmount(actualRechargeTotal)));
        strLs.addAll(printHelper.pair(getResourceString(R.string.customer_pay_upgrade), NumberUtils.formatAmount(actualUpgradeTotal)));
        strLs.addAll(printHelper.pair(getResourceString(R.string.business_actual_other), NumberUtils.formatAmount(actualOtherTotal)));
        strLs.add(printHelper.separator());
        // The cash-sale line is hidden for one specific app name value, and the third-party line
        // below appears only for another.
        if (!AppSettings.appName.equals("ibox")) {
            strLs.addAll(printHelper.pair(getResourceString(R.string.cash_sale), NumberUtils.formatDefault(cashTotal)));
        }

        //koolpos
        if (AppSettings.appName.equals("koolpos")) {
            strLs.addAll(printHelper.pair(getResourceString(R.string.pay_type_koolpos), NumberUtils.formatDefault(cashierData.getThirdPartyPaymentAmount())));
        }

        // 无论如何都要打印
        {
            // The label always prints, even when rechargePayments is empty; each recharge method
            // follows, indented four spaces.
            strLs.add(getResourceString(R.string.customer_recharge) + printer.newlineString);
            for (CashierTicketPayment rcp : rechargePayments) {
                String rechargeName = "    " + rcp.getSdkCustomerPayMethod().getDisplayName();
                strLs.addAll(printHelper.pair(rechargeName, NumberUtils.formatDefault(rcp.getAmount())));
            }
        }
        // The reverse-recharge line appears only when the customer return amount is negative.
        if (cashierData.getCustomerReturnAmount().compareTo(BigDecimal.ZERO) < 0) {
            strLs.addAll(printHelper.pair(getResourceString(R.string.customer_reverse_recharge), NumberUtils.formatDefault(cashierData.getCustomerReturnAmount())));
        }
        strLs.addAll(printHelper.pair(getResourceString(R.string.gift_money), NumberUtils.formatDefault(cashierData.getGiftAmount())));
        strLs.addAll(printHelper.pair(getResourceString(R.string.resolve_money), NumberUtils.formatDefault(cashierData.getRevolvingAmount())));
        // Produces "Name:amount,Name:amount"; the trailing comma is removed, and an empty list
        // leaves the value empty.
        StringBuilder passProductPaymentsSB = new StringBuilder(256);
        for (CashierTicketPayment cashierTicketPayment : buyPassProductPayments) {
            passProductPaymentsSB.append(cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName());
            passProductPaymentsSB.append(':');
            passProductPaymentsSB.append(NumberUtils.formatDefault(cashierTicketPayment.getAmount()));
            passProductPaymentsSB.append(',');
        }

        if (passProductPaymentsSB.length() > 0) {
            passProductPaymentsSB.deleteCharAt(passProductPaymentsSB.length() - 1);
        }
        strLs.addAll(printHelper.pair(getResourceString(R.string.buy_pass_product), passProductPaymentsSB.toString()));
        strLs.addAll(printHelper.pair(getResourceString(R.string.cash_income_expense), NumberUtils.formatDefault(cashierData.getIncomeExpenseAmount())));
        // The online and takeout lines print only for strictly positive amounts.
        if (cashierData.getOnlinePayAmount().compareTo(BigDecimal.ZERO) > 0) {
            strLs.addAll(printHelper.pair(getResourceString(R.string.web_order_earning), NumberUtils.formatDefault(cashierData.getOnlinePayAmount())));
        }
        if (cashierData.getTakeOutOrderAmount().compareTo(BigDecimal.ZERO) > 0) {
            strLs.addAll(printHelper.pair(getResourceString(R.string.takeout_order_earning), NumberUtils.formatDefault(cashierData.getTakeOutOrderAmount())));
        }
        // 非现金打印明细
        ArrayList<String> nonCashBreakdownToPrints = new ArrayList<>();

        // For this app name, duplicates are removed using List.contains, which relies on equals,
        // and the first occurrence of each is kept in order. The same flag also widens the print
        // condition below.
        boolean isIpay = "landiERP".equals(AppSettings.appName);
        if (isIpay) {
            List<CashierTicketPayment> ctps = new ArrayList<>();
            for (CashierTicketPayment ctp : cashierTicketPayments) {
                if (!ctps.contains(ctp)) {
                    ctps.add(ctp);
                }
            }
            cashierTicketPayments = ctps;
        }

        for (CashierTicketPayment cashierTicketPayment : cashierTicketPayments) {

            // Zero-amount entries are dropped entirely, including the merged sub-breakdown below.
            if (cashierTicketPayment.getAmount().compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }

            int payEnable = cashierTicketPayment.getSdkCustomerPayMethod().getEnable();
            // && binds tighter than ||, so the condition reads: enable is not 0, 3 or 5, OR (the
            // flag is set and the amount is positive). A count of 3 prints as "(3) " before the
            // amount.
            if (payEnable != 0
                    && payEnable != 3
                    && payEnable != 5
                    || isIpay && cashierTicketPayment.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                String name = cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();

                int cnt = cashierTicketPayment.getCount();
                String cntStr = "";
                if (cnt > 0) {
                    cntStr = "(" + cnt + ") ";
                }

                String amountStr = cntStr + NumberUtils.formatDefault(cashierTicketPayment.getAmount());
                nonCashBreakdownToPrints.addAll(printHelper.pair(name, amountStr));
            } else {
                // Entries failing the condition print only for the listed codes, using getName
                // instead of getDisplayName; the nonzero test always passes here because zero
                // amounts were skipped above.
                SdkCustomerPayMethod scpm = cashierTicketPayment.getSdkCustomerPayMethod();
                int sdkPayMethodCode = scpm.getCode();

                if ((sdkPayMethodCode == 39
                                || sdkPayMethodCode == 40
                                || sdkPayMethodCode == 41
                                || sdkPayMethodCode == -193
                                || sdkPayMethodCode == -1014)
                        && cashierTicketPayment.getAmount().compareTo(BigDecimal.ZERO) != 0) {
                    nonCashBreakdownToPrints.addAll(printHelper.pair(scpm.getName(), NumberUtils.formatDefault(cashierTicketPayment.getAmount())));
                }
            }

            int code = cashierTicketPayment.getSdkCustomerPayMethod().getCode();
            // 合并的扫码支付，逐项打印子支付方式
            if (code == -10007
                    || code == -10001
                    || code == -10002
                    || code == -10003
                    || code == -10005
                    || code == -10006
                    || code == -30002
            ) {

                for (CashierTicketPayment subPayment : cashierTicketPayments) {
                    SdkCustomerPayMethod sdkCustomerPayMethod = subPayment.getSdkCustomerPayMethod();
                    String name = "    " + subPayment.getSdkCustomerPayMethod().getDisplayName();
                    if (sdkCustomerPayMethod.isAllinPayScan()//通联
                            || sdkCustomerPayMethod.isUmpPayScan()//银联商务
                            || sdkCustomerPayMethod.isSxfPayScan()//随行付
                            || sdkCustomerPayMethod.isLklPayScan()//拉卡拉
                            || (sdkCustomerPayMethod.isOCBCSale() && code == -10005)//华侨银行消费
                            || (sdkCustomerPayMethod.isOCBCScan() && code == -10006)//华侨银行扫码
                            || sdkCustomerPayMethod.isHuiFuPayScan()//汇付
                            || sdkCustomerPayMethod.isFuiouScan()//富友
                    ) {

                        int cnt = subPayment.getCount();
                        String cntStr = "";
                        if (cnt > 0) {
                            cntStr = "(" + cnt + ") ";
                        }

                        String amountStr = cntStr + NumberUtils.formatDefault(subPayment.getAmount());
                        nonCashBreakdownToPrints.addAll(printHelper.pair(name, amountStr));
                    }
                }
            }
        }

        // The separator and breakdown appear only if at least one line was collected.
        if (nonCashBreakdownToPrints.size() > 0) {
            strLs.add(printHelper.separator());
            strLs.addAll(nonCashBreakdownToPrints);
        }

        BigDecimal taxFeeRate = RamState.userOption.getTaxFeeRate();
        BigDecimal serviceFeeRate = RamState.userOption.getServiceFeeRate();
        // Shown when either rate is non-null and nonzero. The net amount is sale minus tax minus
        // service, with null parts left out: sale 110, tax 6 and service 4 give 100.
        if ((taxFeeRate != null && taxFeeRate.compareTo(BigDecimal.ZERO) != 0) || (serviceFeeRate != null && serviceFeeRate.compareTo(BigDecimal.ZERO) != 0)) {
            strLs.add(printHelper.separator());
            BigDecimal tax = cashierData.getTaxAmount();
            BigDecimal serviceCharge = cashierData.getServiceAmount();
            BigDecimal saleAmount = cashierData.getSaleAmount();
            if (tax != null) {
                saleAmount = saleAmount.subtract(tax);
            }
            if (serviceCharge != null) {
                saleAmount = saleAmount.subtract(serviceCharge);
            }
            strLs.addAll(printHelper.pair(getResourceString(R.string.handover_net_amount), NumberUtils.formatDefault(saleAmount)));
            strLs.addAll(printHelper.pair(getResourceString(R.string.service_amount), NumberUtils.formatDefault(serviceCharge)));
            strLs.addAll(printHelper.pair(getResourceString(R.string.tax_amount), NumberUtils.formatDefault(tax)));
        }

        //预收账户充值
        if (prepayPayments.size() > 0) {
            strLs.add(printHelper.separator());
            nonCashBreakdownToPrints.clear();
            BigDecimal totalPrepay = BigDecimal.ZERO;
            for (CashierTicketPayment rcp : prepayPayments) {
                totalPrepay = totalPrepay.add(rcp.getAmount());

                String name = rcp.getSdkCustomerPayMethod().getName();
                int cnt = rcp.getCount();
                String cntStr = "";
                if (cnt > 0) {
                    cntStr = "(" + cnt + ") ";
                }

                String amountStr = cntStr + NumberUtils.formatDefault(rcp.getAmount());
                nonCashBreakdownToPrints.addAll(printHelper.pair(name, amountStr));
            }

            strLs.add(getResourceString(R.string.prepay_amount) + NumberUtils.formatDefault(totalPrepay) + "\n");
            strLs.addAll(nonCashBreakdownToPrints);
        }

        //预付卡充值
        if (prepaidCardPayments.size() > 0) {
            strLs.add(printHelper.separator());
            nonCashBreakdownToPrints.clear();
            BigDecimal totalPrepay = BigDecimal.ZERO;
            for (CashierTicketPayment rcp : prepaidCardPayments) {
                totalPrepay = totalPrepay.add(rcp.getAmount());

                String name = rcp.getSdkCustomerPayMethod().getName();
                int cnt = rcp.getCount();
                String cntStr = "";
                if (cnt > 0) {
                    cntStr = "(" + cnt + ") ";
                }

                String amountStr = cntStr + NumberUtils.formatDefault(rcp.getAmount());
                nonCashBreakdownToPrints.addAll(printHelper.pair(name, amountStr));
            }

            strLs.add(getResourceString(R.string.pay_type_prepaidcard) + ":" + NumberUtils.formatDefault(totalPrepay) + "\n");

            strLs.addAll(nonCashBreakdownToPrints);
        }

        //购买礼包
        if (buyGiftPackagePayments.size() > 0) {
            strLs.add(printHelper.separator());
            nonCashBreakdownToPrints.clear();
            BigDecimal giftPackage = BigDecimal.ZERO;
            for (CashierTicketPayment cashierTicketPayment : buyGiftPackagePayments) {
                giftPackage = giftPackage.add(cashierTicketPayment.getAmount());

                String name = cashierTicketPayment.getSdkCustomerPayMethod().getName();
                int cnt = cashierTicketPayment.getCount();
                String cntStr = "";
                if (cnt > 0) {
                    cntStr = "(" + cnt + ") ";
                }

                String amountStr = cntStr + NumberUtils.formatDefault(cashierTicketPayment.getAmount());
                nonCashBreakdownToPrints.addAll(printHelper.pair(name, amountStr));
            }

            strLs.add(getResourceString(R.string.buy_gift_package) + ":" + NumberUtils.formatDefault(giftPackage) + "\n");

            strLs.addAll(nonCashBreakdownToPrints);
        }

        //升降级
        if (customerUpgradePayments.size() > 0) {
            strLs.add(printHelper.separator());
            nonCashBreakdownToPrints.clear();
            BigDecimal payment = BigDecimal.ZERO;
            for (CashierTicketPayment cashierTicketPayment : customerUpgradePayments) {
                payment = payment.add(cashierTicketPayment.getAmount());

                String name = cashierTicketPayment.getSdkCustomerPayMethod().getName();
                int cnt = cashierTicketPayment.getCount();
                String cntStr = "";
                if (cnt > 0) {
                    cntStr = "(" + cnt + ") ";
                }

                String amountStr = cntStr + NumberUtils.formatDefault(cashierTicketPayment.getAmount());
                nonCashBreakdownToPrints.addAll(printHelper.pair(name, amountStr));
            }

            strLs.add(getResourceString(R.string.customer_pay_upgrade) + ":" + NumberUtils.formatDefault(payment) + "\n");

            strLs.addAll(nonCashBreakdownToPrints);
        }

        return strLs;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        printHelper = new LineWrapper(printer);

        if (maxLineLen == 32) {
            promotionTypeWidth = 10;
            qtyWidth = 6;
        } else {
            promotionTypeWidth = 14;
            qtyWidth = 8;
        }

        ArrayList<String> strLs = new ArrayList<>();
        // The summary comes first, then promotions, then coupons; the coupon builder sets its own
        // widths only if coupons exist.
        strLs.addAll(buildHandoverLines(cashierData));
        strLs.addAll(buildPromotionLines(cashierData.getPromotionSummaries()));
        strLs.addAll(buildCouponLines());

        return strLs;
    }
}
