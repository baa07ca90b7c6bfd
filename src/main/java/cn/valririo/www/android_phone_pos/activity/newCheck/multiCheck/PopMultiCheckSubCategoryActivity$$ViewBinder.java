/*
 * Wires PopMultiCheckSubCategoryActivity to its layout. bind looks up the title, close button,
 * keyword field, search bar, divider and list by id, casts each one into the matching activity
 * field, and attaches a click handler to the close button. unbind clears the same fields. Every
 * lookup is required, so bind has to run after the activity's content view is set.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopMultiCheckSubCategoryActivity$$ViewBinder<T extends PopMultiCheckSubCategoryActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.titleTv = finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        // The close button view is kept in a local so that it can both fill closeIb and receive
        // the click listener.
        View view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // The debouncing listener ignores further clicks until the next frame is posted, so a
        // quick double tap calls onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        target.keywordEt = finder.castView((View) finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et, "field 'keywordEt'");
        target.searchLl = finder.castView((View) finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'"), R.id.search_ll, "field 'searchLl'");
        // The divider goes into a plain View field, so it is assigned without castView.
        target.divider = (View) finder.findRequiredView(source, R.id.dv, "field 'dv'");
        target.itemLs = finder.castView((View) finder.findRequiredView(source, R.id.item_ls, "field 'itemLs'"), R.id.item_ls, "field 'itemLs'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every field bound above lets the activity drop its references to the views once
        // unbound.
        target.titleTv = null;
        target.closeIb = null;
        target.keywordEt = null;
        target.searchLl = null;
        target.divider = null;
        target.itemLs = null;
    }
}
