package cn.valririo.www.hardware.receipt;

import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule;
import cn.valririo.www.mo.PointExchangeCoupon;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;

import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.util.NumberUtils;

import java.util.ArrayList;

/**
 * Points exchange slip (points spent on a coupon) for the hardware printers (HardwareService).
 * Same layout as app.print.receipt.PointExchangeReceipt.
 */
public class PointExchangeTask extends PrintTemplate {
    private SyncCustomerPointExchangeRule exchangeRule;
    private SdkCashier cashier;
    private SdkCustomer customer;
    private PrintUtil lines;
    private PointExchangeCoupon coupon;

    public PointExchangeTask(SdkCashier cashier, SdkCustomer customer, SyncCustomerPointExchangeRule exchangeRule, PointExchangeCoupon coupon) {
        this.cashier = cashier;
        this.customer = customer;
        this.exchangeRule = exchangeRule;
        this.coupon = coupon;
    }

    /**
     * Reads printer and lines, so it needs toPrintStrings to have set both first.
     */
    private ArrayList<String> buildPointLines() {
        ArrayList<String> lines = new ArrayList<>();

        lines.add(getResourceString(R.string.car_num_str) + customer.getNumber() + printer.lineEndText);
        lines.add(getResourceString(R.string.use_point_str) + NumberUtils.formatAmount(exchangeRule.getPointToExchange()) + printer.lineEndText);
        lines.add(getResourceString(R.string.remainder_point_str) + NumberUtils.formatAmount(customer.getPoint()) + printer.lineEndText);
        lines.add(this.lines.getSeparatorLine());

        if (coupon != null) {
            String template = coupon.getCoupon().getCouponTemplate();
            // A null template falls back to the built-in text below; both #{...} placeholders in
            // it are filled further down.
            if (template == null) {
                template = "--------------------------------\r\n" +
                        "请妥善保管、及时使用，遗失不补\r\n" +
                        "#{优惠券条码}\r\n" +
                        "优惠券码：#{优惠券码}\r\n" +
                        "如有任何问题请联系门店服务台\r\n" +
                        "优惠券使用规则：\r\n" +
                        "该券只能在有效期内购买商品时使用\r\n" +
                        "该券不可分次使用";
            }

            lines.add(this.lines.getSeparatorLine());
            lines.addAll(this.lines.formatTitle(getResourceString(R.string.coupon)));

            // Only the first code is printed; an empty codes array throws
            // ArrayIndexOutOfBoundsException.
            String couponCode = coupon.getCodes()[0].getCode();
            // Carriage returns are stripped so the split on \n leaves bare lines, each then ended
            // with printer.lineEndText. When printer.lineEndText contains \n, the appended
            // marker is the last split element and the one removed after the loop.
            String temp = (template.replace("\r", "") + printer.lineEndText + "GSKDL")
                    .replace("#{优惠券条码}", "####ABCD" + couponCode + "DCBA####")
                    .replace("#{优惠券码}", couponCode);
            String[] tempLines = temp.split("\n");
            int len = tempLines.length;
            for (int i = 0; i < len; ++i) {
                lines.add(tempLines[i] + printer.lineEndText);
            }
            lines.remove(lines.size() - 1);
        }

        return lines;
    }

    /**
     * 构造小票头部信息
     */
    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(this.lines.formatTitle(getResourceString(R.string.point_exchange_coupon)));

        String cashierName = cashier.getName() + "-" + cashier.getJobNumber();
        lines.add(getResourceString(R.string.cashier_str) + cashierName + printer.lineEndText);
        lines.add(getResourceString(R.string.time_str) + ": " + DateUtil.currentTime() + printer.lineEndText);
        lines.add(this.lines.getSeparatorLine());
        return lines;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        lines = new PrintUtil(printer);

        ArrayList<String> parts = new ArrayList<>();
        parts.addAll(lines.headerLines());
        parts.addAll(buildHeaderLines());
        parts.addAll(buildPointLines());
        // Compact devices pass false to trailingLines, every other device true.
        if (DeviceUtil.isCompactDevice()) {
            parts.addAll(lines.footerLines(false));
        } else {
            parts.addAll(lines.footerLines(true));
        }

        return parts;
    }
}
