/*
 * Wires the verification screen's views into VerificationActivity. bind looks up each required
 * view by id in the given source, casts it to the field's type and stores it on the target. It
 * also attaches a click listener to seven views, and each listener forwards to the single
 * onViewClicked dispatcher. unbind clears the same sixteen fields afterwards. bind must run before
 * any code reads these fields, and onViewClicked switches on the clicked view's id, so the ids
 * given listeners here must match the cases it handles.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import com.journeyapps.barcodescanner.CompoundBarcodeView;

/**
 * The type bound ties this binder to VerificationActivity and its subclasses, so the target's
 * package-private fields can be assigned directly from this same package.
 */
public class VerificationActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.verification.VerificationActivity>
        implements ButterKnife.ViewBinder<T> {

    /**
     * Each view is fetched with findRequiredView, which fails with the quoted description when the
     * id is absent from the source, and then with castView, which fails when the view is not of
     * the field's type. A layout change that drops or retypes one of these ids therefore breaks
     * here, at bind time, rather than later as a null field. The shared local view is reused for
     * every lookup and is always the view just found when its listener is attached.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv' and method 'onViewClicked'");
        target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
        // The listener goes on the view itself, not on the cast field. ButterKnife's
        // DebouncingOnClickListener passes the click to doClick, and onViewClicked then picks the
        // action by view id, here left_iv.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // Views without a click action, such as this title text, are only looked up and stored.
        view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (TextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
        // barcodeView gets no listener here; the activity sets up its decoding and camera itself
        // in onCreate.
        view = (View) finder.findRequiredView(source, R.id.barcodeView, "field 'barcodeView'");
        target.barcodeView = (CompoundBarcodeView) finder.castView(view, R.id.barcodeView, "field 'barcodeView'");
        view = (View) finder.findRequiredView(source, R.id.change_camera_ll, "field 'changeCameraLl' and method 'onViewClicked'");
        target.changeCameraLl = (LinearLayout) finder.castView(view, R.id.change_camera_ll, "field 'changeCameraLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.light_tv, "field 'lightTv' and method 'onViewClicked'");
        target.lightTv = (TextView) finder.castView(view, R.id.light_tv, "field 'lightTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.no_camera_tv, "field 'noCameraTv'");
        target.noCameraTv = (TextView) finder.castView(view, R.id.no_camera_tv, "field 'noCameraTv'");
        view = (View) finder.findRequiredView(source, R.id.hand_input, "field 'handInput' and method 'onViewClicked'");
        target.handInput = (TextView) finder.castView(view, R.id.hand_input, "field 'handInput'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
        view = (View) finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.titleBar = (LinearLayout) finder.castView(view, R.id.title_bar, "field 'titleBar'");
        view = (View) finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
        target.keyboardFl = (FrameLayout) finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
        view = (View) finder.findRequiredView(source, R.id.scan_ll, "field 'scanLl'");
        target.scanLl = (LinearLayout) finder.castView(view, R.id.scan_ll, "field 'scanLl'");
        view = (View) finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = (EditText) finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
        view = (View) finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onViewClicked'");
        target.clearIv = (ImageView) finder.castView(view, R.id.clear_iv, "field 'clearIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onViewClicked'");
        target.backTv = (TextView) finder.castView(view, R.id.back_tv, "field 'backTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.hand_input_ll, "field 'handInputLl'");
        target.handInputLl = (LinearLayout) finder.castView(view, R.id.hand_input_ll, "field 'handInputLl'");
        view = (View) finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onViewClicked'");
        target.helpTv = (TextView) finder.castView(view, R.id.help_tv, "field 'helpTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    /**
     * Nulls exactly the sixteen fields set in bind. The click listeners stay attached to the
     * views, and any activity code that reads these fields after this call finds null.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.barcodeView = null;
        target.changeCameraLl = null;
        target.lightTv = null;
        target.noCameraTv = null;
        target.handInput = null;
        target.recyclerView = null;
        target.titleBar = null;
        target.keyboardFl = null;
        target.scanLl = null;
        target.keywordEt = null;
        target.clearIv = null;
        target.backTv = null;
        target.handInputLl = null;
        target.helpTv = null;
    }
}
