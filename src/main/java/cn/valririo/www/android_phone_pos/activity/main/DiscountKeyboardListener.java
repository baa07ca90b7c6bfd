/*
 * Validates the cashier's entry when the discount keyboard reports an action and, if it passes,
 * returns the edited product to the caller. The discount floor is checked first, then the price
 * reduction limit. A failed check shows a warning and opens a CashierAuthDialog whose callback
 * later re-enters or ends the flow, and this method returns without committing.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;

import app.log.Logger;
import app.util.NumberUtils;

import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.math.BigDecimal;

class DiscountKeyboardListener implements NumberKeyboardFragment.KeyboardListener {
    PopProductDiscountActivity activity;

    public DiscountKeyboardListener(PopProductDiscountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKeyAction(String action) {
        Logger.printChunked("PopProductDiscountActivity onAction discount = " + activity.discount);
        // For example, a lowestDiscount of 90 with a discount of 80 gives 90 > 80 and asks for
        // authorization, while 80 against 80 passes.
        if (activity.lowestDiscount != null && new BigDecimal(activity.lowestDiscount).compareTo(activity.discount) > 0) {
            activity.showToastText(activity.getString(R.string.lowest_discount_warning, "" + activity.lowestDiscount, NumberUtils.formatDefault(activity.discount)));
            CashierAuthDialog dialog = CashierAuthDialog.create(222222L);
            dialog.setAmount(activity.discount);
            dialog.setCallback(new ManagerDiscountCallback(this));
            dialog.show(activity);
            return;
        }

        if (activity.lowestPrice != null && activity.lowestPrice.compareTo(BigDecimal.ZERO) > 0) {
            // The price is read back from the displayed text, so it reflects whichever field the
            // keyboard last updated.
            BigDecimal priceAfterDiscount = NumberUtils.parseDecimal(activity.priceAfterDiscountTv.getText().toString());
            BigDecimal diff = activity.product.getOriginalAmount().subtract(priceAfterDiscount);
            // For example, an original amount of 100, a displayed price of 70 and a lowestPrice of
            // 20 give a reduction of 30, which exceeds 20, so authorization is required.
            if (activity.lowestPrice.compareTo(diff) < 0) {
                activity.showToastText(activity.getString(R.string.lowest_price_warning, activity.lowestPrice.toString(), NumberUtils.formatDefault(diff)));
                CashierAuthDialog dialog = CashierAuthDialog.create(222223L);
                dialog.setAmount(diff);
                dialog.setCallback(new ManagerPriceCallback(this));
                dialog.show(activity);
                return;
            }
        }

        // Reached only when both checks pass; the product carries the chosen type and discount
        // back under the "product" key.
        Intent intent = new Intent();
        activity.product.setManualDiacountType(activity.discountType);
        activity.product.setManualDiscount(activity.discount);
        intent.putExtra("product", activity.product);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
