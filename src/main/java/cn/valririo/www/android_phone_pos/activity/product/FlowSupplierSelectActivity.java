/*
 * Lists the suppliers stored on the device and narrows them as a name is typed. onCreate loads all
 * suppliers once into allSuppliers. Every text change calls filter, which rebuilds shown and a new
 * adapter from it, and a tap returns the supplier at that position of shown. Subclasses can swap
 * the layout through layoutRes as long as it keeps the same view ids.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.data.dao.SupplierDao;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkSupplier;

/**
 * 选择供货商（进货、盘点等）："fromMain" 调用方类型。The suppliers stored on the device are listed
 * and filtered by the typed name; a tap returns RESULT_OK with the supplier under "supplier"
 * (request 168, and 169 for the popup variant).
 */
public class FlowSupplierSelectActivity extends BaseActivity {

    /**
     * Loaded once in onCreate and never reloaded while the screen is open.
     */
    protected final List<SdkSupplier> allSuppliers = new ArrayList<>();
    /**
     * Matches the adapter's rows, so a tap position indexes this list.
     */
    private final List<SdkSupplier> shown = new ArrayList<>();
    private ListView supplierLs;
    private EditText keywordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes());

        allSuppliers.addAll(SupplierDao.getInstance().querySuppliers(null, null));
        supplierLs = findViewById(R.id.supplier_ls);
        supplierLs.setEmptyView(findViewById(R.id.empty_tv));
        keywordEt = findViewById(R.id.keyword_et);
        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });
        findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        supplierLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("supplier", shown.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        filter();
    }

    /**
     * The layout must contain supplier_ls, empty_tv, keyword_et and close_view, because onCreate
     * looks them all up.
     */
    protected int layoutRes() {
        return R.layout.activity_flow_supplier_select;
    }

    private void filter() {
        // Case-insensitive substring match: "ab" finds "xAbc", and an empty keyword lists every
        // supplier.
        String keyword = keywordEt.getText().toString().trim().toLowerCase();
        shown.clear();
        List<String> names = new ArrayList<>();
        for (SdkSupplier supplier : allSuppliers) {
            // A null name shows as empty text and matches only an empty keyword.
            String name = supplier.getName() == null ? "" : supplier.getName();
            if (keyword.isEmpty() || name.toLowerCase().contains(keyword)) {
                shown.add(supplier);
                names.add(name);
            }
        }
        // The adapter is rebuilt on each keystroke from the names collected above, in the same
        // order as shown.
        supplierLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
