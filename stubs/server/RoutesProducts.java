/*
 * Routes of area A3 (products, stock flow, stock-taking, labels, cash income and expense,
 * production, product images) of the stand-in cloud API.
 *
 *   auth/pad/products/insertorupdate     -> stores sdkProducts into the synced product table
 *   auth/pad/productguess/get            -> SdkProductGuess of a barcode from the stored products
 *   pos/v1/discardInventory/add          -> stores the discard (list "discards"), takes its
 *                                           quantities out of the products' stock
 *   auth/pad/stockflows/in               -> stores the flow (list "stockFlows", a new id); its stockFlowsInItems
 *                                           come into the products' stock, or, sent to another
 *                                           store (toSdkUser), go out of it
 *   auth/pad/stocktaking/add             -> stores the sdkStockTaking (list "stockTakingOrders"); each
 *                                           item's newStock becomes its product's stock
 *   pos/v1/stockTaking/commitStockTakingData -> stores the counted stockItems of a plan's
 *                                           participant (list "stockTakings", one row an item)
 *   pos/v1/stockTaking/delExistsStockTakingData -> removes that participant's stored rows
 *   pos/v1/stockTaking/queryStockTakingData -> that participant's stored rows after excludeMinId
 *   auth/pad/products/get/stock/         -> the stock of the stored products, paged by row id
 *   auth/pad/usergroups/users/get        -> the stores of the account's group: data.json "tables" /
 *                                           "SyncUser" (the account's own among them)
 *   pos/v1/incomeExpenses/addRecord      -> stores the cash income (amount > 0) or expense (< 0)
 *                                           (list "incomeExpenses"); a zero amount is refused
 *   pos/v1/product/queryBuyPrice         -> the flow-out price (the stored buyPrice) of each of the
 *                                           productUids, as ProductFlowOutPrice
 *   pos/v1/product/queryStockByProductUids -> the stored stock of each of the productUids, as ProductStock
 *   pos/v1/product/productCollect        -> stores the productUidList collected for label printing, with
 *                                           its remark (list "productCollects"); an empty list is refused
 *   pos/v1/product/queryProduceConfig    -> the account's semi-finished products that can be produced
 *                                           (data.json "tables" / "SyncSemiFinishedProduct")
 *   pos/v1/product/produce               -> stores the produceItems (list "produces"); each one's
 *                                           quantity comes into the stock of its semi-finished product
 *   pos/v1/stockFlow/queryStockFlowPages -> the account's stored flows created in [startTime,
 *                                           excludeEndTime), as SdkStockFlowDetail (the store a
 *                                           flow-out went to as nextStockFlowUserCompany)
 *   pos/v1/stockTaking/createPlan        -> stores the plan (list "stockTakingPlans") as unfinished
 *                                           (status 1); with one unfinished already, error 6014
 *   pos/v1/stockTaking/queryUnCompletePlan -> the account's unfinished plans
 *   pos/v1/stockTaking/delPlan           -> removes the plan, when currentCashierUid created it
 *   pos/v1/stockTaking/cashierJoinPlan   -> adds the cashier to the plan's participants (type 1, status 1)
 *   pos/v1/stockTaking/updateParticipantToCommitStatus -> marks the participant (its uid) of the
 *                                           unfinished plan committed (status 20, as a committed plan)
 *   pos/v1/stockTaking/participantExitPlan -> the participant leaves the unfinished plan (status -1,
 *                                           which the app counts as not taking part) and its stored
 *                                           rows are removed, as the app warns before the exit
 *   pos/v1/stockTaking/completeStockTakingPlan -> completes the unfinished plan of stockTakingPlanUid
 *                                           (status 20): each product counted in it (all participants'
 *                                           stored rows, summed) takes the count as its stock
 *   pos/v1/stockTaking/summaryTakingDataAsTakingItems -> the plan's stored rows (all participants)
 *                                           summed per product, as SyncStockTakingItem (newStock the
 *                                           summed takingStock, oldStock the product's stock), of the
 *                                           products of categoryUidList when given; from startOffset,
 *                                           pageSize of them
 *   pos/v1/stockTaking/queryProductAddAfterPlanCreate -> the stored products created after the plan
 *                                           (or sub plan) of stockTakingPlanUid, paged the same way
 *   pos/v1/stockFlow/queryStockFlowBySyncUid -> the stored flow behind the sync of syncUid (a flow's
 *                                           sync uid is its id), as SyncStockFlow (confirmed null
 *                                           while not taken in)
 *   auth/pad/sync/update/confirmed       -> the receiving store takes in (sdkSync.confirmed 1) or
 *                                           refuses (2) the flow: taken in, each item's qty (or the
 *                                           actualQuantity its sdkStockFlowVariances name) comes into
 *                                           its products' stock; a flow already handled: error 3082
 *   pos/v1/stockFlow/queryCheckDeliveryByStockFlowId -> the flow's stored "checkDeliveries"
 *   pos/v1_02/StoreSso/OauthToken        -> a new token for the cashier of cashierJobNumber when
 *                                           cashierPassword is theirs (list "oauthTokens"), for the
 *                                           order-goods page's sign-in
 *   pos/v1/image/sendproductimage        -> stores the multipart part uploadImage as productImages/<userId>/<uid>.jpg
 *                                           and its row in "tables" / "SdkProductImage" (barcode, the product
 *                                           of that barcode, not the cover); EditProductImageResponse (uid, imagePath)
 *   pos/v1/image/uploadimage             -> stores the multipart part uploadImages at the query's path
 *   productImages/...                    -> (GET) the stored image at that address (the store image host)
 *   pos/v1/image/updateProductImage      -> the image row of productImageUid becomes its product's cover
 *                                           (isCover true; the product's other rows lose it) or not
 *   pos/v1/image/UpdateProductImages     -> stores the productImages (SdkProductImage: productUid, path, isCover;
 *                                           a new uid unless the row's is given), a cover as above
 *   pos/v1/image/UpdateProductSpuImages  -> stores the productSPUImages in "tables" / "SyncProductSpuImage",
 *                                           which the data sync hands to the app
 *   pos/v1/product/delImage, pos/v1/image/DeleteProductImages -> removes the image rows of imageUids / uids,
 *                                           and the image of a path no row holds any more
 *
 * Products are the rows of data.json "tables" / "SdkProduct" (RoutesWholesaleData.table), so the
 * next data sync hands what is stored here to the app; their images' rows those of "SdkProductImage"
 * (SdkProductImage's fields), the images' bytes are kept in memory only.
 */

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RoutesProducts {

    private RoutesProducts() {
    }

    /** The uploaded images by their address (lower case, as StubServer.normalize gives it). Kept in memory only. */
    private static final Map<String, byte[]> IMAGES = new LinkedHashMap<>();

    public static void register(StubServer s) {
        s.route("pos/v1/image/sendproductimage", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            byte[] image = req.files.get("uploadImage");
            if (image == null || image.length == 0) {
                return StubServer.error(3091, "没有图片");
            }
            List<Object> rows = RoutesWholesaleData.table(s, "SdkProductImage");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", StubServer.nextId(rows, "uid", 1));
            row.put("userId", acc.get("userId"));
            row.put("barcode", req.str("barcode"));
            for (Map<String, Object> p : RoutesWholesale.mine(RoutesWholesaleData.table(s, "SdkProduct"), acc)) {
                if (StubServer.sameValue(p.get("barcode"), req.str("barcode"))) {
                    row.put("productUid", p.get("uid"));
                    row.put("productName", p.get("name"));
                }
            }
            row.put("path", "productImages/" + acc.get("userId") + "/" + row.get("uid") + ".jpg");
            row.put("isCover", 0);
            row.put("createdDatetime", StubServer.now());
            row.put("updatedDatetime", StubServer.now());
            rows.add(row);
            IMAGES.put(StubServer.normalize((String) row.get("path")), image);
            s.changed();
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("uid", row.get("uid"));
            out.put("imagePath", row.get("path"));
            return StubServer.ok(out);
        });

        s.route("pos/v1/image/uploadimage", req -> {
            byte[] image = req.files.get("uploadImages");
            String path = req.str("path");
            if (image == null || image.length == 0 || path == null || path.isEmpty()) {
                return StubServer.error(3091, "没有图片");
            }
            IMAGES.put(StubServer.normalize(path), image);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("imagePath", path);
            return StubServer.ok(out);
        });

        s.routeSegment("productImages", req -> {
            byte[] image = IMAGES.get(StubServer.normalize(req.path));
            return image == null ? new StubServer.Reply(404, StubServer.error(404, "没有图片 " + req.path).body)
                    : new StubServer.Reply(200, image);
        });

        s.route("pos/v1/image/updateProductImage", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Object> rows = RoutesWholesaleData.table(s, "SdkProductImage");
            Map<String, Object> row = RoutesWholesaleData.stored(rows, acc, req.param("productImageUid"));
            if (row == null) {
                return StubServer.error(3092, "图片不存在");
            }
            setCover(rows, row, "true".equals(req.str("isCover")) ? 1 : 0);
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/image/UpdateProductImages", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Object> rows = RoutesWholesaleData.table(s, "SdkProductImage");
            List<Object> sent = req.param("productImages") instanceof List ? StubServer.Json.arr(req.param("productImages")) : new ArrayList<>();
            for (Object o : sent) {
                Map<String, Object> image = StubServer.Json.obj(o);
                Map<String, Object> row = storedOrAdded(rows, acc, image.get("uid"));
                row.put("productUid", image.get("productUid"));
                Map<String, Object> product = RoutesWholesaleData.stored(RoutesWholesaleData.table(s, "SdkProduct"), acc, image.get("productUid"));
                if (product != null) {
                    row.put("barcode", product.get("barcode"));
                    row.put("productName", product.get("name"));
                }
                row.put("path", image.get("path"));
                setCover(rows, row, StubServer.dec(image.get("isCover")).intValue());
            }
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/image/UpdateProductSpuImages", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Object> rows = RoutesWholesaleData.table(s, "SyncProductSpuImage");
            List<Object> sent = req.param("productSPUImages") instanceof List ? StubServer.Json.arr(req.param("productSPUImages")) : new ArrayList<>();
            for (Object o : sent) {
                Map<String, Object> image = StubServer.Json.obj(o);
                Map<String, Object> row = storedOrAdded(rows, acc, image.get("uid"));
                row.put("spu", image.get("spu"));
                row.put("path", image.get("path"));
                row.put("isCover", image.get("isCover"));
                row.put("orderIndex", image.get("orderIndex"));
                row.put("updatedDatetime", StubServer.now());
            }
            s.changed();
            return StubServer.ok(null);
        });

        StubServer.Route deleteImages = req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Object> rows = RoutesWholesaleData.table(s, "SdkProductImage");
            Object uids = req.param("imageUids") != null ? req.param("imageUids") : req.param("uids");
            for (Object uid : uids instanceof List ? StubServer.Json.arr(uids) : new ArrayList<>()) {
                Map<String, Object> row = RoutesWholesaleData.stored(rows, acc, uid);
                if (row != null) {
                    rows.remove(row);
                    if (StubServer.where(rows, "path", row.get("path")).isEmpty()) {
                        IMAGES.remove(StubServer.normalize(String.valueOf(row.get("path"))));
                    }
                }
            }
            s.changed();
            return StubServer.ok(null);
        };
        s.route("pos/v1/product/delImage", deleteImages);
        s.route("pos/v1/image/DeleteProductImages", deleteImages);

        s.route("auth/pad/products/insertorupdate", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Object sent = req.param("sdkProducts");
            if (!(sent instanceof List) || StubServer.Json.arr(sent).isEmpty()) {
                return StubServer.error(3001, "没有商品");
            }
            List<Object> products = RoutesWholesaleData.table(s, "SdkProduct");
            for (Object o : StubServer.Json.arr(sent)) {
                Map<String, Object> p = StubServer.Json.obj(StubServer.Json.copy(o));
                Map<String, Object> row = RoutesWholesaleData.stored(products, acc, p.get("uid"));
                if (row == null) {
                    row = new LinkedHashMap<>();
                    products.add(row);
                }
                row.putAll(p);
                row.put("userId", acc.get("userId"));
                if (p.get("sdkCategory") instanceof Map) {
                    row.put("categoryUid", StubServer.Json.obj(p.get("sdkCategory")).get("uid"));
                }
                row.put("updatedDatetime", StubServer.now());
            }
            s.changed();
            return StubServer.ok(null);
        });

        s.route("auth/pad/productguess/get", req -> {
            String barcode = req.str("barcode");
            for (Map<String, Object> p : StubServer.where(RoutesWholesaleData.table(s, "SdkProduct"), "barcode", barcode)) {
                Map<String, Object> guess = new LinkedHashMap<>();
                guess.put("barcode", p.get("barcode"));
                guess.put("productName", p.get("name"));
                guess.put("sellPrice", p.get("sellPrice"));
                return StubServer.ok(guess);
            }
            return StubServer.error(3002, "没有匹配的商品");
        });

        s.route("pos/v1/discardInventory/add", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Object items = req.param("items");
            if (!(items instanceof List) || StubServer.Json.arr(items).isEmpty()) {
                return StubServer.error(3011, "没有商品");
            }
            List<Object> products = RoutesWholesaleData.table(s, "SdkProduct");
            for (Object o : StubServer.Json.arr(items)) {
                Map<String, Object> item = StubServer.Json.obj(o);
                Map<String, Object> p = RoutesWholesaleData.stored(products, acc, item.get("productUid"));
                if (p != null) {
                    p.put("stock", StubServer.dec(p.get("stock")).subtract(StubServer.dec(item.get("quantity"))));
                    p.put("updatedDatetime", StubServer.now());
                }
            }
            Map<String, Object> discard = StubServer.Json.obj(StubServer.Json.copy(req.json));
            discard.put("userId", acc.get("userId"));
            s.list("discards").add(discard);
            s.changed();
            return StubServer.ok(null);
        });

        s.route("auth/pad/stockflows/in", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Object items = req.param("stockFlowsInItems");
            if (!(items instanceof List) || StubServer.Json.arr(items).isEmpty()) {
                return StubServer.error(3031, "没有商品");
            }
            boolean out = req.param("toSdkUser") instanceof Map;
            List<Object> products = RoutesWholesaleData.table(s, "SdkProduct");
            for (Object o : StubServer.Json.arr(items)) {
                Map<String, Object> item = StubServer.Json.obj(o);
                Map<String, Object> p = RoutesWholesaleData.stored(products, acc, item.get("productUid"));
                if (p != null) {
                    java.math.BigDecimal qty = StubServer.dec(item.get("qty"));
                    p.put("stock", out ? StubServer.dec(p.get("stock")).subtract(qty) : StubServer.dec(p.get("stock")).add(qty));
                    p.put("updatedDatetime", StubServer.now());
                }
            }
            Map<String, Object> flow = StubServer.Json.obj(StubServer.Json.copy(req.json));
            flow.put("id", StubServer.nextId(s.list("stockFlows"), "id", 1));
            flow.put("userId", acc.get("userId"));
            flow.put("createdDatetime", StubServer.now());
            s.list("stockFlows").add(flow);
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/stockFlow/queryStockFlowBySyncUid", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> flow = syncedFlow(s, acc, req.param("syncUid"));
            if (flow == null) {
                return StubServer.ok(null);
            }
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("userId", flow.get("userId"));
            state.put("uid", flow.get("id"));
            state.put("confirmed", flow.get("confirmed"));
            return StubServer.ok(state);
        });

        s.route("auth/pad/sync/update/confirmed", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> sync = req.param("sdkSync") instanceof Map ? StubServer.Json.obj(req.param("sdkSync")) : null;
            Map<String, Object> flow = sync == null ? null : syncedFlow(s, acc, sync.get("uid"));
            if (flow == null) {
                return StubServer.error(3081, "进销存单据不存在");
            }
            if (StubServer.dec(flow.get("confirmed")).signum() != 0) {
                return StubServer.error(3082, "该单据已处理");
            }
            int confirmed = StubServer.dec(sync.get("confirmed")).intValue();
            Object to = flow.get("toSdkUser") instanceof Map ? StubServer.Json.obj(flow.get("toSdkUser")).get("id") : null;
            if (confirmed == 1 && StubServer.sameValue(to, acc.get("userId"))) {
                Object variances = req.param("sdkStockFlowVariances");
                List<Object> products = RoutesWholesaleData.table(s, "SdkProduct");
                for (Object o : StubServer.Json.arr(flow.get("stockFlowsInItems"))) {
                    Map<String, Object> item = StubServer.Json.obj(o);
                    Object qty = item.get("qty");
                    for (Map<String, Object> v : StubServer.where(variances instanceof List ? StubServer.Json.arr(variances) : new ArrayList<>(), "productUid", item.get("productUid"))) {
                        qty = v.get("actualQuantity") == null ? qty : v.get("actualQuantity");
                    }
                    Map<String, Object> p = RoutesWholesaleData.stored(products, acc, item.get("productUid"));
                    if (p != null) {
                        p.put("stock", StubServer.dec(p.get("stock")).add(StubServer.dec(qty)));
                        p.put("updatedDatetime", StubServer.now());
                    }
                }
            }
            flow.put("confirmed", confirmed);
            flow.put("confirmedCashierUid", req.param("cashierUid"));
            flow.put("confirmedRemarks", sync.get("remarks"));
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/stockFlow/queryCheckDeliveryByStockFlowId", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> flow = syncedFlow(s, acc, req.param("stockFlowId"));
            return StubServer.ok(flow == null || flow.get("checkDeliveries") == null ? new ArrayList<>() : flow.get("checkDeliveries"));
        });

        s.route("pos/v1_02/StoreSso/OauthToken", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            for (Map<String, Object> c : RoutesStart.rowsFor(s, "SdkCashier", acc)) {
                if (StubServer.sameValue(c.get("jobNumber"), req.str("cashierJobNumber"))
                        && StubServer.sameValue(c.get("password"), req.str("cashierPassword"))) {
                    Map<String, Object> token = new LinkedHashMap<>();
                    token.put("userId", acc.get("userId"));
                    token.put("cashierJobNumber", c.get("jobNumber"));
                    token.put("token", java.util.UUID.randomUUID().toString().replace("-", ""));
                    token.put("createdDatetime", StubServer.now());
                    s.list("oauthTokens").add(token);
                    s.changed();
                    return StubServer.ok(token.get("token"));
                }
            }
            return StubServer.error(1034, "收银员工号或密码错误");
        });

        s.route("auth/pad/usergroups/users/get", req -> {
            if (RoutesStart.accountOf(s, req) == null) {
                return RoutesWholesale.expired();
            }
            return StubServer.ok(RoutesWholesaleData.table(s, "SyncUser"));
        });

        s.route("pos/v1/incomeExpenses/addRecord", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            if (req.param("amount") == null || StubServer.dec(req.param("amount")).signum() == 0) {
                return StubServer.error(3051, "金额不能为0");
            }
            Map<String, Object> record = StubServer.Json.obj(StubServer.Json.copy(req.json));
            record.put("userId", acc.get("userId"));
            s.list("incomeExpenses").add(record);
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/product/queryBuyPrice", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Object> prices = new ArrayList<>();
            List<Object> products = RoutesWholesaleData.table(s, "SdkProduct");
            Object uids = req.param("productUids");
            for (Object uid : uids instanceof List ? StubServer.Json.arr(uids) : Collections.emptyList()) {
                Map<String, Object> p = RoutesWholesaleData.stored(products, acc, uid);
                if (p != null) {
                    Map<String, Object> price = new LinkedHashMap<>();
                    price.put("productUid", p.get("uid"));
                    price.put("buyPrice", p.get("buyPrice"));
                    prices.add(price);
                }
            }
            return StubServer.ok(prices);
        });

        s.route("pos/v1/product/queryStockByProductUids", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Object> stocks = new ArrayList<>();
            Object uids = req.param("productUids");
            for (Object uid : uids instanceof List ? StubServer.Json.arr(uids) : Collections.emptyList()) {
                Map<String, Object> p = RoutesWholesaleData.stored(RoutesWholesaleData.table(s, "SdkProduct"), acc, uid);
                if (p != null) {
                    Map<String, Object> stock = new LinkedHashMap<>();
                    stock.put("productUid", p.get("uid"));
                    stock.put("stock", p.get("stock"));
                    stocks.add(stock);
                }
            }
            return StubServer.ok(stocks);
        });

        s.route("pos/v1/product/productCollect", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Object uids = req.param("productUidList");
            if (!(uids instanceof List) || StubServer.Json.arr(uids).isEmpty()) {
                return StubServer.error(3001, "没有商品");
            }
            Map<String, Object> collect = new LinkedHashMap<>();
            collect.put("userId", acc.get("userId"));
            collect.put("cashierUid", req.param("cashierUid"));
            collect.put("productUidList", uids);
            collect.put("remark", req.param("remark"));
            s.list("productCollects").add(collect);
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/product/queryProduceConfig", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            return StubServer.ok(StubServer.where(RoutesWholesaleData.table(s, "SyncSemiFinishedProduct"), "userId", acc.get("userId")));
        });

        s.route("pos/v1/product/produce", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Object items = req.param("produceItems");
            if (!(items instanceof List) || StubServer.Json.arr(items).isEmpty()) {
                return StubServer.error(3061, "没有生产商品");
            }
            List<Object> configs = RoutesWholesaleData.table(s, "SyncSemiFinishedProduct");
            List<Object> products = RoutesWholesaleData.table(s, "SdkProduct");
            for (Object o : StubServer.Json.arr(items)) {
                Map<String, Object> item = StubServer.Json.obj(StubServer.Json.copy(o));
                Map<String, Object> config = RoutesWholesaleData.stored(configs, acc, item.get("semiFinishedProductUid"));
                Map<String, Object> p = config == null ? null : RoutesWholesaleData.stored(products, acc, config.get("semiFinishedProductUid"));
                if (p != null) {
                    p.put("stock", StubServer.dec(p.get("stock")).add(StubServer.dec(item.get("quantity"))));
                    p.put("updatedDatetime", StubServer.now());
                }
                item.put("userId", acc.get("userId"));
                s.list("produces").add(item);
            }
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/stockFlow/queryStockFlowPages", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            String from = req.str("startTime");
            String to = req.str("excludeEndTime");
            List<Object> pages = new ArrayList<>();
            for (Map<String, Object> flow : StubServer.where(s.list("stockFlows"), "userId", acc.get("userId"))) {
                String created = (String) flow.get("createdDatetime");
                if ((from != null && created.compareTo(from) < 0) || (to != null && created.compareTo(to) >= 0)) {
                    continue;
                }
                Map<String, Object> detail = new LinkedHashMap<>();
                detail.put("createByCashierUid", flow.get("cashierUid"));
                detail.put("createdDateTime", created);
                detail.put("operatorUserCompany", acc.get("company"));
                if (flow.get("toSdkUser") instanceof Map) {
                    detail.put("nextStockFlowUserCompany", StubServer.Json.obj(flow.get("toSdkUser")).get("company"));
                }
                detail.put("remarks", flow.get("remark"));
                List<Object> items = new ArrayList<>();
                for (Object o : StubServer.Json.arr(flow.get("stockFlowsInItems"))) {
                    Map<String, Object> item = StubServer.Json.obj(o);
                    Map<String, Object> line = new LinkedHashMap<>();
                    line.put("productUid", item.get("productUid"));
                    line.put("productName", item.get("productName"));
                    line.put("barcode", item.get("barcode"));
                    line.put("sellPrice", item.get("sellPrice"));
                    line.put("updateStock", item.get("qty"));
                    items.add(line);
                }
                detail.put("items", items);
                pages.add(detail);
            }
            int first = req.param("startOfSet") == null ? 0 : StubServer.dec(req.param("startOfSet")).intValue();
            int size = req.param("defaultPageSize") == null ? pages.size() : StubServer.dec(req.param("defaultPageSize")).intValue();
            return StubServer.ok(pages.subList(Math.min(first, pages.size()), Math.min(first + size, pages.size())));
        });

        s.route("auth/pad/stocktaking/add", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            if (!(req.param("sdkStockTaking") instanceof Map)) {
                return StubServer.error(3071, "没有盘点数据");
            }
            Map<String, Object> taking = StubServer.Json.obj(StubServer.Json.copy(req.param("sdkStockTaking")));
            List<Object> products = RoutesWholesaleData.table(s, "SdkProduct");
            Object items = taking.get("sdkStockTakingItems");
            for (Object o : items instanceof List ? StubServer.Json.arr(items) : Collections.emptyList()) {
                Map<String, Object> item = StubServer.Json.obj(o);
                Map<String, Object> p = RoutesWholesaleData.stored(products, acc, item.get("productUid"));
                if (p != null && item.get("newStock") != null) {
                    p.put("stock", StubServer.dec(item.get("newStock")));
                    p.put("updatedDatetime", StubServer.now());
                }
            }
            taking.put("userId", acc.get("userId"));
            taking.put("createdDatetime", StubServer.now());
            s.list("stockTakingOrders").add(taking);
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/stockTaking/commitStockTakingData", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Object items = req.param("stockItems");
            if (!(items instanceof List)) {
                return StubServer.error(3021, "没有盘点数据");
            }
            for (Object o : StubServer.Json.arr(items)) {
                Map<String, Object> row = StubServer.Json.obj(StubServer.Json.copy(o));
                row.put("userId", acc.get("userId"));
                row.put("stockTakingPlanUid", req.param("stockTakingPlanUid"));
                row.put("participantUid", req.param("participantUid"));
                row.put("id", s.list("stockTakings").size() + 1);
                s.list("stockTakings").add(row);
            }
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/stockTaking/delExistsStockTakingData", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            s.list("stockTakings").removeIf(o -> StubServer.sameValue(StubServer.Json.obj(o).get("userId"), acc.get("userId"))
                    && StubServer.sameValue(StubServer.Json.obj(o).get("stockTakingPlanUid"), req.param("stockTakingPlanUid"))
                    && StubServer.sameValue(StubServer.Json.obj(o).get("participantUid"), req.param("participantUid")));
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/stockTaking/queryStockTakingData", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> row : StubServer.where(s.list("stockTakings"), "userId", acc.get("userId"))) {
                if (StubServer.sameValue(row.get("stockTakingPlanUid"), req.param("stockTakingPlanUid"))
                        && StubServer.sameValue(row.get("participantUid"), req.param("participantUid"))
                        && StubServer.dec(row.get("id")).longValue() > req.lng("excludeMinId", 0)
                        && page.size() < req.integer("pageSize", 100)) {
                    page.add(row);
                }
            }
            return StubServer.ok(page);
        });

        s.route("auth/pad/products/get/stock/", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Map<String, Object>> page = new ArrayList<>();
            List<Map<String, Object>> mine = StubServer.where(RoutesWholesaleData.table(s, "SdkProduct"), "userId", acc.get("userId"));
            for (int id = req.integer("limitStartId", 0) + 1; id <= mine.size() && page.size() < req.integer("limitSize", 1000); id++) {
                Map<String, Object> stock = new LinkedHashMap<>();
                stock.put("id", id);
                stock.put("productUid", mine.get(id - 1).get("uid"));
                stock.put("stock", mine.get(id - 1).get("stock"));
                page.add(stock);
            }
            return StubServer.ok(page);
        });

        s.route("pos/v1/stockTaking/createPlan", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            if (req.integer("enableMaxUnCompletePlan", 0) == 1 && !unfinishedPlans(s, acc).isEmpty()) {
                return StubServer.error(6014, "已有未完成的盘点计划");
            }
            Map<String, Object> plan = StubServer.Json.obj(StubServer.Json.copy(req.param("plan")));
            plan.put("userId", acc.get("userId"));
            plan.put("status", 1);
            plan.putIfAbsent("participants", new ArrayList<>());
            plan.putIfAbsent("scopes", new ArrayList<>());
            s.list("stockTakingPlans").add(plan);
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/stockTaking/queryUnCompletePlan", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            return StubServer.ok(unfinishedPlans(s, acc));
        });

        s.route("pos/v1/stockTaking/delPlan", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            boolean removed = s.list("stockTakingPlans").removeIf(o -> StubServer.sameValue(StubServer.Json.obj(o).get("userId"), acc.get("userId"))
                    && StubServer.sameValue(StubServer.Json.obj(o).get("uid"), req.param("planUid"))
                    && StubServer.sameValue(StubServer.Json.obj(o).get("createCashierUid"), req.param("currentCashierUid")));
            if (!removed) {
                return StubServer.error(3042, "只有创建人可以删除盘点计划");
            }
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/stockTaking/cashierJoinPlan", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            for (Map<String, Object> plan : unfinishedPlans(s, acc)) {
                if (StubServer.sameValue(plan.get("uid"), req.param("stockTakingPlanUid"))) {
                    Map<String, Object> participant = new LinkedHashMap<>();
                    participant.put("userId", acc.get("userId"));
                    participant.put("uid", System.currentTimeMillis());
                    participant.put("stockTakingPlanUid", plan.get("uid"));
                    participant.put("participantType", 1);
                    participant.put("participantUid", req.param("cashierUid"));
                    participant.put("status", 1);
                    participant.put("joinTime", StubServer.now());
                    participant.put("lastUpdateTime", participant.get("joinTime"));
                    StubServer.Json.arr(plan.get("participants")).add(participant);
                    s.changed();
                    return StubServer.ok(participant);
                }
            }
            return StubServer.error(3041, "盘点计划不存在或已结束");
        });

        s.route("pos/v1/stockTaking/updateParticipantToCommitStatus", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> participant = participant(s, acc, req);
            if (participant == null) {
                return StubServer.error(3041, "盘点计划不存在或已结束");
            }
            participant.put("status", 20);
            participant.put("lastUpdateTime", StubServer.now());
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/stockTaking/participantExitPlan", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> participant = participant(s, acc, req);
            if (participant == null) {
                return StubServer.error(3041, "盘点计划不存在或已结束");
            }
            participant.put("status", -1);
            participant.put("lastUpdateTime", StubServer.now());
            s.list("stockTakings").removeIf(o -> StubServer.sameValue(StubServer.Json.obj(o).get("userId"), acc.get("userId"))
                    && StubServer.sameValue(StubServer.Json.obj(o).get("stockTakingPlanUid"), req.param("stockTakingPlanUid"))
                    && StubServer.sameValue(StubServer.Json.obj(o).get("participantUid"), req.param("participantUid")));
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/stockTaking/completeStockTakingPlan", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            for (Map<String, Object> plan : unfinishedPlans(s, acc)) {
                if (StubServer.sameValue(plan.get("uid"), req.param("stockTakingPlanUid"))) {
                    List<Object> products = RoutesWholesaleData.table(s, "SdkProduct");
                    Map<Long, java.math.BigDecimal> counted = new LinkedHashMap<>();
                    for (Map<String, Object> row : StubServer.where(s.list("stockTakings"), "userId", acc.get("userId"))) {
                        if (StubServer.sameValue(row.get("stockTakingPlanUid"), plan.get("uid"))) {
                            counted.merge(StubServer.dec(row.get("productUid")).longValue(), StubServer.dec(row.get("takingStock")), java.math.BigDecimal::add);
                        }
                    }
                    counted.forEach((uid, stock) -> {
                        Map<String, Object> p = RoutesWholesaleData.stored(products, acc, uid);
                        if (p != null) {
                            p.put("stock", stock);
                            p.put("updatedDatetime", StubServer.now());
                        }
                    });
                    plan.put("status", 20);
                    s.changed();
                    return StubServer.ok(null);
                }
            }
            return StubServer.error(3041, "盘点计划不存在或已结束");
        });

        s.route("pos/v1/stockTaking/summaryTakingDataAsTakingItems", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Object> categories = req.param("categoryUidList") instanceof List ? StubServer.Json.arr(req.param("categoryUidList")) : Collections.emptyList();
            List<Object> products = RoutesWholesaleData.table(s, "SdkProduct");
            Map<Long, Map<String, Object>> summed = new LinkedHashMap<>();
            for (Map<String, Object> row : StubServer.where(s.list("stockTakings"), "userId", acc.get("userId"))) {
                Map<String, Object> p = RoutesWholesaleData.stored(products, acc, row.get("productUid"));
                if (!StubServer.sameValue(row.get("stockTakingPlanUid"), req.param("stockTakingPlanUid"))
                        || (!categories.isEmpty() && (p == null || categories.stream().noneMatch(c -> StubServer.sameValue(c, p.get("categoryUid")))))) {
                    continue;
                }
                Map<String, Object> item = summed.computeIfAbsent(StubServer.dec(row.get("productUid")).longValue(), uid -> {
                    Map<String, Object> first = new LinkedHashMap<>();
                    first.put("userId", acc.get("userId"));
                    first.put("uid", row.get("id"));
                    first.put("stockTakingPlanUid", req.param("stockTakingPlanUid"));
                    first.put("productUid", uid);
                    first.put("oldStock", p == null ? null : p.get("stock"));
                    first.put("newStock", java.math.BigDecimal.ZERO);
                    first.put("takingStockUnitUid", row.get("takingStockUnitUid"));
                    return first;
                });
                item.put("newStock", StubServer.dec(item.get("newStock")).add(StubServer.dec(row.get("takingStock"))));
            }
            return StubServer.ok(fromOffset(new ArrayList<>(summed.values()), req));
        });

        s.route("pos/v1/stockTaking/queryProductAddAfterPlanCreate", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            Map<String, Object> plan = null;
            for (Map<String, Object> p : StubServer.where(s.list("stockTakingPlans"), "userId", acc.get("userId"))) {
                List<Object> family = new ArrayList<>(Collections.singletonList(p));
                if (p.get("childrenPlans") instanceof List) {
                    family.addAll(StubServer.Json.arr(p.get("childrenPlans")));
                }
                for (Map<String, Object> one : StubServer.where(family, "uid", req.param("stockTakingPlanUid"))) {
                    plan = one;
                }
            }
            if (plan == null) {
                return StubServer.error(3041, "盘点计划不存在或已结束");
            }
            String created = String.valueOf(plan.get("createTime"));
            List<Map<String, Object>> added = new ArrayList<>();
            for (Map<String, Object> p : StubServer.where(RoutesWholesaleData.table(s, "SdkProduct"), "userId", acc.get("userId"))) {
                if (p.get("createdDatetime") != null && String.valueOf(p.get("createdDatetime")).compareTo(created) > 0) {
                    added.add(p);
                }
            }
            return StubServer.ok(fromOffset(added, req));
        });
    }

    /** The account's row of this uid, or a new row added with the next uid when none is stored (or no uid is given). */
    private static Map<String, Object> storedOrAdded(List<Object> rows, Map<String, Object> acc, Object uid) {
        Map<String, Object> row = RoutesWholesaleData.stored(rows, acc, uid);
        if (row == null) {
            row = new LinkedHashMap<>();
            row.put("uid", StubServer.nextId(rows, "uid", 1));
            row.put("userId", acc.get("userId"));
            row.put("createdDatetime", StubServer.now());
            rows.add(row);
        }
        return row;
    }

    /** Sets the image row's isCover; a cover (1) takes it from the other rows of its product. */
    private static void setCover(List<Object> rows, Map<String, Object> row, int isCover) {
        String key = row.get("productUid") != null ? "productUid" : "barcode";
        if (isCover == 1 && row.get(key) != null) {
            for (Map<String, Object> other : StubServer.where(rows, key, row.get(key))) {
                if (StubServer.sameValue(other.get("userId"), row.get("userId"))) {
                    other.put("isCover", 0);
                    other.put("updatedDatetime", StubServer.now());
                }
            }
        }
        row.put("isCover", isCover);
        row.put("updatedDatetime", StubServer.now());
    }

    /** The rows from the request's startOffset, at most its pageSize (500 unless given) of them. */
    static <T> List<T> fromOffset(List<T> rows, StubServer.Req req) {
        int from = Math.min(rows.size(), req.integer("startOffset", 0));
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + req.integer("pageSize", 500))));
    }

    /** The stored flow of this id that another store sent to the account, or the account sent. */
    static Map<String, Object> syncedFlow(StubServer s, Map<String, Object> acc, Object id) {
        for (Map<String, Object> flow : StubServer.where(s.list("stockFlows"), "id", id)) {
            Object to = flow.get("toSdkUser") instanceof Map ? StubServer.Json.obj(flow.get("toSdkUser")).get("id") : null;
            if (id != null && (StubServer.sameValue(to, acc.get("userId")) || StubServer.sameValue(flow.get("userId"), acc.get("userId")))) {
                return flow;
            }
        }
        return null;
    }

    /** The participant (by its uid, participantUid) of the account's unfinished plan of stockTakingPlanUid, or null. */
    static Map<String, Object> participant(StubServer s, Map<String, Object> acc, StubServer.Req req) {
        for (Map<String, Object> plan : unfinishedPlans(s, acc)) {
            if (StubServer.sameValue(plan.get("uid"), req.param("stockTakingPlanUid"))) {
                for (Map<String, Object> participant : StubServer.where(StubServer.Json.arr(plan.get("participants")), "uid", req.param("participantUid"))) {
                    return participant;
                }
            }
        }
        return null;
    }

    static List<Map<String, Object>> unfinishedPlans(StubServer s, Map<String, Object> acc) {
        List<Map<String, Object>> plans = StubServer.where(s.list("stockTakingPlans"), "userId", acc.get("userId"));
        plans.removeIf(p -> !StubServer.sameValue(p.get("status"), 1));
        return plans;
    }
}
