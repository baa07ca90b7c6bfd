/*
 * ButterKnife binder for the member chooser popup. bind finds the title text, the row container
 * and the close icon in the source view and stores them in the target's fields, and sends
 * close-icon clicks through a debouncing listener to onViewClicked. unbind sets the same three
 * fields back to null.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class HysPopChooseActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.newHys.HysPopChooseActivity>
  implements ButterKnife.ViewBinder<T>
{
  public void bind(final ButterKnife.Finder finder, final T target, Object source)
  {
    // findRequiredView fails when the id is missing from the layout, and the quoted field name is
    // what that failure reports.
    target.titleTv = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'"));
    target.includeLl = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.include_ll, "field 'includeLl'"), R.id.include_ll, "field 'includeLl'"));
    // The source parameter is reused to hold the close view, so one lookup serves both the field
    // cast and the click listener below.
    source = (View)finder.findRequiredView(source, R.id.close_iv, "field 'closeIv' and method 'onViewClicked'");
    target.closeIv = ((ImageView)finder.castView((View)source, R.id.close_iv, "field 'closeIv'"));
    ((View)source).setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View view)
      {
        target.onViewClicked();
      }
    });
  }

  public void unbind(T target)
  {
    target.titleTv = null;
    target.includeLl = null;
    target.closeIv = null;
  }
}
