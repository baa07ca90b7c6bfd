/*
 * Confirms a pass product refund: it shows the product name, collects an optional remark and a
 * print flag, and returns both. Close cancels.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.checkout.promotion.PromotionRule;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 退次卡确认："passProduct" 要退的次卡。
 * OK returns RESULT_OK with "remark" and "have2Print" (print a refund receipt); the caller sends
 * the refund. No guider is chosen here, so "singleGuider" stays absent.
 */
public class PopBackPassProductActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_back_pass_product);

        PromotionRule passProduct = (PromotionRule) getIntent().getSerializableExtra("passProduct");
        // A missing product leaves the name label as laid out; OK still works.
        if (passProduct != null) {
            ((TextView) findViewById(R.id.name_tv)).setText(passProduct.getName());
        }
        final EditText remarkEt = findViewById(R.id.remark_et);
        final CheckBox printCb = findViewById(R.id.print_cb);
        // Printing stays on unless the cashier unchecks it.
        printCb.setChecked(true);

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The remark is trimmed and may be empty; it is put in the result either way.
                data.putExtra("remark", remarkEt.getText().toString().trim());
                data.putExtra("have2Print", printCb.isChecked());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
