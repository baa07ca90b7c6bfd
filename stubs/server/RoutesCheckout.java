/*
 * Stand-in for the shop's cloud API (see StubServer): what the retail checkout sends when a sale
 * is paid with the member's balance (an "online" ticket, uploaded at once).
 *
 *   pos/v1/customer/queryCustomerByUid -> SdkCustomer of the member "customrUid" (the app's spelling)
 *   pos/v1/ticket/add                  -> stores each of "tickets" (SdkTicketAdd) and takes the
 *                                         payments of code 2 (member balance) from the member's money
 *
 * Tickets live in data.json under "tickets", each with the userId of its account; members are the
 * "members" of RoutesCustomers.
 */

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RoutesCheckout {

    private RoutesCheckout() {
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
                Map<String, Object> row = new LinkedHashMap<>(t);
                row.put("userId", acc.get("userId"));
                s.list("tickets").add(row);
            }
            s.changed();
            return StubServer.ok(null);
        });
    }
}
