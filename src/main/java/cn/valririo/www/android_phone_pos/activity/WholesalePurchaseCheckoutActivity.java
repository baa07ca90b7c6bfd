/*
 * Checkout screen for a supplier purchase order: it shows the cart total, lets the user pick a
 * payment type through a selector screen, and submits the cart as a pending or an in-stock order.
 * submitOrder builds the request from the in-memory cart and WholesaleState and keeps it in
 * purchaseOrder. onHttpResponse matches the tagged reply, builds print data from the returned JSON
 * when printing is checked, updates local stock for in-stock orders and posts a LoadingEvent.
 * onLoadingEvent then clears the session and prints or finishes with RESULT_OK. Both bus handlers
 * depend on registerBus having run in onCreate.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.hangorder.TicketStockUpdater;
import app.checkout.sale.SaleState;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import app.common.util.ZdwlApiClient;
import app.common.util.WholesaleOrderApi;
import app.common.util.WholesalePrefs;
import app.common.util.WholesalePrintLayout;
import app.common.util.WholesaleState;
import cn.valririo.www.database.ProductDao;
import app.data.dao.ProductExtBarcodeDao;
import app.data.dao.WholesaleShoppingCartDb;
import app.log.Logger;
import app.util.NumberUtils;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.sync.entity.SyncProductExtBarcodes;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.WholesaleBillPrintData;
import cn.valririo.www.vo.WholesaleCreatePurchaseOrder;
import cn.valririo.www.vo.WholesaleCustomer;
import cn.valririo.www.vo.WholesaleProductOrderItem;
import cn.valririo.www.vo.WholesalePurchaseOrderItem;
import cn.valririo.www.vo.WholesalePurchaseReceipt;
import cn.valririo.www.vo.WholesaleSupplier;

import com.andreabaccega.widget.FormEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class WholesalePurchaseCheckoutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Lazily created map from view id to looked-up view, used only by findCachedView.
     */
    private HashMap viewCache;
    private LoadingDialog loadingDialog;
    private String[] payTypeNames;
    /**
     * Set in onHttpResponse only when the print box is checked; while null, onLoadingEvent
     * finishes without printing.
     */
    private WholesaleBillPrintData printData;
    /**
     * Request last sent by submitOrder; buildPrintData reads its lines and amounts, so it must
     * only run after a submit.
     */
    private WholesaleCreatePurchaseOrder purchaseOrder;
    /**
     * Buy type of the last submit, kept because the reply arrives later and uses it to pick the
     * success message and whether stock is updated.
     */
    private int stockMode;
    /**
     * Sale state whose totalDiscount fills both amount fields and becomes the order total.
     */
    private final SaleState sellingData = RamState.sessionData.saleData;
    /**
     * Index into both payTypeNames and payTypeCodes; the default 3 needs both arrays to hold at
     * least four entries.
     */
    private int payTypeIndex = 3;
    private int[] payTypeCodes;

    /**
     * Looks a view up once and reuses it; a null result is stored too but reads back as a miss, so
     * an id absent from the layout is looked up again on every call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View found = findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), found);
            return found;
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The base activity may have aborted creation already
        if (this.restored) {
            return;
        }
        setContentView(R.layout.wholesale_activity_supplier_checkout);
        initBaseView();
        // Subscribing here is what lets onHttpResponse and onLoadingEvent receive this screen's
        // bus events.
        registerBus();
        // Names and codes are read with the same index, so the two arrays must stay the same
        // length and order.
        this.payTypeNames = AndroidUtil.getStringArray(R.array.wholesalePayTypeName);
        this.payTypeCodes = AndroidUtil.getIntArray(R.array.wholesalePayTypeCode);
        initViews();
    }

    /**
     * Wires the three clickable views to onClick and prefills both the amount due and the editable
     * paid amount with totalDiscount.
     */
    private final void initViews() {
        ((TextView) findCachedView(R.id.titleTv)).setText(R.string.wholesale_title_supplier_checkout);
        ImageView rightIv = (ImageView) findCachedView(R.id.rightIv);
        rightIv.setVisibility(View.INVISIBLE);
        ((Button) findCachedView(R.id.beStockBtn)).setOnClickListener(this);
        ((Button) findCachedView(R.id.inStockBtn)).setOnClickListener(this);
        ((LinearLayout) findCachedView(R.id.payMethodLl)).setOnClickListener(this);
        TextView needPayAmountTv = (TextView) findCachedView(R.id.needPayAmountTv);
        needPayAmountTv.setText(NumberUtils.formatDefault(this.sellingData.totalDiscount));
        ((FormEditText) findCachedView(R.id.realPayEt)).setText(NumberUtils.formatDefault(this.sellingData.totalDiscount));
        TextView payMethodTv = (TextView) findCachedView(R.id.payMethodTv);
        payMethodTv.setText(this.payTypeNames[this.payTypeIndex]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1017 is the code onClick uses for the payment selector; the chosen position comes back
        // in defaultPosition, and the current index is kept when that extra is missing.
        if (requestCode == 1017) {
            if (resultCode == RESULT_OK && data != null) {
                this.payTypeIndex = data.getIntExtra("defaultPosition", this.payTypeIndex);
                TextView payMethodTv = (TextView) findCachedView(R.id.payMethodTv);
                payMethodTv.setText(this.payTypeNames[this.payTypeIndex]);
            }
            return;
        }
        // Other codes except 2030 are ignored; a 2030 reply closes this screen with RESULT_OK
        // whatever its result code.
        if (requestCode != 2030) {
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        // A null view yields a null id, which matches no branch and does nothing.
        Integer viewId = view != null ? Integer.valueOf(view.getId()) : null;
        if (viewId != null && viewId.intValue() == R.id.beStockBtn) {
            // The mode is stored before submitting because onHttpResponse needs it when the
            // asynchronous reply arrives.
            this.stockMode = 0;
            submitOrder(0);
            return;
        }
        if (viewId != null && viewId.intValue() == R.id.inStockBtn) {
            this.stockMode = 1;
            submitOrder(1);
            return;
        }
        if (viewId != null && viewId.intValue() == R.id.payMethodLl) {
            // Opens the selector with the current index preselected; its reply is handled under
            // request code 1017 in onActivityResult.
            Intent intent = new Intent(this, WholesaleSingleSelector.class);
            intent.putExtra("title", getString(R.string.choose_payment_type));
            intent.putExtra("defaultPosition", this.payTypeIndex);
            intent.putExtra("value_array", this.payTypeNames);
            startActivityForResult(intent, 1017);
        }
    }

    @Subscribe
    public final void onLoadingEvent(LoadingEvent event) {
        // Acts only on this screen's createPurchaseOrder tag with callback code 1.
        if ((this.logTag + "createPurchaseOrder").equals(event.getTag()) && event.getCallBackCode() == 1) {
            // Clearing comes after onHttpResponse has already passed productList to
            // TicketStockUpdater, since clearSelling empties the cart that stock update reads.
            clearSession();
            WholesaleBillPrintData wholesaleBillPrintData = this.printData;
            if (wholesaleBillPrintData != null) {
                // In this branch the screen is closed by the onLocalPrint callback rather than
                // directly.
                WholesalePrintLayout.printBillWithCallback(this.activeInstance, wholesaleBillPrintData, new WholesalePrintLayout.Callback() {
                    @Override
                    public final void onLocalPrint() {
                        WholesalePurchaseCheckoutActivity.this.setResult(RESULT_OK);
                        WholesalePurchaseCheckoutActivity.this.finish();
                    }
                });
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Subscribe
    public final void onHttpResponse(ApiRespondData<?> data) {
        try {
            String respondTag = data.getTag();
            // Replies whose tag was not added through addRequestTag are ignored.
            if (this.requestTags.contains(respondTag)) {
                if (data.isSuccess()) {
                    if ((this.logTag + "createPurchaseOrder").equals(respondTag)) {
                        CheckBox printCb = (CheckBox) findCachedView(R.id.printCb);
                        // Print data is built now, while purchaseOrder and the reply's result
                        // object are at hand; a missing key makes getJSONObject or getString throw
                        // JSONException, which escapes unchecked.
                        if (printCb.isChecked()) {
                            JSONObject result = new JSONObject(data.getRawJson()).getJSONObject("result");
                            JSONObject productPurchaseJson = result.getJSONObject("productPurchase");
                            JSONObject supplierRetailExtJson = result.getJSONObject("supplierRetailExt");
                            String orderNumber = productPurchaseJson.getString("orderNumber");
                            String createDate = productPurchaseJson.getString("createdDatetime");
                            BigDecimal unSettlement = NumberUtils.parseDecimal(supplierRetailExtJson.getString("unSettlementAmount"));
                            Logger.debug("orderNumber ==", orderNumber, "==createdDatetime ==", createDate, "== unSettlementAmount==", unSettlement);
                            this.printData = buildPrintData(orderNumber, createDate, unSettlement);
                        }
                        // An order put in stock (buy type 1) adds its quantities to the till's
                        // stock, as the server does; a pending one (0) moves none.
                        if (this.stockMode == 1) {
                            TicketStockUpdater.updateStock(RamState.sessionData.saleData.productList, false);
                        }
                        // Posts a status-1 event under the request tag, with the in-stock or
                        // pending success message chosen by stockMode.
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(respondTag);
                        loadingEvent.setStatus(1);
                        loadingEvent.setType(0);
                        loadingEvent.setMsg(this.stockMode == 1 ? AndroidUtil.getString(R.string.wholesale_create_stock_order_success) : AndroidUtil.getString(R.string.wholesale_create_be_stock_order_success));
                        BusProvider.getInstance().post(loadingEvent);
                        return;
                    }
                    return;
                }
                // A failure without a Volley error carries server messages and is posted as a
                // status-2 event; a Volley error instead dismisses the dialog and shows the
                // network error only while the activity is active.
                if ((this.logTag + "createPurchaseOrder").equals(respondTag)) {
                    if (data.getVolleyError() == null) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(respondTag);
                        loadingEvent.setStatus(2);
                        loadingEvent.setType(0);
                        loadingEvent.setMsg(data.getAllErrorMessage());
                        BusProvider.getInstance().post(loadingEvent);
                        return;
                    }
                    this.loadingDialog.dismissAllowingStateLoss();
                    if (this.isActive) {
                        NetworkErrorHandler.getInstance().show(this);
                    }
                }
            }
        } catch (JSONException e) {
            // The original JSONException is rethrown without being wrapped.
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds one line per cart product using its shown price as purchase price, adds zero-quantity
     * lines from buildAttributeItems, sends the request under a per-activity tag and shows a
     * loading dialog; the reply comes back through onHttpResponse.
     */
    private final void submitOrder(int buyType) {
        ArrayList<WholesalePurchaseOrderItem> items = new ArrayList<>();
        for (Product product : RamState.sessionData.saleData.productList) {
            WholesalePurchaseOrderItem wholesalePurchaseOrderItem = new WholesalePurchaseOrderItem();
            SdkProduct sdkProduct = product.getSdkProduct();
            wholesalePurchaseOrderItem.productUid = sdkProduct.getUid();
            wholesalePurchaseOrderItem.quantity = product.getQty();
            wholesalePurchaseOrderItem.purchasePrice = product.getShowSellPrice();
            wholesalePurchaseOrderItem.sellPrice = sdkProduct.getSellPrice();
            wholesalePurchaseOrderItem.productUnitUid = sdkProduct.getBaseUnit().getSyncProductUnit().getUid();
            wholesalePurchaseOrderItem.remark = product.getRemarks();
            items.add(wholesalePurchaseOrderItem);
            // Example: cart product 10 with attribute5 set and base unit 7 gets a zero-quantity
            // line for enabled product 11 sharing attribute5 and unit 7, while one with unit 8 is
            // skipped; a sibling that is also in the cart gets this extra zero line as well.
            if (!TextUtils.isEmpty(sdkProduct.getAttribute5())) {
                String attribute5 = sdkProduct.getAttribute5();
                long uid = sdkProduct.getUid();
                long unitUid = sdkProduct.getBaseUnit().getSyncProductUnit().getUid();
                BigDecimal showSellPrice = product.getShowSellPrice();
                items.addAll(buildAttributeItems(attribute5, uid, unitUid, showSellPrice));
            }
        }
        String sn = null;
        // The stored receipt's order number is sent only while WholesaleState is not loaded and a
        // receipt exists; otherwise sn stays null.
        if (!WholesaleState.Companion.isLoaded()) {
            WholesalePurchaseReceipt purchaseReceipt = WholesaleState.Companion.getPurchaseReceipt();
            if (purchaseReceipt != null) {
                sn = purchaseReceipt.getOrderNumber();
            }
        }
        BigDecimal amount = this.sellingData.totalDiscount;
        BigDecimal allQty = this.sellingData.dueAmount;
        EditText realPayEt = (FormEditText) findCachedView(R.id.realPayEt);
        // The paid amount is whatever the user left in realPayEt, which initViews prefilled with
        // totalDiscount.
        BigDecimal paidMoney = NumberUtils.parseDecimal(realPayEt.getText().toString());
        String payTypeName = this.payTypeNames[this.payTypeIndex];
        int payTypeCode = this.payTypeCodes[this.payTypeIndex];
        WholesaleSupplier wholesaleSupplier = WholesaleState.Companion.getSupplier();
        Long supplierUid = wholesaleSupplier.uid;
        long cashierUid = RamState.cashierData.getLoginCashier().getUid();
        int buyPricePreference = WholesalePrefs.INSTANCE.getPurchasePriceUpdateMode();
        CheckBox printCb = (CheckBox) findCachedView(R.id.printCb);
        int isPrint = printCb.isChecked() ? 1 : 0;
        EditText remarkEt = (EditText) findCachedView(R.id.remarkEt);
        String remark = remarkEt.getText().toString();
        this.purchaseOrder = new WholesaleCreatePurchaseOrder(amount, allQty, paidMoney, payTypeName, payTypeCode, buyType, supplierUid, cashierUid, buyPricePreference, isPrint, remark, sn, items);
        // onHttpResponse and onLoadingEvent compare against this same logTag-plus-suffix string,
        // so all three must change together.
        String orderTag = this.logTag + "createPurchaseOrder";
        WholesaleOrderApi.INSTANCE.createProductPurchaseOrder(this.purchaseOrder, orderTag);
        // Registering the tag is what lets onHttpResponse accept the reply.
        addRequestTag(orderTag);
        LoadingDialog dialog = LoadingDialog.getInstance(orderTag, buyType == 1 ? AndroidUtil.getString(R.string.wholesale_create_stock_ing) : AndroidUtil.getString(R.string.wholesale_create_be_stock_ing));
        this.loadingDialog = dialog;
        dialog.show(this);
    }

    // Other enabled products sharing attribute5 and the same base unit are added with zero quantity
    private final ArrayList<WholesalePurchaseOrderItem> buildAttributeItems(String attribute5, long uid, long unitUid, BigDecimal showSellPrice) {
        // Besides the zero quantity, each added line gets only the uid and the caller's shown
        // price; sellPrice, unit uid and remark stay unset, and products with no base unit are
        // skipped.
        ArrayList<WholesalePurchaseOrderItem> items = new ArrayList<>();
        List<SdkProduct> queryList = ProductDao.getInstance().queryList("attribute5=? AND enable=1", new String[]{attribute5});
        for (SdkProduct sdkProduct : queryList) {
            if (sdkProduct.getBaseUnit() != null) {
                if (sdkProduct.getBaseUnit().getSyncProductUnit().getUid() == unitUid && sdkProduct.getUid() != uid) {
                    WholesalePurchaseOrderItem wholesalePurchaseOrderItem = new WholesalePurchaseOrderItem();
                    wholesalePurchaseOrderItem.productUid = sdkProduct.getUid();
                    wholesalePurchaseOrderItem.quantity = BigDecimal.ZERO;
                    wholesalePurchaseOrderItem.purchasePrice = showSellPrice;
                    items.add(wholesalePurchaseOrderItem);
                }
            }
        }
        return items;
    }

    /**
     * Builds the bill from purchaseOrder plus the server's order number, date and unsettled
     * amount, presenting the supplier as the customer with balance fixed at zero; a missing
     * supplier address, name or phone becomes an empty string.
     */
    private final WholesaleBillPrintData buildPrintData(String orderSn, String dateStr, BigDecimal unSettlement) {
        String address;
        String supplierName;
        String tel;
        WholesaleBillPrintData wholesaleBillPrintData = new WholesaleBillPrintData();
        WholesaleSupplier wholesaleSupplier3 = WholesaleState.Companion.getSupplier();
        if (wholesaleSupplier3 == null || (address = wholesaleSupplier3.address) == null) {
            address = "";
        }
        BigDecimal balance = BigDecimal.ZERO;
        WholesaleSupplier wholesaleSupplier2 = WholesaleState.Companion.getSupplier();
        if (wholesaleSupplier2 == null || (supplierName = wholesaleSupplier2.name) == null) {
            supplierName = "";
        }
        WholesaleSupplier wholesaleSupplier = WholesaleState.Companion.getSupplier();
        if (wholesaleSupplier == null || (tel = wholesaleSupplier.tel) == null) {
            tel = "";
        }
        long supplierUid = WholesaleState.Companion.getSupplier().uid;
        WholesaleCustomer wholesaleCustomer = new WholesaleCustomer(address, balance, unSettlement, supplierName, null, tel, supplierUid, 0, null, null, null);
        int size = this.purchaseOrder.getProductPurchaseRecordList().size();
        ArrayList<WholesaleProductOrderItem> orderItems = new ArrayList<>(size);
        for (WholesalePurchaseOrderItem wholesalePurchaseOrderItem : this.purchaseOrder.getProductPurchaseRecordList()) {
            // Zero-quantity lines, such as those from buildAttributeItems, are left off the bill.
            if (wholesalePurchaseOrderItem.quantity.compareTo(BigDecimal.ZERO) != 0) {
                WholesaleProductOrderItem wholesaleProductOrderItem = new WholesaleProductOrderItem();
                SdkProduct sdkProduct = ProductDao.getInstance().getByUid(wholesalePurchaseOrderItem.productUid);
                // A uid not found in the local product table still adds a blank line to the bill.
                if (sdkProduct != null) {
                    SyncProductExtBarcodes extBarcodes = ProductExtBarcodeDao.getInstance().getByProductUid(sdkProduct.getUid());
                    if (extBarcodes != null) {
                        wholesaleProductOrderItem.productBarcode = extBarcodes.getExtBarcode();
                    }
                    wholesaleProductOrderItem.setProductName(sdkProduct.getName());
                    wholesaleProductOrderItem.goodsNo = sdkProduct.getAttribute4();
                    wholesaleProductOrderItem.specification = ZdwlApiClient.instance.getProductDisplayName(sdkProduct);
                    wholesaleProductOrderItem.setShopSellPrice(wholesalePurchaseOrderItem.purchasePrice);
                    wholesaleProductOrderItem.setProductQuantity(wholesalePurchaseOrderItem.quantity);
                    if (sdkProduct.getBaseUnit() != null) {
                        wholesaleProductOrderItem.unit = sdkProduct.getBaseUnit().getSyncProductUnit().getName();
                    }
                    // Line total is purchase price times quantity, e.g. 2.50 × 4 = 10.00.
                    wholesaleProductOrderItem.setProductTotalAmount(wholesalePurchaseOrderItem.purchasePrice.multiply(wholesalePurchaseOrderItem.quantity));
                }
                orderItems.add(wholesaleProductOrderItem);
            }
        }
        wholesaleBillPrintData.setWholesaleCustomer(wholesaleCustomer);
        wholesaleBillPrintData.setProductOrderItems(orderItems);
        wholesaleBillPrintData.setSn(orderSn);
        wholesaleBillPrintData.setDateTime(dateStr);
        // The order total fills both the total and the original amount, so the two always match.
        wholesaleBillPrintData.setTotalAmount(this.purchaseOrder.getTotalAmount());
        wholesaleBillPrintData.setOriginalAmount(this.purchaseOrder.getTotalAmount());
        wholesaleBillPrintData.setReceivedAmount(this.purchaseOrder.getReceivedAmount());
        wholesaleBillPrintData.setJobNumber(RamState.cashierData.getLoginCashier().getJobNumber());
        wholesaleBillPrintData.setComment(this.purchaseOrder.getRemark());
        // Debt is total minus received, e.g. a total of 100 with 60 received gives 40; paying more
        // than the total gives a negative debt.
        wholesaleBillPrintData.setDebtAmount(wholesaleBillPrintData.getTotalAmount().subtract(wholesaleBillPrintData.getReceivedAmount()));
        // Template 5 is used while WholesaleState is loaded, 1 otherwise; this is the same flag
        // that decided whether submitOrder sent a receipt number.
        if (WholesaleState.Companion.isLoaded()) {
            wholesaleBillPrintData.setTemplateType(5);
        } else {
            wholesaleBillPrintData.setTemplateType(1);
        }
        return wholesaleBillPrintData;
    }

    /**
     * Resets the purchase flow: it empties the cart in memory, deletes mode-1 cart rows, marks the
     * cart cleared, drops the supplier, receipt and loaded flag, then posts a type-19 refresh.
     */
    private final void clearSession() {
        RamState.sessionData.clearSelling(true);
        WholesaleShoppingCartDb.getInstance().deleteByMode(1);
        RamState.sessionData.setCartCleared(true);
        WholesaleState.Companion.setSupplier(null);
        WholesaleState.Companion.setPurchaseReceipt(null);
        WholesaleState.Companion.setLoaded(false);
        RefreshEvent refreshEvent = new RefreshEvent();
        refreshEvent.setType(19);
        BusProvider.getInstance().post(refreshEvent);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
