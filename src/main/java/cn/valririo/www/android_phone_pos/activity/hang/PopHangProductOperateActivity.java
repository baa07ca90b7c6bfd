/*
 * Lets the cashier edit the quantity of one product held in a hang receipt. The -/+ buttons only
 * rewrite the text field, and the quantity is read back from that text through currentQty. Delete
 * and OK both end in answer, the only place where the product is changed and the result is set.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;

/**
 * 挂单商品操作："selectReceipt" 所在挂单，"product" 要改的商品。
 * The quantity is changed with -/+ or typed; "delete" sets it to 0 (the order detail then removes
 * the product). OK returns RESULT_OK with the changed product under "product" (request 54).
 */
public class PopHangProductOperateActivity extends PopBaseActivity {

    /**
     * Comes from the "product" extra; answer writes the new quantity into it and returns it.
     */
    private Product product;
    private EditText qtyEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_hang_product_operate);

        HangReceipt receipt = (HangReceipt) getIntent().getSerializableExtra("selectReceipt");
        product = (Product) getIntent().getSerializableExtra("product");
        // Without a product there is nothing to edit, so the screen cancels at once; the return
        // stops the later lines, which read the product, from running.
        if (product == null) {
            finishWithCancel();
            return;
        }
        // With no receipt extra, the mark number view keeps its layout text.
        if (receipt != null) {
            ((TextView) findViewById(R.id.mark_no_tv)).setText(receipt.getMarkNO());
        }
        ((TextView) findViewById(R.id.name_tv)).setText(product.getSdkProduct().getName());
        qtyEt = findViewById(R.id.qty_et);
        qtyEt.setText(NumberUtils.formatDefault(product.getQty()));

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.subtract_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by one but never below zero: 0.5 becomes -0.5, which is shown as 0.
                BigDecimal qty = currentQty().subtract(BigDecimal.ONE);
                qtyEt.setText(NumberUtils.formatDefault(qty.signum() < 0 ? BigDecimal.ZERO : qty));
            }
        });
        findViewById(R.id.add_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qtyEt.setText(NumberUtils.formatDefault(currentQty().add(BigDecimal.ONE)));
            }
        });
        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(BigDecimal.ZERO);
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal qty = currentQty();
                // A negative quantity typed into the field is refused here; delete reaches answer
                // with zero and skips this check.
                if (qty.signum() < 0) {
                    showShortMessage(R.string.qty_error);
                    return;
                }
                answer(qty);
            }
        });
    }

    private BigDecimal currentQty() {
        return NumberUtils.parseDecimal(qtyEt.getText().toString().trim());
    }

    private void answer(BigDecimal qty) {
        // The quantity is set before the product goes into the result, so the caller gets the new
        // value; setResult runs before finish so that the result is delivered.
        product.setQty(qty);
        Intent data = new Intent();
        data.putExtra("product", product);
        setResult(RESULT_OK, data);
        finish();
    }
}
