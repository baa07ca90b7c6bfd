/*
 * Runs the product discount screen, where a discount is entered either as a percentage or as the
 * price after discount, and each field is recalculated from the other as the number keyboard edits
 * it. onCreate reads the product from the intent, wires two text watchers, attaches the keyboard
 * fragment with a DiscountKeyboardListener, and loads the login cashier's discount floor and price
 * limit, which that listener checks before returning the product. The fields discount,
 * discountType, lowestDiscount and lowestPrice are shared with the listener and its authorization
 * callbacks. Cancel finishes with RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.FragmentTransaction;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.ViewUtil;
import app.log.Logger;
import app.util.DeviceUtil;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

public class PopProductDiscountActivity extends PopBaseActivity {
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.price_after_discount_tv)
    TextView priceAfterDiscountTv;
    @Bind(R.id.price_after_discount_ll)
    LinearLayout priceAfterDiscountLl;
    @Bind(R.id.discount_percent_tv)
    TextView discountPercentTv;
    @Bind(R.id.discount_percent_ll)
    LinearLayout discountPercentLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.price_symbol_tv)
    TextView priceSymbolTv;
    @Bind(R.id.discount_symbol_tv)
    TextView discountSymbolTv;
    @Bind(R.id.original_price_tv)
    TextView originalPriceTv;
    @Bind(R.id.price_ll)
    LinearLayout priceLl;
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;

    /**
     * Decides which TextView receives key input; the text watchers rely on getInputView to tell
     * user edits from recalculation.
     */
    private NumberKeyboardFragment keyboardFragment;
    private SdkProduct sdkProduct;

    /**
     * Set from the intent extra in onCreate and sent back in the result once the listener commits.
     */
    Product product;
    /* 折扣类型0按折扣，1按金额 */
    int discountType;
    /* 折扣，默认100不打折 */
    BigDecimal discount = NumberUtils.ONE_HUNDRED;

    /* 收银员的最低折扣 */
    Integer lowestDiscount;
    /* 收银员的最低价格 */
    BigDecimal lowestPrice;

    /**
     * Selecting a field marks it and its symbol as activated, records discountType, and routes
     * keyboard input to that field.
     */
    @OnClick({R.id.cancel_btn, R.id.discount_percent_ll, R.id.price_after_discount_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.discount_percent_ll:
                priceAfterDiscountTv.setActivated(false);
                priceSymbolTv.setActivated(false);

                discountPercentTv.setActivated(true);
                discountSymbolTv.setActivated(true);

                discountType = 0;

                keyboardFragment.selectInputView(discountPercentTv);
                break;
            case R.id.price_after_discount_ll:
                discountPercentTv.setActivated(false);
                discountSymbolTv.setActivated(false);

                priceAfterDiscountTv.setActivated(true);
                priceSymbolTv.setActivated(true);

                discountType = 1;

                keyboardFragment.selectInputView(priceAfterDiscountTv);
                break;


        }
    }

    @Override
    protected boolean onFirstFocus() {
        // Clicking the field that matches the stored discount type makes the keyboard start on the
        // input the product was last discounted by.
        if (discountType == 1) {
            priceAfterDiscountLl.performClick();
        } else {
            discountPercentLl.performClick();

        }
        return super.onFirstFocus();
    }

    private void refreshPriceFromDiscount(BigDecimal discount) {
        // Worked example: a sell price of 50 at a discount of 80 gives 50 × 80 / 100 = 40; the
        // divisor is the constant 100, so no zero check is needed.
        BigDecimal priceAfterDiscount = product.getSdkProduct().getSellPrice().multiply(discount).divide(NumberUtils.ONE_HUNDRED, 9, BigDecimal.ROUND_HALF_UP);
        priceAfterDiscountTv.setText(NumberUtils.formatDefault(priceAfterDiscount));

        setOriginalPriceLine(discount);
    }

    private void setOriginalPriceLine(BigDecimal discount) {
        Logger.printChunked("setOriginalPriceLine discount = " + discount);
        // compareTo ignores scale, so 100.000000000 counts as no discount and leaves the original
        // price unstruck.
        if (discount.compareTo(NumberUtils.ONE_HUNDRED) != 0) {
            // setFlags replaces all paint flags rather than adding one, and the else branch clears
            // them all.
            originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        } else {
            originalPriceTv.getPaint().setFlags(0);
        }
    }

    /**
     * Discount = price × 100 / sell price at scale 9, e.g. 40 × 100 / 50 = 80. A zero sell price
     * leaves the discount unchanged, because BigDecimal.divide throws on zero.
     */
    private void refreshDiscountFromPrice(BigDecimal priceAfterDiscount) {
        if (product.getSdkProduct().getSellPrice().signum() == 0) {
            return;
        }
        BigDecimal discount = priceAfterDiscount.multiply(NumberUtils.ONE_HUNDRED).divide(product.getSdkProduct().getSellPrice(), 9, BigDecimal.ROUND_HALF_UP);
        
        // Updates the shared field so the listener validates the discount implied by the typed
        // price.
        this.discount = discount;
        
        discountPercentTv.setText(NumberUtils.formatDefault(DeviceUtil.toPercent(discount)));

        setOriginalPriceLine(discount);
    }

    private void refreshPriceDisplay() {
        BigDecimal manualDiscount = product.getManualDiscount();
        // The price comes from the product's stored discount while the percent text uses the
        // discount field; in onCreate both hold the same value.
        BigDecimal price = sdkProduct.getSellPrice().multiply(manualDiscount).divide(NumberUtils.ONE_HUNDRED, 9, BigDecimal.ROUND_HALF_UP);
        priceAfterDiscountTv.setText(NumberUtils.formatDefault(price));

        discountPercentTv.setText(NumberUtils.formatDefault(DeviceUtil.toPercent(discount)));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ViewUtil.getColor2(R.color.transparent));
        }

        // Binding must follow setContentView so that the required views exist.
        setContentView(R.layout.dialog_product_discount);

        ButterKnife.bind(this);

        registerBus();

        product = (Product) getIntent().getSerializableExtra("product");
        // Finishing early without a product keeps the rest of onCreate from dereferencing it.
        if (product == null) {
            showToastRes(R.string.product_not_exist);
            finish();
            return;
        }

        discount = product.getManualDiscount();
        sdkProduct = product.getSdkProduct();
        discountType = product.getManualDiacountType();

        // Each watcher acts only when its own view is the keyboard's input view, so the setText it
        // triggers on the other view does not echo back and loop.
        priceAfterDiscountTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                TextView inputView = keyboardFragment.getInputView();
                if (inputView == priceAfterDiscountTv) {
                    String priceText = s.toString();
                    // The parsed price drives the discount, which in turn updates the percent
                    // text.
                    BigDecimal priceDecimal = NumberUtils.parseDecimal(priceText);
                    refreshDiscountFromPrice(priceDecimal);
                }
            }
        });


        discountPercentTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                TextView inputView = keyboardFragment.getInputView();
                if (inputView == discountPercentTv) {
                    String discountText = s.toString();
                    // An emptied percent field falls back to 100, meaning no discount.
                    if (StringUtil.isEmpty(discountText)) {
                        discount = NumberUtils.ONE_HUNDRED;
                    } else {
                        discount = NumberUtils.parseDecimal(discountText);
                    }

                    discount = DeviceUtil.toPercent(discount);
                    refreshPriceFromDiscount(discount);
                }
            }
        });

        // The fragment has to be assigned before refreshPriceDisplay sets text below, since both
        // watchers call keyboardFragment.getInputView.
        keyboardFragment = NumberKeyboardFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setListener(new DiscountKeyboardListener(this));

        // The original price shows the unit sell price prefixed with the currency symbol.
        originalPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(product.getSdkProduct().getSellPrice()));
        priceSymbolTv.setText(AppConstants.currencySymbol);

        refreshPriceDisplay();

        // Null means the cashier has no floor, and the listener then skips the discount check.
        lowestDiscount = RamState.cashierData.getLoginCashier().getLowestDiscount();
        if (lowestDiscount != null) {
            BigDecimal myLowest = new BigDecimal(lowestDiscount);
            // When the product already carries a discount below the cashier's floor, the floor is
            // lowered just under it so that discount is accepted unchanged: a floor of 90 with a
            // discount of 80 gives 80 − 0.5 = 79.5, which intValue truncates to 79.
            if (myLowest.compareTo(discount) > 0) {
                lowestDiscount = discount.subtract(new BigDecimal("0.5")).intValue();
            }
        }

        // The listener enforces this limit only when it is positive.
        lowestPrice = RamState.cashierData.getLoginCashier().getLowestPrice();
    }

}
