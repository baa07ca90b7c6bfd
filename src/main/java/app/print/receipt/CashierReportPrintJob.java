/*
 * Turns a snapshot of a cashier's shift data into a shift report. The report holds the operator
 * header, then totals with an amount and a count per payment method, then per-category sales
 * figures queried from the shift's login time. The constructor deep-copies the data, so later
 * changes made by the caller do not alter what prints. toPrintStrings must create the LineWrapper
 * before any section builder runs, because all three format through it.
 */
package app.print.receipt;

import app.cart.SaleStatisticsQuery;
import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.log.Logger;
import app.util.ListUtils;
import app.util.NumberUtils;

import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.CategorySaleStatistics;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.SdkUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CashierReportPrintJob extends ReceiptPrinterBase {


    private LineWrapper formatter;

    private CashierData data;

    public CashierReportPrintJob(CashierData data) {
        this.data = data.deepCopy();
    }

    private ArrayList<String> buildCategorySection() {
        ArrayList<String> result = new ArrayList<>();

        // The statistics cover sales since the shift's login time for the logged-in cashier. The
        // query receives a copy of the cashier rather than the snapshot's own object.
        List<CategorySaleStatistics> statistics = SaleStatisticsQuery.queryCategorySaleStatistics(data.getLoginDatetime(), data.getLoginCashier().deepCopy());
        if (ListUtils.isNotEmpty(statistics)) {
            for (CategorySaleStatistics categoryStatistics : statistics) {
                // Each category block starts with its own separator, so this section adds nothing
                // when there are no statistics.
                result.add(formatter.getSeparatorLine());

                String category = categoryStatistics.getSdkCategory().getName();

                result.addAll(formatter.formatTwoColumns("大类", category));
                result.addAll(formatter.formatTwoColumns("交易笔数", categoryStatistics.getSaleCount() + ""));
                String qty = NumberUtils.formatDefault(categoryStatistics.getSaleProductQty());
                result.addAll(formatter.formatTwoColumns("商品数量", qty));

                String saleAmount = NumberUtils.formatDefault(categoryStatistics.getSaleAmount());
                result.addAll(formatter.formatTwoColumns("销售金额", saleAmount));

                List<SdkTicketPayment> sdkTicketPayments = categoryStatistics.getSdkTicketPayments();
                // After the category totals, each payment method recorded for that category is
                // listed with its amount.
                for (SdkTicketPayment sdkTicketPayment : sdkTicketPayments) {
                    result.addAll(formatter.formatTwoColumns(sdkTicketPayment.getPayMethod(), NumberUtils.formatDefault(sdkTicketPayment.getAmount())));
                }
            }
        }

        return result;
    }

    public ArrayList<String> buildCashierSection() {
        ArrayList<String> result = new ArrayList<>();

        // The company name stays empty when RamState holds no user.
        String companyName = "";
        SdkUser user = RamState.user;
        if (user != null) {
            companyName = user.getCompany();
        }

        result.addAll(formatter.formatTwoColumns("列车名称", companyName));
        result.addAll(formatter.formatTwoColumns("操作员", data.getLoginCashier().getName()));

        return result;
    }

    //region 构建小票Body尾部汇总
    public ArrayList<String> buildSummarySection() {
        ArrayList<String> result = new ArrayList<>();

        result.add(formatter.getSeparatorLine());

        String saleAmountText = NumberUtils.formatDefault(data.getSaleAmount());
        BigDecimal backAmount = data.getBackAmount();

        // Any non-zero return amount, positive or negative, appends the note to the total. A zero
        // return leaves the total bare.
        if (backAmount.compareTo(BigDecimal.ZERO) != 0) {
            saleAmountText += getResourceString(R.string.not_contain_return_amount);
        }

        result.addAll(formatter.formatTwoColumns(getResourceString(R.string.all_amount), saleAmountText));
        result.addAll(formatter.formatTwoColumns(getResourceString(R.string.return_money), NumberUtils.formatDefault(backAmount)));

        // Both maps are keyed by display name, so when two methods share a display name only the
        // later one's amount and count are kept.
        Map<String, BigDecimal> payMethodAmountMap = new HashMap<>();
        Map<String, Integer> payMethodCountMap = new HashMap<>();
        List<CashierTicketPayment> payments = data.getCashierTicketPayments();

        // Codes 1, 55, 56, 57 and 59 are kept even at zero amount. All other codes except -10001
        // are kept only when their amount is non-zero.
        for (CashierTicketPayment payment : payments) {
            int code = payment.getSdkCustomerPayMethod().getCode();
            String displayName = payment.getSdkCustomerPayMethod().getDisplayName();
            int count = payment.getCount();
            BigDecimal amount = payment.getAmount();

            // these pay methods are always listed, others only with a non-zero amount; code -10001 is never listed otherwise
            if (code == 1 || code == 56 ||
                    code == 55 || code == 57
                    || code == 59) {
                payMethodAmountMap.put(displayName, amount);
                payMethodCountMap.put(displayName, count);
            } else if (code != -10001 && amount.compareTo(BigDecimal.ZERO) != 0) {
                payMethodAmountMap.put(displayName, amount);
                payMethodCountMap.put(displayName, count);
            }
        }

        // HashMap iteration order is unspecified, so method rows may come out in any order. The
        // amount rows and the count rows are printed in two separate blocks.
        for (Map.Entry<String, BigDecimal> entry : payMethodAmountMap.entrySet()) {
            result.addAll(formatter.formatTwoColumns(entry.getKey(), NumberUtils.formatDefault(entry.getValue())));
        }

        result.add(formatter.getSeparatorLine());
        // The order total adds the two counters, so 12 and 3 print as 15.
        result.addAll(formatter.formatTwoColumns(getResourceString(R.string.all_odd), (data.getOddNum() + data.getNetOddNum()) + ""));
        result.addAll(formatter.formatTwoColumns("退款单数", data.getBackOddNum() + ""));

        for (Map.Entry<String, Integer> entry : payMethodCountMap.entrySet()) {
            result.addAll(formatter.formatTwoColumns(entry.getKey(), entry.getValue() + ""));
        }

        return result;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.formatter = new LineWrapper(printer);

        ArrayList<String> result = new ArrayList<>();

        result.addAll(buildCashierSection());
        result.addAll(buildSummarySection());
        result.addAll(buildCategorySection());

        Logger.error("chl", "printStrings size " + result.size());

        return result;
    }
}
