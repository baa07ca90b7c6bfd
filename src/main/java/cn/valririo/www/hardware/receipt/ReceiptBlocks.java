package cn.valririo.www.hardware.receipt;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.NumberUtils;
import app.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The tax summary block of a sales receipt ("#{整单税控}"): a title row (summary, amount, tax) and
 * one row per tax rate ("S=5%" or "Z=0%", the amount of that rate, its tax). The first column
 * with the amount takes 7/10 of the free width of the title row, the tax column the rest.
 */
final class ReceiptBlocks {

    private ReceiptBlocks() {
    }

    /** Width of the rate + amount part of a row (the tax column takes the rest of the line). */
    private static int summaryWidth(BaseReceiptPrinter p) {
        String summary = p.getResourceString(R.string.tax_summary);
        String amount = p.getResourceString(R.string.amount);
        String tax = p.getResourceString(R.string.tax);
        int free = (p.getMaxLineLen() - StringUtil.printWidth(summary + amount + tax, p.printer)) * 7 / 10;
        return free + StringUtil.printWidth(summary + amount, p.printer);
    }

    private static void pad(StringBuilder sb, int n) {
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
    }

    static String buildTaxHeader(BaseReceiptPrinter p) {
        String summary = p.getResourceString(R.string.tax_summary);
        String amount = p.getResourceString(R.string.amount);
        String tax = p.getResourceString(R.string.tax);
        int summaryWidth = summaryWidth(p);
        int taxWidth = p.getMaxLineLen() - summaryWidth;

        StringBuilder sb = new StringBuilder(p.getMaxLineLen());
        sb.append(summary);
        pad(sb, summaryWidth - StringUtil.printWidth(summary + amount, p.printer));
        sb.append(amount);
        pad(sb, taxWidth - StringUtil.printWidth(tax, p.printer));
        sb.append(tax);
        sb.append(p.printer.lineEndText);
        return sb.toString();
    }

    /** One row per entry of priceAmounts (rate -> amount); the tax comes from priceQtys. */
    static List<String> buildTaxLines(BaseReceiptPrinter p, List<Map.Entry<BigDecimal, BigDecimal>> entries) {
        int summaryWidth = summaryWidth(p);
        int taxWidth = p.getMaxLineLen() - summaryWidth;
        List<String> result = new ArrayList<>(entries.size());
        for (Map.Entry<BigDecimal, BigDecimal> entry : entries) {
            BigDecimal rate = entry.getKey();
            String rateStr = rate.compareTo(BigDecimal.ZERO) > 0 ? "S=" + NumberUtils.formatDefault(rate) + "%" : "Z=0%";
            String amountStr = NumberUtils.formatAmount(entry.getValue());
            BigDecimal tax = p.priceQtys.get(rate);
            String taxStr = NumberUtils.formatAmount(tax != null ? tax : BigDecimal.ZERO);

            StringBuilder sb = new StringBuilder(p.getMaxLineLen());
            sb.append(rateStr);
            pad(sb, summaryWidth - StringUtil.printWidth(rateStr, p.printer) - StringUtil.printWidth(amountStr, p.printer));
            sb.append(amountStr);
            pad(sb, taxWidth - StringUtil.printWidth(taxStr, p.printer));
            sb.append(taxStr);
            sb.append(p.printer.lineEndText);
            result.add(sb.toString());
        }
        return result;
    }
}
