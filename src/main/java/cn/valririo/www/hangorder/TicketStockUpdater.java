/*
 * Applies stock changes for sold or returned goods and persists tickets. updateStock and
 * updateStockForItems walk products or ticket items and adjust stock through ProductDao, the
 * per-item stock helper and serial-number state in ProductSnDao. After the loop they adjust batch
 * quantities through ProductBatchDao in a single call, with sub true subtracting and false adding
 * back. saveTicket and insertTicket write the items and the extension row before the ticket.
 * fixTicketAdds prepares loaded SdkTicketAdd records: it normalizes reversal flags and payment
 * names, loads items, spreads guiders onto each item and moves the manual meal-fee line into its
 * own object.
 */
package cn.valririo.www.hangorder;

import android.text.TextUtils;

import cn.valririo.www.database.ProductBatchDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductSnDao;
import cn.valririo.www.database.TicketDao;
import app.data.dao.TicketExtDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.database.TicketItemStockHelper;
import cn.valririo.www.sale.guider.SaleGuiderConverter;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketExt;
import app.util.ListUtils;
import cn.valririo.www.util.SaleGuiderCopier;
import app.util.StringUtil;
import cn.valririo.www.vo.ProductBatchCost;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketMealFee;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TicketStockUpdater {

    /**
     * A true sub deducts stock and false restores it, and the helper receives the inverse flag.
     * Batches from all products are collected and adjusted together after the loop, and null is
     * passed when no product has batches.
     */
    public static void updateStock(List<Product> products, boolean sub) {
        ProductDao productDao = ProductDao.getInstance();
        TicketItemStockHelper ticketItemStockHelper = TicketItemStockHelper.getInstance();
        List<SdkProductBatch> sdkProductBatches = null;


        int count = products.size();
        for (int idx = 0; idx < count; idx++) {
            Product product = products.get(idx);
            SdkProduct sdkProduct = product.getSdkProduct();

            // Products without a barcode skip the stock table and go only through the helper.
            if (TextUtils.isEmpty(sdkProduct.getBarcode())) {
                ticketItemStockHelper.updateProductStock(product, !sub);
                continue;
            }

            List<Product> caseProducts = sdkProduct.getCaseProducts();
            List<SdkProduct> combProducts = sdkProduct.getCombSdkProducts();
            // For a case product, the stock of each component changes by the sold quantity times
            // its quantity per case. For example, 2 cases of 12 change the component by 24.
            if (ListUtils.isNotEmpty(caseProducts)) {
                for (Product caseProduct : caseProducts) {
                    SdkProduct caseSdkProduct = caseProduct.getSdkProduct();

                    BigDecimal subStock = product.getQty().multiply(caseProduct.getQty());
                    BigDecimal stock = caseSdkProduct.getStock();
                    BigDecimal currentStock;
                    if (sub) {
                        currentStock = stock.subtract(subStock);
                    } else {
                        currentStock = stock.add(subStock);
                    }
                    caseSdkProduct.setStock(currentStock);
                    productDao.updateStock(caseSdkProduct.getUid(), currentStock);
                }
            } else if (ListUtils.isNotEmpty(combProducts)) {
                // A combo spreads the sold quantity over its members that are enabled, have
                // positive stock and have a noStock value of 0, in proportion to their current
                // stock.
                BigDecimal totalStock = BigDecimal.ZERO;

                //第一阶段 获取属于该套餐的商品（套餐下有未启用的商品）
                for (SdkProduct combProduct : combProducts) {
                    BigDecimal memberStock = combProduct.getStock();

                    if (combProduct.getEnable() != 1 || memberStock.signum() <= 0 || combProduct.getNoStock() != 0) {
                        continue;
                    }

                    totalStock = totalStock.add(combProduct.getStock());
                }

                if (totalStock.signum() == 0) {
                    return;
                }

                for (SdkProduct combProduct : combProducts) {
                    BigDecimal memberStock = combProduct.getStock();

                    if (combProduct.getEnable() != 1 || memberStock.signum() <= 0 || combProduct.getNoStock() != 0) {
                        continue;
                    }

                    // Each member's share is its stock divided by the qualifying total (to 9
                    // decimals), times the sold quantity. For example, with members at stock 30
                    // and 10 and 2 combos sold, the changes are 1.5 and 0.5.
                    BigDecimal subStock = combProduct.getStock().divide(totalStock, 9, BigDecimal.ROUND_HALF_UP).multiply(product.getQty());
                    BigDecimal stock = combProduct.getStock();
                    BigDecimal currentStock;
                    if (sub) {
                        currentStock = stock.subtract(subStock);
                    } else {
                        currentStock = stock.add(subStock);
                    }

                    combProduct.setStock(currentStock);
                    productDao.updateStock(combProduct.getUid(), currentStock);
                }
            } else {
                // Plain products with noStock 1 stay out of the stock table, and only the helper
                // is updated.
                if (sdkProduct.getNoStock() == 1) {
                    ticketItemStockHelper.updateProductStock(product, !sub);
                    continue;
                }

                // The current stock is read from the database rather than the in-memory product,
                // and the new value is then written to both.
                BigDecimal stock = productDao.getStock(sdkProduct.getUid());
                BigDecimal currentStock;
                if (sub) {
                    currentStock = stock.subtract(product.getQty());
                } else {
                    currentStock = stock.add(product.getQty());
                }

                sdkProduct.setStock(currentStock);

                productDao.updateStock(sdkProduct.getUid(), currentStock);
            }

            // Case, combo and stocked plain products reach this point, so the helper update runs
            // once for each of them.
            ticketItemStockHelper.updateProductStock(product, !sub);

            // The product's serial entry is set to state 2 when deducting and to state 1 when
            // restoring.
            if(product.getProductSn()!=null){
                ProductSnDao.getInstance().updateState(product.getProductSn(), sub ? 2 : 1);
            }

            if (ListUtils.isNotEmpty(product.getProductBatches())) {
                if (sdkProductBatches == null) {
                    sdkProductBatches = new ArrayList<>();
                }

                sdkProductBatches.addAll(product.getProductBatches());
            }
        }

        ProductBatchDao.getInstance().adjustStock(sdkProductBatches, sub);
    }

    /**
     * 订单商品前端更新库存
     */
    public static void updateStockForItems(List<SdkTicketItem> items, boolean sub) {
        // Items are split only by whether a barcode is present. There is no case or combo handling
        // and no noStock check here.
        ProductDao productDao = ProductDao.getInstance();
        TicketItemStockHelper ticketItemStockHelper = TicketItemStockHelper.getInstance();
        List<SdkProductBatch> sdkProductBatches = null;

        int count = items.size();

        for (int idx = 0; idx < count; idx++) {
            SdkTicketItem item = items.get(idx);
            boolean isProductLibPro = StringUtil.isEmpty(item.getSdkProduct().getBarcode());

            if (isProductLibPro) {
                ticketItemStockHelper.updateTicketItemStock(item, !sub);
            } else {
                // The product is reloaded by uid. If no row is found, neither the stock table nor
                // the helper is touched, but the serial and batch steps below still run.
                SdkProduct sdkProduct = productDao.searchOneProduct("uid=?", new String[]{items.get(idx).getSdkProduct().getUid() + ""});
                if (sdkProduct != null) {
                    if (sub) {
                        sdkProduct.setStock(sdkProduct.getStock().subtract(item.getQuantity()));
                    } else {
                        sdkProduct.setStock(sdkProduct.getStock().add(item.getQuantity()));
                    }

                    productDao.updateStockInDb(sdkProduct);

                    ticketItemStockHelper.updateTicketItemStock(item, !sub);
                }
            }

            // Only the item's first serial number changes state.
            if (ListUtils.isNotEmpty(item.getProductSns())) {
                ProductSnDao.getInstance().updateState(item.getProductSns().get(0), sub ? 2 : 1);
            }

            if (ListUtils.isNotEmpty(item.getBatchCosts())) {
                if (sdkProductBatches == null) {
                    sdkProductBatches = new ArrayList<>();
                }

                // Each batch cost loads its batch row, and that row's qty is overwritten with the
                // cost, so adjustStock receives the consumed amounts. A batch uid with no row is
                // skipped.
                for (ProductBatchCost productBatchCost : item.getBatchCosts()) {
                    List<SdkProductBatch> productBatchList = ProductBatchDao.getInstance().querySdkBatches("uid=?", new String[]{productBatchCost.getBatchUid() + ""});

                    if (productBatchList.size() > 0) {
                        SdkProductBatch productBatch = productBatchList.get(0);
                        productBatch.setQty(productBatchCost.getCost());
                        sdkProductBatches.add(productBatch);
                    }
                }
            }
        }

        ProductBatchDao.getInstance().adjustStock(sdkProductBatches, sub);
    }


    /**
     * Items are inserted first, then the extension linked to the ticket uid, then the ticket
     * itself.
     */
    public static void saveTicket(Ticket ticket, List<SdkTicketItem> ticketItems, TicketExt ticketExt) {
        TicketItemDao.getInstance().insertItems(ticketItems);

        if (ticketExt != null) {
            ticketExt.setTicketUid(ticket.getSdkTicket().getUid());
            TicketExtDao.getInstance().save(ticketExt);
        }

        TicketDao.getInstance().save(ticket);
    }

    /**
     * Like saveTicket, but the ticket goes in through TicketRepository (with its payments, card
     * costs and customer snapshot); returns its row id, or -1 when it was not stored (the items and
     * extension are written first either way).
     */
    public static long insertTicket(Ticket ticket, List<SdkTicketItem> ticketItems, TicketExt ticketExt) {
        // Unlike saveTicket, this method skips the item insert when the item list is null.
        if (ticketItems != null) {
            TicketItemDao.getInstance().insertItems(ticketItems);
        }
        if (ticketExt != null) {
            ticketExt.setTicketUid(ticket.getSdkTicket().getUid());
            TicketExtDao.getInstance().save(ticketExt);
        }
        return app.data.dao.TicketRepository.getInstance().insertTicket(ticket);
    }

    /**
     * Changes each record in the given list in place and returns that same list.
     */
    public static List<SdkTicketAdd> fixTicketAdds(List<SdkTicketAdd> ticketAdds) {
        for (SdkTicketAdd ticketAdd : ticketAdds) {
            // A stored reversed value of 1 is moved into the boolean flag, and the field is reset
            // to 0.
            if (ticketAdd.getReversed() == 1) {
                ticketAdd.setReversedFlag(true);
                ticketAdd.setReversed(0);
            }

            fixPayMethods(ticketAdd);

            List<SdkTicketAddItem> ticketAddItems = loadTicketItems(ticketAdd);

            Logger.info("XXXXX ticketUid = " + ticketAdd.getUid());
            Logger.info("XXXXX ticketAddItems.size = " + ticketAddItems.size());

            ticketAdd.setTicketItems(ticketAddItems);
        }

        return ticketAdds;
    }

    /**
     * Payments with a nonzero code keep their name, but codes -20001 and -20000 have their code
     * cleared. The other payments are logged, and three traditional-character method names are
     * rewritten to their simplified-character forms.
     */
    private static void fixPayMethods(SdkTicketAdd ticketAdd) {
        for (SdkTicketPayment sdkTicketPayment : ticketAdd.getSdkTicketpayments()) {
            String payMethod = sdkTicketPayment.getPayMethod();
            Integer payCode = sdkTicketPayment.getPayMethodCode();

            if (payCode != null && payCode != 0) {
                if (payCode == -20001 || payCode == -20000) {
                    sdkTicketPayment.setPayMethodCode(null);
                }

                continue;
            }

            OperateLogs.logCartEvent("payMethod==" + payMethod + ";payMethodCode==" + payCode + "; name==" + sdkTicketPayment.getName());

            if ("現金".equals(payMethod)) {
                sdkTicketPayment.setPayMethod("现金");
            }

            if ("儲值卡".equals(payMethod)) {
                sdkTicketPayment.setPayMethod("储值卡");
            }

            if ("銀聯卡".equals(payMethod) && payCode == 0) {
                sdkTicketPayment.setPayMethod("银联卡");
            }
        }
    }

    /**
     * Loads the add items by ticket uid, then assigns guiders and extracts the meal fee. Both
     * steps alter the returned list's entries or its size.
     */
    public static List<SdkTicketAddItem> loadTicketItems(SdkTicketAdd ticketAdd) {
        List<SdkTicketAddItem> ticketAddItems = TicketItemDao.getInstance().queryAddItems("ticketUid=?", new String[]{ticketAdd.getUid() + ""});

        assignGuiders(ticketAdd, ticketAddItems);
        extractMealFee(ticketAdd, ticketAddItems);

        return ticketAddItems;
    }

    /**
     * 为每个单品设置导购列表
     */
    private static void assignGuiders(SdkTicketAdd ticketAdd, List<SdkTicketAddItem> ticketAddItems) {
        List<SdkSaleGuider> sdkSaleGuiders = ticketAdd.getSaleGuiderList();
        // When the ticket has a guider list, each item gets a copy of every guider it lacks, with
        // commissions converted for that item and guider type. The contains check relies on
        // SdkSaleGuider equality, and the ticket's guider uid is cleared afterwards.
        if (ListUtils.isNotEmpty(sdkSaleGuiders)) {
            for (SdkTicketAddItem ticketAddItem : ticketAddItems) {
                List<SdkSaleGuider> itemGuiders = ticketAddItem.getSdkSaleGuiders();
                if (itemGuiders == null) {
                    itemGuiders = new ArrayList<>();
                }

                for (SdkSaleGuider sdkSaleGuider : sdkSaleGuiders) {
                    if (!itemGuiders.contains(sdkSaleGuider)) {
                        SdkSaleGuider guiderCopy = SaleGuiderCopier.copy(sdkSaleGuider);
                        guiderCopy.setSdkSchemeCommissions(SaleGuiderConverter.convert(ticketAddItem, guiderCopy.getGuiderType()));

                        itemGuiders.add(guiderCopy);
                    }
                }

                ticketAddItem.setSdkSaleGuiders(itemGuiders);

                // 清空
                ticketAdd.setGuiderUid(null);
            }
        } else {
            // Without a guider list, the single ticket guider uid is added to each item's uid
            // array unless already present. A null or 0 uid means there is nothing to assign.
            Long guiderUid = ticketAdd.getGuiderUid();
            if (guiderUid == null || guiderUid == 0) {
                return;
            }

            for (SdkTicketAddItem ticketAddItem : ticketAddItems) {
                Long[] guiderUidList = ticketAddItem.getGuiderUidList();
                if (guiderUidList == null) {
                    ticketAddItem.setGuiderUidList(new Long[]{guiderUid});
                } else {
                    boolean exist = false;

                    for (Long uid : guiderUidList) {
                        if (uid.equals(guiderUid)) {
                            exist = true;
                            break;
                        }
                    }

                    if (!exist) {
                        // The array is copied one slot longer and the uid is placed in the last
                        // slot, so [5, 8] plus 9 becomes [5, 8, 9].
                        Long[] extendedUids = Arrays.copyOf(guiderUidList, guiderUidList.length + 1);
                        extendedUids[extendedUids.length - 1] = guiderUid;
                        ticketAddItem.setGuiderUidList(extendedUids);
                    }
                }
            }
        }
    }

    private static void extractMealFee(SdkTicketAdd ticketAdd, List<SdkTicketAddItem> ticketAddItems) {
        // Only the first item carrying the fixed meal-fee product uid is converted. Its price,
        // quantity and total become the ticket's meal fee, and the item is removed through the
        // iterator so the list can shrink during the walk.
        Iterator<SdkTicketAddItem> it = ticketAddItems.iterator();

        while (it.hasNext()) {
            SdkTicketAddItem ticketAddItem = it.next();
            if (ticketAddItem.getProductUid() != 999912388869479999L) {
                continue;
            }

            // 找到手工餐费
            SdkTicketMealFee ticketMealFee = new SdkTicketMealFee();
            ticketMealFee.setMealfee(ticketAddItem.getSellPrice());
            ticketMealFee.setQuantity(ticketAddItem.getQuantity());
            ticketMealFee.setTotalMealFee(ticketAddItem.getTotalAmount());

            ticketAdd.setTicketMealFee(ticketMealFee);

            it.remove();
            break;
        }
    }
}
