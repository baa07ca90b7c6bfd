/*
 * Reads one row of the shared production list by position and shows its name and quantity. On
 * confirm it writes a new positive quantity into that row; on delete it removes the row. Both
 * actions change the list object in RamState directly, so the calling screen sees them without any
 * data in the result.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.ProduceProductVo;

/**
 * 生产数量（request 212）：改生产单第 {@link #EXTRA_POSITION} 行的数量，或删除这一行。
 * The shared production list (RamState.getProduceProducts) is changed in place; RESULT_OK tells
 * the production screen, which refreshes on resume.
 */
public class PopProduceQtyActivity extends PopBaseActivity {

    public static final String EXTRA_POSITION = "position";

    private ProduceProductVo item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_produce_qty);

        // A missing extra gives -1, which the range check below turns into a cancel; a position
        // past the end of the list is cancelled the same way.
        final int position = getIntent().getIntExtra(EXTRA_POSITION, -1);
        final List<ProduceProductVo> items = RamState.getProduceProducts();
        if (position < 0 || position >= items.size()) {
            finishWithCancel();
            return;
        }
        item = items.get(position);
        ((TextView) findViewById(R.id.name_tv)).setText(item.getProduct().getName());
        final EditText qtyEt = findViewById(R.id.qty_et);
        // selectAll makes typing replace the shown quantity instead of adding to it.
        qtyEt.setText(NumberUtils.formatDefault(item.getProduceQty()));
        qtyEt.selectAll();

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the row picked in onCreate by object, not by index.
                items.remove(item);
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal qty = NumberUtils.parseDecimal(qtyEt.getText().toString().trim());
                // Zero and negative quantities are rejected. The value checked is whatever
                // parseDecimal returns for the trimmed text.
                if (qty.signum() <= 0) {
                    showShortMessage(R.string.qty_error);
                    return;
                }
                item.setProduceQty(qty);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
