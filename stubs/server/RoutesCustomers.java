/*
 * Stand-in for the shop's cloud API (see StubServer): members (SdkCustomer) of the retail screens,
 * their categories and recharges, and the hang orders the cart saves.
 *
 *   auth/customercategories/get                      -> SdkCustomerCategory[]
 *   auth/pad/customer/add                            -> stores sdkCustomer (2017 on a known tel)
 *   auth/customer/get                                -> SdkCustomer by number, tel or uid
 *   pos/v1/customer/queryCustomerPage                -> SdkCustomerSearch (number, tel or name contains)
 *   pos/v1/customer/queryCustomerPageByEqualsCondition -> SdkCustomerSearch (number or tel equals)
 *   pos/v1/customer/validateqrcode                   -> the number of the member whose member code ("qrCode", the
 *                                                      code the member shows) is qrCodeData; refused for another code
 *   auth/pad/customer/recharge                       -> adds rechargeMoney + giftMoney to the money, or for a
 *                                                      shopping-card charge rule (chargeType 1) gives a card
 *                                                      of the rule's shoppingCardRuleUid holding that sum
 *   pos/v1/shoppingCard/queryCustomerShoppingCards   -> SdkShoppingCard[] of the member
 *   pos/v1/customer/buyGiftPackage                   -> stores the member's gift package sale (giftPackageSellInfo)
 *   pos/v1/customer/pasteTags                        -> the member's tags become "tagUids"
 *   pos/v1/ticket/queryCustomerHistoryTickets        -> CustomerHistoryResult: the member's uploaded tickets
 *                                                      (RoutesCheckout's "tickets") from startTime to endTime
 *   auth/customer/payUpgradeCategory                 -> the member takes the paid level (payUpgrade 1)
 *   pos/v1/hangOrder/saveHangOrder                   -> stores the hang order
 *   auth/promotioncouponcode/use                     -> marks a coupon code used (once only)
 *   auth/promotioncoupon/validate                    -> SdkPromotionCoupon of an unused, unexpired code
 *   pos/v1/CustomerPointExchange/countCustomerExchangeTimes -> CountCustomerExchangeTimesDto[] of the rule
 *                                                      (no exchangePersonLimit when the rule has none, 0)
 *   pos/v1/CustomerPointExchange/exchangeCouponCode  -> takes the rule's points off the member, gives a new
 *                                                      coupon code of the rule's coupon (PointExchangeCoupon)
 *   pushNotification/v1/Notify/QueryHistoryOrder     -> the web (takeout) orders with an id above lastMessageId
 *   pos/v1_02/order/NewOrderReceived                 -> OrderStateResult of the web order, a new one (state 0) now
 *                                                      received (state 1) (isDirty 0: nobody else took it)
 *   stand-in/customer/placeWebOrder                  -> (not called by the app: a customer's order on the shop's
 *                                                      mini-program or takeout platform) the web order sent, stored
 *                                                      new (state 0) with a new id for the account; the push server
 *                                                      (NotifyServer) announces it to the account's tills
 *   pos/v1/customer/queryAttachedInfo                -> CustomerAttachedInfo: the member's pass products (needPassProduct 1)
 *                                                      and unused coupon codes (needCouponCode 1, as CustomerCoupon)
 *   (RoutesCheckout's pos/v1/ticket/add: usePassProducts takes the times a ticket item used off the pass product,
 *    and gives the member the pass product a ticket item sold; usePoints takes a sale's customerPoint off the
 *    member's points, adds the points it earned (customerRewardPoint) and counts a point exchange
 *    (pointExchangeRuleUid, pointExchangeQuantity) on its rule)
 *   pos/v1/passproduct/deleteCustomerPassProduct     -> the member gives the pass product back (the row goes)
 *   pos/v1/passProduct/refundCustomerPassProduct     -> each refundItems' refundTimes come off its availableTimes
 *   pos/v1/passProduct/validateCustomerPassProduct   -> ValidateCustomerPassProduct[] (canUse while times are left)
 *
 * Rows live in data.json under "customerCategories", "members", "recharges", "shoppingCards",
 * "customerUpgrades", "giftPackageSales", "hangOrders" and
 * "couponCodes" (code, status 0 unused / 1 used, expiryDate), "webOrders" (ProductOrderAndItems),
 * "customerPassProducts" (SyncCustomerPassProduct: uid, customerUid, passProductUid, availableTimes), in
 * the field names of cn.valririo.www.vo.SdkCustomer / SdkCustomerCategory, each with the userId of
 * its account.
 */

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RoutesCustomers {

    private RoutesCustomers() {
    }

    public static void register(StubServer s) {
        s.route("auth/customercategories/get", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            return StubServer.ok(new ArrayList<Object>(RoutesWholesale.mine(s, "customerCategories", acc)));
        });

        s.route("auth/pad/customer/add", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> c = StubServer.Json.obj(req.param("sdkCustomer"));
            if (c == null || c.get("name") == null || String.valueOf(c.get("name")).trim().isEmpty()) {
                return StubServer.error(2001, "会员名称不能为空");
            }
            String tel = c.get("tel") == null ? "" : String.valueOf(c.get("tel"));
            String number = c.get("number") == null ? "" : String.valueOf(c.get("number"));
            for (Map<String, Object> m : RoutesWholesale.mine(s, "members", acc)) {
                if (!number.isEmpty() && number.equals(m.get("number"))) {
                    return StubServer.error(2016, "会员号已存在");
                }
                if (!tel.isEmpty() && tel.equals(m.get("tel")) && req.integer("ignoreSamePhone", 0) != 1) {
                    return StubServer.error(2017, "已存在相同手机号的会员：" + m.get("name"));
                }
            }
            Map<String, Object> row = new LinkedHashMap<>(c);
            row.put("userId", acc.get("userId"));
            s.list("members").add(row);
            s.changed();
            return StubServer.ok(null);
        });

        s.route("auth/customer/get", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Map<String, Object>> found = find(s, acc, req.str("number"), req.param("uid"), true);
            return found.isEmpty() ? StubServer.error(2020, "会员不存在") : StubServer.ok(found.get(0));
        });

        s.route("pos/v1/customer/queryCustomerPage", req -> search(s, req, false));
        s.route("pos/v1/customer/queryCustomerPageByEqualsCondition", req -> search(s, req, true));

        s.route("pos/v1/customer/validateqrcode", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            for (Map<String, Object> m : RoutesWholesale.mine(s, "members", acc)) {
                if (m.get("qrCode") != null && m.get("qrCode").equals(req.str("qrCodeData"))) {
                    return StubServer.ok(m.get("number"));
                }
            }
            return StubServer.error(2021, "会员码无效");
        });

        s.route("auth/pad/customer/recharge", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> row = null;
            for (Map<String, Object> m : StubServer.where(s.list("members"), "uid", req.param("customerUid"))) {
                row = m;
            }
            if (row == null) {
                return StubServer.error(2020, "会员不存在");
            }
            BigDecimal add = StubServer.dec(req.param("rechargeMoney")).add(StubServer.dec(req.param("giftMoney")));
            if (req.integer("rechargeType", 0) == 1) {
                add = add.negate();
            }
            List<Map<String, Object>> rule = StubServer.where(StubServer.Json.arr(s.map("tables").get("SyncChargeRule")), "uid", req.param("chargeRuleUid"));
            if (!rule.isEmpty() && StubServer.sameValue(rule.get(0).get("chargeType"), 1L)) {
                Map<String, Object> card = new LinkedHashMap<>();
                card.put("uid", req.param("uid"));
                card.put("userId", acc.get("userId"));
                card.put("customerUid", row.get("uid"));
                card.put("shoppingCardRuleUid", rule.get(0).get("shoppingCardRuleUid"));
                card.put("balance", add);
                card.put("enable", 1);
                card.put("purchaseDateTime", StubServer.now());
                s.list("shoppingCards").add(card);
            } else {
                row.put("money", StubServer.dec(row.get("money")).add(add));
            }
            Map<String, Object> log = new LinkedHashMap<>(req.json);
            log.put("userId", acc.get("userId"));
            s.list("recharges").add(log);
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/shoppingCard/queryCustomerShoppingCards", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : RoutesWholesale.mine(s, "shoppingCards", acc)) {
                if (StubServer.sameValue(c.get("customerUid"), req.param("customerUid"))) {
                    out.add(c);
                }
            }
            return StubServer.ok(out);
        });

        s.route("pos/v1/customer/buyGiftPackage", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> sale = StubServer.Json.obj(req.param("giftPackageSellInfo"));
            if (sale == null || StubServer.where(s.list("members"), "uid", sale.get("customerUid")).isEmpty()
                    || !(sale.get("items") instanceof List) || StubServer.Json.arr(sale.get("items")).isEmpty()) {
                return StubServer.error(2040, "会员或礼包不存在");
            }
            Map<String, Object> row = new LinkedHashMap<>(sale);
            row.put("userId", acc.get("userId"));
            s.list("giftPackageSales").add(row);
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/customer/pasteTags", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Map<String, Object>> member = StubServer.where(s.list("members"), "uid", req.param("customerUid"));
            if (member.isEmpty()) {
                return StubServer.error(2020, "会员不存在");
            }
            member.get(0).put("tagUids", req.param("tagUids"));
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/ticket/queryCustomerHistoryTickets", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : RoutesWholesale.mine(s, "tickets", acc)) {
                String at = String.valueOf(t.get("datetime"));
                if (StubServer.sameValue(t.get("customerUid"), req.param("customerUid"))
                        && at.compareTo(req.str("startTime")) >= 0 && at.compareTo(req.str("endTime") + " 23:59:59") <= 0) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String k : new String[]{"datetime", "refund", "sn", "totalAmount", "userId"}) {
                        row.put(k, t.get(k));
                    }
                    out.add(row);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("customerHistoryTickets", out);
            data.put("pageSize", 20);
            return StubServer.ok(data);
        });

        s.route("auth/customer/payUpgradeCategory", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> dto = StubServer.Json.obj(req.param("payUpGradeCategoryDto"));
            List<Map<String, Object>> member = StubServer.where(s.list("members"), "uid", dto.get("customerUid"));
            for (Map<String, Object> c : RoutesWholesale.mine(s, "customerCategories", acc)) {
                if (!member.isEmpty() && StubServer.sameValue(c.get("uid"), dto.get("customerCategoryUid"))
                        && StubServer.sameValue(c.get("payUpgrade"), 1L)) {
                    member.get(0).put("customerCategoryUid", c.get("uid"));
                    member.get(0).put("discount", c.get("discount"));
                    Map<String, Object> log = new LinkedHashMap<>(dto);
                    log.put("userId", acc.get("userId"));
                    s.list("customerUpgrades").add(log);
                    s.changed();
                    return StubServer.ok(null);
                }
            }
            return StubServer.error(2030, "会员或等级不存在");
        });

        s.route("auth/promotioncouponcode/use", req -> useCouponCode(s, req, true));
        s.route("auth/promotioncoupon/validate", req -> useCouponCode(s, req, false));

        s.route("pos/v1/CustomerPointExchange/countCustomerExchangeTimes", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Object> out = new ArrayList<>();
            for (Object ruleUid : StubServer.Json.arr(req.param("ruleUids"))) {
                for (Map<String, Object> r : StubServer.where(StubServer.Json.arr(s.map("tables").get("SyncCustomerPointExchangeRule")), "uid", ruleUid)) {
                    int mine = 0;
                    for (Map<String, Object> c : StubServer.where(s.list("couponCodes"), "customerUid", req.param("customerUid"))) {
                        mine += StubServer.sameValue(c.get("promotionCouponUid"), r.get("giftUid")) ? 1 : 0;
                    }
                    Map<String, Object> dto = new LinkedHashMap<>();
                    dto.put("maxQuantity", r.get("maxQuantity"));
                    dto.put("exchangedQuantity", r.get("exchangedQuantity"));
                    if (StubServer.dec(r.get("exchangePersonLimit")).signum() > 0) {
                        dto.put("exchangePersonLimit", r.get("exchangePersonLimit"));
                    }
                    dto.put("customerExchangeQuantity", mine);
                    out.add(dto);
                }
            }
            return StubServer.ok(out);
        });

        s.route("pos/v1/CustomerPointExchange/exchangeCouponCode", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> tables = s.map("tables");
            Map<String, Object> rule = null;
            for (Map<String, Object> r : StubServer.where(StubServer.Json.arr(tables.get("SyncCustomerPointExchangeRule")), "uid", req.param("ruleUid"))) {
                rule = r;
            }
            Map<String, Object> member = null;
            for (Map<String, Object> m : StubServer.where(s.list("members"), "uid", req.param("customerUid"))) {
                member = m;
            }
            if (rule == null || member == null) {
                return StubServer.error(3201, "兑换规则或会员不存在");
            }
            BigDecimal left = StubServer.dec(member.get("point")).subtract(StubServer.dec(rule.get("pointToExchange")));
            if (left.signum() < 0) {
                return StubServer.error(3202, "积分不足");
            }
            member.put("point", left);
            rule.put("exchangedQuantity", StubServer.dec(rule.get("exchangedQuantity")).add(BigDecimal.ONE));
            Map<String, Object> code = new LinkedHashMap<>();
            code.put("code", "P" + req.param("uid"));
            code.put("userId", acc.get("userId"));
            code.put("promotionCouponUid", rule.get("giftUid"));
            code.put("customerUid", member.get("uid"));
            code.put("status", 0);
            s.list("couponCodes").add(code);
            s.changed();
            Map<String, Object> data = new LinkedHashMap<>();
            for (Map<String, Object> c : StubServer.where(StubServer.Json.arr(tables.get("SyncPromotionCoupon")), "uid", rule.get("giftUid"))) {
                data.put("coupon", c);
            }
            List<Object> codes = new ArrayList<>();
            codes.add(code);
            data.put("codes", codes);
            return StubServer.ok(data);
        });

        s.route("pushNotification/v1/Notify/QueryHistoryOrder", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : RoutesWholesale.mine(s, "webOrders", acc)) {
                if (StubServer.dec(o.get("id")).longValue() > req.lng("lastMessageId", 0) && out.size() < req.integer("pageSize", 100)) {
                    out.add(o);
                }
            }
            return StubServer.ok(out);
        });

        s.route("pos/v1_02/order/NewOrderReceived", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            for (Map<String, Object> o : StubServer.where(s.list("webOrders"), "userId", acc.get("userId"))) { // the stored orders, not copies
                if (String.valueOf(o.get("orderNo")).equals(req.str("orderNo"))) {
                    if (StubServer.sameValue(o.get("state"), 0L)) {
                        o.put("state", 1L);
                        s.changed();
                    }
                    Map<String, Object> state = new LinkedHashMap<>();
                    state.put("isDirty", 0);
                    state.put("state", o.get("state"));
                    return StubServer.ok(state);
                }
            }
            return StubServer.error(3101, "订单不存在");
        });

        s.route("stand-in/customer/placeWebOrder", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> order = StubServer.Json.obj(StubServer.Json.copy(req.json));
            order.remove("account");
            order.put("id", StubServer.nextId(s.list("webOrders"), "id", 1));
            order.put("userId", acc.get("userId"));
            order.put("state", 0L);
            order.put("datetime", StubServer.now());
            s.list("webOrders").add(order);
            s.changed();
            return StubServer.ok(order.get("id"));
        });

        s.route("pos/v1/customer/queryAttachedInfo", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Object> passes = new ArrayList<>();
            for (Map<String, Object> p : RoutesWholesale.mine(s, "customerPassProducts", acc)) {
                if (req.integer("needPassProduct", 0) == 1 && StubServer.sameValue(p.get("customerUid"), req.param("customerUid"))) {
                    passes.add(p);
                }
            }
            List<Object> coupons = new ArrayList<>();
            for (Map<String, Object> c : RoutesWholesale.mine(s, "couponCodes", acc)) {
                if (req.integer("needCouponCode", 0) == 1 && StubServer.sameValue(c.get("customerUid"), req.param("customerUid"))
                        && !StubServer.sameValue(c.get("status"), 1L)) {
                    Map<String, Object> coupon = new LinkedHashMap<>();
                    coupon.put("code", c.get("code"));
                    coupon.put("promotionCouponUid", c.get("promotionCouponUid"));
                    coupon.put("expiredDate", c.get("expiryDate"));
                    coupons.add(coupon);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("passProducts", passes);
            data.put("customerCoupons", coupons);
            return StubServer.ok(data);
        });

        s.route("pos/v1/passproduct/deleteCustomerPassProduct", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Map<String, Object>> pass = StubServer.where(s.list("customerPassProducts"), "uid", req.param("customerPassProductUid"));
            if (pass.isEmpty() || !StubServer.sameValue(pass.get(0).get("customerUid"), req.param("customerUid"))) {
                return StubServer.error(3301, "次卡不存在");
            }
            s.list("customerPassProducts").remove(pass.get(0));
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/passProduct/refundCustomerPassProduct", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            for (Object o : StubServer.Json.arr(req.param("refundItems"))) {
                Map<String, Object> item = StubServer.Json.obj(o);
                List<Map<String, Object>> pass = StubServer.where(s.list("customerPassProducts"), "uid", item.get("customerPassProductUid"));
                BigDecimal left = pass.isEmpty() ? BigDecimal.ONE.negate()
                        : StubServer.dec(pass.get(0).get("availableTimes")).subtract(StubServer.dec(item.get("refundTimes")));
                if (left.signum() < 0) {
                    return StubServer.error(3302, "次卡次数不足");
                }
                pass.get(0).put("availableTimes", left);
            }
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/passProduct/validateCustomerPassProduct", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Object> out = new ArrayList<>();
            for (Object uid : StubServer.Json.arr(req.param("customerPassProductUids"))) {
                for (Map<String, Object> p : StubServer.where(s.list("customerPassProducts"), "uid", uid)) {
                    Map<String, Object> v = new LinkedHashMap<>();
                    v.put("customerPassproductUid", p.get("uid"));
                    v.put("canUse", StubServer.dec(p.get("availableTimes")).signum() > 0 ? 1 : 0);
                    out.add(v);
                }
            }
            return StubServer.ok(out);
        });

        s.route("pos/v1/hangOrder/saveHangOrder", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> row = new LinkedHashMap<>(req.json);
            row.put("userId", acc.get("userId"));
            s.list("hangOrders").add(row);
            s.changed();
            return StubServer.ok(null);
        });
    }

    /**
     * Items of an uploaded ticket that used a pass product (sdkcustomerPassProductCost uid, useTime) take those times off it;
     * items of a sale to a member that sold a pass product (promotionPassProductUid, tables' SyncPassProduct) give the
     * member that pass, with its times for each one sold.
     */
    static void usePoints(StubServer s, Map<String, Object> ticket) {
        if (StubServer.sameValue(ticket.get("refund"), 1L)) {
            return;
        }
        for (Map<String, Object> m : StubServer.where(s.list("members"), "uid", ticket.get("customerUid"))) {
            m.put("point", StubServer.dec(m.get("point")).subtract(StubServer.dec(ticket.get("customerPoint")))
                    .add(StubServer.dec(ticket.get("customerRewardPoint"))));
        }
        for (Map<String, Object> r : StubServer.where(StubServer.Json.arr(s.map("tables").get("SyncCustomerPointExchangeRule")), "uid", ticket.get("pointExchangeRuleUid"))) {
            r.put("exchangedQuantity", StubServer.dec(r.get("exchangedQuantity")).add(StubServer.dec(ticket.get("pointExchangeQuantity"))));
        }
    }

    static void usePassProducts(StubServer s, Map<String, Object> ticket) {
        Object items = ticket.get("ticketItems");
        for (Object o : items instanceof List ? StubServer.Json.arr(items) : List.of()) {
            Map<String, Object> item = StubServer.Json.obj(o);
            Object cost = item.get("sdkcustomerPassProductCost");
            if (cost instanceof Map) {
                for (Map<String, Object> p : StubServer.where(s.list("customerPassProducts"), "uid", StubServer.Json.obj(cost).get("uid"))) {
                    p.put("availableTimes", StubServer.dec(p.get("availableTimes")).subtract(StubServer.dec(StubServer.Json.obj(cost).get("useTime"))));
                }
                continue;
            }
            if (StubServer.sameValue(ticket.get("refund"), 1L) || StubServer.dec(ticket.get("customerUid")).signum() == 0) {
                continue;
            }
            for (Map<String, Object> pass : StubServer.where(StubServer.Json.arr(s.map("tables").get("SyncPassProduct")), "uid", item.get("promotionPassProductUid"))) {
                int times = StubServer.dec(pass.get("times")).multiply(StubServer.dec(item.get("quantity"))).intValue();
                Map<String, Object> bought = new LinkedHashMap<>();
                bought.put("uid", StubServer.nextId(s.list("customerPassProducts"), "uid", 1501));
                bought.put("userId", pass.get("userId"));
                bought.put("customerUid", ticket.get("customerUid"));
                bought.put("passProductUid", pass.get("uid"));
                bought.put("availableTimes", times);
                bought.put("buyAvailableTimes", times);
                bought.put("buyPrice", item.get("totalAmount"));
                bought.put("buyDate", StubServer.now());
                s.list("customerPassProducts").add(bought);
            }
        }
    }

    /** use false: only checks the code and answers its coupon (SyncPromotionCoupon row). */
    private static StubServer.Reply useCouponCode(StubServer s, StubServer.Req req, boolean use) {
        Map<String, Object> acc = RoutesStart.accountOf(s, req);
        if (acc == null) {
            return RoutesWholesale.expired();
        }
        String code = req.str("code");
        for (Map<String, Object> c : StubServer.where(s.list("couponCodes"), "code", code == null ? "" : code.trim())) {
            if (!StubServer.sameValue(c.get("userId"), acc.get("userId"))) {
                continue;
            }
            if (StubServer.sameValue(c.get("status"), 1L)) {
                return StubServer.error(3002, "该券已使用");
            }
            Object expiry = c.get("expiryDate");
            if (expiry != null && String.valueOf(expiry).compareTo(StubServer.now()) < 0) {
                return StubServer.error(3003, "该券已过期");
            }
            if (!use) {
                List<Map<String, Object>> coupon = StubServer.where(StubServer.Json.arr(s.map("tables").get("SyncPromotionCoupon")), "uid", c.get("promotionCouponUid"));
                return coupon.isEmpty() ? StubServer.error(3001, "券码不存在") : StubServer.ok(coupon.get(0));
            }
            c.put("status", 1);
            c.put("customerUid", req.param("customerUid"));
            c.put("ticketUid", req.param("ticketUid"));
            c.put("usedDatetime", StubServer.now());
            s.changed();
            return StubServer.ok(null);
        }
        return StubServer.error(3001, "券码不存在");
    }

    private static StubServer.Reply search(StubServer s, StubServer.Req req, boolean equals) {
        Map<String, Object> acc = RoutesStart.accountOf(s, req);
        if (acc == null) {
            return RoutesWholesale.expired();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sdkCustomers", new ArrayList<Object>(find(s, acc, req.str("number"), null, equals)));
        return StubServer.ok(data);
    }

    /** Enabled members of the account whose number or tel equals the key (or contains it, name too). */
    private static List<Map<String, Object>> find(StubServer s, Map<String, Object> acc, String key, Object uid,
                                                  boolean equals) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : RoutesWholesale.mine(s, "members", acc)) {
            if (StubServer.sameValue(m.get("enable"), 0L)) {
                continue;
            }
            if (uid != null) {
                if (StubServer.sameValue(m.get("uid"), uid)) {
                    out.add(m);
                }
            } else if (equals || key == null || key.isEmpty()) {
                if (key != null && (key.equals(m.get("number")) || key.equals(m.get("tel")))) {
                    out.add(m);
                }
            } else if (RoutesWholesale.matches(key, m, "number", "tel", "name")) {
                out.add(m);
            }
        }
        return out;
    }
}
