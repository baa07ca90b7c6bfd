/*
 * Turns the in-memory sale cart into one wholesale order, sends it, and finishes the sale on the
 * device. onCreate loads the pay type names and the request tag, and initViews fills the form with
 * the amount due. onClick either opens the pay type selector (request 1017) or calls submitOrder,
 * which builds the order items and sends the order under orderTag. onHttpResponse accepts only
 * that tag's answer, then builds print data, updates stock, clears the cart and sale state, and
 * prints if asked. The order field links submitOrder to the response handler, which prints from
 * the values that were sent.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.checkout.sale.SaleState;
import app.common.util.WholesaleOrderApi;
import app.common.util.WholesalePrintLayout;
import app.data.dao.WholesaleShoppingCartDb;
import app.util.NumberUtils;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.android_phone_pos.wholesale.WholesaleState;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hangorder.TicketStockUpdater;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.WholesaleBillPrintData;
import cn.valririo.www.vo.WholesaleCreateOrder;
import cn.valririo.www.vo.WholesaleCreateOrderResult;
import cn.valririo.www.vo.WholesaleCustomer;
import cn.valririo.www.vo.WholesaleProductOrderItem;
import cn.valririo.www.vo.WholesaleReceipt;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Checkout of the wholesale sale cart (opened from the shopping cart with request code 1013): the
 * amount due, the amount received, the pay type, a remark and whether to print. Confirming sends
 * the sale order (createProductOrderOrTicket) for the current customer; on success the stock is
 * updated, the cart and the wholesale sale state are cleared, the bill is printed if asked for,
 * and the screen closes with RESULT_OK. It uses the same form as the supplier checkout.
 */
public final class WholesaleCheckoutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken once, when the activity is built; the cart lines and totals are read from it live at
     * each use.
     */
    private final SaleState sellingData = RamState.sessionData.saleData;
    /**
     * The chosen name itself, not a code, is what the order carries.
     */
    private String[] payTypeNames;
    private int[] payTypeCodes;
    /** Position in the parallel pay type arrays; starts on cash. */
    private int payTypeIndex = 0;
    /**
     * Set by submitOrder and read back in onHttpResponse and buildPrintData, so the print shows
     * exactly what was sent.
     */
    private WholesaleCreateOrder order;
    private LoadingDialog loadingDialog;
    /**
     * Derived from logTag so this screen's answers are told apart from other requests on the
     * shared bus.
     */
    private String orderTag;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With a restored instance no view, bus or tag is set up, so none of the fields below are
        // filled.
        if (this.restored) {
            return;
        }
        setContentView(R.layout.wholesale_activity_supplier_checkout);
        initBaseView();
        // Needed before any order is sent, or the answer never reaches onHttpResponse.
        registerBus();
        this.payTypeNames = AndroidUtil.getStringArray(R.array.wholesalePayTypeName);
        this.payTypeCodes = AndroidUtil.getIntArray(R.array.wholesalePayTypeCode);
        // Must be set before submitOrder or onHttpResponse can run, since both use it without a
        // null check.
        this.orderTag = this.logTag + "createOrder";
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.titleTv)).setText(R.string.order_checkout);
        ((ImageView) findViewById(R.id.rightIv)).setVisibility(View.INVISIBLE);
        // A sale has one way to finish: the stock buttons of the purchase form become one confirm
        // button.
        findViewById(R.id.beStockBtn).setVisibility(View.GONE);
        // The purchase form's stock-in button is reused as the sale's confirm button.
        Button confirmBtn = findViewById(R.id.inStockBtn);
        confirmBtn.setText(R.string.confirm);
        confirmBtn.setOnClickListener(this);
        findViewById(R.id.payMethodLl).setOnClickListener(this);
        // Formatted once when the screen opens; it is not recomputed here if the cart changes
        // afterwards.
        String due = NumberUtils.formatDefault(dueAmount());
        ((TextView) findViewById(R.id.needPayAmountTv)).setText(due);
        // An untouched field means the customer pays the whole amount.
        ((EditText) findViewById(R.id.realPayEt)).setText(due);
        ((TextView) findViewById(R.id.payMethodTv)).setText(this.payTypeNames[this.payTypeIndex]);
    }

    /** The cart total; when it has not been calculated, the sum of the line amounts. */
    private BigDecimal dueAmount() {
        // A stored total wins even when it differs from the line sum.
        if (this.sellingData.totalAmount != null) {
            return this.sellingData.totalAmount;
        }
        BigDecimal sum = BigDecimal.ZERO;
        // Lines with a null amount are skipped: amounts 10.00, null and 5.50 give 15.50.
        for (Product product : this.sellingData.productList) {
            if (product.getAmount() != null) {
                sum = sum.add(product.getAmount());
            }
        }
        return sum;
    }

    /** The sum of the lines at their list prices (before changed prices and discounts). */
    private BigDecimal originalAmount() {
        BigDecimal sum = BigDecimal.ZERO;
        for (Product product : this.sellingData.productList) {
            SdkProduct sdkProduct = product.getSdkProduct();
            // The product's own sell price is preferred over the shown one; with qty 3 at 4.00 the
            // line adds 12.00, and a line missing price or quantity adds nothing.
            BigDecimal price = sdkProduct != null && sdkProduct.getSellPrice() != null ? sdkProduct.getSellPrice() : product.getShowSellPrice();
            if (price != null && product.getQty() != null) {
                sum = sum.add(price.multiply(product.getQty()));
            }
        }
        return sum;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.inStockBtn) {
            submitOrder();
        } else if (id == R.id.payMethodLl) {
            Intent intent = new Intent(this, WholesaleSingleSelector.class);
            intent.putExtra("title", getString(R.string.choose_payment_type));
            intent.putExtra("defaultPosition", this.payTypeIndex);
            intent.putExtra("value_array", this.payTypeNames);
            // The selector receives the current index as defaultPosition and returns the new one
            // under the same key.
            startActivityForResult(intent, 1017);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1017) {
            if (resultCode == RESULT_OK && data != null) {
                // If the extra is missing, the current choice is kept.
                this.payTypeIndex = data.getIntExtra("defaultPosition", this.payTypeIndex);
                ((TextView) findViewById(R.id.payMethodTv)).setText(this.payTypeNames[this.payTypeIndex]);
            }
        } else if (requestCode == 2030) {
            // Back from cloud printing: the order is done either way.
            setResult(RESULT_OK);
            // The result code is not checked, so any return from request 2030 ends the screen.
            finish();
        }
    }

    private void submitOrder() {
        // With nothing in the cart no order is built or sent.
        if (this.sellingData.productList.isEmpty()) {
            showToastRes(R.string.car_empty);
            return;
        }
        ArrayList<WholesaleProductOrderItem> items = new ArrayList<>();
        for (Product product : this.sellingData.productList) {
            SdkProduct sdkProduct = product.getSdkProduct();
            WholesaleProductOrderItem item = new WholesaleProductOrderItem();
            item.setProductUid(sdkProduct.getUid());
            item.setProductName(sdkProduct.getName());
            item.setProductQuantity(product.getQty());
            item.setProductSellPrice(product.getShowSellPrice());
            // Product and shop price are both the shown price, so any price changed in the cart is
            // what gets sent.
            item.setShopSellPrice(product.getShowSellPrice());
            BigDecimal lineAmount = product.getAmount();
            // Falls back to price times quantity, e.g. 2.50 × 4 = 10.00; stays null if either
            // value is missing.
            if (lineAmount == null && product.getShowSellPrice() != null && product.getQty() != null) {
                lineAmount = product.getShowSellPrice().multiply(product.getQty());
            }
            item.setProductTotalAmount(lineAmount);
            item.setComment(product.getRemarks());
            item.goodsNo = sdkProduct.getAttribute4();
            // The unit name is set only when both the base unit and its sync unit exist; otherwise
            // it keeps its default.
            if (sdkProduct.getBaseUnit() != null && sdkProduct.getBaseUnit().getSyncProductUnit() != null) {
                item.unit = sdkProduct.getBaseUnit().getSyncProductUnit().getName();
            }
            items.add(item);
        }

        BigDecimal total = dueAmount();
        BigDecimal original = originalAmount();
        String paid = ((EditText) findViewById(R.id.realPayEt)).getText().toString();
        // A blank or whitespace-only field, or a null from parseDecimal, counts as nothing
        // received.
        BigDecimal received = paid.trim().isEmpty() ? null : NumberUtils.parseDecimal(paid.trim());
        if (received == null) {
            received = BigDecimal.ZERO;
        }
        String remark = ((EditText) findViewById(R.id.remarkEt)).getText().toString();
        int isPrint = ((CheckBox) findViewById(R.id.printCb)).isChecked() ? 1 : 0;
        SdkCashier cashier = RamState.cashierData.getLoginCashier();

        WholesaleCustomer customer = WholesaleState.Companion.getWholesaleCustomer();
        // No customer, or a uid of 0 or below, sends null, i.e. a sale without a customer.
        Long customerUid = customer != null && customer.getUid() > 0 ? customer.getUid() : null;
        // Editing a saved sale sends its number and its old amounts, so the server replaces it.
        WholesaleReceipt receipt = WholesaleState.Companion.getReceipt();
        boolean editing = receipt != null;
        String orderNo = editing ? receipt.getWebOrderNo() : null;
        BigDecimal oldTotal = editing ? receipt.getTotalAmount() : null;
        BigDecimal oldReceived = editing ? receipt.getReceivedAmount() : null;

        // Arguments are positional; the editing flag is 1 or 0, and the discount is original minus
        // total, e.g. 120.00 − 100.00 = 20.00.
        this.order = new WholesaleCreateOrder(
                this.payTypeNames[this.payTypeIndex],
                editing ? 1 : 0,
                0,
                original,
                total,
                received,
                cashier.getJobNumber() != null ? cashier.getJobNumber() : "",
                remark,
                orderNo,
                oldTotal,
                oldReceived,
                customerUid,
                0,
                isPrint,
                original.subtract(total),
                BigDecimal.ZERO,
                null,
                items);
        WholesaleOrderApi.INSTANCE.createProductOrderOrTicket(this.order, this.orderTag);
        // onHttpResponse ignores any answer whose tag is not in requestTags, so the tag must be
        // registered for the reply to be handled.
        addRequestTag(this.orderTag);
        this.loadingDialog = LoadingDialog.getInstance(this.orderTag, getString(R.string.order_checkout));
        this.loadingDialog.show(this);
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData<?> data) {
        // Both checks must pass: the tag must be this screen's order tag and still be registered.
        if (!this.orderTag.equals(data.getTag()) || !this.requestTags.contains(data.getTag())) {
            return;
        }
        if (this.loadingDialog != null) {
            // Allows dismissal even after the activity has saved its state.
            this.loadingDialog.dismissAllowingStateLoss();
        }
        if (!data.isSuccess()) {
            // Without a network error the server's message is shown; with one, the network error
            // dialog appears only while the screen is active.
            if (data.getVolleyError() == null) {
                showShortMessage(data.getAllErrorMessage());
            } else if (this.isActive) {
                NetworkErrorHandler.getInstance().show(this);
            }
            return;
        }
        showToastRes(R.string.wholesale_order_success);
        WholesaleCreateOrderResult result = (WholesaleCreateOrderResult) data.getResult();
        // Built before clearSession, because it reads the current customer, which clearSession
        // resets.
        WholesaleBillPrintData printData = this.order.isPrint() == 1 ? buildPrintData(result) : null;
        // A sale takes its quantities away from the till's stock; a return's negative ones put them
        // back.
        TicketStockUpdater.updateStock(this.sellingData.productList, true);
        // Runs after the stock update and the print data, both of which read the cart and customer
        // it empties.
        clearSession();
        if (printData != null) {
            // The screen stays open until onLocalPrint is called or a result for request 2030
            // arrives.
            WholesalePrintLayout.printBillWithCallback(this, printData, new WholesalePrintLayout.Callback() {
                @Override
                public void onLocalPrint() {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private WholesaleBillPrintData buildPrintData(WholesaleCreateOrderResult result) {
        WholesaleBillPrintData printData = new WholesaleBillPrintData();
        WholesaleCustomer customer = WholesaleState.Companion.getWholesaleCustomer();
        // Falls back to the no-customer placeholder so the print always has a customer.
        printData.setWholesaleCustomer(customer != null ? customer : WholesaleState.Companion.getNoCustomer());
        printData.setProductOrderItems(this.order.getProductOrderItemList());
        // Order number and time stay unset when the answer holds no order.
        if (result != null && result.getProductOrder() != null) {
            printData.setSn(result.getProductOrder().getOrderNo());
            printData.setDateTime(result.getProductOrder().getTime());
        }
        printData.setOriginalAmount(this.order.getOriginalPrice());
        printData.setTotalAmount(this.order.getTotalAmount());
        printData.setReceivedAmount(this.order.getReceivedAmount());
        // Debt is total minus received: 100.00 − 60.00 = 40.00; it is negative when more was
        // received than due.
        printData.setDebtAmount(this.order.getTotalAmount().subtract(this.order.getReceivedAmount()));
        printData.setJobNumber(this.order.getJobNumber());
        printData.setComment(this.order.getComment());
        return printData;
    }

    /**
     * Empties the sale cart (memory and the stored mode-0 cart) and the wholesale sale state, then
     * posts a type-19 refresh so the cart and billing screens redraw.
     */
    private void clearSession() {
        RamState.sessionData.clearSelling(true);
        // Only the stored cart of mode 0 is deleted.
        WholesaleShoppingCartDb.getInstance().deleteByMode(0);
        RamState.sessionData.setCartCleared(true);
        // Reset to the no-customer placeholder rather than null, so later reads of the customer
        // get a value.
        WholesaleState.Companion.setWholesaleCustomer(WholesaleState.Companion.getNoCustomer());
        WholesaleState.Companion.setReceipt(null);
        WholesaleState.Companion.setSaleEditing(false);
        WholesaleState.Companion.setSaleModified(false);
        WholesaleState.Companion.setSaleReturning(false);
        RefreshEvent refreshEvent = new RefreshEvent();
        refreshEvent.setType(19);
        BusProvider.getInstance().post(refreshEvent);
    }
}
