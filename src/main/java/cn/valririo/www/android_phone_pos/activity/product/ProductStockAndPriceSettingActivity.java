package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.ColorSizeProduct;

/**
 * 颜色尺码商品批量设置库存和价格（request 179）。"intentTypeSetting" 设置类型，"colorSelected" /
 * "sizeSelected" 已选颜色 / 尺码。The values typed here (sell price, buy price, stock; an empty
 * field is left unchanged) are written to every generated SKU in RamState.colorSizeProducts; the
 * product screen recomputes its summary on return.
 */
public class ProductStockAndPriceSettingActivity extends BaseActivity {

    private EditText sellPriceEt;
    private EditText buyPriceEt;
    private EditText stockEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_stock_price_setting);

        int count = RamState.colorSizeProducts == null ? 0 : RamState.colorSizeProducts.size();
        ((TextView) findViewById(R.id.count_tv)).setText(String.valueOf(count));
        sellPriceEt = findViewById(R.id.sell_price_et);
        buyPriceEt = findViewById(R.id.buy_price_et);
        stockEt = findViewById(R.id.stock_et);

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
    }

    private void apply() {
        BigDecimal sellPrice = read(sellPriceEt);
        BigDecimal buyPrice = read(buyPriceEt);
        BigDecimal stock = read(stockEt);
        if (RamState.colorSizeProducts != null) {
            for (ColorSizeProduct sku : RamState.colorSizeProducts) {
                if (sellPrice != null) {
                    sku.getSdkProduct().setSellPrice(sellPrice);
                }
                if (buyPrice != null) {
                    sku.getSdkProduct().setBuyPrice(buyPrice);
                }
                if (stock != null) {
                    sku.getSdkProduct().setStock(stock);
                }
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    private static BigDecimal read(EditText editText) {
        String text = editText.getText().toString().trim();
        return TextUtils.isEmpty(text) ? null : NumberUtils.parseDecimal(text);
    }
}
