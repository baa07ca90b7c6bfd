/*
 * Builds a coupon label as print lines: the wrapped coupon name and a fixed heading, a separator,
 * a fixed template filled from the coupon, the expiry text and the first promotion code, and a
 * closing separator.
 */
package app.print.receipt;

import app.print.wholesale.LineWrapper;
import app.print.wholesale.Printer;

import cn.valririo.www.vo.AlliancePromotionCode;
import cn.valririo.www.vo.AlliancePromotionCoupon;

import java.util.ArrayList;
import java.util.List;

public class CouponLabelPrinter extends PrintJob {

    private AlliancePromotionCode code;
    private AlliancePromotionCoupon coupon;
    private String expireDate;

    private LineWrapper builder;

    public CouponLabelPrinter(AlliancePromotionCode code, AlliancePromotionCoupon coupon, String expireDate) {
        this.code = code;
        this.coupon = coupon;
        this.expireDate = expireDate;
    }

    @Override
    public synchronized List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        this.builder = new LineWrapper(this.printer);
        ArrayList<String> result = new ArrayList<String>();
        result.addAll(this.builder.wrapText(this.coupon.getName() + printer.lineEnd));
        result.addAll(this.builder.wrapText("优惠券" + printer.lineEnd));
        result.add(this.builder.separator());
        // Needs a non-empty code list and non-null company, address and expiry text, since get(0)
        // and String.replace throw otherwise; carriage returns are stripped so that splitting on
        // newline gives one entry per template line.
        for (String line : ("商家名称：#{商家名称}\r\n有效日期：#{有效日期}\r\n商家地址：#{商家地址}\r\n#{优惠券条码}\r\n优惠券码：#{优惠券码}\r\n如有任何问题请联系门店服务台\r\n优惠券使用规则：\r\n该券只能在有效期内购买商品时使用\r\n该券不可分次使用".replace("#{商家名称}", this.coupon.getCompany()).replace("#{有效日期}", this.expireDate).replace("#{商家地址}", this.coupon.getAddress()).replace("\r", "") + printer.lineEnd + "GSKDL").replace("#{优惠券条码}", "####ABCD" + this.code.getPromotionCouponCodeList().get(0) + "DCBA####").replace("#{优惠券码}", this.code.getPromotionCouponCodeList().get(0)).split("\n")) {
            result.add(line + printer.lineEnd);
        }
        // 去掉末尾的 GSKDL 标记行
        result.remove(result.size() - 1);
        result.add(this.builder.separator());
        return result;
    }
}
