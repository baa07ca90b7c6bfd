/*
 * Colors a customer-category price field pink while it has focus and attaches its PriceTextWatcher
 * only then, so the watcher reacts to typing and not to text set while the field is unfocused. On
 * focus loss it restores the normal color and detaches the watcher.
 */
package cn.valririo.www.android_phone_pos.view;

import android.view.View;

import app.common.util.ViewUtil;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import com.andreabaccega.widget.FormEditText;

final class PriceFocusListener implements View.OnFocusChangeListener {
    final FormEditText editText;
    final PriceTextWatcher priceTextWatcher;

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            editText.setTextColor(ViewUtil.getColor2(R.color.color_pink));
            editText.addTextChangedListener(this.priceTextWatcher);
        } else {
            editText.setTextColor(ViewUtil.getColor2(R.color.item_text_normal));
            editText.removeTextChangedListener(this.priceTextWatcher);
        }
    }

    PriceFocusListener(FormEditText text, PriceTextWatcher priceTextWatcher) {
        editText = text;
        this.priceTextWatcher = priceTextWatcher;
    }
}
