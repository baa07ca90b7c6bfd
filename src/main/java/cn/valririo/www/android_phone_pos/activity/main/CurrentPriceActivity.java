/*
 * Shows a product's sell price in a dialog and lets the user type a replacement on an embedded
 * number keyboard. The caller passes an SdkProduct under "sdkProduct". On success the dialog
 * returns RESULT_OK with the same product and the new price as a BigDecimal under "currentPrice";
 * close, cancel or a restored instance return RESULT_CANCELED with no data. Both the ok button and
 * the keyboard's action key go through submitPrice.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.Logger;
import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

public class CurrentPriceActivity extends PopBaseActivity {
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.current_price_et)
    TextView currentPriceEt;
    @Bind(R.id.current_price_ll)
    LinearLayout currentPriceLl;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.original_subtotal_tv)
    TextView originalPriceTv;
    @Bind(R.id.title_tv)
    TextView titleTv;
    private NumberKeyboardFragment keyboardFragment;

    private SdkProduct product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not leave onCreate, so the layout and keyboard below are still set up for
        // an activity that is closing.
        if (fromSavedState) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        setContentView(R.layout.dialog_current_price);
        ButterKnife.bind(this);

        registerBus();

        // Without a "sdkProduct" extra, product is null and the next line fails.
        product = (SdkProduct) getIntent().getSerializableExtra("sdkProduct");
        titleTv.setText(product.getName());
        originalPriceTv.setText(NumberUtils.formatDefault(product.getSellPrice()));
        currentPriceEt.setText(NumberUtils.formatDefault(product.getSellPrice()));

        keyboardFragment = NumberKeyboardFragment.newInstance();
        openFragmentAt(keyboardFragment, R.id.keyboard_fl, false);
        // Any key action submits, whatever its string; empty input shows a prompt instead.
        keyboardFragment.setListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String action) {
                if (currentPriceEt.length() > 0) {
                    submitPrice();
                } else {
                    showToastRes(R.string.input_first);
                }
            }
        });

        // Points the keyboard at the price field, which starts out holding the sell price.
        keyboardFragment.selectInputView(currentPriceEt);
    }

    @Override
    protected boolean onFirstFocus() {
        // Simulates a tap on the price field when the window first gains focus, then keeps the
        // base class result.
        currentPriceEt.performClick();
        return super.onFirstFocus();
    }

    @OnClick({R.id.cancel_btn, R.id.close_ib, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
            case R.id.close_ib:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.ok_btn:
                submitPrice();
                break;
            default:
                break;
        }
    }

    private void submitPrice() {
        String priceText = currentPriceEt.getText().toString();
        Logger.printChunked("newCnt = " + priceText);
        // On a parse failure, e.g. empty text sent through the ok button, the dialog shows
        // price_error and stays open; "12.50" returns a BigDecimal of 12.50.
        BigDecimal newCurrentPrice = BigDecimal.ZERO;
        try {
            newCurrentPrice = new BigDecimal(priceText);
        } catch (Exception e) {
            Logger.logException(e);
            showToastText(getString(R.string.price_error));
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("sdkProduct", product);
        intent.putExtra("currentPrice", newCurrentPrice);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
