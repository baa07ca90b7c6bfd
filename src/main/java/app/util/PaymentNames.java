/*
 * Turns a payment's name and method code into a display label. Some name and code pairs and some
 * names on their own give fixed labels, and names with one prefix and three dot-separated parts
 * give their middle part plus a suffix. Anything else returns the name unchanged.
 */
package app.util;

import app.log.Logger;

import cn.valririo.www.vo.SdkTicketPayment;

public class PaymentNames {
    public static String describePayment(SdkTicketPayment payment) {
        String name = payment.getName();
        Integer code = payment.getPayMethodCode();
        // A null name or code skips every rule, including the name-only ones below.
        if ((name == null) || (code == null)) {
            return name;
        }
        if ((name.equals("alipayInStore")) && (code == 11)) {
            return "支付宝账户";
        }
        if ((name.equals("wxpayInStore")) && (code == 13)) {
            return "微信账户";
        }
        if ((name.equals("jdpayInStore")) && (code == 12)) {
            return "京东账户";
        }
        if ((name.equals("posScanJdPay")) && (code == 16)) {
            return "京东账户";
        }
        if (name.equals("clientScanAliPay")) {
            return "支付宝";
        }

        if (name.equals("clientScanWxPay")) {
            return "微信账户";
        }

        if (name.equals("clientScanJdPay")) {
            return "京东账户";
        }

        if (name.startsWith("pospalopenpay")) {
            // "prefix.X.Y" gives "X" plus the suffix; names with any other number of parts fall
            // through to the raw name.
            String[] segments = name.split("\\.");
            if (segments.length == 3) {
                Logger.error("dbg", ">>>> " + segments[1]);
                return segments[1] + "账户";
            }
        }
        return name;
    }
}
