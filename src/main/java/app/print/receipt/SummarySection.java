/*
 * Formats the shift handover report from one CashierSummaryDetail. After the title and the start
 * and end times, fixed rows show the totals, with profit masked unless the logged-in cashier may
 * see buy prices. Two variable rows follow, payment methods and in-store versus out-of-store
 * figures, each assembled in one StringBuilder as comma-separated label:value pieces, trimmed of
 * the trailing comma, wrapped to maxLineLen and given a newline per wrapped line. Dash lines
 * separate the groups.
 */
package app.print.receipt;

import app.log.Logger;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.NumberUtils;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.CashierSummaryDetail;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 交班信息打印模板
 */
public class SummarySection extends PrintJob {

    private CashierSummaryDetail summary;
    private LineWrapper lines;

    public SummarySection(CashierSummaryDetail summary) {
        this.summary = summary;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        this.lines = new LineWrapper(this.printer);

        List<String> printLines = new ArrayList<>();

        // 标题
        printLines.addAll(lines.titleLines(getResourceString(R.string.summaries_report)));

        // 开始结束时间
        printLines.add(getResourceString(R.string.start) + summary.getStartDate().substring(0, 16) + this.printer.newlineString);
        printLines.add(getResourceString(R.string.end) + summary.getEndDate().substring(0, 16) + this.printer.newlineString);

        printLines.add(lines.dashLine());

        // 交班金额
        printLines.add(getResourceString(R.string.summaries_amount) + ":" + NumberUtils.formatTwoDecimals(summary.getTotalAmount()) + this.printer.newlineString);

        // 交班小票数
        printLines.add(getResourceString(R.string.summaries_receipt_cnt) + ":" + NumberUtils.formatTwoDecimals(summary.getTotalQuantity()) + this.printer.newlineString);

        // 毛利，无权限时以 ** 代替
        if (RamState.cashierData.getLoginCashier() != null && RamState.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_SHOW_PRODUCT_BUYPRICE)) {
            printLines.add(getResourceString(R.string.summaries_profit) + ":" + NumberUtils.formatTwoDecimals(summary.getTotalProfit()) + this.printer.newlineString);
        } else {
            printLines.add(getResourceString(R.string.summaries_profit) + ":**" + this.printer.newlineString);
        }

        // 通过商品金额
        printLines.add(getResourceString(R.string.summaries_pass_product) + ":" + NumberUtils.formatTwoDecimals(summary.getTotalAmountPassProduct()) + this.printer.newlineString);

        // 顾客充值
        printLines.add(getResourceString(R.string.summaries_customer_recharge) + ":" + NumberUtils.formatTwoDecimals(summary.getTotalRechargeMoney()) + getResourceString(R.string.gift_money_str) + NumberUtils.formatDefault(summary.getTotalGiftMoney()) + this.printer.newlineString);

        printLines.add(lines.dashLine());

        // One builder serves both variable rows; it is emptied before the second.
        StringBuilder sb = new StringBuilder(256);
        // 支付方式 - 现金
        if (!NumberUtils.isZeroOrNull(summary.getTotalAmountCash())) {
            sb.append(getResourceString(R.string.cash) + ":" + NumberUtils.formatDefault(summary.getTotalAmountCash()));
            sb.append(",");
        }

        // 支付方式 - 银行卡
        if (!NumberUtils.isZeroOrNull(summary.getTotalAmountCard())) {
            sb.append(getResourceString(R.string.bank_card) + ":" + NumberUtils.formatDefault(summary.getTotalAmountCard()));
            sb.append(",");
        }

        // 支付方式 - 会员卡（储值卡）
        if (!NumberUtils.isZeroOrNull(summary.getTotalAmountSavingCard())) {
            sb.append(getResourceString(R.string.customer_card) + ":" + NumberUtils.formatDefault(summary.getTotalAmountSavingCard()));
            sb.append(",");
        }

        // 支付方式 - 自定义支付方式
        List<CashierSummaryDetail.CustomPaymethodTotalAmount> customPaymethodTotalAmounts = summary.getCustomPaymethodTotalAmounts();
        boolean hasOther = false;
        if (customPaymethodTotalAmounts != null && customPaymethodTotalAmounts.size() > 0) {
            for (CashierSummaryDetail.CustomPaymethodTotalAmount amount : customPaymethodTotalAmounts) {
                if (!NumberUtils.isZeroOrNull(amount.getTotalAmount())) {
                    // The other-group prefix and its opening bracket are written only once, on the
                    // first custom method with a non-zero amount. Custom amounts whose code has no
                    // match in RamState.payMethods add nothing.
                    if (!hasOther) {
                        hasOther = true;
                        sb.append(getResourceString(R.string.other));
                        sb.append("(");
                    }
                    Integer payMethodCode = amount.getPayMethodCode();
                    // The display name is found by a linear scan comparing codes with equals; the
                    // first match is used and the scan stops.
                    for (SdkCustomerPayMethod payMethod : RamState.payMethods) {
                        if (payMethod.getCode().equals(payMethodCode)) {
                            sb.append(payMethod.getDisplayName());
                            sb.append(":");
                            sb.append(NumberUtils.formatDefault(amount.getTotalAmount()));
                            sb.append(",");
                            break;
                        }
                    }
                }
            }
        }
        // For example, pieces "A:x,B:y," lose the final comma to give "A:x,B:y", while
        // "A:x,Other(C:z," becomes "A:x,Other(C:z)" because the trailing comma is swapped for the
        // closing bracket.
        if (sb.length() > 0) {
            if (hasOther) {
                sb.deleteCharAt(sb.length() - 1).append(")");
            } else {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        // 支付方式
        List<String> temp = lines.wrap(getResourceString(R.string.summaries_payments) + ":" + sb.toString(), maxLineLen);
        // The built string is logged at error level on every print.
        Logger.error("chl", "summary == " + sb.toString());
        for (String line : temp) {
            printLines.add(line + this.printer.newlineString);
        }

        printLines.add(lines.dashLine());

        sb.delete(0, sb.length());
        // 店内小票单数
        if (summary.getInStoreTicketCount().intValue() > 0) {
            sb.append(getResourceString(R.string.summaries_receipt_cnt_in_store) + ":" + summary.getInStoreTicketCount());
            sb.append(",");
        }

        // 店外小票单数
        if (summary.getOutStoreTicketCount().intValue() > 0) {
            sb.append(getResourceString(R.string.summaries_receipt_cnt_out_store) + ":" + summary.getOutStoreTicketCount());
            sb.append(",");
        }

        // 店内交易额
        if (!NumberUtils.isZeroOrNull(summary.getInStoreSpendTotalAmount())) {
            sb.append(getResourceString(R.string.summaries_amount_in_store) + ":" + NumberUtils.formatDefault(summary.getInStoreSpendTotalAmount()));
            sb.append(",");
        }

        // 店内人次
        if (summary.getInStorePeopleCount().intValue() > 0) {
            sb.append(getResourceString(R.string.summaries_people_in_store) + ":" + summary.getInStorePeopleCount());
            sb.append(",");
        }

        // 店内客均
        if (!NumberUtils.isZeroOrNull(summary.getInStoreAverageSpend())) {
            sb.append(getResourceString(R.string.summaries_avg_in_store) + ":" + NumberUtils.formatDefault(summary.getInStoreAverageSpend()));
            sb.append(",");
        }

        // Same trimming as the payment row, without the bracket case.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        Logger.error("chl", "promotionStrings == " + sb.toString());
        // These store figures go out under the promotions label and wrap the same way, so with no
        // pieces the row is just the label and colon.
        List<String> pStrings = lines.wrap(getResourceString(R.string.summaries_promotions) + ":" + sb.toString(), maxLineLen);
        for (String line : pStrings) {
            printLines.add(line + this.printer.newlineString);
        }

        return printLines;
    }
}
