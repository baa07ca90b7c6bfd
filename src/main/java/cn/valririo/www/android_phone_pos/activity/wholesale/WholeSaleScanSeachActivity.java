/*
 * Looks up products in the local catalogue by a scanned or typed keyword and puts them straight
 * into the shared session basket with quantity one, showing how many entries the basket holds.
 * Each search rebuilds the results field and the list adapter together, so a tapped position
 * always maps to the right product. The back button and the back key both go through close, so
 * this screen always ends with RESULT_OK and the remarks it was given.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/**
 * 批发开单 - 扫码 / 搜索加商品。A scanned barcode (or typed keyword, then "search") is looked up in
 * the local products; a single hit is added to the basket at once, several are listed to tap.
 * Back returns RESULT_OK with the unchanged "remark" and "internalRemark" so the order screen
 * keeps them (request 146); the other extras are those of the order screen.
 */
public class WholeSaleScanSeachActivity extends BaseActivity {

    /**
     * Backs the result rows; an item click indexes it by position, so it only changes together
     * with the adapter.
     */
    private final List<SdkProduct> results = new ArrayList<>();
    private EditText keywordEt;
    private ListView resultLs;
    private TextView countTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whole_sale_scan_search);

        keywordEt = findViewById(R.id.keyword_et);
        resultLs = findViewById(R.id.result_ls);
        resultLs.setEmptyView(findViewById(R.id.empty_tv));
        countTv = findViewById(R.id.count_tv);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Handles the keyboard's search or done action and a hardware Enter; Enter counts only on
        // key-down, so one press searches once.
        keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search();
                    return true;
                }
                return false;
            }
        });
        resultLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                add(results.get(position));
            }
        });
        // Shows the basket size at once, as products may already be there from earlier visits.
        showCount();
    }

    private void search() {
        String keyword = keywordEt.getText().toString().trim();
        // A blank keyword leaves the previous results in place.
        if (keyword.isEmpty()) {
            return;
        }
        results.clear();
        results.addAll(RamState.sessionData.searchProducts(keyword, 0));
        // One hit is added at once and the list is left empty; no hit shows a message; several
        // hits are listed with their selling price for the user to pick.
        if (results.size() == 1) {
            add(results.get(0));
            // Cleared after adding, so the list shows no rows for an item already in the basket.
            results.clear();
        } else if (results.isEmpty()) {
            showShortMessage(R.string.product_not_found);
        }
        List<String> rows = new ArrayList<>(results.size());
        for (SdkProduct sdkProduct : results) {
            rows.add(sdkProduct.getName() + "    " + AppConstants.currencySymbol + NumberUtils.formatMoney(sdkProduct.getSellPrice()));
        }
        resultLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void add(SdkProduct sdkProduct) {
        // Each add puts one new product of quantity one into the session basket.
        RamState.sessionData.addProduct(new Product(sdkProduct, BigDecimal.ONE));
        // Clears the field so the next scan starts from empty text.
        keywordEt.setText("");
        showCount();
    }

    private void showCount() {
        // Counts basket entries, not the sum of their quantities.
        countTv.setText(String.valueOf(RamState.sessionData.saleData.products.size()));
    }

    private void close() {
        Intent data = new Intent();
        data.putExtra("remark", getIntent().getStringExtra("remark"));
        data.putExtra("internalRemark", getIntent().getStringExtra("internalRemark"));
        // RESULT_OK is returned even when nothing was added; the order screen refreshes either
        // way.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }
}
