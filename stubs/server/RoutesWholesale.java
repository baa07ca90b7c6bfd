/*
 * Stand-in for the shop's cloud API (see StubServer): the wholesale API (zdwlapi) lists that the
 * main screen's tabs first show, and the saves of customers and suppliers that feed them.
 *
 *   zdwlapi/CustomerZdwlApi/queryCustomerPages            -> WholesaleCustomerPagesResult
 *   zdwlapi/CustomerZdwlApi/saveCustomer                  -> WholesaleCustomer (stored)
 *   zdwlapi/SupplierZdwlApi/querySupplier                 -> WholesaleSupplierPagesResult
 *   zdwlapi/SupplierZdwlApi/saveSupplier                  -> WholesaleSupplier (stored)
 *   zdwlapi/OrderOrTicketZdwlApi/queryProductOrderOrTicketByCondition -> WholesaleReceiptResult (with the customers' phone and address)
 *   zdwlapi/OrderOrTicketZdwlApi/queryProductOrderItem    -> WholesaleProductOrderItem[] (the order's stored items)
 *   zdwlapi/ProductPurchaseZdwlApi/queryProductPurchase   -> WholesalePurchaseReceiptResult
 *   zdwlapi/ProductPurchaseZdwlApi/queryProductPurchaseDetail -> WholesalePurchaseOrderItem[] (the purchase's stored items)
 *   zdwlapi/OrderOrTicketZdwlApi/createProductOrderOrTicket -> WholesaleCreateOrderResult (order stored)
 *   zdwlapi/ProductPurchaseZdwlApi/createProductPurchaseOrStockFlow -> null (purchase stored), top-level "result": {productPurchase, supplierRetailExt}
 *   zdwlapi/SupplierZdwlApi/invalidOrder                  -> null (purchases voided, queryType -1, what they moved undone)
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
            Map<String, Object> data = pageResult(req, rows);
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
            Map<String, Object> data = pageResult(req, rows);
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
                // type 3 (debt) lists the sales not fully paid
                boolean owing = StubServer.sameValue(o.get("queryType"), 1L)
                        && StubServer.dec(o.get("receivedAmount")).compareTo(StubServer.dec(o.get("totalAmount"))) < 0;
                if (StubServer.sameValue(queryType, 3L) ? !owing
                        : queryType != null && o.get("queryType") != null && !StubServer.sameValue(o.get("queryType"), queryType)) {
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
                // the customer's phone and address, as the receipt carries them
                Map<String, Object> customer = RoutesWholesaleData.stored(s.list("customers"), acc, o.get("customerUid"));
                if (customer != null) {
                    o.put("customerTel", customer.get("tel"));
                    o.put("customerAddress", customer.get("address"));
                }
                rows.add(o);
            }
            rows.sort(Comparator.comparing((Map<String, Object> o) -> String.valueOf(o.get("datetime"))).reversed());
            return StubServer.ok(pageResult(req, rows));
        });

        // ---- the items of one sale / return order (by its number), as createProductOrderOrTicket stored them
        s.route("zdwlapi/OrderOrTicketZdwlApi/queryProductOrderItem", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return expired();
            }
            String no = req.str("orderNo");
            for (Map<String, Object> o : mine(s, "orders", acc)) {
                if (no != null && (no.equals(o.get("webOrderNo")) || no.equals(o.get("sn")))) {
                    return StubServer.ok(o.get("items") instanceof List ? o.get("items") : new ArrayList<>());
                }
            }
            return StubServer.error(2022, "单据不存在");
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
            return StubServer.ok(pageResult(req, rows));
        });

        // ---- the items of one purchase (by its number), as createProductPurchaseOrStockFlow stored them
        s.route("zdwlapi/ProductPurchaseZdwlApi/queryProductPurchaseDetail", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return expired();
            }
            for (Map<String, Object> o : mine(s, "purchases", acc)) {
                if (o.get("orderNumber").equals(req.str("orderNumber"))) {
                    return StubServer.ok(o.get("items") instanceof List ? o.get("items") : new ArrayList<>());
                }
            }
            return StubServer.error(2032, "单据不存在");
        });

        // ---- voids purchases (queryType -1, the 作废 tab): what each moved when stored is undone
        s.route("zdwlapi/SupplierZdwlApi/invalidOrder", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return expired();
            }
            for (Object no : StubServer.Json.arr(req.param("orderNumberList"))) {
                for (Map<String, Object> o : StubServer.where(s.list("purchases"), "orderNumber", no)) {
                    if (StubServer.sameValue(o.get("userId"), acc.get("userId")) && !StubServer.sameValue(o.get("queryType"), -1L)) {
                        movePurchase(s, o, BigDecimal.ONE.negate());
                        o.put("queryType", -1);
                        o.put("updatedDateTime", StubServer.now());
                    }
                }
            }
            s.changed();
            return StubServer.ok(null);
        });

        // ---- sale order (a negative total is a return, a draft moves nothing): stored in "orders"
        // with its items and its cost (costAmount, the items' buy prices x quantities, as the report
        // routes read them); the customer's debt grows by what was not paid and the stock goes down
        s.route("zdwlapi/OrderOrTicketZdwlApi/createProductOrderOrTicket", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return expired();
            }
            Object items = req.param("productOrderItemList");
            if (!(items instanceof List) || ((List<?>) items).isEmpty()) {
                return StubServer.error(2021, "商品不能为空");
            }
            boolean draft = StubServer.sameValue(req.param("isDraft"), 1L);
            BigDecimal total = StubServer.dec(req.param("totalAmount"));
            BigDecimal received = StubServer.dec(req.param("receivedAmount"));
            Map<String, Object> customer = null;
            for (Map<String, Object> c : StubServer.where(s.list("customers"), "uid", req.param("customerUid"))) {
                customer = req.param("customerUid") == null ? null : c;
            }
            List<Object> orders = s.list("orders");
            String no = req.str("productOrderNo");
            Map<String, Object> row = null;
            if (StubServer.sameValue(req.param("isUpdateProductOrderOperation"), 1L) && no != null) {
                for (Map<String, Object> o : StubServer.where(orders, "webOrderNo", no)) {
                    row = o;
                }
            }
            if (row == null) {
                no = "XS" + StubServer.now().replaceAll("[^0-9]", "") + String.format("%03d", orders.size() + 1);
                row = new LinkedHashMap<>();
                row.put("userId", acc.get("userId"));
                row.put("webOrderNo", no);
                row.put("sn", no);
                row.put("printCount", 0);
                row.put("ordersource", "pos");
                row.put("datetime", StubServer.now());
                orders.add(row);
            } else if (!StubServer.sameValue(row.get("queryType"), 0L)) {
                // an edited order first undoes what it moved
                move(s, row.get("items"), row.get("customerUid"), StubServer.dec(row.get("receivedAmount"))
                        .subtract(StubServer.dec(row.get("totalAmount"))), BigDecimal.ONE);
            }
            BigDecimal qty = BigDecimal.ZERO;
            BigDecimal cost = BigDecimal.ZERO;
            for (Object it : (List<?>) items) {
                Map<String, Object> item = StubServer.Json.obj(it);
                qty = qty.add(StubServer.dec(item.get("productQuantity")));
                // the app sends no cost: each item costs the product's buy price (of its base unit,
                // the unit the app sends quantities in), a return's as much as a sale's
                for (Map<String, Object> p : products(s, item.get("productUid"))) {
                    item.put("productBuyPrice", p.get("buyPrice"));
                }
                cost = cost.add(StubServer.dec(item.get("productBuyPrice")).multiply(StubServer.dec(item.get("productQuantity")).abs()));
            }
            row.put("queryType", draft ? 0 : total.signum() < 0 ? 4 : 1);
            row.put("orderStatus", 1);
            row.put("customerUid", customer == null ? null : customer.get("uid"));
            row.put("customerName", customer == null ? "" : customer.get("name"));
            row.put("quantity", qty);
            row.put("totalAmount", total);
            row.put("receivedAmount", received);
            row.put("costAmount", cost);
            row.put("originalPrice", StubServer.dec(req.param("originalPrice")));
            row.put("discount", req.param("discount"));
            row.put("paymentMethod", req.str("paymentMethod"));
            row.put("jobNumber", req.str("jobNumber"));
            row.put("comment", req.str("comment"));
            row.put("originalOrderNo", req.str("originalProductOrderNo"));
            row.put("updateTime", StubServer.now());
            row.put("items", items);
            if (!draft) {
                move(s, items, row.get("customerUid"), total.subtract(received), BigDecimal.ONE.negate());
            }
            s.changed();
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("id", orders.indexOf(row) + 1);
            order.put("orderNo", no);
            order.put("time", row.get("datetime"));
            order.put("updateTime", row.get("updateTime"));
            order.put("customerId", customer == null ? 0 : customer.get("uid"));
            order.put("customerName", row.get("customerName"));
            order.put("customerTel", customer == null ? "" : customer.get("tel"));
            order.put("customerAddress", customer == null ? "" : customer.get("address"));
            order.put("customerNumber", "");
            order.put("totalAmount", total);
            order.put("originalPrice", row.get("originalPrice"));
            order.put("discount", StubServer.dec(req.param("discount")));
            order.put("paymentMethod", row.get("paymentMethod"));
            order.put("comment", row.get("comment") == null ? "" : row.get("comment"));
            order.put("state", 1);
            order.put("storeId", acc.get("userId"));
            order.put("guiderUid", 0);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("productOrder", order);
            return StubServer.ok(data);
        });

        // ---- purchase order from a supplier: status 1 puts the goods in stock (and raises the
        // supplier's totals, movePurchase), status 0 only records the order
        s.route("zdwlapi/ProductPurchaseZdwlApi/createProductPurchaseOrStockFlow", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return expired();
            }
            Object items = req.param("productPurchaseRecordList");
            Map<String, Object> supplier = null;
            for (Map<String, Object> c : StubServer.where(s.list("suppliers"), "uid", req.param("supplierUid"))) {
                supplier = c;
            }
            if (!(items instanceof List) || ((List<?>) items).isEmpty() || supplier == null) {
                return StubServer.error(2031, supplier == null ? "供应商不存在" : "商品不能为空");
            }
            List<Object> purchases = s.list("purchases");
            String no = "CG" + StubServer.now().replaceAll("[^0-9]", "") + String.format("%03d", purchases.size() + 1);
            int status = req.integer("status", 1);
            BigDecimal total = StubServer.dec(req.param("totalAmount"));
            BigDecimal received = StubServer.dec(req.param("receivedAmount"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", acc.get("userId"));
            row.put("orderNumber", no);
            row.put("supplierUid", supplier.get("uid"));
            row.put("supplierName", supplier.get("name"));
            row.put("supplierTel", supplier.get("tel"));
            row.put("supplierAddress", supplier.get("address"));
            row.put("remarks", req.str("remark"));
            row.put("createdDateTime", StubServer.now());
            row.put("updatedDateTime", StubServer.now());
            row.put("totalAmount", total);
            row.put("receivedAmount", received);
            row.put("quantity", StubServer.dec(req.param("totalQuantity")));
            row.put("status", status);
            row.put("queryType", status);
            row.put("printCount", 0);
            row.put("payMethod", req.str("payMethod"));
            row.put("payMethodCode", req.integer("payMethodCode", 1));
            row.put("cashierUid", req.param("cashierUid"));
            row.put("items", items);
            purchases.add(row);
            movePurchase(s, row, BigDecimal.ONE);
            s.changed();
            // top-level "result", as the checkout reads it to print the order: the order and the supplier's debt
            Map<String, Object> purchase = new LinkedHashMap<>(row);
            purchase.put("createdDatetime", row.get("createdDateTime"));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("productPurchase", purchase);
            result.put("supplierRetailExt", supplier);
            Map<String, Object> top = new LinkedHashMap<>();
            top.put("result", result);
            return StubServer.okWith(null, top);
        });
    }

    /**
     * What a purchase put in stock (status 1) moves (sign +1 stores it, -1 undoes it): its items'
     * stock, and its supplier's totalAmount, orderQuantity and unSettlementAmount (what was not paid).
     */
    static void movePurchase(StubServer s, Map<String, Object> row, BigDecimal sign) {
        if (!StubServer.sameValue(row.get("status"), 1L)) {
            return;
        }
        for (Object it : StubServer.Json.arr(row.get("items"))) {
            Map<String, Object> item = StubServer.Json.obj(it);
            for (Map<String, Object> p : products(s, item.get("productUid"))) {
                p.put("stock", StubServer.dec(p.get("stock")).add(StubServer.dec(item.get("quantity")).multiply(sign)));
                p.put("updatedDatetime", StubServer.now());
            }
        }
        BigDecimal total = StubServer.dec(row.get("totalAmount"));
        for (Map<String, Object> c : StubServer.where(s.list("suppliers"), "uid", row.get("supplierUid"))) {
            c.put("totalAmount", StubServer.dec(c.get("totalAmount")).add(total.multiply(sign)));
            c.put("orderQuantity", StubServer.dec(c.get("orderQuantity")).add(sign));
            c.put("unSettlementAmount", StubServer.dec(c.get("unSettlementAmount"))
                    .add(total.subtract(StubServer.dec(row.get("receivedAmount"))).multiply(sign)));
        }
    }

    /** The stored product rows (tables.SdkProduct) with this uid. */
    static List<Map<String, Object>> products(StubServer s, Object uid) {
        return uid == null ? new ArrayList<>() : StubServer.where(StubServer.Json.arr(s.map("tables").get("SdkProduct")), "uid", uid);
    }

    /** Moves a sale's stock (sign -1 sells, +1 puts back; an item's productQuantity, or a ticket item's quantity) and adds unpaid to the customer's debt. */
    static void move(StubServer s, Object items, Object customerUid, BigDecimal unpaid, BigDecimal sign) {
        if (items instanceof List) {
            for (Object it : (List<?>) items) {
                Map<String, Object> item = StubServer.Json.obj(it);
                for (Map<String, Object> p : products(s, item.get("productUid"))) {
                    p.put("stock", StubServer.dec(p.get("stock")).add(StubServer.dec(item.getOrDefault("productQuantity", item.get("quantity"))).multiply(sign)));
                    p.put("updatedDatetime", StubServer.now());
                }
            }
        }
        if (customerUid != null) {
            for (Map<String, Object> c : StubServer.where(s.list("customers"), "uid", customerUid)) {
                c.put("debtMoney", StubServer.dec(c.get("debtMoney")).add(unpaid));
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    static StubServer.Reply expired() {
        return StubServer.error(1033, "登录已过期，请重新登录");
    }

    /** Rows of a top-level list that belong to the account (copies, so answers don't share maps). */
    static List<Map<String, Object>> mine(StubServer s, String key, Map<String, Object> acc) {
        return mine(s.list(key), acc);
    }

    /** The rows that belong to the account (rows without userId belong to every account), copied. */
    static List<Map<String, Object>> mine(List<Object> rows, Map<String, Object> acc) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : rows) {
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

    /** The request's page of the rows in the page wrapper (RoutesWholesaleData.paged), as the *PagesResult / *Result classes read it. */
    static Map<String, Object> pageResult(StubServer.Req req, List<Map<String, Object>> rows) {
        return RoutesWholesaleData.paged(req, rows.size(), StubServer.page(rows, req.integer("curPage", 1), req.integer("pageSize", 20)));
    }
}
