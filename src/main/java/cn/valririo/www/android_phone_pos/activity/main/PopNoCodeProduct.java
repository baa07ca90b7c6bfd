/*
 * Builds a temporary product for an item that has no barcode, from the price, quantity and name
 * typed in. Price must be above zero. An empty quantity counts as 1, and any other quantity must
 * be above zero. A blank name falls back to the no_code_product string. A new uid is generated for
 * each product and reused as its barcode. The result is marked as temporary and carries its line
 * total.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/**
 * 无码商品：输入单价、数量（默认 1）和可选名称，生成一个临时商品。OK returns RESULT_OK with it
 * under "product" (request 12); the sale screen adds it to the cart.
 */
public class PopNoCodeProduct extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_no_code_product);

        final EditText priceEt = findViewById(R.id.price_et);
        final EditText qtyEt = findViewById(R.id.qty_et);
        final EditText nameEt = findViewById(R.id.name_et);
        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price text goes to parseDecimal with no empty check of its own. The signum
                // test below rejects any value that is zero or negative.
                BigDecimal price = NumberUtils.parseDecimal(priceEt.getText().toString().trim());
                if (price.signum() <= 0) {
                    showShortMessage(R.string.input_price_warning);
                    return;
                }
                String qtyText = qtyEt.getText().toString().trim();
                // Only an empty quantity field defaults to 1. Text made only of spaces is trimmed
                // to empty first and also gives 1.
                BigDecimal qty = TextUtils.isEmpty(qtyText) ? BigDecimal.ONE : NumberUtils.parseDecimal(qtyText);
                if (qty.signum() <= 0) {
                    showShortMessage(R.string.qty_error);
                    return;
                }
                String name = nameEt.getText().toString().trim();

                // Each OK tap makes a new uid, so two no-code items with the same price and name
                // are still separate products.
                long uid = NumberUtils.generateUid();
                SdkProduct sdkProduct = new SdkProduct(uid);
                sdkProduct.setName(TextUtils.isEmpty(name) ? getString(R.string.no_code_product) : name);
                // The barcode is the uid written as text. For example, uid 1234 gives barcode
                // "1234", so it is never empty.
                sdkProduct.setBarcode(String.valueOf(uid));
                sdkProduct.setSellPrice(price);
                // Sell, buy and customer price are all set to the typed price, so the item has no
                // margin and no member price of its own.
                sdkProduct.setBuyPrice(price);
                sdkProduct.setCustomerPrice(price);
                sdkProduct.setEnable(1);
                Product product = new Product(sdkProduct, qty);
                product.setIsTemp(true);
                // The subtotal and amount are both price × qty. For example, price 2.50 and qty 3
                // give 7.50 for both.
                product.setSubTotal(price.multiply(qty));
                product.setAmount(price.multiply(qty));

                Intent data = new Intent();
                data.putExtra("product", product);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
