/*
 * Shows the shared session basket as text rows with a running total, lets the user remove lines
 * and edit the two remarks, and submits the order. The rows are rebuilt from RamState on every
 * resume and on return from the add screen, so the in-memory basket is the single source of the
 * rows. This activity keeps only a snapshot of it for position lookups. Submit checks the basket
 * and the guider, shows a loading state and passes itself as the ApiCallback; success and error
 * both dismiss that state, and success empties the basket before closing.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.common.util.ActivityNavigator;
import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkGuider;

/**
 * 批发开单（商品与提交）。Extras "stockFlowType" (1 normal, 2 picking), "selectedGuider", "isRefund".
 * The basket is the current sale (RamState.sessionData.saleData.products); products are added in
 * the scan/search screen (request 146) and a long press removes one. Submit places the wholesale
 * order (WholesaleOrderHelper, a return when "isRefund"); on success RESULT_OK closes the billing
 * screen too (request 144).
 */
public class WholeSaleActivity extends BaseActivity implements ApiCallback {

    /**
     * Passed on unchanged to the add screen and to the order helper; 1 when the extra is absent.
     */
    private int stockFlowType;
    /**
     * May be null when the extra was not supplied; submit refuses to place an order without it.
     */
    private SdkGuider guider;
    private boolean isRefund;
    /**
     * Snapshot of the basket taken by refresh; list positions index into it, so it is rebuilt
     * together with the adapter.
     */
    private final List<Product> shown = new ArrayList<>();
    private ListView productLs;
    private TextView totalTv;
    private EditText remarkEt;
    private EditText internalRemarkEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whole_sale);

        stockFlowType = getIntent().getIntExtra("stockFlowType", 1);
        guider = (SdkGuider) getIntent().getSerializableExtra("selectedGuider");
        isRefund = getIntent().getBooleanExtra("isRefund", false);

        ((TextView) findViewById(R.id.title_tv)).setText(isRefund ? R.string.wholesale_refund : R.string.wholesale_billing);
        productLs = findViewById(R.id.product_ls);
        productLs.setEmptyView(findViewById(R.id.empty_tv));
        totalTv = findViewById(R.id.total_tv);
        remarkEt = findViewById(R.id.remark_et);
        internalRemarkEt = findViewById(R.id.internal_remark_et);

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.add_product_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current, untrimmed remarks to the add screen, which returns them in
                // its result so they survive the round trip.
                ActivityNavigator.openWholeSaleScanSearch(WholeSaleActivity.this, remarkEt.getText().toString(),
                    internalRemarkEt.getText().toString(), stockFlowType, guider, isRefund);
            }
        });
        productLs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes the product behind the pressed row from the session basket; refresh then
                // rebuilds rows and total so positions match again.
                WholesaleOrderHelper.removeFromBasket(shown.get(position));
                refresh();
                // Returning true consumes the long press so it is not also handled as a click.
                return true;
            }
        });
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return here, since other screens change the same
        // basket.
        refresh();
    }

    /**
     * Copies the basket, formats one row per product as name, quantity and amount, and sums the
     * amounts; e.g. amounts 12.50 and 7.50 give a total of 20.00 after the currency symbol.
     */
    private void refresh() {
        shown.clear();
        shown.addAll(RamState.sessionData.saleData.products);
        List<String> rows = new ArrayList<>(shown.size());
        BigDecimal total = BigDecimal.ZERO;
        for (Product product : shown) {
            rows.add(product.getSdkProduct().getName() + "  x" + NumberUtils.formatDefault(product.getQty())
                + "    " + AppConstants.currencySymbol + NumberUtils.formatMoney(product.getAmount()));
            total = total.add(product.getAmount());
        }
        // A new adapter each time, since the row strings are rebuilt from scratch.
        productLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        totalTv.setText(AppConstants.currencySymbol + NumberUtils.formatMoney(total));
    }

    private void submit() {
        // Checks the snapshot, which matches what the user sees after the last refresh.
        if (shown.isEmpty()) {
            showShortMessage(R.string.car_empty);
            return;
        }
        if (guider == null) {
            showShortMessage(R.string.select_guider_first);
            return;
        }
        // Loading is shown before the request; success and error both dismiss it.
        showLoadingDefault();
        // Remarks are trimmed here, unlike when they are passed to the add screen.
        WholesaleOrderHelper.placeWholesaleOrder(this, remarkEt.getText().toString().trim(),
            internalRemarkEt.getText().toString().trim(), stockFlowType, guider, false, isRefund);
    }

    @Override
    public void success(ApiRespondData respondData) {
        dismissLoading();
        // A response can reach success and still carry an error status; the basket is then kept so
        // the user can retry.
        if ("error".equalsIgnoreCase(respondData.getStatus())) {
            showShortMessage(respondData.getAllErrorMessage());
            return;
        }
        // The basket is cleared only after a successful order, so the next order starts empty.
        RamState.sessionData.saleData.products.clear();
        showShortMessage(R.string.wholesale_order_success);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void error(ApiRespondData respondData) {
        dismissLoading();
        showShortMessage(respondData.getAllErrorMessage());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add screen's result is handled; the list is refreshed even without data, since
        // products may have been added.
        if (requestCode == 146) {
            if (data != null) {
                remarkEt.setText(data.getStringExtra("remark"));
                internalRemarkEt.setText(data.getStringExtra("internalRemark"));
            }
            refresh();
        }
    }
}
