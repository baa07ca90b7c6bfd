package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.Product;

/**
 * 箱装商品（request 134）："product" 扫到的箱码商品。Asks whether to count it as whole cases or
 * as single items; RESULT_OK carries "product" and "isCase".
 */
public class PopIsCaseProduct extends PopBaseActivity {

    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_is_case_product);

        product = (Product) getIntent().getSerializableExtra("product");
        if (product == null) {
            finishWithCancel();
            return;
        }
        ((TextView) findViewById(R.id.name_tv)).setText(product.getSdkProduct().getName());
        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.case_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        findViewById(R.id.single_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    private void answer(boolean isCase) {
        Intent data = new Intent();
        data.putExtra("product", product);
        data.putExtra("isCase", isCase);
        setResult(RESULT_OK, data);
        finish();
    }
}
