/*
 * Read-only lookup: a keyword is searched in the local products and each match is shown as one
 * formatted row with name, barcode and stock; the basket and the session are not changed.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkProduct;

/**
 * 库存查询（request 157）：扫码或输入关键字，列出商品的条码和当前库存。
 */
public class WholeSaleStockSearchActivity extends BaseActivity {

    private EditText keywordEt;
    private ListView resultLs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whole_sale_stock_search);

        keywordEt = findViewById(R.id.keyword_et);
        resultLs = findViewById(R.id.result_ls);
        resultLs.setEmptyView(findViewById(R.id.empty_tv));
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search or done action and a hardware Enter start the search;
                // Enter counts only on key-down, so one press searches once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    private void search() {
        String keyword = keywordEt.getText().toString().trim();
        // A blank keyword keeps the current rows.
        if (keyword.isEmpty()) {
            return;
        }
        List<SdkProduct> products = RamState.sessionData.searchProducts(keyword, 0);
        List<String> rows = new ArrayList<>(products.size());
        for (SdkProduct product : products) {
            // The row text comes from a string resource with three arguments: the name, the
            // barcode and the stock formatted by formatDefault.
            rows.add(getString(R.string.stock_search_row, product.getName(), product.getBarcode(),
                NumberUtils.formatDefault(product.getStock())));
        }
        // The adapter is replaced even when nothing matched, so rows of an earlier search are
        // cleared before the message appears.
        resultLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        if (products.isEmpty()) {
            showShortMessage(R.string.product_not_found);
        }
    }
}
