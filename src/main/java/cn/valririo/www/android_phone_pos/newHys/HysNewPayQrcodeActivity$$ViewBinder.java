/*
 * Binds the pay screen's views by resource id into the activity's fields, and sends clicks on the
 * member-pay row, the cancel button and the face-pay row to the activity's one onClick method.
 * unbind nulls the same eleven fields that bind fills. bind must run after the activity's layout
 * is set, because each lookup is a required lookup, and ButterKnife throws if that id is missing
 * from the source.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class HysNewPayQrcodeActivity$$ViewBinder<T extends HysNewPayQrcodeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each description string is used only in the error ButterKnife raises when the id is
        // absent, so it should keep naming the field that is being filled.
        target.remindTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.remind_tv, "field 'remindTv'"), R.id.remind_tv, "field 'remindTv'");
        target.paymentGv = (GridView) finder.castView((View) finder.findRequiredView(source, R.id.payment_gv, "field 'paymentGv'"), R.id.payment_gv, "field 'paymentGv'");
        // The found view is kept in a local so that the same instance both fills the field and
        // gets the click listener; the description names both the field and the method for the
        // error text.
        view = (View) finder.findRequiredView(source, R.id.customer_pay_ll, "field 'customerPayLl' and method 'onClick'");
        target.customerPayLl = (LinearLayout) finder.castView(view, R.id.customer_pay_ll, "field 'customerPayLl'");
        // DebouncingOnClickListener drops a click that arrives right after one it has already
        // delivered. The activity's onClick also checks DeviceUtil.isFastClick, so fast taps are
        // filtered twice before any pay or cancel action starts.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = (TextView) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.rootRl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
        view = (View) finder.findRequiredView(source, R.id.face_pay_ll, "field 'facePayLl' and method 'onClick'");
        target.facePayLl = (LinearLayout) finder.castView(view, R.id.face_pay_ll, "field 'facePayLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.edPay = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.ed_pay, "field 'edPay'"), R.id.ed_pay, "field 'edPay'");
        target.facePayTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.face_pay_tv, "field 'facePayTv'"), R.id.face_pay_tv, "field 'facePayTv'");
        target.tvAmount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_amount, "field 'tvAmount'"), R.id.tv_amount, "field 'tvAmount'");
        target.customerPayTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.customer_pay_tv, "field 'customerPayTv'"), R.id.customer_pay_tv, "field 'customerPayTv'");
        target.payLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.pay_ll, "field 'payLl'"), R.id.pay_ll, "field 'payLl'");
    }

    @Override
    public void unbind(T target) {
        // Clearing every bound field lets the views go once the target is unbound; any code that
        // reads these fields after this point sees null.
        target.remindTv = null;
        target.paymentGv = null;
        target.customerPayLl = null;
        target.cancelBtn = null;
        target.rootRl = null;
        target.facePayLl = null;
        target.edPay = null;
        target.facePayTv = null;
        target.tvAmount = null;
        target.customerPayTv = null;
        target.payLl = null;
    }
}
