/*
 * Binds the order page's WebView, loading overlay, title bar and title text from the layout into
 * the activity's fields. unbind sets them back to null.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.ValririoTitleBar;

import com.tencent.smtt.sdk.WebView;

public class OrderGoodsActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.OrderGoodsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_goods_webview, "field 'orderGoodsWebview'");
    target.orderGoodsWebview = (WebView) finder.castView(view, R.id.order_goods_webview, "field 'orderGoodsWebview'");
    view = finder.findRequiredView(source, R.id.Rl_loading, "field 'RlLoading'");
    target.RlLoading = (RelativeLayout) finder.castView(view, R.id.Rl_loading, "field 'RlLoading'");
    // The bar is found here, and the activity makes it visible only when a title is passed in.
    view = finder.findRequiredView(source, R.id.bar, "field 'bar'");
    target.bar = (ValririoTitleBar) finder.castView(view, R.id.bar, "field 'bar'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = (TextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
  }

  /**
   * Unbinding only drops the references, and the activity destroys the WebView itself in
   * onDestroy.
   */
  @Override public void unbind(T target) {
    target.orderGoodsWebview = null;
    target.RlLoading = null;
    target.bar = null;
    target.titleTv = null;
  }
}
