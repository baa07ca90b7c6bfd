/*
 * Builds coupon lines from the coupon's own print template, or from a built-in default when it has
 * none. It fills in the coupon code placeholders and splits the text into lines. A null coupon
 * yields an empty list.
 */
package app.print.receipt;

import cn.garravan.valririo.checkout.vo.Coupon;

import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.ArrayList;
import java.util.List;

public class CouponPrintJob extends ReceiptPrinterBase {
    private LineWrapper formatter;

    private Coupon coupon;

    public CouponPrintJob(Coupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;

        formatter = new LineWrapper(this.printer);

        List<String> result = new ArrayList<>();

        if (coupon != null) {

            String formatCopy = coupon.getPromotionCoupon().getPrintTemplate();
            // The default template is used only when the promotion carries no template of its own.
            if (formatCopy == null) {
                formatCopy = "--------------------------------\r\n" +
                        "请妥善保管、及时使用，遗失不补\r\n" +
                        "#{优惠券条码}\r\n" +
                        "优惠券码：#{优惠券码}\r\n" +
                        "如有任何问题请联系门店服务台\r\n" +
                        "优惠券使用规则：\r\n" +
                        "该券只能在有效期内购买商品时使用\r\n" +
                        "该券不可分次使用";
            }

            //分隔线
            result.add(formatter.getSeparatorLine());

            String title = getResourceString(R.string.coupon);
            result.addAll(formatter.formatHeading(title));

            String code = coupon.getCode();

            // Carriage returns are stripped so that splitting on line feeds alone gives clean
            // lines from CRLF templates.
            formatCopy = formatCopy.replace("\r", "");

            formatCopy += printer.newlineString + "GSKDL";

            // The barcode placeholder becomes the code wrapped between fixed marker strings, while
            // the plain code placeholder receives the bare code.
            formatCopy = formatCopy.replace("#{优惠券条码}", "####ABCD" + code + "DCBA####");

            formatCopy = formatCopy.replace("#{优惠券码}", code);
            // Each piece between line feeds becomes its own entry, with the printer's newline
            // string appended.
            String[] strArray = formatCopy.split("\n");
            for (String str : strArray) {
                result.add(str + printer.newlineString);
            }

            // Drops the last entry the loop added, which is the text after the final line feed.
            result.remove(result.size() - 1);
        }

        return result;
    }
}
