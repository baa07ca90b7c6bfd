/*
 * Stand-in for the shop's cloud API (see StubServer): the wholesale data screens (customers,
 * suppliers, products, categories, units, brands, specifications, customer categories, roles).
 *
 *   zdwlapi/CustomerZdwlApi/queryCustomerWithTradeInfo  -> WholesaleCustomerDetailInfo
 *   zdwlapi/CustomerZdwlApi/logicDeleteCustomer         -> null (customer enable 0)
 *   zdwlapi/CustomerZdwlApi/saveCustomerCategory        -> SdkCustomerCategory (stored)
 *   zdwlapi/CustomerZdwlApi/logicDeleteCustomerCategory -> null
 *   zdwlapi/ProductZdwlApi/saveProducts                 -> SdkProduct[] (stored; the units sent with each,
 *                                                          productUnit or productUnits, as its SyncProductUnitExchange rows)
 *   zdwlapi/ProductZdwlApi/addUnitOfBusinessUser        -> SyncProductUnit (stored)
 *   zdwlapi/ProductZdwlApi/addBrand, updateBrandName, deleteBrand
 *   zdwlapi/ProductZdwlApi/updateCategoryName, logicDeleteProductCategory
 *   pos/v1/product/batchAddCategory                     -> null (the categories sent, stored under their uids)
 *   zdwlapi/ProductZdwlApi/saveProductSpecification     -> SdkProductSpecification (stored)
 *   zdwlapi/ProductZdwlApi/deleteProductSpecification
 *   zdwlapi/ProductZdwlApi/saveProductSpecificationAttribute   -> SdkProductSpecificationAttribute[] (stored)
 *   zdwlapi/ProductZdwlApi/deleteProductSpecificationAttribute
 *   zdwlapi/ProductZdwlApi/logicDeleteProduct           -> null (products enable 0)
 *   zdwlapi/SupplierZdwlApi/queryDebtOrder              -> WholesaleSupplierOrder[] (the supplier's unpaid purchases)
 *   zdwlapi/SupplierZdwlApi/settlementOrder             -> null (purchases paid, supplier's debt less, a
 *                                                          row of "supplierSettlements")
 *   zdwlapi/SupplierZdwlApi/querySupplierDebtDetail     -> WholesaleSupplierDebtResult
 *   zdwlapi/SupplierZdwlApi/querySupplierRefundLog      -> WholesaleSupplierRefundLogResult
 *   zdwlapi/CustomerZdwlApi/queryCustomerDebtDetail     -> WholesaleDebtDetailInfo (initial debt, orders owing)
 *   zdwlapi/CustomerZdwlApi/refundMoney                 -> null (orders and customer's debt paid down, a row
 *                                                          of "customerRefunds")
 *   zdwlapi/CustomerZdwlApi/queryCustomerRefundLog      -> WholesaleCustomerRefundLog
 *   zdwlapi/retail/auth/query                           -> WholesaleUserRoleAuth[] (data.json "roleAuths")
 *   zdwlapi/retail/cashier/save                         -> the cashier's uid, as a string; the cashier is
 *                                                          a row of SdkCashier, the sent permissions its role's
 *
 * Products, categories, units, brands and specifications are rows of the synced tables (data.json
 * "tables": SdkProduct, SdkCategory, SdkProductUnit, SdkProductBrand, SdkProductSpecification), so
 * the next data sync hands them to the app; customers are the list of RoutesWholesale, customer
 * categories the list "customerCategories" that RoutesCustomers answers auth/customercategories/get
 * from.
 */

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RoutesWholesaleData {

    private RoutesWholesaleData() {
    }

    public static void register(StubServer s) {
        // ---- one customer with its trade totals (from the stored sale orders)
        s.route("zdwlapi/CustomerZdwlApi/queryCustomerWithTradeInfo", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> customer = mineByUid(s, "customers", acc, req.param("uid"));
            if (customer == null) {
                return StubServer.error(2002, "客户不存在");
            }
            BigDecimal amount = BigDecimal.ZERO;
            int count = 0;
            for (Map<String, Object> o : RoutesWholesale.mine(s, "orders", acc)) {
                if (StubServer.sameValue(o.get("customerUid"), customer.get("uid"))) {
                    amount = amount.add(StubServer.dec(o.get("totalAmount")));
                    count++;
                }
            }
            Map<String, Object> trade = new LinkedHashMap<>();
            trade.put("amountInArrear", StubServer.dec(customer.get("debtMoney")));
            trade.put("totalTicketAmount", amount);
            trade.put("totalTicketNum", count);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("customerInfo", customer);
            data.put("tradeInfo", trade);
            return StubServer.ok(data);
        });

        s.route("zdwlapi/CustomerZdwlApi/logicDeleteCustomer", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> row = stored(s.list("customers"), acc, req.param("customerUid"));
            if (row == null) {
                return StubServer.error(2002, "客户不存在");
            }
            row.put("enable", 0);
            row.put("updatedDatetime", StubServer.now());
            s.changed();
            return StubServer.ok(null);
        });

        // ---- customer categories (the level of a customer)
        s.route("zdwlapi/CustomerZdwlApi/saveCustomerCategory", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            String name = req.str("customerCategoryName");
            if (name == null || name.trim().isEmpty()) {
                return StubServer.error(2021, "分类名称不能为空");
            }
            Map<String, Object> row = saveNamed(s, s.list("customerCategories"), acc, req.param("customerCategoryUid"),
                    name.trim(), 3001);
            if (row == null) {
                return StubServer.error(2022, "分类不存在");
            }
            row.putIfAbsent("discount", new BigDecimal("100"));
            row.putIfAbsent("isPoint", 1);
            return StubServer.ok(StubServer.Json.copy(row));
        });
        s.route("zdwlapi/CustomerZdwlApi/logicDeleteCustomerCategory", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Object uids = req.param("customerCategoryUidList");
            if (uids instanceof List) {
                for (Object uid : StubServer.Json.arr(uids)) {
                    disable(s, s.list("customerCategories"), acc, uid);
                }
            }
            return StubServer.ok(null);
        });

        // ---- products: new or changed, each with its category and units as the app sends them
        s.route("zdwlapi/ProductZdwlApi/saveProducts", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Object sent = req.param("sdkProducts");
            if (!(sent instanceof List) || StubServer.Json.arr(sent).isEmpty()) {
                return StubServer.error(2031, "没有商品");
            }
            List<Object> products = table(s, "SdkProduct");
            List<Object> out = new ArrayList<>();
            for (Object o : StubServer.Json.arr(sent)) {
                Map<String, Object> p = StubServer.Json.obj(StubServer.Json.copy(o));
                String name = p.get("name") == null ? "" : String.valueOf(p.get("name")).trim();
                if (name.isEmpty()) {
                    return StubServer.error(2032, "商品名称不能为空");
                }
                Map<String, Object> row = stored(products, acc, p.get("uid"));
                if (row == null) {
                    row = new LinkedHashMap<>();
                    products.add(row);
                }
                row.putAll(p);
                row.put("userId", acc.get("userId"));
                if (p.get("sdkCategory") instanceof Map) {
                    row.put("categoryUid", StubServer.Json.obj(p.get("sdkCategory")).get("uid"));
                }
                row.putIfAbsent("enable", 1);
                row.put("updatedDatetime", StubServer.now());
                // the product's units, which the till reads from its unit exchanges
                List<Object> units = new ArrayList<>();
                if (p.get("productUnits") instanceof List) {
                    units.addAll(StubServer.Json.arr(p.get("productUnits")));
                } else if (p.get("productUnit") instanceof Map) {
                    units.add(p.get("productUnit"));
                }
                List<Object> exchanges = table(s, "SyncProductUnitExchange");
                for (Object u : units) {
                    Map<String, Object> unit = StubServer.Json.obj(u);
                    Map<String, Object> ex = null;
                    for (Map<String, Object> e : StubServer.where(exchanges, "productUid", row.get("uid"))) {
                        if (StubServer.sameValue(e.get("productUnitUid"), unit.get("productUnitUid"))) {
                            ex = e;
                        }
                    }
                    if (ex == null) {
                        ex = new LinkedHashMap<>();
                        ex.put("id", StubServer.nextId(exchanges, "id", 1));
                        exchanges.add(ex);
                    }
                    ex.put("userId", acc.get("userId"));
                    ex.put("productUid", row.get("uid"));
                    ex.put("productUnitUid", unit.get("productUnitUid"));
                    ex.put("exchangeQuantity", unit.get("exchangeQuantity"));
                    ex.put("isBase", unit.get("isBase"));
                    ex.put("isRequest", unit.get("isRequest"));
                    ex.put("enable", unit.get("enable"));
                    ex.put("updatedDatetime", StubServer.now());
                }
                out.add(StubServer.Json.copy(row));
            }
            s.changed();
            return StubServer.ok(out);
        });

        s.route("zdwlapi/ProductZdwlApi/addUnitOfBusinessUser", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            String name = req.str("unitName");
            if (name == null || name.trim().isEmpty()) {
                return StubServer.error(2041, "单位名称不能为空");
            }
            for (Map<String, Object> u : enabled(table(s, "SdkProductUnit"), acc)) {
                if (name.trim().equals(u.get("name"))) {
                    return StubServer.error(2042, "单位已存在");
                }
            }
            return StubServer.ok(StubServer.Json.copy(saveNamed(s, table(s, "SdkProductUnit"), acc, null, name.trim(), 301)));
        });

        // ---- brands
        s.route("zdwlapi/ProductZdwlApi/addBrand", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            String name = req.str("brandName");
            if (name == null || name.trim().isEmpty()) {
                return StubServer.error(2051, "品牌名称不能为空");
            }
            return StubServer.ok(StubServer.Json.copy(saveNamed(s, table(s, "SdkProductBrand"), acc, null, name.trim(), 401)));
        });
        s.route("zdwlapi/ProductZdwlApi/updateBrandName", req -> rename(s, req, "SdkProductBrand", "brandUid", "brandName"));
        s.route("zdwlapi/ProductZdwlApi/deleteBrand", req -> remove(s, req, "SdkProductBrand", "brandUid"));

        // ---- product categories
        s.route("zdwlapi/ProductZdwlApi/updateCategoryName",
                req -> rename(s, req, "SdkCategory", "categoryUid", "categoryName"));
        s.route("zdwlapi/ProductZdwlApi/logicDeleteProductCategory",
                req -> remove(s, req, "SdkCategory", "categoryUid"));
        s.route("pos/v1/product/batchAddCategory", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Object sent = req.param("productCategorys");
            if (!(sent instanceof List) || StubServer.Json.arr(sent).isEmpty()) {
                return StubServer.error(2061, "分类不能为空");
            }
            for (Object o : StubServer.Json.arr(sent)) {
                Map<String, Object> c = StubServer.Json.obj(o);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("uid", c.get("categoryUid"));
                row.put("userId", acc.get("userId"));
                row.put("parentUid", c.get("categoryParentUid"));
                row.put("name", c.get("categoryName"));
                row.put("enable", c.get("enable"));
                row.put("categoryOrder", c.get("categoryOrder"));
                row.put("createdDatetime", StubServer.now());
                row.put("updatedDatetime", StubServer.now());
                table(s, "SdkCategory").add(row);
            }
            s.changed();
            return StubServer.ok(null);
        });

        // ---- specifications
        s.route("zdwlapi/ProductZdwlApi/saveProductSpecification", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            String name = req.str("productSpecificationName");
            if (name == null || name.trim().isEmpty()) {
                return StubServer.error(2061, "规格名称不能为空");
            }
            Map<String, Object> row = saveNamed(s, table(s, "SdkProductSpecification"), acc, req.param("productSpecificationUid"),
                    name.trim(), 501);
            if (row == null) {
                return StubServer.error(2062, "规格不存在");
            }
            return StubServer.ok(StubServer.Json.copy(row));
        });
        s.route("zdwlapi/ProductZdwlApi/deleteProductSpecification",
                req -> remove(s, req, "SdkProductSpecification", "productSpecificationUid"));

        // ---- a specification's attributes: new (no uid) or renamed, all answered
        s.route("zdwlapi/ProductZdwlApi/saveProductSpecificationAttribute", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Object specUid = req.param("productSpecificationUid");
            Object sent = req.param("productSpecificationAttributeDTOList");
            if (stored(table(s, "SdkProductSpecification"), acc, specUid) == null || !(sent instanceof List)) {
                return StubServer.error(2062, "规格不存在");
            }
            List<Object> attrs = table(s, "SdkProductSpecificationAttribute");
            List<Object> out = new ArrayList<>();
            for (Object o : StubServer.Json.arr(sent)) {
                Map<String, Object> item = StubServer.Json.obj(o);
                String name = item.get("productSpecificationAttributeName") == null ? ""
                        : String.valueOf(item.get("productSpecificationAttributeName")).trim();
                if (name.isEmpty()) {
                    return StubServer.error(2063, "属性名称不能为空");
                }
                Map<String, Object> row = saveNamed(s, attrs, acc, item.get("productSpecificationAttributeUid"), name, 601);
                if (row == null) {
                    return StubServer.error(2064, "属性不存在");
                }
                row.put("specificationUid", specUid);
                row.putIfAbsent("createdDateTime", row.get("createdDatetime"));
                out.add(StubServer.Json.copy(row));
            }
            s.changed();
            return StubServer.ok(out);
        });
        s.route("zdwlapi/ProductZdwlApi/deleteProductSpecificationAttribute",
                req -> remove(s, req, "SdkProductSpecificationAttribute", "productSpecificationAttributeUid"));

        // ---- products taken off sale (the rows stay, enable 0, so the next sync hands that over)
        s.route("zdwlapi/ProductZdwlApi/logicDeleteProduct", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Object uids = req.param("productUidList");
            if (uids instanceof List) {
                for (Object uid : StubServer.Json.arr(uids)) {
                    disable(s, table(s, "SdkProduct"), acc, uid);
                }
            }
            return StubServer.ok(null);
        });

        registerEmployees(s);
        registerSupplierDebts(s);
        registerCustomerDebts(s);
    }

    /** The pay types of the wholesale screens (arrays wholesalePayTypeCode / wholesalePayTypeName). */
    static String payMethodName(Object code) {
        String c = String.valueOf(code);
        return "1".equals(c) ? "现金" : "3".equals(c) ? "银行卡" : "11".equals(c) ? "支付宝" : "13".equals(c) ? "微信" : c;
    }

    /** What a customer's order still owes: total less received less returned. */
    static BigDecimal owing(Map<String, Object> order) {
        return StubServer.dec(order.get("totalAmount")).subtract(StubServer.dec(order.get("receivedAmount")))
                .subtract(StubServer.dec(order.get("returnAmount")));
    }

    static void registerCustomerDebts(StubServer s) {
        // ---- the customer's initial debt and the orders still owing, in the time range
        s.route("zdwlapi/CustomerZdwlApi/queryCustomerDebtDetail", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> customer = stored(s.list("customers"), acc, req.param("customerUid"));
            if (customer == null) {
                return StubServer.error(2002, "客户不存在");
            }
            String start = req.str("startTime");
            String end = req.str("endTime");
            String sn = req.str("sn");
            List<Map<String, Object>> orders = new ArrayList<>();
            for (Map<String, Object> o : RoutesWholesale.mine(s, "orders", acc)) {
                String at = String.valueOf(o.get("datetime"));
                if (!StubServer.sameValue(o.get("customerUid"), customer.get("uid")) || owing(o).signum() == 0
                        || (start != null && at.compareTo(start) < 0) || (end != null && at.compareTo(end) > 0)
                        || (sn != null && !String.valueOf(o.get("sn")).contains(sn))) {
                    continue;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("orderNo", o.get("sn"));
                row.put("actualReceiveAmount", StubServer.dec(o.get("receivedAmount")));
                row.put("returnAmount", StubServer.dec(o.get("returnAmount")));
                row.put("debtAmount", owing(o));
                row.put("lastUpdateTime", o.get("datetime"));
                orders.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("defaultDebtMoney", StubServer.dec(customer.get("initialDebtMoney")));
            data.put("orders", orders);
            return StubServer.ok(data);
        });

        // ---- the customer pays: each order (or the initial debt) by the amount sent
        s.route("zdwlapi/CustomerZdwlApi/refundMoney", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> customer = stored(s.list("customers"), acc, req.param("customerUid"));
            Object sent = req.param("orders");
            if (customer == null || !(sent instanceof List) || StubServer.Json.arr(sent).isEmpty()) {
                return StubServer.error(2101, "没有要结算的订单");
            }
            List<Map<String, Object>> targets = new ArrayList<>();
            for (Object o : StubServer.Json.arr(sent)) {
                Map<String, Object> item = StubServer.Json.obj(o);
                BigDecimal debt;
                Map<String, Object> order = null;
                if ("INIT_DEBT_RETURN_MONEY".equals(item.get("orderNo"))) {
                    debt = StubServer.dec(customer.get("initialDebtMoney"));
                } else {
                    for (Map<String, Object> c : StubServer.where(s.list("orders"), "sn", item.get("orderNo"))) {
                        if (StubServer.sameValue(c.get("customerUid"), customer.get("uid"))) {
                            order = c;
                        }
                    }
                    if (order == null) {
                        return StubServer.error(2102, "订单不存在");
                    }
                    debt = owing(order);
                }
                BigDecimal pay = StubServer.dec(item.get("refundMoney"));
                if (debt.compareTo(StubServer.dec(item.get("debtMoney"))) != 0) {
                    return StubServer.error(2103, "订单已变更，请刷新");
                }
                if (pay.signum() == 0 || pay.signum() != debt.signum() || pay.abs().compareTo(debt.abs()) > 0) {
                    return StubServer.error(2104, "结算金额有误");
                }
                targets.add(order);
            }
            BigDecimal paid = BigDecimal.ZERO;
            for (int i = 0; i < targets.size(); i++) {
                BigDecimal pay = StubServer.dec(StubServer.Json.obj(StubServer.Json.arr(sent).get(i)).get("refundMoney"));
                Map<String, Object> order = targets.get(i);
                if (order == null) {
                    customer.put("initialDebtMoney", StubServer.dec(customer.get("initialDebtMoney")).subtract(pay));
                } else {
                    order.put("receivedAmount", StubServer.dec(order.get("receivedAmount")).add(pay));
                }
                paid = paid.add(pay);
            }
            BigDecimal remain = StubServer.dec(customer.get("debtMoney")).subtract(paid);
            customer.put("debtMoney", remain);
            customer.put("updatedDatetime", StubServer.now());
            List<Object> refunds = s.list("customerRefunds");
            Map<String, Object> log = new LinkedHashMap<>();
            long id = StubServer.nextId(refunds, "id", 1);
            log.put("id", id);
            log.put("userId", acc.get("userId"));
            log.put("customerUid", customer.get("uid"));
            log.put("orderNo", "HK" + id);
            log.put("refundMoney", paid);
            log.put("remainRefundMoney", remain);
            log.put("payMethod", payMethodName(req.param("payMethodCode")));
            log.put("cashierUid", req.param("cashierUid"));
            log.put("createDateTime", StubServer.now());
            refunds.add(log);
            s.changed();
            return StubServer.ok(null);
        });

        // ---- the customer's payments, paged
        s.route("zdwlapi/CustomerZdwlApi/queryCustomerRefundLog", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            BigDecimal total = BigDecimal.ZERO;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : RoutesWholesale.mine(s, "customerRefunds", acc)) {
                String at = String.valueOf(o.get("createDateTime"));
                if (!StubServer.sameValue(o.get("customerUid"), req.param("customerUid"))
                        || (req.str("startTime") != null && at.compareTo(req.str("startTime")) < 0)
                        || (req.str("endTime") != null && at.compareTo(req.str("endTime")) > 0)
                        || (req.str("orderNo") != null && !String.valueOf(o.get("orderNo")).contains(req.str("orderNo")))) {
                    continue;
                }
                total = total.add(StubServer.dec(o.get("refundMoney")));
                rows.add(o);
            }
            Map<String, Object> dto = new LinkedHashMap<>();
            dto.put("totalRefundAmount", total);
            dto.put("customerRefundLogForWholeSaleList", StubServer.page(rows, req.integer("curPage", 1), req.integer("pageSize", 20)));
            return StubServer.ok(paged(req, rows.size(), dto));
        });
    }

    static void registerSupplierDebts(StubServer s) {
        // ---- the supplier's purchases not yet paid in full, created in the time range
        s.route("zdwlapi/SupplierZdwlApi/queryDebtOrder", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : supplierPurchases(s, acc, req.param("supplierUid"), req.str("startUpdateTime"),
                    req.str("endUpdateTime"))) {
                if (StubServer.dec(o.get("totalAmount")).compareTo(StubServer.dec(o.get("receivedAmount"))) > 0) {
                    out.add(o);
                }
            }
            return StubServer.ok(out);
        });

        // ---- pays purchases: each order's new received amount, checked against what it held
        s.route("zdwlapi/SupplierZdwlApi/settlementOrder", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> supplier = stored(s.list("suppliers"), acc, req.param("supplierUid"));
            Object sent = req.param("settlementOrderList");
            if (supplier == null || !(sent instanceof List) || StubServer.Json.arr(sent).isEmpty()) {
                return StubServer.error(2091, "没有要结算的订单");
            }
            List<Map<String, Object>> orders = new ArrayList<>();
            for (Object o : StubServer.Json.arr(sent)) {
                Map<String, Object> item = StubServer.Json.obj(o);
                Map<String, Object> order = null;
                for (Map<String, Object> p : StubServer.where(s.list("purchases"), "orderNumber", item.get("orderNumber"))) {
                    if (StubServer.sameValue(p.get("supplierUid"), supplier.get("uid"))) {
                        order = p;
                    }
                }
                if (order == null) {
                    return StubServer.error(2092, "订单不存在");
                }
                BigDecimal received = StubServer.dec(item.get("receivedAmount"));
                if (StubServer.dec(order.get("receivedAmount")).compareTo(StubServer.dec(item.get("oldReceivedAmount"))) != 0) {
                    return StubServer.error(2093, "订单已变更，请刷新");
                }
                if (received.compareTo(StubServer.dec(order.get("receivedAmount"))) <= 0
                        || received.compareTo(StubServer.dec(order.get("totalAmount"))) > 0) {
                    return StubServer.error(2094, "结算金额有误");
                }
                orders.add(order);
            }
            BigDecimal paid = BigDecimal.ZERO;
            for (int i = 0; i < orders.size(); i++) {
                Map<String, Object> order = orders.get(i);
                BigDecimal received = StubServer.dec(StubServer.Json.obj(StubServer.Json.arr(sent).get(i)).get("receivedAmount"));
                paid = paid.add(received.subtract(StubServer.dec(order.get("receivedAmount"))));
                order.put("receivedAmount", received);
                order.put("updatedDateTime", StubServer.now());
            }
            BigDecimal remain = StubServer.dec(supplier.get("unSettlementAmount")).subtract(paid);
            supplier.put("unSettlementAmount", remain);
            supplier.put("updatedDatetime", StubServer.now());
            List<Object> settlements = s.list("supplierSettlements");
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("userId", acc.get("userId"));
            log.put("supplierUid", supplier.get("uid"));
            log.put("orderNumber", "JS" + StubServer.nextId(settlements, "id", 1));
            log.put("id", StubServer.nextId(settlements, "id", 1));
            log.put("settlementAmount", paid);
            log.put("remainSettlementAmount", remain);
            log.put("payMethod", req.str("payMethod"));
            log.put("payMethodCode", req.param("payMethodCode"));
            log.put("createDateTime", StubServer.now());
            settlements.add(log);
            s.changed();
            return StubServer.ok(null);
        });

        // ---- the supplier's purchases with what is still owed on each, paged
        s.route("zdwlapi/SupplierZdwlApi/querySupplierDebtDetail", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            BigDecimal total = BigDecimal.ZERO;
            BigDecimal received = BigDecimal.ZERO;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : supplierPurchases(s, acc, req.param("supplierUid"), req.str("startTime"), req.str("endTime"))) {
                if (req.str("orderNumber") != null && !String.valueOf(o.get("orderNumber")).contains(req.str("orderNumber"))) {
                    continue;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("orderNumber", o.get("orderNumber"));
                row.put("createdDatetime", o.get("createdDateTime"));
                row.put("totalAmount", StubServer.dec(o.get("totalAmount")));
                row.put("receivedAmount", StubServer.dec(o.get("receivedAmount")));
                row.put("remainDebtAmount", StubServer.dec(o.get("totalAmount")).subtract(StubServer.dec(o.get("receivedAmount"))));
                total = total.add(StubServer.dec(o.get("totalAmount")));
                received = received.add(StubServer.dec(o.get("receivedAmount")));
                rows.add(row);
            }
            Map<String, Object> dto = new LinkedHashMap<>();
            dto.put("sumTotalAmount", total);
            dto.put("sumReceivedAmount", received);
            dto.put("sumRemainDebtAmount", total.subtract(received));
            dto.put("supplierDebtDetailList", StubServer.page(rows, req.integer("curPage", 1), req.integer("pageSize", 20)));
            return StubServer.ok(paged(req, rows.size(), dto));
        });

        // ---- the supplier's settlements, paged
        s.route("zdwlapi/SupplierZdwlApi/querySupplierRefundLog", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            BigDecimal total = BigDecimal.ZERO;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : RoutesWholesale.mine(s, "supplierSettlements", acc)) {
                String at = String.valueOf(o.get("createDateTime"));
                if (!StubServer.sameValue(o.get("supplierUid"), req.param("supplierUid"))
                        || (req.str("startTime") != null && at.compareTo(req.str("startTime")) < 0)
                        || (req.str("endTime") != null && at.compareTo(req.str("endTime")) > 0)
                        || (req.str("orderNumber") != null && !String.valueOf(o.get("orderNumber")).contains(req.str("orderNumber")))) {
                    continue;
                }
                total = total.add(StubServer.dec(o.get("settlementAmount")));
                rows.add(o);
            }
            Map<String, Object> dto = new LinkedHashMap<>();
            dto.put("totalSettlementAmount", total);
            dto.put("supplierRefundLogList", StubServer.page(rows, req.integer("curPage", 1), req.integer("pageSize", 20)));
            return StubServer.ok(paged(req, rows.size(), dto));
        });
    }

    /** The supplier's purchases (copies, not voided) created between start and end ("yyyy-MM-dd HH:mm:ss", either may be null). */
    static List<Map<String, Object>> supplierPurchases(StubServer s, Map<String, Object> acc, Object supplierUid, String start,
                                                       String end) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : RoutesWholesale.mine(s, "purchases", acc)) {
            String at = String.valueOf(o.get("createdDateTime"));
            if (StubServer.sameValue(o.get("supplierUid"), supplierUid) && !StubServer.sameValue(o.get("queryType"), -1L)
                    && (start == null || at.compareTo(start) >= 0)
                    && (end == null || at.compareTo(end) <= 0)) {
                out.add(o);
            }
        }
        return out;
    }

    /** {curPage, pageSize, totalSize, result} with one result object, as the *Result classes of these pages read it. */
    static Map<String, Object> paged(StubServer.Req req, int totalSize, Object result) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("curPage", req.integer("curPage", 1));
        data.put("pageSize", req.integer("pageSize", 20));
        data.put("totalSize", totalSize);
        data.put("result", result);
        return data;
    }

    /** Permission flags of a role, as the employee screen sends and reads them. */
    static final String[] ROLE_AUTH_KEYS = {"createOrder", "customer", "customerEdit", "customerRepayment", "product",
            "productEdit", "productRead", "bill", "sale", "saleRead", "saleCancel", "saleEdit", "saleSell", "saleReceipt",
            "saleWrite", "pendingOrder", "pendingOrderConfirm", "pendingOrderEdit", "setting", "settingUser", "settingPrint"};

    static void registerEmployees(StubServer s) {
        // ---- the roles' permissions: the account's own, else the shop default (no userId)
        s.route("zdwlapi/retail/auth/query", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            return StubServer.ok(roleAuths(s, acc));
        });

        // ---- an employee, new (no uid) or edited, with the permissions of the role chosen
        s.route("zdwlapi/retail/cashier/save", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            String name = req.str("name");
            String jobNumber = req.str("jobNumber");
            if (name == null || name.trim().isEmpty() || jobNumber == null || jobNumber.trim().isEmpty()) {
                return StubServer.error(2081, "姓名和工号不能为空");
            }
            List<Object> cashiers = table(s, "SdkCashier");
            Map<String, Object> row = stored(cashiers, acc, req.param("uid"));
            if (row == null && req.lng("uid", 0) > 0) {
                return StubServer.error(2082, "员工不存在");
            }
            for (Map<String, Object> c : enabled(cashiers, acc)) {
                if (jobNumber.trim().equals(c.get("jobNumber")) && (row == null || !StubServer.sameValue(c.get("uid"), row.get("uid")))) {
                    return StubServer.error(2083, "工号已存在");
                }
            }
            if (row == null) {
                row = new LinkedHashMap<>();
                row.put("uid", StubServer.nextId(cashiers, "uid", 10001));
                row.put("userId", acc.get("userId"));
                row.put("authFrontend", 1);
                row.put("authBackend", 1);
                row.put("sdkCashierAuths", new ArrayList<>());
                row.put("createdDatetime", StubServer.now());
                cashiers.add(row);
            }
            row.put("jobNumber", jobNumber.trim());
            row.put("name", name.trim());
            row.put("tel", req.str("tel"));
            if (req.str("cashierPassword") != null && !req.str("cashierPassword").isEmpty()) {
                row.put("password", req.str("cashierPassword"));
            }
            row.put("enable", req.integer("enable", 1));
            row.put("roleUid", req.lng("roleUid", 0));
            row.put("updatedDatetime", StubServer.now());
            Object roleUid = row.get("roleUid");
            // the cashier's role also as its SyncCashierExt row (uid = the cashier's), which the data sync hands on
            Map<String, Object> ext = stored(table(s, "SyncCashierExt"), acc, row.get("uid"));
            if (ext == null) {
                ext = new LinkedHashMap<>();
                ext.put("uid", row.get("uid"));
                ext.put("userId", acc.get("userId"));
                ext.put("cashierUid", row.get("uid"));
                table(s, "SyncCashierExt").add(ext);
            }
            ext.put("employeeRoleUid", roleUid);
            ext.put("updatedDatetime", StubServer.now());
            Map<String, Object> role = null;
            for (Map<String, Object> r : roleAuths(s, acc)) {
                if (StubServer.sameValue(r.get("roleUid"), roleUid)) {
                    role = r;
                }
            }
            if (role == null) {
                role = new LinkedHashMap<>();
                role.put("roleUid", roleUid);
            }
            s.list("roleAuths").removeIf(o -> StubServer.sameValue(StubServer.Json.obj(o).get("userId"), acc.get("userId"))
                    && StubServer.sameValue(StubServer.Json.obj(o).get("roleUid"), roleUid));
            role.put("userId", acc.get("userId"));
            for (String key : ROLE_AUTH_KEYS) {
                role.put(key, req.integer(key, 0));
            }
            s.list("roleAuths").add(role);
            s.changed();
            return StubServer.ok(String.valueOf(row.get("uid")));
        });
    }

    /** Copies of the roles' permissions: the account's own roles, else the shop default's. */
    static List<Map<String, Object>> roleAuths(StubServer s, Map<String, Object> acc) {
        Map<Object, Map<String, Object>> byRole = new LinkedHashMap<>();
        for (Object o : s.list("roleAuths")) {
            Map<String, Object> r = StubServer.Json.obj(o);
            if (r.get("userId") == null) {
                byRole.putIfAbsent(String.valueOf(r.get("roleUid")), StubServer.Json.obj(StubServer.Json.copy(r)));
            }
        }
        for (Object o : s.list("roleAuths")) {
            Map<String, Object> r = StubServer.Json.obj(o);
            if (r.get("userId") != null && StubServer.sameValue(r.get("userId"), acc.get("userId"))) {
                byRole.put(String.valueOf(r.get("roleUid")), StubServer.Json.obj(StubServer.Json.copy(r)));
            }
        }
        return new ArrayList<>(byRole.values());
    }

    // ------------------------------------------------------------------ helpers

    /** The rows of a synced table of data.json "tables" (created when absent). */
    @SuppressWarnings("unchecked")
    static List<Object> table(StubServer s, String name) {
        Map<String, Object> tables = s.map("tables");
        Object rows = tables.get(name);
        if (!(rows instanceof List)) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return (List<Object>) rows;
    }

    /** The account's row with this uid (the stored map itself), or null. */
    static Map<String, Object> stored(List<Object> rows, Map<String, Object> acc, Object uid) {
        if (uid == null) {
            return null;
        }
        for (Map<String, Object> row : StubServer.where(rows, "uid", uid)) {
            Object owner = row.get("userId");
            if (owner == null || StubServer.sameValue(owner, acc.get("userId"))) {
                return row;
            }
        }
        return null;
    }

    static Map<String, Object> mineByUid(StubServer s, String key, Map<String, Object> acc, Object uid) {
        Map<String, Object> row = stored(s.list(key), acc, uid);
        return row == null ? null : StubServer.Json.obj(StubServer.Json.copy(row));
    }

    /** Copies of the account's rows that are not disabled. */
    static List<Map<String, Object>> enabled(List<Object> rows, Map<String, Object> acc) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : rows) {
            Map<String, Object> row = StubServer.Json.obj(o);
            Object owner = row.get("userId");
            if ((owner == null || StubServer.sameValue(owner, acc.get("userId")))
                    && !StubServer.sameValue(row.get("enable"), 0L) && !StubServer.sameValue(row.get("enable"), -1L)) {
                out.add(StubServer.Json.obj(StubServer.Json.copy(row)));
            }
        }
        return out;
    }

    /** A new named row (uid null) or the renamed row with that uid; null when that uid is unknown. */
    static Map<String, Object> saveNamed(StubServer s, List<Object> rows, Map<String, Object> acc, Object uid, String name,
                                         long firstUid) {
        Map<String, Object> row;
        if (uid != null && StubServer.dec(uid).signum() > 0) {
            row = stored(rows, acc, uid);
            if (row == null) {
                return null;
            }
        } else {
            row = new LinkedHashMap<>();
            row.put("uid", StubServer.nextId(rows, "uid", firstUid));
            row.put("userId", acc.get("userId"));
            row.put("enable", 1);
            row.put("createdDatetime", StubServer.now());
            rows.add(row);
        }
        row.put("name", name);
        row.put("updatedDatetime", StubServer.now());
        s.changed();
        return row;
    }

    static void disable(StubServer s, List<Object> rows, Map<String, Object> acc, Object uid) {
        Map<String, Object> row = stored(rows, acc, uid);
        if (row != null) {
            row.put("enable", 0);
            row.put("updatedDatetime", StubServer.now());
            s.changed();
        }
    }

    private static StubServer.Reply rename(StubServer s, StubServer.Req req, String table, String uidKey, String nameKey) {
        Map<String, Object> acc = RoutesStart.accountOf(s, req);
        if (acc == null) {
            return RoutesWholesale.expired();
        }
        String name = req.str(nameKey);
        if (name == null || name.trim().isEmpty()) {
            return StubServer.error(2071, "名称不能为空");
        }
        Object uid = req.param(uidKey);
        if (uid == null || saveNamed(s, table(s, table), acc, uid, name.trim(), 1) == null) {
            return StubServer.error(2072, "不存在");
        }
        return StubServer.ok(null);
    }

    private static StubServer.Reply remove(StubServer s, StubServer.Req req, String table, String uidKey) {
        Map<String, Object> acc = RoutesStart.accountOf(s, req);
        if (acc == null) {
            return RoutesWholesale.expired();
        }
        if (stored(table(s, table), acc, req.param(uidKey)) == null) {
            return StubServer.error(2072, "不存在");
        }
        disable(s, table(s, table), acc, req.param(uidKey));
        return StubServer.ok(null);
    }
}
