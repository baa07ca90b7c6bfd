/*
 * Builds the text lines for a printed coupon: the coupon name and a title, centred, then a
 * divider, then a filled-in body template, then a closing divider. Each call rebinds the printer
 * and creates a new PrintUtil, so the three values passed to the constructor must be set before
 * toPrintStrings runs.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.vo.AlliancePromotionCode;
import cn.valririo.www.vo.AlliancePromotionCoupon;

import java.util.ArrayList;
import java.util.List;

public class CouponPrinter extends PrintTemplate {
    private AlliancePromotionCode promotionCode;
    private AlliancePromotionCoupon coupon;
    private String expiryDate;

    public CouponPrinter(AlliancePromotionCode promotionCode, AlliancePromotionCoupon coupon, String expiryDate) {
        this.promotionCode = promotionCode;
        this.coupon = coupon;
        this.expiryDate = expiryDate;
    }

    @Override
    public synchronized List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(this.printer);
        ArrayList<String> printStrings = new ArrayList<>();
        printStrings.addAll(printUtil.printCenterTitle(coupon.getName() + printer.lineEndText));
        printStrings.addAll(printUtil.printCenterTitle("优惠券" + printer.lineEndText));
        printStrings.add(printUtil.printDivider());

        String pirceTemplate = "商家名称：#{商家名称}\r\n有效日期：#{有效日期}\r\n商家地址：#{商家地址}\r\n#{优惠券条码}\r\n优惠券码：#{优惠券码}\r\n如有任何问题请联系门店服务台\r\n优惠券使用规则：\r\n该券只能在有效期内购买商品时使用\r\n该券不可分次使用"
                .replace("#{商家名称}", coupon.getCompany())
                .replace("#{有效日期}", expiryDate)
                .replace("#{商家地址}", coupon.getAddress());
        // Carriage returns are stripped so that the later split on "\n" yields lines without a
        // stray "\r".
        pirceTemplate = pirceTemplate.replace("\r", "");
        pirceTemplate += printer.lineEndText;
        pirceTemplate += "GSKDL";


        // Both placeholders take the first entry of the coupon code list, so that list must hold
        // at least one code. The barcode placeholder gets that code wrapped in fixed marker text.
        pirceTemplate = pirceTemplate.replace("#{优惠券条码}", "####ABCD" + promotionCode.getPromotionCouponCodeList().get(0) + "DCBA####");
        pirceTemplate = pirceTemplate.replace("#{优惠券码}", promotionCode.getPromotionCouponCodeList().get(0));

        String[] contents = pirceTemplate.split("\n");
        for (String c : contents) {
            printStrings.add(c + printer.lineEndText);
        }

        // Drops the last piece split from the template just before the closing divider is added.
        printStrings.remove(printStrings.size() - 1);
        printStrings.add(printUtil.printDivider());

        return printStrings;
    }
}
