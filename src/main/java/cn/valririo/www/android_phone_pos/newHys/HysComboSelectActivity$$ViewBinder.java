/*
 * Binds each view field of HysComboSelectActivity to its view by id, sends clicks on the close and
 * choose views to the activity's onClick, and clears those fields again on unbind. bind must run
 * before the activity touches any of these fields. Every lookup is required, so a layout lacking
 * one of these ids makes bind fail with an error naming the field.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.view.RoundAngleImageView2;

import com.ms.square.android.expandabletextview.ExpandableTextView;

/**
 * Generic over T, so subclasses of the activity reuse the same bindings through the library's
 * ViewBinder contract.
 */
public class HysComboSelectActivity$$ViewBinder<T extends HysComboSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each field pairs findRequiredView with castView. The quoted description appears only in
        // the error raised when the view is missing or has the wrong type.
        target.image = (RoundAngleImageView2) finder.castView((View) finder.findRequiredView(source, R.id.img, "field 'image'"), R.id.img, "field 'image'");
        target.outOfStoreIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.out_of_store_iv, "field 'outOfStoreIv'"), R.id.out_of_store_iv, "field 'outOfStoreIv'");
        // The view is kept in a local so the same instance both fills closeTv and receives the
        // click listener.
        View view = (View) finder.findRequiredView(source, R.id.close_tv, "field 'closeTv' and method 'onClick'");
        target.closeTv = (TextView) finder.castView(view, R.id.close_tv, "field 'closeTv'");
        // A debouncing listener ignores further clicks that arrive in quick succession, so a fast
        // double tap does not run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);

            }
        });
        target.currentPriceTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.current_price_tv, "field 'currentPriceTv'"), R.id.current_price_tv, "field 'currentPriceTv'");
        target.oldPriceTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.old_price_tv, "field 'oldPriceTv'"), R.id.old_price_tv, "field 'oldPriceTv'");
        target.tagRcv = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.tag_rcv, "field 'tagRcv'"), R.id.tag_rcv, "field 'tagRcv'");
        View view1 = (View) finder.findRequiredView(source, R.id.choose_tv, "field 'chooseTv' and method 'onClick'");
        target.chooseTv = (TextView) finder.castView(view1, R.id.choose_tv, "field 'chooseTv'");
        // Choose shares the same onClick as close, and the activity tells the two apart by view
        // id.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);

            }
        });
        target.expandableTextView = (com.ms.square.android.expandabletextview.ExpandableTextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_sum, "field 'expandableTextView'"), R.id.tv_sum, "field 'expandableTextView'");
        target.expandableText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.expandable_text, "field 'expandableText'"), R.id.expandable_text, "field 'expandableText'");
        target.cbShowall = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.cb_showall, "field 'cbShowall'"), R.id.cb_showall, "field 'cbShowall'");
        target.scrollView = (ScrollView) finder.castView((View) finder.findRequiredView(source, R.id.hys_pop_sv, "field 'scrollView'"), R.id.hys_pop_sv, "field 'scrollView'");
        target.llContent = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_content, "field 'llContent'"), R.id.ll_content, "field 'llContent'");
    }

    /**
     * Nulls every field set in bind, dropping the activity's view references. The listeners
     * attached to the views are left in place, and the fields must not be used after this call.
     */
    @Override
    public void unbind(T target) {
        target.image = null;
        target.outOfStoreIv = null;
        target.closeTv = null;
        target.currentPriceTv = null;
        target.oldPriceTv = null;
        target.tagRcv = null;
        target.chooseTv = null;
        target.expandableTextView = null;
        target.expandableText = null;
        target.cbShowall = null;
        target.scrollView = null;
        target.llContent = null;
    }
}
