/*
 * Stand-in for the shop's cloud API (see StubServer): the wholesale API (zdwlapi) lists that the
 * main screen's tabs first show, and the saves of customers and suppliers that feed them.
 *
 *   zdwlapi/CustomerZdwlApi/queryCustomerPages            -> WholesaleCustomerPagesResult
 *   zdwlapi/CustomerZdwlApi/saveCustomer                  -> WholesaleCustomer (stored)
 *   zdwlapi/SupplierZdwlApi/querySupplier                 -> WholesaleSupplierPagesResult
 *   zdwlapi/SupplierZdwlApi/saveSupplier                  -> WholesaleSupplier (stored)
 *   zdwlapi/OrderOrTicketZdwlApi/queryProductOrderOrTicketByCondition -> WholesaleReceiptResult
 *   zdwlapi/ProductPurchaseZdwlApi/queryProductPurchase   -> WholesalePurchaseReceiptResult
 *
 * Rows live in data.json under "customers", "suppliers", "orders" and "purchases", in the field
 * names of those classes (cn.valririo.www.vo.*), each with the userId of its account.
 */

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RoutesWholesale {

    private RoutesWholesale() {
    }

    public static void register(StubServer s) {
        // ---- customers, paged, filtered by keyword (name, tel or pinyin)
        s.route("zdwlapi/CustomerZdwlApi/queryCustomerPages", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return expired();
            }
            String keyword = req.str("keyword");
            List<Map<String, Object>> rows = new ArrayList<>();
            BigDecimal totalDebt = BigDecimal.ZERO;
            for (Map<String, Object> c : mine(s, "customers", acc)) {
                if (StubServer.sameValue(c.get("enable"), 0L)) {
                    continue;
                }
                if (!matches(keyword, c, "name", "tel", "pinyin")) {
                    continue;
                }
                rows.add(c);
                totalDebt = totalDebt.add(StubServer.dec(c.get("debtMoney")));
            }
            int curPage = req.integer("curPage", 1);
            int pageSize = req.integer("pageSize", 20);
            Map<String, Object> data = pageResult(rows, curPage, pageSize);
            data.put("totalDebtMoney", totalDebt);
            return StubServer.ok(data);
        });

        // ---- customer save: new (no uid) or edit (uid)
        s.route("zdwlapi/CustomerZdwlApi/saveCustomer", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return expired();
            }
            String name = req.str("name");
            if (name == null || name.trim().isEmpty()) {
                return StubServer.error(2001, "客户名称不能为空");
            }
            List<Object> customers = s.list("customers");
            long uid = req.lng("uid", 0);
            Map<String, Object> row = null;
            if (uid > 0) {
                for (Map<String, Object> c : StubServer.where(customers, "uid", uid)) {
                    row = c;
                }
                if (row == null) {
                    return StubServer.error(2002, "客户不存在");
                }
            } else {
                for (Map<String, Object> c : mine(s, "customers", acc)) {
                    if (name.trim().equals(c.get("name")) && !StubServer.sameValue(c.get("enable"), 0L)) {
                        return StubServer.error(2003, "客户名称已存在");
                    }
                }
                row = new LinkedHashMap<>();
                row.put("uid", StubServer.nextId(customers, "uid", 1001));
                row.put("userId", acc.get("userId"));
                row.put("debtMoney", BigDecimal.ZERO);
                row.put("enable", 1);
                row.put("createdDatetime", StubServer.now());
                customers.add(row);
            }
            BigDecimal oldInitial = StubServer.dec(row.get("initialDebtMoney"));
            BigDecimal newInitial = StubServer.dec(req.param("initialDebtMoney"));
            row.put("name", name.trim());
            row.put("tel", req.str("tel") == null ? "" : req.str("tel"));
            row.put("address", req.str("address"));
            row.put("remarks", req.str("remarks"));
            row.put("initialDebtMoney", newInitial);
            row.put("originInitialDebtMoney", newInitial);
            // the debt moves with the initial debt
            row.put("debtMoney", StubServer.dec(row.get("debtMoney")).subtract(oldInitial).add(newInitial));
            Object cat = req.param("customerCategoryUid");
            row.put("customerCategoryUid", cat);
            if (req.param("discount") != null) {
                row.put("discount", StubServer.dec(req.param("discount")));
            }
            row.put("updatedDatetime", StubServer.now());
            s.changed();
            return StubServer.ok(StubServer.Json.copy(row));
        });

        // ---- suppliers, paged, filtered by supplierName
        s.route("zdwlapi/SupplierZdwlApi/querySupplier", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return expired();
            }
            String keyword = req.str("supplierName");
            List<Map<String, Object>> rows = new ArrayList<>();
            BigDecimal unsettled = BigDecimal.ZERO;
            for (Map<String, Object> c : mine(s, "suppliers", acc)) {
                if (StubServer.sameValue(c.get("enable"), 0L)) {
                    continue;
                }
                if (!matches(keyword, c, "name", "tel", "pinyin", "linkman")) {
                    continue;
                }
                rows.add(c);
                unsettled = unsettled.add(StubServer.dec(c.get("unSettlementAmount")));
            }
            Map<String, Object> data = pageResult(rows, req.integer("curPage", 1), req.integer("pageSize", 20));
            data.put("totalAmountOfUnSettleAmount", unsettled);
            return StubServer.ok(data);
        });

        // ---- supplier save: new (no supplierUid) or edit
        s.route("zdwlapi/SupplierZdwlApi/saveSupplier", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return expired();
            }
            String name = req.str("supplierName");
            if (name == null || name.trim().isEmpty()) {
                return StubServer.error(2011, "供应商名称不能为空");
            }
            List<Object> suppliers = s.list("suppliers");
            long uid = req.lng("supplierUid", 0);
            Map<String, Object> row = null;
            if (uid > 0) {
                for (Map<String, Object> c : StubServer.where(suppliers, "uid", uid)) {
                    row = c;
                }
                if (row == null) {
                    return StubServer.error(2012, "供应商不存在");
                }
            } else {
                for (Map<String, Object> c : mine(s, "suppliers", acc)) {
                    if (name.trim().equals(c.get("name")) && !StubServer.sameValue(c.get("enable"), 0L)) {
                        return StubServer.error(2013, "供应商名称已存在");
                    }
                }
                row = new LinkedHashMap<>();
                row.put("uid", StubServer.nextId(suppliers, "uid", 2001));
                row.put("userId", acc.get("userId"));
                row.put("enable", 1);
                row.put("totalAmount", BigDecimal.ZERO);
                row.put("unSettlementAmount", BigDecimal.ZERO);
                row.put("orderQuantity", BigDecimal.ZERO);
                row.put("createdDatetime", StubServer.now());
                suppliers.add(row);
            }
            row.put("name", name.trim());
            row.put("linkman", req.str("contactName"));
            row.put("tel", req.str("telephone"));
            row.put("address", req.str("address"));
            row.put("remarks", req.str("remark"));
            row.put("updatedDatetime", StubServer.now());
            s.changed();
            return StubServer.ok(StubServer.Json.copy(row));
        });

        // ---- sale orders / return orders, newest first
        s.route("zdwlapi/OrderOrTicketZdwlApi/queryProductOrderOrTicketByCondition", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return expired();
            }
            Object queryType = req.param("queryType");
            String start = req.str("startTime");
            String end = req.str("endTime");
            String job = req.str("jobNumber");
            Object customerUid = req.param("customerUid");
            String no = req.str("webOrderNoOrTicketOrderNo");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : mine(s, "orders", acc)) {
                if (queryType != null && o.get("queryType") != null && !StubServer.sameValue(o.get("queryType"), queryType)) {
                    continue;
                }
                String dt = o.get("datetime") == null ? "" : String.valueOf(o.get("datetime"));
                if (start != null && dt.compareTo(start) < 0 || end != null && dt.compareTo(end) > 0) {
                    continue;
                }
                if (job != null && !job.isEmpty() && !job.equals(o.get("jobNumber"))) {
                    continue;
                }
                if (customerUid != null && !StubServer.sameValue(o.get("customerUid"), customerUid)) {
                    continue;
                }
                if (no != null && !no.isEmpty() && !String.valueOf(o.get("webOrderNo")).contains(no)
                        && !String.valueOf(o.get("sn")).contains(no)) {
                    continue;
                }
                rows.add(o);
            }
            rows.sort(Comparator.comparing((Map<String, Object> o) -> String.valueOf(o.get("datetime"))).reversed());
            return StubServer.ok(pageResult(rows, req.integer("curPage", 1), req.integer("pageSize", 20)));
        });

        // ---- web-order poll of the main screen (WholesaleWebOrderPollResult): web orders not yet
        // handled (ordersource "web", orderStatus 0) that came in after startTime
        s.route("zdwlapi/OrderOrTicketZdwlApi/countInitOrder", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return expired();
            }
            String since = req.str("startTime");
            int count = 0;
            for (Map<String, Object> o : mine(s, "orders", acc)) {
                String dt = o.get("datetime") == null ? "" : String.valueOf(o.get("datetime"));
                if ("web".equals(o.get("ordersource")) && StubServer.sameValue(o.get("orderStatus"), 0L)
                        && (since == null || since.isEmpty() || dt.compareTo(since) > 0)) {
                    count++;
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("totalCount", count);
            data.put("nextQueryTime", StubServer.now());
            return StubServer.ok(data);
        });

        // ---- purchase orders, newest first
        s.route("zdwlapi/ProductPurchaseZdwlApi/queryProductPurchase", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return expired();
            }
            Object queryType = req.param("queryType");
            String no = req.str("orderNo");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : mine(s, "purchases", acc)) {
                if (queryType != null && o.get("queryType") != null && !StubServer.sameValue(o.get("queryType"), queryType)) {
                    continue;
                }
                if (no != null && !String.valueOf(o.get("orderNumber")).contains(no)) {
                    continue;
                }
                rows.add(o);
            }
            rows.sort(Comparator.comparing((Map<String, Object> o) -> String.valueOf(o.get("createdDateTime"))).reversed());
            return StubServer.ok(pageResult(rows, req.integer("curPage", 1), req.integer("pageSize", 20)));
        });
    }

    // ------------------------------------------------------------------ helpers

    static StubServer.Reply expired() {
        return StubServer.error(1033, "登录已过期，请重新登录");
    }

    /** Rows of a top-level list that belong to the account (copies, so answers don't share maps). */
    static List<Map<String, Object>> mine(StubServer s, String key, Map<String, Object> acc) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : s.list(key)) {
            if (o instanceof Map) {
                Map<String, Object> row = StubServer.Json.obj(o);
                Object uid = row.get("userId");
                if (uid == null || StubServer.sameValue(uid, acc.get("userId"))) {
                    out.add(StubServer.Json.obj(StubServer.Json.copy(row)));
                }
            }
        }
        return out;
    }

    static boolean matches(String keyword, Map<String, Object> row, String... fields) {
        if (keyword == null || keyword.isEmpty()) {
            return true;
        }
        for (String f : fields) {
            Object v = row.get(f);
            if (v != null && String.valueOf(v).toLowerCase().contains(keyword.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** {curPage, pageSize, totalSize, result} as the *PagesResult / *Result classes read it. */
    static Map<String, Object> pageResult(List<Map<String, Object>> rows, int curPage, int pageSize) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("curPage", curPage);
        data.put("pageSize", pageSize);
        data.put("totalSize", rows.size());
        data.put("result", StubServer.page(rows, curPage, pageSize));
        return data;
    }
}
