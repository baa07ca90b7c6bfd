/*
 * Shows the sale's pending products for a scanned barcode as name-and-price rows and returns the
 * tapped row's index, so the caller picks that entry from the same pendingProducts list. The list
 * is read once when the screen opens, and the index only points at the right product if the
 * caller's list keeps that order until the result arrives.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;

/**
 * 一码多品：扫到的条码（"preBarcode"）对应多个商品时选一个。The candidates are the sale's
 * pendingProducts; a tap returns RESULT_OK with its index under "choosePosition" (request 170).
 */
public class PopPresetProductSelectActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_preset_product_select);

        ((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("preBarcode"));
        // When there are no candidates the list stays empty, and only the close button does
        // anything.
        List<Product> candidates = RamState.sessionData.saleData.pendingProducts;
        List<String> rows = new ArrayList<>();
        if (candidates != null) {
            for (Product product : candidates) {
                // Each row is the name, four spaces, the currency symbol and the formatted sell
                // price. Rows are built in list order, so row n is candidates[n].
                rows.add(product.getSdkProduct().getName() + "    " + AppConstants.currencySymbol
                    + NumberUtils.formatMoney(product.getSdkProduct().getSellPrice()));
            }
        }

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        ListView listView = findViewById(R.id.product_ls);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The ListView position is returned as is; no product is passed back.
                data.putExtra("choosePosition", position);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
