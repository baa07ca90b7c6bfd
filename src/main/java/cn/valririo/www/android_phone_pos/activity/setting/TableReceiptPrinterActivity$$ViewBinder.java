/*
 * Binds the table-printer settings screen's views into the fields of a TableReceiptPrinterActivity
 * and wires two of its rows to the activity's onClick. bind fills every field, and unbind later
 * sets the same fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class TableReceiptPrinterActivity$$ViewBinder<T extends TableReceiptPrinterActivity> implements ButterKnife.ViewBinder<T> {
	/**
	 * Each id is looked up in source with findRequiredView, which throws if the layout lacks that
	 * view. The quoted text names the field and is used only in that error. castView then converts
	 * the found view to the field's declared type.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
		target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
		view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
		target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
		view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
		target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
		view = finder.findRequiredView(source, R.id.table_use_receipt_printer_cb, "field 'tableUseReceiptPrinterCb'");
		target.tableUseReceiptPrinterCb = finder.castView(view, R.id.table_use_receipt_printer_cb, "field 'tableUseReceiptPrinterCb'");
		view = finder.findRequiredView(source, R.id.need_table_cnt_ll, "field 'needTableCntLl'");
		target.needTableCntLl = finder.castView(view, R.id.need_table_cnt_ll, "field 'needTableCntLl'");
		view = finder.findRequiredView(source, R.id.receipt_ip_tv, "field 'receiptIpTv'");
		target.receiptIpTv = finder.castView(view, R.id.receipt_ip_tv, "field 'receiptIpTv'");
		// The table IP row is both stored in a field and given a click listener, so its
		// description names the field and the method.
		view = finder.findRequiredView(source, R.id.table_ip_ll, "field 'tableIpLl' and method 'onClick'");
		target.tableIpLl = finder.castView(view, R.id.table_ip_ll, "field 'tableIpLl'");
		((View) view).setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
		view = finder.findRequiredView(source, R.id.w58_cb, "field 'w58Cb'");
		target.w58Cb = finder.castView(view, R.id.w58_cb, "field 'w58Cb'");
		view = finder.findRequiredView(source, R.id.width_et, "field 'widthEt'");
		target.widthEt = finder.castView(view, R.id.width_et, "field 'widthEt'");
		view = finder.findRequiredView(source, R.id.heigh_et, "field 'heighEt'");
		target.heighEt = finder.castView(view, R.id.heigh_et, "field 'heighEt'");
		view = finder.findRequiredView(source, R.id.usb_state_tv, "field 'usbStateTv'");
		target.usbStateTv = finder.castView(view, R.id.usb_state_tv, "field 'usbStateTv'");
		view = finder.findRequiredView(source, R.id.usb_arrow, "field 'usbArrow'");
		target.usbArrow = finder.castView(view, R.id.usb_arrow, "field 'usbArrow'");
		view = finder.findRequiredView(source, R.id.usb_printer_ll, "field 'usbPrinterLl'");
		target.usbPrinterLl = finder.castView(view, R.id.usb_printer_ll, "field 'usbPrinterLl'");
		view = finder.findRequiredView(source, R.id.usb_printer_dv, "field 'usbPrinterDv'");
		// No cast is needed because usbPrinterDv is declared as a plain View.
		target.usbPrinterDv = view;
		view = finder.findRequiredView(source, R.id.print_cnt_tv, "field 'printCntTv'");
		target.printCntTv = finder.castView(view, R.id.print_cnt_tv, "field 'printCntTv'");
		// The copy-count row gets the same debounced routing into target.onClick as the IP row.
		// The activity tells the two rows apart by view id.
		view = finder.findRequiredView(source, R.id.print_cnt_ll, "field 'printCntLl' and method 'onClick'");
		target.printCntLl = finder.castView(view, R.id.print_cnt_ll, "field 'printCntLl'");
		((View) view).setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
		view = finder.findRequiredView(source, R.id.w58_ll, "field 'w58Ll'");
		target.w58Ll = finder.castView(view, R.id.w58_ll, "field 'w58Ll'");
	}

	/**
	 * Clears every one of the 17 fields that bind assigned, so the activity no longer holds
	 * references to the views. Any field added to bind must also be cleared here.
	 */
	@Override public void unbind(T target) {
		target.leftIv = null;
		target.titleTv = null;
		target.rightIv = null;
		target.tableUseReceiptPrinterCb = null;
		target.needTableCntLl = null;
		target.receiptIpTv = null;
		target.tableIpLl = null;
		target.w58Cb = null;
		target.widthEt = null;
		target.heighEt = null;
		target.usbStateTv = null;
		target.usbArrow = null;
		target.usbPrinterLl = null;
		target.usbPrinterDv = null;
		target.printCntTv = null;
		target.printCntLl = null;
		target.w58Ll = null;
	}
}
