/*
 * Looks up each view of the sync detail layout by id, casts it where needed and stores it in the
 * matching field of the activity. It also routes clicks on the next button to the activity's
 * onViewClicked. Unbinding sets the same twenty fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import com.journeyapps.barcodescanner.CompoundBarcodeView;

public class FlowSyncDetialActivity$$ViewBinder<T extends FlowSyncDetialActivity> implements ButterKnife.ViewBinder<T> {
	/**
	 * Each lookup uses findRequiredView, which throws when the id is absent from the inflated
	 * layout, so the layout must contain every id listed here. castView fails the same way when
	 * the view's type does not match the field. The quoted string names the field in that error
	 * message.
	 */
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
		target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
		view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
		target.titleBar = (RelativeLayout) finder.castView(view, R.id.title_bar, "field 'titleBar'");
		view = finder.findRequiredView(source, R.id.state_iv, "field 'stateIv'");
		target.stateIv = (ImageView) finder.castView(view, R.id.state_iv, "field 'stateIv'");
		view = finder.findRequiredView(source, R.id.name_from_to, "field 'nameFromTo'");
		target.nameFromTo = (TextView) finder.castView(view, R.id.name_from_to, "field 'nameFromTo'");
		view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
		target.productLs = (ListView) finder.castView(view, R.id.product_ls, "field 'productLs'");
		// The description names both the field and the click method because this one view serves
		// both.
		view = finder.findRequiredView(source, R.id.next_btn, "field 'nextBtn' and method 'onViewClicked'");
		target.nextBtn = (Button) finder.castView(view, R.id.next_btn, "field 'nextBtn'");
		// ButterKnife's debouncing listener ignores further clicks until the current one has been
		// dispatched. A fast double tap therefore reaches onViewClicked only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
		view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
		target.titleTv = (TextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
		// remarkDv and dv2 are declared as plain View, so they are assigned without a cast.
		view = finder.findRequiredView(source, R.id.remark_dv, "field 'remarkDv'");
		target.remarkDv = view;
		view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
		target.remarkTv = (TextView) finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
		view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'");
		target.remarkLl = (LinearLayout) finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
		view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
		target.rightIv = (ImageView) finder.castView(view, R.id.right_iv, "field 'rightIv'");
		view = finder.findRequiredView(source, R.id.summary_tv, "field 'summaryTv'");
		target.summaryTv = (TextView) finder.castView(view, R.id.summary_tv, "field 'summaryTv'");
		view = finder.findRequiredView(source, R.id.barcode_et, "field 'barcodeEt'");
		target.barcodeEt = (TextView) finder.castView(view, R.id.barcode_et, "field 'barcodeEt'");
		view = finder.findRequiredView(source, R.id.barcode_v, "field 'barcodeV'");
		target.barcodeV = (CompoundBarcodeView) finder.castView(view, R.id.barcode_v, "field 'barcodeV'");
		view = finder.findRequiredView(source, R.id.barcode_rl, "field 'barcodeRl'");
		target.barcodeRl = (RelativeLayout) finder.castView(view, R.id.barcode_rl, "field 'barcodeRl'");
		view = finder.findRequiredView(source, R.id.scan_rect_iv, "field 'scan_rect_iv'");
		target.scan_rect_iv = (ImageView) finder.castView(view, R.id.scan_rect_iv, "field 'scan_rect_iv'");
		view = finder.findRequiredView(source, R.id.dv2, "field 'dv2'");
		target.dv2 = view;
		view = finder.findRequiredView(source, R.id.photo_mdf_ll, "field 'photoMdfLl'");
		target.photoMdfLl = (LinearLayout) finder.castView(view, R.id.photo_mdf_ll, "field 'photoMdfLl'");
		view = finder.findRequiredView(source, R.id.photo_mdf_hsv, "field 'photoMdfHsv'");
		target.photoMdfHsv = (HorizontalScrollView) finder.castView(view, R.id.photo_mdf_hsv, "field 'photoMdfHsv'");
		view = finder.findRequiredView(source, R.id.total_cnt_tv, "field 'totalCntTv'");
		target.totalCntTv = (TextView) finder.castView(view, R.id.total_cnt_tv, "field 'totalCntTv'");
	}

	/**
	 * Only the twenty fields are cleared. The debouncing listener stays attached to the next
	 * button view itself.
	 */
	@Override
	public void unbind(T target) {
		target.leftIv = null;
		target.titleBar = null;
		target.stateIv = null;
		target.nameFromTo = null;
		target.productLs = null;
		target.nextBtn = null;
		target.titleTv = null;
		target.remarkDv = null;
		target.remarkTv = null;
		target.remarkLl = null;
		target.rightIv = null;
		target.summaryTv = null;
		target.barcodeEt = null;
		target.barcodeV = null;
		target.barcodeRl = null;
		target.scan_rect_iv = null;
		target.dv2 = null;
		target.photoMdfLl = null;
		target.photoMdfHsv = null;
		target.totalCntTv = null;
	}
}
