/*
 * Shows one wholesale purchase receipt taken from the intent, loads its line items from the
 * server, and lets the user void a receipt that is not yet in stock. onCreate fills the header,
 * wires the void button and sends the detail request. Each request is tagged with the activity's
 * tag plus a suffix and recorded with addTag. onHttpRespond takes replies from the event bus,
 * drops tags it did not record, and routes by suffix: detail results become one text row per item,
 * and a successful void returns RESULT_OK and closes the screen.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.util.WholesaleOrderApi;
import app.util.NumberUtils;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductUnitDao;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.WholesalePurchaseOrderItem;
import cn.valririo.www.vo.WholesalePurchaseReceipt;

/**
 * 批发进货单详情（request 1021）："receipt" 进货单，"type" 列表类型。Shows the supplier, number,
 * time, amounts and remark, and loads the order's lines from the server. A receipt not yet in
 * stock (status other than 1) can be voided; that returns RESULT_OK so the list reloads.
 */
public class WholesalePurchaseReceiptDetailActivity extends BaseActivity {

    /**
     * Read from the "receipt" parcel; when it is absent, onCreate stops after wiring the back
     * button, so no header, void button or request is set up.
     */
    private WholesalePurchaseReceipt receipt;
    private ListView itemLs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale_purchase_receipt_detail);
        // Registers on the bus before any request is sent, so replies can reach onHttpRespond.
        registerBus();

        receipt = getIntent().getParcelableExtra("receipt");
        itemLs = findViewById(R.id.item_ls);
        // The empty view shows until the detail reply brings rows, and stays when the reply has no
        // items.
        itemLs.setEmptyView(findViewById(R.id.empty_tv));
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        if (receipt == null) {
            return;
        }
        showHeader();

        View invalidBtn = findViewById(R.id.invalid_btn);
        // Status 1 is the in-stock state (see the status text below); only other statuses offer
        // voiding.
        invalidBtn.setVisibility(receipt.getStatus() == 1 ? View.GONE : View.VISIBLE);
        invalidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The suffix must match the branch in onHttpRespond, or the reply is accepted but
                // nothing happens.
                String requestTag = tag + "invalidOrder";
                WholesaleOrderApi.INSTANCE.invalidSupplierOrders(Collections.singletonList(receipt.getOrderNumber()), requestTag);
                addTag(requestTag);
                showLoadingDefault();
            }
        });

        String requestTag = tag + "queryDetail";
        WholesaleOrderApi.INSTANCE.queryProductPurchaseDetail(receipt.getOrderNumber(), requestTag);
        addTag(requestTag);
        showLoadingDefault();
    }

    private void showHeader() {
        text(R.id.supplier_tv, receipt.getSupplierName());
        text(R.id.order_no_tv, receipt.getOrderNumber());
        text(R.id.time_tv, receipt.getUpdatedDateTime() == null ? receipt.getCreatedDateTime() : receipt.getUpdatedDateTime());
        text(R.id.amount_tv, AppConstants.currencySymbol + NumberUtils.formatDefault(receipt.getTotalAmount()));
        text(R.id.qty_tv, NumberUtils.formatDefault(receipt.getQuantity()));
        text(R.id.pay_method_tv, receipt.getPayMethod());
        // A null or empty remark shows the placeholder string instead of a blank.
        text(R.id.remark_tv, TextUtils.isEmpty(receipt.getRemarks()) ? getString(R.string.wholesale_null_str) : receipt.getRemarks());
        text(R.id.status_tv, getString(receipt.getStatus() == 1 ? R.string.wholesale_receipt_in_stocked : R.string.wholesale_receipt_be_stock));
    }

    private void text(int id, String value) {
        ((TextView) findViewById(id)).setText(value);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String respondTag = respondData.getTag();
        // Replies whose tag was never recorded here are ignored, and the loading dialog is left as
        // it is.
        if (!tags.contains(respondTag)) {
            return;
        }
        dismissLoading();
        // On failure the error is shown and the screen stays open, so a failed void keeps the
        // receipt visible.
        if (!respondData.isSuccess()) {
            showShortMessage(respondData.getAllErrorMessage());
            return;
        }
        if (respondTag.equals(tag + "queryDetail")) {
            showItems((WholesalePurchaseOrderItem[]) respondData.getResult());
        } else if (respondTag.equals(tag + "invalidOrder")) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Each row reads "name  x{qty}{unit}    {symbol}{price}"; for example, a product "Tea" with
     * quantity 2, unit "box" and price 5 gives "Tea  x2box    " plus the symbol and "5", assuming
     * formatDefault prints 2 and 5 plainly.
     */
    private void showItems(WholesalePurchaseOrderItem[] items) {
        List<String> rows = new ArrayList<>();
        if (items != null) {
            ProductDao productDao = ProductDao.getInstance();
            for (WholesalePurchaseOrderItem item : items) {
                SdkProduct product = productDao.findByUid(item.productUid);
                // A product missing from the local table is shown by its uid instead of a name.
                String name = product == null ? String.valueOf(item.productUid) : product.getName();
                SyncProductUnit unit = ProductUnitDao.getInstance().getByUid(item.productUnitUid);
                String unitName = unit == null ? "" : unit.getName();
                // A null purchase price is shown as zero rather than failing in formatDefault.
                BigDecimal price = item.purchasePrice == null ? BigDecimal.ZERO : item.purchasePrice;
                rows.add(name + "  x" + NumberUtils.formatDefault(item.quantity) + unitName
                    + "    " + AppConstants.currencySymbol + NumberUtils.formatDefault(price));
            }
        }
        // Each call sets a new adapter, replacing any rows shown before.
        itemLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
