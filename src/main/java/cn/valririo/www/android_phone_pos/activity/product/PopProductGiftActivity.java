/*
 * Shows a product's name with an editable gift quantity and returns the product to the caller.
 * onCreate reads the product extra, fills the name and quantity, and mounts a number keyboard
 * aimed at the quantity view. The keyboard's confirm key parses the text into the product's qty
 * and finishes with RESULT_OK. Close finishes with RESULT_CANCELED and returns no data.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

import me.grantland.widget.AutofitTextView;

/**
 * 商品下单赠品数量录入页面
 * 该类负责显示赠品的基本信息，并允许用户输入赠品数量
 */

public class PopProductGiftActivity extends PopBaseActivity {
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.gift_qty_ll)
    LinearLayout giftQtyLl;
    @Bind(R.id.gift_qty_tv)
    TextView giftQtyTv;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;


    /**
     * Set in onCreate from the product extra; both stay null when the extra is absent, which is
     * why onCreate returns early in that case.
     */
    private SdkProduct sdkProduct;
    private Product product;
    private NumberKeyboardFragment keyboardFragment;

    private void bindProduct() {
        String nameStr = sdkProduct.getName();
        BigDecimal qty = product.getQty();
        nameTv.setText(nameStr);
        // A product without a qty shows 0, and that text is what gets parsed if the user confirms
        // without typing.
        if (qty != null) {
            giftQtyTv.setText(NumberUtils.formatDefault(qty));
        } else {
            giftQtyTv.setText("0");
        }
        giftQtyTv.setActivated(true);
    }

    @Override
    protected boolean onFirstFocus() {
        // Clicks the quantity row on first focus, which marks it selected before the base class
        // handles focus.
        giftQtyLl.performClick();
        return super.onFirstFocus();
    }

    @OnClick({R.id.close_ib, R.id.gift_qty_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.gift_qty_ll:
                // Marks the row selected; the keyboard's input target was set in onCreate and does
                // not change here.
                giftQtyLl.setSelected(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_product_gift);
        ButterKnife.bind(this);

        product = (Product) getIntent().getSerializableExtra("product");
        if (product == null) {
            showToastRes(R.string.product_not_exist);
            finish();
            return;
        }

        sdkProduct = product.getSdkProduct();
        bindProduct();

        keyboardFragment = NumberKeyboardFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        // Keyboard input edits giftQtyTv, which the confirm handler reads.
        keyboardFragment.selectInputView(giftQtyTv);
        keyboardFragment.setListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String key) {
                Intent data = new Intent();
                // Unlike the discard screen, the quantity is stored without a stock check and
                // without setting a unit name or reason.
                BigDecimal inputStockAmount = NumberUtils.parseDecimal(giftQtyTv.getText().toString());
                product.setQty(inputStockAmount);

                // The edited product goes back under the same product key the caller used.
                data.putExtra("product", product);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }
}
