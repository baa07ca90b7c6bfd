/*
 * Wires the store selector's views into the activity's fields. bind finds each required view by id
 * in the source, casts it to the field's type and stores it in the target; the remark and commit
 * views also send their clicks to onViewClicked. unbind sets the same eight fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class StoreSelectorActivity$$ViewBinder<T extends StoreSelectorActivity> implements ViewBinder<T> {
  @Override
  public void bind(Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error when the id is missing; the quoted text names the field
    // in that error.
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb'");
    target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
    view = finder.findRequiredView(source, R.id.store_ls, "field 'storeLs'");
    target.storeLs = finder.castView(view, R.id.store_ls, "field 'storeLs'");
    view = finder.findRequiredView(source, R.id.null_tv, "field 'nullTv'");
    target.nullTv = finder.castView(view, R.id.null_tv, "field 'nullTv'");
    view = finder.findRequiredView(source, R.id.null_ll, "field 'nullLl'");
    target.nullLl = finder.castView(view, R.id.null_ll, "field 'nullLl'");
    view = finder.findRequiredView(source, R.id.tv_add_remark, "field 'tvAddRemark' and method 'onViewClicked'");
    target.tvAddRemark = finder.castView(view, R.id.tv_add_remark, "field 'tvAddRemark'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Both clickable views share one handler, and onViewClicked switches on the view id to tell
    // them apart.
    view = finder.findRequiredView(source, R.id.tv_commit, "field 'tvCommit' and method 'onViewClicked'");
    target.tvCommit = finder.castView(view, R.id.tv_commit, "field 'tvCommit'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
    target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every field means the activity holds no views once it is unbound.
    target.titleTv = null;
    target.closeIb = null;
    target.storeLs = null;
    target.nullTv = null;
    target.nullLl = null;
    target.tvAddRemark = null;
    target.tvCommit = null;
    target.keywordEt = null;
  }
}
