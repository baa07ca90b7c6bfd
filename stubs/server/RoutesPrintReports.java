/*
 * Stand-in for the shop's cloud API (see StubServer): wholesale print settings (A5b) and reports (A8).
 *
 *   zdwlapi/retail/template/paper/save  -> stores the paper setting as the SyncRetailTemplateInfo row of
 *                                          templateType 99 (name = the page setting as JSON, paperStyle)
 *   zdwlapi/retail/template/save        -> stores a print template: its SyncRetailTemplateInfo row (name,
 *                                          paperStyle) and one SyncRetailTemplate row per item (tableType
 *                                          0 header, 1 body, 2 footer)
 *
 * The rows live in data.json under "tables" (SyncRetailTemplateInfo, SyncRetailTemplate), so the data
 * sync (RoutesStart) hands them to the app, whose print path reads them from its database.
 *
 *   zdwlapi/ReportZdwlApi/queryProductOrderSummaryReport -> WholesaleProductOrderSummary, computed from
 *                                          the account's "orders" (RoutesWholesale) whose datetime lies in
 *                                          [startTime, endTime]: sales are queryType 1 (paid) and 3 (on debt),
 *                                          returns queryType 4, as the receipt tabs ask for them (0 drafts and
 *                                          2 voided orders do not count); returns count negative (quantity,
 *                                          amounts, taken by their size: a return is stored with negative
 *                                          ones, as the app sends it), as the report screen adds them to the
 *                                          sales; costAmount is an order's cost
 *   zdwlapi/ReportZdwlApi/queryOrderDetail -> WholesaleProductOrderDetailForReportResult: the same orders,
 *                                          sales (queryType 0) or returns (1), sorted by sortType (0 newest
 *                                          first, 1/2 amount up/down, 3/4 quantity up/down), paged
 *   zdwlapi/ReportZdwlApi/queryCustomerDetailForReport -> WholesaleCustomerSalesResult: the same orders
 *                                          per customer (only customerUid's when given), in the order of
 *                                          their first order; returns negative as above; gross profit is
 *                                          sales plus returns less their costs; the customers paged
 *   zdwlapi/ReportZdwlApi/queryEmployeeDetailForReport -> WholesaleEmployeeResult: the same, per order's
 *                                          jobNumber, named by the account's SdkCashier of that job number
 *                                          (only the cashier guiderUid's when given)
 *   zdwlapi/ReportZdwlApi/queryProductDetailForReport -> WholesaleProductSalesResult: the items of the
 *                                          same orders per productUid (only names holding productName when
 *                                          given): order counts, quantities, amounts (productTotalAmount) and
 *                                          costs (productBuyPrice x quantity), returns negative; stock of the
 *                                          SdkProduct row; gross profit and totals as for customers
 *   zdwlapi/ReportZdwlApi/queryProductOrderDetail -> WholesaleCustomerReceiptDetail: the customerUid's sales
 *                                          and returns of the same orders (amounts as stored, a return's
 *                                          negative), of the queryState sent (0 all, 1 settled, 2 nothing
 *                                          received, 3 partly received), only numbers holding blurOrderNo when
 *                                          sent, newest first, paged; the totals are of all the orders found
 */

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public final class RoutesPrintReports {

    private RoutesPrintReports() {
    }

    public static void register(StubServer s) {
        s.route("zdwlapi/retail/template/paper/save", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return StubServer.error(1033, "登录已过期，请重新登录");
            }
            Object page = req.param("page");
            String paperStyle = req.str("paperStyle");
            if (!(page instanceof Map) || paperStyle == null) {
                return StubServer.error(3001, "纸张设置不完整");
            }
            synchronized (s) {
                saveInfo(s, acc, 99, StubServer.Json.write(page, false), paperStyle);
                s.changed();
            }
            return StubServer.ok(null);
        });

        s.route("zdwlapi/retail/template/save", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return StubServer.error(1033, "登录已过期，请重新登录");
            }
            int templateType = req.integer("templateType", -1);
            if (templateType < 0) {
                return StubServer.error(3002, "缺少模板类型");
            }
            synchronized (s) {
                saveInfo(s, acc, templateType, req.str("name"), req.str("paperStyle"));
                List<Object> items = RoutesWholesaleData.table(s, "SyncRetailTemplate");
                for (Iterator<Object> it = items.iterator(); it.hasNext(); ) {
                    Map<String, Object> row = StubServer.Json.obj(it.next());
                    if (StubServer.sameValue(row.get("userId"), acc.get("userId"))
                            && StubServer.sameValue(row.get("templateType"), (long) templateType)) {
                        it.remove();
                    }
                }
                String[] lists = {"headerList", "bodyList", "footerList"};
                for (int tableType = 0; tableType < lists.length; tableType++) {
                    Object list = req.param(lists[tableType]);
                    if (!(list instanceof List)) {
                        continue;
                    }
                    for (Object o : StubServer.Json.arr(list)) {
                        Map<String, Object> item = StubServer.Json.obj(o);
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("uid", StubServer.nextId(items, "uid", 1));
                        row.put("userId", acc.get("userId"));
                        row.put("item", item.get("item"));
                        row.put("flag", item.get("flag"));
                        row.put("attribute", item.get("attribute"));
                        row.put("width", item.get("width"));
                        row.put("tableType", (long) tableType);
                        row.put("templateType", (long) templateType);
                        row.put("createdDatetime", StubServer.now());
                        row.put("updatedDatetime", StubServer.now());
                        items.add(row);
                    }
                }
                s.changed();
            }
            return StubServer.ok(null);
        });

        s.route("zdwlapi/ReportZdwlApi/queryProductOrderSummaryReport", req -> orderSummary(s, req));
        s.route("zdwlapi/ReportZdwlApi/queryOrderDetail", req -> orderDetail(s, req));
        s.route("zdwlapi/ReportZdwlApi/queryCustomerDetailForReport", req -> customerReport(s, req));
        s.route("zdwlapi/ReportZdwlApi/queryEmployeeDetailForReport", req -> employeeReport(s, req));
        s.route("zdwlapi/ReportZdwlApi/queryProductDetailForReport", req -> productReport(s, req));
        s.route("zdwlapi/ReportZdwlApi/queryProductOrderDetail", req -> customerOrders(s, req));
    }

    private static StubServer.Reply orderSummary(StubServer s, StubServer.Req req) {
        Map<String, Object> acc = RoutesStart.accountOf(s, req);
        if (acc == null) {
            return StubServer.error(1033, "登录已过期，请重新登录");
        }
        String start = req.str("startTime");
        String end = req.str("endTime");
        int sells = 0;
        int returns = 0;
        BigDecimal[] sell = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        BigDecimal[] ret = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (Object o : s.list("orders")) {
            Map<String, Object> order = StubServer.Json.obj(o);
            String dt = order.get("datetime") == null ? "" : String.valueOf(order.get("datetime"));
            if (!StubServer.sameValue(order.get("userId"), acc.get("userId"))
                    || start != null && dt.compareTo(start) < 0 || end != null && dt.compareTo(end) > 0) {
                continue;
            }
            int kind = kindOf(order);
            if (kind == 0) {
                continue;
            }
            BigDecimal[] sums = kind < 0 ? ret : sell;
            if (sums == ret) {
                returns++;
            } else {
                sells++;
            }
            sums[0] = sums[0].add(StubServer.dec(order.get("quantity")).abs());
            sums[1] = sums[1].add(StubServer.dec(order.get("totalAmount")).abs());
            sums[2] = sums[2].add(StubServer.dec(order.get("receivedAmount")).abs());
            sums[3] = sums[3].add(StubServer.dec(order.get("costAmount")));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sellOrderCount", sells);
        data.put("returnOrderCount", returns);
        data.put("positiveQuantity", sell[0]);
        data.put("negativeQuantity", ret[0].negate());
        data.put("sellOrderTotalShouldReceivedAmount", sell[1]);
        data.put("sellOrderTotalActualReceivedAmount", sell[2]);
        data.put("returnOrderTotalShouldReceivedAmount", ret[1].negate());
        data.put("returnOrderTotalActualReceivedAmount", ret[2].negate());
        data.put("sumSellCost", sell[3]);
        data.put("sumReturnCost", ret[3]);
        return StubServer.ok(data);
    }

    private static StubServer.Reply orderDetail(StubServer s, StubServer.Req req) {
        Map<String, Object> acc = RoutesStart.accountOf(s, req);
        if (acc == null) {
            return StubServer.error(1033, "登录已过期，请重新登录");
        }
        String start = req.str("startTime");
        String end = req.str("endTime");
        boolean returns = req.integer("queryType", 0) == 1;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : s.list("orders")) {
            Map<String, Object> order = StubServer.Json.obj(o);
            String dt = order.get("datetime") == null ? "" : String.valueOf(order.get("datetime"));
            if (!StubServer.sameValue(order.get("userId"), acc.get("userId"))
                    || start != null && dt.compareTo(start) < 0 || end != null && dt.compareTo(end) > 0
                    || kindOf(order) != (returns ? -1 : 1)) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("orderNo", order.get("sn"));
            row.put("time", dt);
            row.put("totalQuantity", StubServer.dec(order.get("quantity")).abs());
            row.put("orderSource", order.get("ordersource"));
            row.put("customerName", order.get("customerName"));
            row.put("shouldReceivedAmount", StubServer.dec(order.get("totalAmount")).abs());
            rows.add(row);
        }
        Comparator<Map<String, Object>> byTime = Comparator.comparing(r -> String.valueOf(r.get("time")));
        Comparator<Map<String, Object>> byAmount = Comparator.comparing(r -> (BigDecimal) r.get("shouldReceivedAmount"));
        Comparator<Map<String, Object>> byQuantity = Comparator.comparing(r -> (BigDecimal) r.get("totalQuantity"));
        switch (req.integer("sortType", 0)) {
            case 1: rows.sort(byAmount); break;
            case 2: rows.sort(byAmount.reversed()); break;
            case 3: rows.sort(byQuantity); break;
            case 4: rows.sort(byQuantity.reversed()); break;
            default: rows.sort(byTime.reversed()); break;
        }
        int curPage = req.integer("curPage", 1);
        int pageSize = req.integer("pageSize", 20);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("curPage", curPage);
        data.put("pageSize", pageSize);
        data.put("totalSize", rows.size());
        data.put("result", StubServer.page(rows, curPage, pageSize));
        return StubServer.ok(data);
    }

    private static StubServer.Reply customerReport(StubServer s, StubServer.Req req) {
        Map<String, Object> acc = RoutesStart.accountOf(s, req);
        if (acc == null) {
            return StubServer.error(1033, "登录已过期，请重新登录");
        }
        Object customerUid = req.param("customerUid");
        List<Map<String, Object>> rows = salesBy(s, acc, req, "customerName",
                order -> customerUid == null || StubServer.sameValue(order.get("customerUid"), customerUid),
                order -> order.get("customerName"));
        int orders = 0;
        BigDecimal number = BigDecimal.ZERO;
        BigDecimal money = BigDecimal.ZERO;
        BigDecimal profit = BigDecimal.ZERO;
        for (Map<String, Object> row : rows) {
            orders += (Integer) row.get("sellOrderNumber") + (Integer) row.get("returnOrderNumber");
            number = number.add((BigDecimal) row.get("sellNumber")).add((BigDecimal) row.get("returnNumber"));
            money = money.add((BigDecimal) row.get("sellMoney")).add((BigDecimal) row.get("returnMoney"));
            profit = profit.add((BigDecimal) row.get("grossProfit"));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("totalOrderNumber", orders);
        result.put("totalSellNumber", number);
        result.put("totalSellMoney", money);
        result.put("totalCost", money.subtract(profit));
        result.put("totalGrossProfit", profit);
        int curPage = req.integer("curPage", 1);
        int pageSize = req.integer("pageSize", 20);
        result.put("singleReportInfoList", StubServer.page(rows, curPage, pageSize));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("curPage", curPage);
        data.put("pageSize", pageSize);
        data.put("result", result);
        return StubServer.ok(data);
    }

    private static StubServer.Reply employeeReport(StubServer s, StubServer.Req req) {
        Map<String, Object> acc = RoutesStart.accountOf(s, req);
        if (acc == null) {
            return StubServer.error(1033, "登录已过期，请重新登录");
        }
        Object guiderUid = req.param("guiderUid");
        Map<String, Object> names = new LinkedHashMap<>();
        Object onlyJob = null;
        for (Object o : RoutesWholesaleData.table(s, "SdkCashier")) {
            Map<String, Object> cashier = StubServer.Json.obj(o);
            if (StubServer.sameValue(cashier.get("userId"), acc.get("userId"))) {
                names.put(String.valueOf(cashier.get("jobNumber")), cashier.get("name"));
                if (guiderUid != null && StubServer.sameValue(cashier.get("uid"), guiderUid)) {
                    onlyJob = cashier.get("jobNumber");
                }
            }
        }
        Object job = onlyJob;
        List<Map<String, Object>> rows = salesBy(s, acc, req, "employeeName",
                order -> guiderUid == null || job != null && job.equals(order.get("jobNumber")),
                order -> names.getOrDefault(String.valueOf(order.get("jobNumber")), order.get("jobNumber")));
        int curPage = req.integer("curPage", 1);
        int pageSize = req.integer("pageSize", 20);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("curPage", curPage);
        data.put("pageSize", pageSize);
        data.put("totalSize", rows.size());
        data.put("result", StubServer.page(rows, curPage, pageSize));
        return StubServer.ok(data);
    }

    private static StubServer.Reply productReport(StubServer s, StubServer.Req req) {
        Map<String, Object> acc = RoutesStart.accountOf(s, req);
        if (acc == null) {
            return StubServer.error(1033, "登录已过期，请重新登录");
        }
        String start = req.str("startTime");
        String end = req.str("endTime");
        String productName = req.str("productName");
        Map<String, Map<String, Object>> byProduct = new LinkedHashMap<>();
        for (Object o : s.list("orders")) {
            Map<String, Object> order = StubServer.Json.obj(o);
            String dt = order.get("datetime") == null ? "" : String.valueOf(order.get("datetime"));
            int kind = kindOf(order);
            if (!StubServer.sameValue(order.get("userId"), acc.get("userId")) || kind == 0 || !(order.get("items") instanceof List)
                    || start != null && dt.compareTo(start) < 0 || end != null && dt.compareTo(end) > 0) {
                continue;
            }
            String prefix = kind > 0 ? "sell" : "return";
            BigDecimal sign = BigDecimal.valueOf(kind);
            List<Object> counted = new ArrayList<>();
            for (Object i : StubServer.Json.arr(order.get("items"))) {
                Map<String, Object> item = StubServer.Json.obj(i);
                String name = String.valueOf(item.get("productName"));
                if (productName != null && !productName.isEmpty() && !name.contains(productName)) {
                    continue;
                }
                Map<String, Object> row = byProduct.computeIfAbsent(String.valueOf(item.get("productUid")), k -> {
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("productUid", item.get("productUid"));
                    r.put("productName", name);
                    r.put("specification", item.get("specification") == null ? "" : item.get("specification"));
                    BigDecimal stock = BigDecimal.ZERO;
                    for (Map<String, Object> p : RoutesWholesale.products(s, item.get("productUid"))) {
                        stock = StubServer.dec(p.get("stock"));
                    }
                    r.put("stock", stock);
                    r.put("sellOrderNumber", 0);
                    r.put("returnOrderNumber", 0);
                    for (String sum : new String[]{"sellNumber", "returnNumber", "sellMoney", "returnMoney", "sellCost", "returnCost"}) {
                        r.put(sum, BigDecimal.ZERO);
                    }
                    return r;
                });
                if (!counted.contains(row)) {
                    counted.add(row);
                    row.merge(prefix + "OrderNumber", 1, (x, y) -> (Integer) x + (Integer) y);
                }
                BigDecimal qty = StubServer.dec(item.get("productQuantity")).abs();
                row.merge(prefix + "Number", qty.multiply(sign), (x, y) -> ((BigDecimal) x).add((BigDecimal) y));
                row.merge(prefix + "Money", StubServer.dec(item.get("productTotalAmount")).abs().multiply(sign), (x, y) -> ((BigDecimal) x).add((BigDecimal) y));
                row.merge(prefix + "Cost", StubServer.dec(item.get("productBuyPrice")).multiply(qty).multiply(sign), (x, y) -> ((BigDecimal) x).add((BigDecimal) y));
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>(byProduct.values());
        int orders = 0;
        BigDecimal number = BigDecimal.ZERO;
        BigDecimal money = BigDecimal.ZERO;
        BigDecimal cost = BigDecimal.ZERO;
        for (Map<String, Object> row : rows) {
            BigDecimal rowMoney = ((BigDecimal) row.get("sellMoney")).add((BigDecimal) row.get("returnMoney"));
            BigDecimal rowCost = ((BigDecimal) row.get("sellCost")).add((BigDecimal) row.get("returnCost"));
            row.put("grossProfit", rowMoney.subtract(rowCost));
            orders += (Integer) row.get("sellOrderNumber") + (Integer) row.get("returnOrderNumber");
            number = number.add((BigDecimal) row.get("sellNumber")).add((BigDecimal) row.get("returnNumber"));
            money = money.add(rowMoney);
            cost = cost.add(rowCost);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("totalOrderNumber", orders);
        result.put("totalSellNumber", number);
        result.put("totalSellMoney", money);
        result.put("totalCost", cost);
        result.put("totalGrossProfit", money.subtract(cost));
        int curPage = req.integer("curPage", 1);
        int pageSize = req.integer("pageSize", 20);
        result.put("singleReportInfoList", StubServer.page(rows, curPage, pageSize));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("curPage", curPage);
        data.put("pageSize", pageSize);
        data.put("totalSize", rows.size());
        data.put("result", result);
        return StubServer.ok(data);
    }

    private static StubServer.Reply customerOrders(StubServer s, StubServer.Req req) {
        Map<String, Object> acc = RoutesStart.accountOf(s, req);
        if (acc == null) {
            return StubServer.error(1033, "登录已过期，请重新登录");
        }
        String start = req.str("startTime");
        String end = req.str("endTime");
        int state = req.integer("queryState", 0);
        String no = req.str("blurOrderNo");
        BigDecimal should = BigDecimal.ZERO;
        BigDecimal received = BigDecimal.ZERO;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : s.list("orders")) {
            Map<String, Object> order = StubServer.Json.obj(o);
            String dt = order.get("datetime") == null ? "" : String.valueOf(order.get("datetime"));
            BigDecimal total = StubServer.dec(order.get("totalAmount"));
            BigDecimal paid = StubServer.dec(order.get("receivedAmount"));
            int settled = paid.compareTo(total) == 0 ? 1 : paid.signum() == 0 ? 2 : 3;
            if (!StubServer.sameValue(order.get("userId"), acc.get("userId")) || kindOf(order) == 0
                    || !StubServer.sameValue(order.get("customerUid"), req.param("customerUid"))
                    || start != null && dt.compareTo(start) < 0 || end != null && dt.compareTo(end) > 0
                    || state != 0 && state != settled
                    || no != null && !no.isEmpty() && !String.valueOf(order.get("sn")).contains(no)) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("orderNo", order.get("sn"));
            row.put("time", dt);
            row.put("totalAmount", total);
            row.put("receivedAmount", paid);
            row.put("sn", order.get("sn"));
            rows.add(row);
            should = should.add(total);
            received = received.add(paid);
        }
        rows.sort(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get("time"))).reversed());
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("totalShouldReceivedAmount", should);
        result.put("totalActualReceivedAmount", received);
        result.put("productOrderInfoList", StubServer.page(rows, req.integer("curPage", 1), req.integer("pageSize", 20)));
        return StubServer.ok(RoutesWholesaleData.paged(req, rows.size(), result));
    }

    /**
     * The account's sales and returns in [startTime, endTime] that wanted keeps, one row per name (in the
     * order of the first order): order and quantity counts, amounts and costs (returns negative), and
     * the gross profit, sales plus returns less their costs.
     */
    private static List<Map<String, Object>> salesBy(StubServer s, Map<String, Object> acc, StubServer.Req req,
            String nameField, Predicate<Map<String, Object>> wanted, Function<Map<String, Object>, Object> name) {
        String start = req.str("startTime");
        String end = req.str("endTime");
        Map<String, Map<String, Object>> byName = new LinkedHashMap<>();
        for (Object o : s.list("orders")) {
            Map<String, Object> order = StubServer.Json.obj(o);
            String dt = order.get("datetime") == null ? "" : String.valueOf(order.get("datetime"));
            int kind = kindOf(order);
            if (!StubServer.sameValue(order.get("userId"), acc.get("userId")) || kind == 0 || !wanted.test(order)
                    || start != null && dt.compareTo(start) < 0 || end != null && dt.compareTo(end) > 0) {
                continue;
            }
            Object who = name.apply(order);
            Map<String, Object> row = byName.computeIfAbsent(String.valueOf(who), k -> {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put(nameField, who);
                r.put("sellOrderNumber", 0);
                r.put("returnOrderNumber", 0);
                for (String sum : new String[]{"sellNumber", "returnNumber", "sellMoney", "returnMoney", "sellCost", "returnCost"}) {
                    r.put(sum, BigDecimal.ZERO);
                }
                return r;
            });
            String prefix = kind > 0 ? "sell" : "return";
            BigDecimal sign = BigDecimal.valueOf(kind);
            row.merge(prefix + "OrderNumber", 1, (x, y) -> (Integer) x + (Integer) y);
            row.merge(prefix + "Number", StubServer.dec(order.get("quantity")).abs().multiply(sign), (x, y) -> ((BigDecimal) x).add((BigDecimal) y));
            row.merge(prefix + "Money", StubServer.dec(order.get("totalAmount")).abs().multiply(sign), (x, y) -> ((BigDecimal) x).add((BigDecimal) y));
            row.merge(prefix + "Cost", StubServer.dec(order.get("costAmount")).multiply(sign), (x, y) -> ((BigDecimal) x).add((BigDecimal) y));
        }
        List<Map<String, Object>> rows = new ArrayList<>(byName.values());
        for (Map<String, Object> row : rows) {
            BigDecimal money = ((BigDecimal) row.get("sellMoney")).add((BigDecimal) row.get("returnMoney"));
            BigDecimal cost = ((BigDecimal) row.get("sellCost")).add((BigDecimal) row.get("returnCost"));
            row.put("grossProfit", money.subtract(cost));
        }
        return rows;
    }

    /** 1 for a sale (queryType 1 or 3), -1 for a return (4), 0 for a draft or a voided order. */
    private static int kindOf(Map<String, Object> order) {
        Object type = order.get("queryType");
        if (StubServer.sameValue(type, 1L) || StubServer.sameValue(type, 3L)) {
            return 1;
        }
        return StubServer.sameValue(type, 4L) ? -1 : 0;
    }

    /** The account's SyncRetailTemplateInfo row of that template type, created or updated. */
    private static void saveInfo(StubServer s, Map<String, Object> acc, int templateType, String name, String paperStyle) {
        List<Object> infos = RoutesWholesaleData.table(s, "SyncRetailTemplateInfo");
        Map<String, Object> row = null;
        for (Object o : infos) {
            Map<String, Object> r = StubServer.Json.obj(o);
            if (StubServer.sameValue(r.get("userId"), acc.get("userId"))
                    && StubServer.sameValue(r.get("templateType"), (long) templateType)) {
                row = r;
            }
        }
        if (row == null) {
            row = new LinkedHashMap<>();
            row.put("uid", StubServer.nextId(infos, "uid", 1));
            row.put("userId", acc.get("userId"));
            row.put("templateType", (long) templateType);
            row.put("createdDatetime", StubServer.now());
            infos.add(row);
        }
        row.put("name", name);
        row.put("paperStyle", paperStyle);
        row.put("updatedDatetime", StubServer.now());
    }
}
