/*
 * Turns the current sale held in RamState into wholesale order requests for the store API, and
 * edits the sale's basket list. placeWholesaleOrder fills a WholeSaleOrder from the session's
 * customer, totals and two product lists, converting each product with buildBasketItem. It then
 * copies the order's fields into a parameter map that starts from ApiUrls.CachedValues, and posts
 * it. completeWholesaleOrder looks up the local ticket saved under a web order number and posts
 * that ticket's payments and totals with the number. Every method reads shared static session
 * state: the account and current warehouse user must be set before ordering, while the customer
 * may be null.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.content.Context;
import android.text.TextUtils;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiClient;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.WholeSaleBasketItem;
import cn.valririo.www.vo.WholeSaleOrder;
import cn.valririo.www.vo.WholeSalePlaceOrderResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and posts wholesale order requests from the selection held in RamState. Both request
 * methods cast the Context to ApiCallback, so callers must pass a context that implements it.
 */
public class WholesaleOrderHelper {

    /**
     * 提交批发订单
     *
     * @param comment
     * @param remarks
     * @param stockFlowType
     * @param sdkGuider
     * @param ignoreStock
     * @param getStockBack
     */
    public static void placeWholesaleOrder(Context context, String comment, String remarks, int stockFlowType, SdkGuider sdkGuider, boolean ignoreStock, boolean getStockBack) {
        // The order object is only a staging step. It is never posted itself; each field is copied
        // into the request map below, so a new field reaches the server only if it is also put
        // into the map.
        WholeSaleOrder wholeSaleOrder = new WholeSaleOrder();
        wholeSaleOrder.setStoreAccount(RamState.account.getAccount());
        SdkCustomer sdkCustomer = RamState.sessionData.saleData.customer;
        // With a customer, a blank address, name or phone becomes the un_write text and a blank
        // number becomes "". Without one, the name is the not_customer text and customerNumber is
        // never set.
        if (sdkCustomer != null) {
            wholeSaleOrder.setAddress(TextUtils.isEmpty(sdkCustomer.getAddress()) ? context.getString(R.string.un_write) : sdkCustomer.getAddress());
            wholeSaleOrder.setName(TextUtils.isEmpty(sdkCustomer.getName()) ? context.getString(R.string.un_write) : sdkCustomer.getName());
            wholeSaleOrder.setTel(TextUtils.isEmpty(sdkCustomer.getTel()) ? context.getString(R.string.un_write) : sdkCustomer.getTel());
            wholeSaleOrder.setCustomerNumber(TextUtils.isEmpty(sdkCustomer.getNumber()) ? "" : sdkCustomer.getNumber());
        } else {
            wholeSaleOrder.setAddress(context.getString(R.string.un_write));
            wholeSaleOrder.setName(context.getString(R.string.not_customer));
            wholeSaleOrder.setTel(context.getString(R.string.un_write));
        }

        wholeSaleOrder.setPaymentMethod("AfterPay");
        // The total is taken as is from saleData.totalDiscount, while the original price is summed
        // from the products below.
        wholeSaleOrder.setTotalAmount(RamState.sessionData.saleData.totalDiscount);
        // Starting from zero means an empty productList gives an original price of 0.
        BigDecimal originalPrice = BigDecimal.ZERO;
        List<Product> products = RamState.sessionData.saleData.productList;
        // Original price sums the original amounts of productList items only.
        for (Product item : products) {
            originalPrice = originalPrice.add(item.getOriginalAmount());
        }

        wholeSaleOrder.setOriginalPrice(originalPrice);
        // A null comment or remarks becomes an empty string, so neither key is sent as null.
        String internalRemarks = remarks == null ? "" : remarks;
        wholeSaleOrder.setComment(comment == null ? "" : comment);
        wholeSaleOrder.setInternalRemarks(internalRemarks);
        wholeSaleOrder.setOrderSource("ZIYING_WHOLESALE");
        wholeSaleOrder.setStockFlowType(stockFlowType);
        // currentRepertoryUser is read without a check, so it must be set before an order is
        // placed.
        wholeSaleOrder.setWarehouseUserId(RamState.sessionData.currentRepertoryUser.getUserId());
        wholeSaleOrder.setPayType(1);
        // A stock-return order gets refund status 3 and leaves isOnlinePaymentCompleted unset. Any
        // other order marks online payment as completed with 1.
        if (getStockBack) {
            wholeSaleOrder.setRefundStauts(3);
        } else {
            wholeSaleOrder.setIsOnlinePaymentCompleted(1);
        }

        // Lines come from productList first, then from products, in that order.
        List<WholeSaleBasketItem> basketItems = new ArrayList<>(products.size());
        for (Product item : products) {
            WholeSaleBasketItem basketItem = buildBasketItem(item);
            basketItems.add(basketItem);
        }

        // products is the basket list that removeFromBasket edits.
        for (Product product : RamState.sessionData.saleData.products) {
            basketItems.add(buildBasketItem(product));
        }


        wholeSaleOrder.setBasketItems(basketItems);

        // The copy constructor gives each request its own map, so the entries put below never
        // change the shared ApiUrls.CachedValues.
        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1_02/wholesale/placeorder");
        Map<String, Object> parameters = new HashMap<String, Object>(ApiUrls.CachedValues);
        parameters.put("storeAccount", wholeSaleOrder.getStoreAccount());
        parameters.put("address", wholeSaleOrder.getAddress() == null ? "" : wholeSaleOrder.getAddress());
        parameters.put("name", wholeSaleOrder.getName() == null ? "" : wholeSaleOrder.getName());
        parameters.put("tel", wholeSaleOrder.getTel() == null ? "" : wholeSaleOrder.getTel());
        parameters.put("comment", "" +wholeSaleOrder .getComment());
        parameters.put("customerNumber", wholeSaleOrder.getCustomerNumber());
        parameters.put("paymentMethod", wholeSaleOrder.getPaymentMethod());
        parameters.put("totalAmount", wholeSaleOrder.getTotalAmount());
        parameters.put("originalPrice", wholeSaleOrder.getOriginalPrice());
        parameters.put("shippingFee", wholeSaleOrder.getShippingFee());
        parameters.put("orderSource", wholeSaleOrder.getOrderSource());
        // For a stock return the posted stockFlowType is forced to 2, whatever value was passed
        // in; the order object keeps the passed value.
        parameters.put("stockFlowType", getStockBack ? 2 : wholeSaleOrder.getStockFlowType());
        parameters.put("warehouseUserId", wholeSaleOrder.getWarehouseUserId());
        parameters.put("basketItems", wholeSaleOrder.getBasketItems());
        parameters.put("isOnlinePaymentCompleted", wholeSaleOrder.getIsOnlinePaymentCompleted());
        parameters.put("payType", wholeSaleOrder.getPayType());
        // sdkGuider is read without a check, so callers must pass one.
        parameters.put("guiderUid", sdkGuider.getUid());
        parameters.put("internalRemarks", wholeSaleOrder.getInternalRemarks());
        // ignoreStock and refundStauts are only present when their flag is set; otherwise the keys
        // are absent rather than sent as 0.
        if (ignoreStock) {
            parameters.put("ignoreStock", 1);
        }
        if (getStockBack) {
            parameters.put("refundStauts", wholeSaleOrder.getRefundStauts());
        }
        // The post passes no response class and uses code 21; the reply goes to the context, cast
        // to ApiCallback.
        ApiClient.post(url, context, parameters, null, 21,
                (ApiCallback) context);
    }

    /**
     * Maps one product to a basket line. The manual sell price is the unit price: amount divided
     * by quantity to 3 places, rounding half up. For example, amount 10 and quantity 3 give 3.333.
     * A zero or negative quantity gives 0 instead of dividing.
     */
    private static WholeSaleBasketItem buildBasketItem(Product product) {
        SdkProduct sdkProduct = product.getSdkProduct();
        WholeSaleBasketItem basketItem = new WholeSaleBasketItem();
        BigDecimal listPrice = product.getQty().compareTo(BigDecimal.ZERO) > 0 ? product.getAmount().divide(product.getQty(), 3, RoundingMode.HALF_UP) : BigDecimal.ZERO;
        basketItem.setManualSellPrice(listPrice);
        basketItem.setProductUid(sdkProduct.getUid());
        basketItem.setQuantity(product.getQty());
        basketItem.setProductName(sdkProduct.getName());
        String unit = null;
        // The unit is the name of the base unit's synced unit. If several units are marked base,
        // the last one that has a synced unit wins. With none, the unit is sent as null.
        List<SdkProductUnit> sdkProductUnits = sdkProduct.getSdkProductUnits();
        if (sdkProductUnits != null && sdkProductUnits.size() > 0) {
            for (SdkProductUnit sdkProductUnit : sdkProductUnits) {
                if (sdkProductUnit.isBase()) {
                    if (sdkProductUnit.getSyncProductUnit() != null) {
                        unit = sdkProductUnit.getSyncProductUnit().getName();
                    }
                }
            }
        }
        basketItem.setUnit(unit);

        // Tag uids keep the order of the tags. With no tags, the selected-tag list is never set on
        // the line.
        List<SdkProductAttribute> tags = product.getTags();
        if (tags != null && tags.size() > 0) {
            List<Long> selectedProductTagUids = new ArrayList<>(tags.size());
            for (SdkProductAttribute productAttribute : tags) {
                selectedProductTagUids.add(productAttribute.getUid());
            }

            basketItem.setSelectedProductTagUids(selectedProductTagUids);
        }
        basketItem.setComment(product.getRemarks());
        return basketItem;
    }

    /**
     * 完成订货操作
     *
     * @param webOrderId
     */
    public static void completeWholesaleOrder(String webOrderId, Context context) {
        // Only the first ticket saved under this webOrderNo is used. When none is found, the
        // request carries just webOrderNo and the cached values.
        List<SdkTicketAdd> sdkTicketAdds = TicketDao.getInstance().query("webOrderNo=?", new String[]{webOrderId});
        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1_02/wholesale/CompleteOrder");
        Map<String, Object> parameters = new HashMap<String, Object>(ApiUrls.CachedValues);
        if (sdkTicketAdds != null && sdkTicketAdds.size() > 0) {
            SdkTicketAdd sdkTicketAdd = sdkTicketAdds.get(0);
            parameters.put("ticketpayments", sdkTicketAdd.getSdkTicketpayments());
            parameters.put("totalAmount", sdkTicketAdd.getTotalAmount());
            parameters.put("totalProfit", sdkTicketAdd.getTotalProfit());
            parameters.put("taxFee", sdkTicketAdd.getTaxFee());
        }

        parameters.put("webOrderNo", webOrderId);
        // Unlike the place-order post, this reply is parsed as WholeSalePlaceOrderResponse and
        // uses code 22.
        ApiClient.post(url, context, parameters, WholeSalePlaceOrderResponse.class, 22,
                (ApiCallback) context);
    }

    public static void removeFromBasket(Product product) {
        // Products match by the barcode of their SdkProduct, not by identity, and only the first
        // match is removed. Breaking right after remove stops the for-each iterator before it
        // steps over the changed list, which could otherwise throw
        // ConcurrentModificationException.
        for (Product basketProduct : RamState.sessionData.saleData.products) {
            if (basketProduct.getSdkProduct().getBarcode().equals(product.getSdkProduct().getBarcode())) {
                RamState.sessionData.saleData.products.remove(basketProduct);
                break;
            }
        }
    }
}
