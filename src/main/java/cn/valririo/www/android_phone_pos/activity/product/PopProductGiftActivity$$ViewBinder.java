/*
 * Binds the gift quantity screen's views to the activity's fields and routes taps on the close
 * button and the quantity row to its onClick. Each lookup is required, so bind must follow
 * setContentView with a layout that holds all six ids. unbind nulls the same six fields and leaves
 * the listeners on the views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopProductGiftActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.PopProductGiftActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // cn.valririo.www.android_phone_pos.activity.product.PopProductGiftActivity.nameTv
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    // cn.valririo.www.android_phone_pos.activity.product.PopProductGiftActivity.closeIb
    // cn.valririo.www.android_phone_pos.activity.product.PopProductGiftActivity.onClick
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    // closeIb is both a field and a click source, unlike the discard screen's binder, where the
    // close button has no field.
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // Taps in quick succession are collapsed into one onClick call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick(
            v
          );
        }
      });
    // cn.valririo.www.android_phone_pos.activity.product.PopProductGiftActivity.giftQtyTv
    view = finder.findRequiredView(source, R.id.gift_qty_tv, "field 'giftQtyTv'");
    target.giftQtyTv = finder.castView(view, R.id.gift_qty_tv, "field 'giftQtyTv'");
    // cn.valririo.www.android_phone_pos.activity.product.PopProductGiftActivity.giftQtyLl
    // cn.valririo.www.android_phone_pos.activity.product.PopProductGiftActivity.onClick
    view = finder.findRequiredView(source, R.id.gift_qty_ll, "field 'giftQtyLl' and method 'onClick'");
    target.giftQtyLl = finder.castView(view, R.id.gift_qty_ll, "field 'giftQtyLl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClick(
            v
          );
        }
      });
    // cn.valririo.www.android_phone_pos.activity.product.PopProductGiftActivity.keyboardFl
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    // cn.valririo.www.android_phone_pos.activity.product.PopProductGiftActivity.rootRl
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    // rootRl is cast to the field's declared type, a LinearLayout.
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields that bind assigned.
    target.nameTv = null;
    target.closeIb = null;
    target.giftQtyTv = null;
    target.giftQtyLl = null;
    target.keyboardFl = null;
    target.rootRl = null;
  }
}
