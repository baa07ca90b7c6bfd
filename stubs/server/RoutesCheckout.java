/*
 * Stand-in for the shop's cloud API (see StubServer): the tickets the till sends (a sale paid with
 * the member's balance at once, as an "online" ticket; the others in the background, SystemService).
 *
 *   pos/v1/customer/queryCustomerByUid -> SdkCustomer of the member "customrUid" (the app's spelling)
 *   pos/v1/ticket/add                  -> stores each of "tickets" (SdkTicketAdd) and takes the
 *                                         payments of code 2 (member balance) from the member's money,
 *                                         and pass product uses from the member's pass products; a
 *                                         ticket held already (uid) is answered "订单重复", its
 *                                         reversal (reversedFlag) replaces it; a sale lowers its
 *                                         products' stock, a refund (refund 1 or 3) raises it, a
 *                                         reversal undoes that
 *   pos/v1/UnifiedPayment/clientscanpos     -> a QR order (localOrderNo) for "paymentId" and "totalAmount", one
 *                                         code a pay method of "paymethods"; each code is the address
 *                                         of UnifiedPayment/userPay below for that order and method
 *   pos/v1/UnifiedPayment/userPay          -> the customer's wallet paying a code (what scanning it does):
 *                                         marks the QR order "localOrderNo" paid with "paymethod"
 *   pos/v1/UnifiedPayment/WaitForUserPaying -> waits (up to 20 s) until the QR order "localOrderNo" is
 *                                         paid: {paymethod, externalOrderNo}; error when unpaid by then
 *   pos/v1/payment/PayOnline               -> as posscanclient, for "ticketUid" with "paymethodCode"
 *   pos/v1/UnifiedPayment/posscanclient    -> the customer's pay "code" the POS scanned, charged for
 *                                         "paymentId"/"totalAmount" with "paymethod": stored under
 *                                         "qrPayments" as paid, answered as SdkOnlinePayResult
 *                                         (payStatus 2 paid, localOrderNo, externalOrderNo)
 *   payment/getFacePayConfig               -> the account's face-pay config (AlipayFacePayConfig:
 *                                         merchantId, partnerId) for "paymethodCode", from
 *                                         "facePayConfigs"; error when that method has none
 *   pos/v1/prepaidCard/queryPrepaidCard    -> the account's prepaid card (PrepaidCard) whose cardNumber
 *                                         is "number", from "prepaidCards"; data null when none
 *
 * Tickets live in data.json under "tickets", each with the userId of its account; members are the
 * "members" of RoutesCustomers. QR orders live under "qrPayments".
 */

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RoutesCheckout {

    private RoutesCheckout() {
    }

    /** Moves a ticket's stock as a sale by sign (-1 sells, +1 undoes), the other way for a refund (refund 1 or 3); a reversed ticket moves none. */
    static void moveStock(StubServer s, Map<String, Object> t, BigDecimal sign) {
        if (Boolean.TRUE.equals(t.get("reversedFlag"))) {
            return;
        }
        boolean refund = StubServer.sameValue(t.get("refund"), 1L) || StubServer.sameValue(t.get("refund"), 3L);
        RoutesWholesale.move(s, t.get("ticketItems"), null, BigDecimal.ZERO, refund ? sign.negate() : sign);
    }

    public static void register(StubServer s) {
        s.route("pos/v1/customer/queryCustomerByUid", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            for (Map<String, Object> m : RoutesWholesale.mine(s, "members", acc)) {
                if (StubServer.sameValue(m.get("uid"), req.param("customrUid"))) {
                    return StubServer.ok(m);
                }
            }
            return StubServer.error(2020, "会员不存在");
        });

        s.route("pos/v1/ticket/add", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            if (!(req.param("tickets") instanceof List)) {
                return StubServer.error(1, "tickets missing");
            }
            for (Object o : StubServer.Json.arr(req.param("tickets"))) {
                Map<String, Object> t = StubServer.Json.obj(o);
                // a ticket held already (by uid) is not stored again: its reversal (reversedFlag) takes
                // its place, anything else is a repeat, which the app takes as sent
                List<Map<String, Object>> held = StubServer.where(s.list("tickets"), "uid", t.get("uid"));
                held.removeIf(h -> !StubServer.sameValue(h.get("userId"), acc.get("userId")));
                if (!held.isEmpty()) {
                    if (!Boolean.TRUE.equals(t.get("reversedFlag"))) {
                        return StubServer.error(1, "订单重复");
                    }
                    moveStock(s, held.get(0), BigDecimal.ONE);
                    held.get(0).putAll(t);
                    continue;
                }
                BigDecimal fromBalance = BigDecimal.ZERO;
                Object payments = t.get("sdkTicketpayments");
                for (Object p : payments instanceof List ? StubServer.Json.arr(payments) : List.of()) {
                    if (StubServer.sameValue(StubServer.Json.obj(p).get("payMethodCode"), 2L)) {
                        fromBalance = fromBalance.add(StubServer.dec(StubServer.Json.obj(p).get("amount")));
                    }
                }
                if (fromBalance.signum() != 0) {
                    List<Map<String, Object>> member = StubServer.where(s.list("members"), "uid", t.get("customerUid"));
                    if (member.isEmpty()) {
                        return StubServer.error(2020, "会员不存在");
                    }
                    member.get(0).put("money", StubServer.dec(member.get(0).get("money")).subtract(fromBalance));
                }
                RoutesCustomers.usePassProducts(s, t);
                RoutesCustomers.usePoints(s, t);
                moveStock(s, t, BigDecimal.ONE.negate());
                Map<String, Object> row = new LinkedHashMap<>(t);
                row.put("userId", acc.get("userId"));
                s.list("tickets").add(row);
            }
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/UnifiedPayment/clientscanpos", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            if (!(req.param("paymethods") instanceof List) || req.param("totalAmount") == null) {
                return StubServer.error(1, "paymethods or totalAmount missing");
            }
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("localOrderNo", "QR" + req.str("paymentId"));
            order.put("paymentId", req.str("paymentId"));
            order.put("totalAmount", StubServer.dec(req.param("totalAmount")));
            order.put("userId", acc.get("userId"));
            List<Object> codes = new ArrayList<>();
            for (Object m : StubServer.Json.arr(req.param("paymethods"))) {
                Map<String, Object> code = new LinkedHashMap<>();
                code.put("paymethod", m);
                code.put("qrCodeData", "http://" + req.host + "/pos/v1/UnifiedPayment/userPay?localOrderNo="
                        + order.get("localOrderNo") + "&paymethod=" + URLEncoder.encode(String.valueOf(m), StandardCharsets.UTF_8));
                codes.add(code);
            }
            s.list("qrPayments").add(order);
            s.changed();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("localOrderNo", order.get("localOrderNo"));
            data.put("sdkQrCodeDatas", codes);
            return StubServer.ok(data);
        });

        s.route("pos/v1/UnifiedPayment/userPay", req -> {
            List<Map<String, Object>> order = StubServer.where(s.list("qrPayments"), "localOrderNo", req.str("localOrderNo"));
            if (order.isEmpty() || req.str("paymethod") == null) {
                return StubServer.error(1, "no such QR order");
            }
            order.get(0).put("paymethod", req.str("paymethod"));
            order.get(0).put("externalOrderNo", "EX" + order.get(0).get("paymentId"));
            s.changed();
            s.notifyAll();
            return StubServer.ok(order.get(0));
        });

        StubServer.Route scannedCode = req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            String paymentId = req.str(req.param("ticketUid") != null ? "ticketUid" : "paymentId");
            String paymethod = req.str(req.param("paymethodCode") != null ? "paymethodCode" : "paymethod");
            if (req.str("code") == null || paymethod == null || req.param("totalAmount") == null) {
                return StubServer.error(1, "code, paymethod or totalAmount missing");
            }
            Map<String, Object> pay = new LinkedHashMap<>();
            pay.put("localOrderNo", "SC" + paymentId);
            pay.put("paymentId", paymentId);
            pay.put("totalAmount", StubServer.dec(req.param("totalAmount")));
            pay.put("userId", acc.get("userId"));
            pay.put("code", req.str("code"));
            pay.put("paymethod", paymethod);
            pay.put("externalOrderNo", "EX" + paymentId);
            s.list("qrPayments").add(pay);
            s.changed();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("payStatus", 2);
            data.put("localOrderNo", pay.get("localOrderNo"));
            data.put("externalOrderNo", pay.get("externalOrderNo"));
            return StubServer.ok(data);
        };
        s.route("pos/v1/UnifiedPayment/posscanclient", scannedCode);
        s.route("pos/v1/payment/PayOnline", scannedCode);

        s.route("pos/v1/prepaidCard/queryPrepaidCard", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            for (Map<String, Object> c : RoutesWholesale.mine(s, "prepaidCards", acc)) {
                if (StubServer.sameValue(c.get("cardNumber"), req.str("number"))) {
                    return StubServer.ok(c);
                }
            }
            return StubServer.ok(null);
        });

        s.route("payment/getFacePayConfig", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            for (Map<String, Object> c : RoutesWholesale.mine(s, "facePayConfigs", acc)) {
                if (StubServer.sameValue(c.get("paymethodCode"), req.param("paymethodCode"))) {
                    return StubServer.ok(c);
                }
            }
            return StubServer.error(1, "未配置刷脸支付");
        });

        s.route("pos/v1/UnifiedPayment/WaitForUserPaying", req -> {
            List<Map<String, Object>> order = StubServer.where(s.list("qrPayments"), "localOrderNo", req.str("localOrderNo"));
            if (order.isEmpty()) {
                return StubServer.error(1, "no such QR order");
            }
            // routes run holding the server's lock; wait() lets userPay in meanwhile
            long end = System.currentTimeMillis() + 20000;
            while (order.get(0).get("paymethod") == null && System.currentTimeMillis() < end) {
                s.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            if (order.get(0).get("paymethod") == null) {
                return StubServer.error(1, "用户未支付");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("paymethod", order.get(0).get("paymethod"));
            data.put("externalOrderNo", order.get(0).get("externalOrderNo"));
            return StubServer.ok(data);
        });
    }
}
