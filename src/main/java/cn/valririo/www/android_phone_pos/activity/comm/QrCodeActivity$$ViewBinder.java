/*
 * ButterKnife binder that assigns QrCodeActivity's scanner view, status text and title bar views
 * from the activity layout, and clears them in unbind.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import com.journeyapps.barcodescanner.CompoundBarcodeView;

import me.grantland.widget.AutofitTextView;

public class QrCodeActivity$$ViewBinder<T extends QrCodeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each of the five views is looked up with findRequiredView, so a layout missing any of
        // these ids fails at bind time with the field name in the message, rather than leaving a
        // null field.
        target.barcodeV = (CompoundBarcodeView) finder.castView((View) finder.findRequiredView(source, R.id.barcode_v, "field 'barcodeV'"),
                R.id.barcode_v, "field 'barcodeV'");
        target.zxingStatusView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.zxing_status_view,
                "field 'zxingStatusView'"), R.id.zxing_status_view, "field 'zxingStatusView'");
        target.leftIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"),
                R.id.left_iv, "field 'leftIv'");
        target.titleTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"),
                R.id.title_tv, "field 'titleTv'");
        target.rightIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"),
                R.id.right_iv, "field 'rightIv'");
    }

    /**
     * Drops the references so the activity's fields no longer point at views after unbinding.
     */
    @Override
    public void unbind(T target) {
        target.barcodeV = null;
        target.zxingStatusView = null;
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
    }
}
