/*
 * Builds its whole screen in code: one row per counted line, each with a label and an editable
 * quantity, above an OK button. onCreate unpacks the sync record, the quantities and the lines
 * from the intent, and fills in any missing lists so that rows and quantities can be matched by
 * index. confirm then reads each input back into a new quantity list and returns all three extras
 * to the caller. qtyInputs links the two steps by holding the EditText of row i at index i.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSync;

/**
 * Flow-out check (request 267 from FlowSyncDetialActivity): lists the rows of an outgoing synced
 * flow with their quantities, lets each quantity be corrected, and on confirm answers RESULT_OK
 * with "sdkSync", "allQtys" (one quantity per row, same order) and "sdkProductCks". The UI is
 * built in code.
 */
public class FlowOutCheckActivity extends BaseActivity {

    private SdkSync sdkSync;
    private List<BigDecimal> allQtys;
    private List<SdkProductCK> sdkProductCks;
    private final List<EditText> qtyInputs = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        sdkSync = (SdkSync) intent.getSerializableExtra("sdkSync");
        allQtys = (List<BigDecimal>) intent.getSerializableExtra("allQtys");
        sdkProductCks = (List<SdkProductCK>) intent.getSerializableExtra("sdkProductCks");
        // A missing line list becomes empty, which gives a screen with only the OK button and an
        // empty result.
        if (sdkProductCks == null) {
            sdkProductCks = new ArrayList<>();
        }
        // Without passed quantities, each line starts from its own updateStock, with null read as
        // zero, so allQtys has one entry per line.
        if (allQtys == null) {
            allQtys = new ArrayList<>(sdkProductCks.size());
            for (SdkProductCK ck : sdkProductCks) {
                allQtys.add(ck.getUpdateStock() == null ? BigDecimal.ZERO : ck.getUpdateStock());
            }
        }

        // 12 dp converted to pixels; at density 2.0 this is 24 px, and rows use half of it, 12 px,
        // above and below.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(pad, pad, pad, pad);
        scroll.addView(list);
        // A height of 0 with weight 1 lets the scroll area take all the space the OK button
        // leaves.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        for (int i = 0; i < sdkProductCks.size(); i++) {
            SdkProductCK ck = sdkProductCks.get(i);
            SdkProduct product = ck.getSdkProduct();

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, pad / 2, 0, pad / 2);

            TextView name = new TextView(this);
            // A line without a product shows an empty name; the barcode goes on a second line, and
            // the unit name is appended in brackets when present.
            String text = product == null ? "" : product.getName();
            if (product != null && !TextUtils.isEmpty(product.getBarcode())) {
                text = text + "\n" + product.getBarcode();
            }
            if (!TextUtils.isEmpty(ck.getUpdateUnitName())) {
                text = text + "  (" + ck.getUpdateUnitName() + ")";
            }
            name.setText(text);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            EditText qty = new EditText(this);
            // The keyboard offers digits and a decimal point but no sign.
            qty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            qty.setGravity(Gravity.END);
            // When allQtys came in shorter than the line list or holds a null, the row starts at
            // zero.
            BigDecimal value = i < allQtys.size() && allQtys.get(i) != null ? allQtys.get(i) : BigDecimal.ZERO;
            // Shown without trailing zeros or an exponent: 5.00 shows as 5 and 1E+1 as 10.
            qty.setText(value.stripTrailingZeros().toPlainString());
            // Added in row order, so index i here matches both sdkProductCks and allQtys.
            qtyInputs.add(qty);
            row.addView(qty, new LinearLayout.LayoutParams(
                    (int) (96 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT));

            list.addView(row);
        }

        Button confirm = new Button(this);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> confirm());
        root.addView(confirm, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /** Reads back every quantity (an empty or unreadable entry keeps the quantity it came with). */
    private void confirm() {
        List<BigDecimal> checked = new ArrayList<>(qtyInputs.size());
        for (int i = 0; i < qtyInputs.size(); i++) {
            // The fallback for row i uses the same zero rule as onCreate.
            BigDecimal old = i < allQtys.size() && allQtys.get(i) != null ? allQtys.get(i) : BigDecimal.ZERO;
            BigDecimal value = old;
            String s = qtyInputs.get(i).getText().toString().trim();
            if (!s.isEmpty()) {
                try {
                    value = new BigDecimal(s);
                    // A negative entry is discarded in favour of the old value; with an old value
                    // of 5, "-2" gives 5 while "3.50" gives 3.50.
                    if (value.signum() < 0) {
                        value = old;
                    }
                } catch (NumberFormatException e) {
                    value = old;
                }
            }
            checked.add(value);
        }
        // The new list replaces the old one, while the line list is returned unchanged, so each
        // quantity must be read together with the line at the same index.
        allQtys = checked;

        Intent data = new Intent();
        data.putExtra("sdkSync", sdkSync);
        // The casts choose the Serializable overload of putExtra for the lists.
        data.putExtra("allQtys", (Serializable) allQtys);
        data.putExtra("sdkProductCks", (Serializable) sdkProductCks);
        setResult(RESULT_OK, data);
        finish();
    }
}
