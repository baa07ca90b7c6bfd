/*
 * Settings screen for cloud printing that opens the printer list and edits two values kept in
 * WholesalePrefs: a print offset and a paper width adjustment. onCreate shows the stored values
 * and registers the activity as the click listener for the back icon and three rows, and onClick
 * branches on the clicked view's id. The offset row opens an input dialog whose text is parsed and
 * range-checked before it is saved. The width row opens a PrinterWidthDialog whose float is saved
 * as given. Each handler updates its text view and its preference together, so the screen matches
 * what is stored.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.WholesalePrefs;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.dialog.InputDialog;
import cn.valririo.www.android_phone_pos.dialog.PrinterWidthDialog;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * 云打印相关配置.
 */

public final class WholesaleCloudPrintSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * View cache for findCachedViewById, created on first use.
     */
    private HashMap _$_findViewCache;

    @Override
    public void onClick(final View view) {
        Integer value;
        // A null view yields a null id, which matches no branch, so the click does nothing.
        if (view != null) {
            value = view.getId();
        } else {
            value = null;
        }
        if (value != null && value == R.id.leftIv) {
            this.finishWithCancel();
        } else if (value != null && value == R.id.printer_manage_ll) {
            // Opens the printer list under request code 2021.
            this.startActivityForResult(new Intent(this, WholesaleCloudPrintManageActivity.class), 2021);
        } else if (value != null && value == R.id.printer_offset_ll) {
            // The dialog is seeded with the stored offset as text and a subtitle stating the range
            // that onResult enforces.
            final BaseDialogFragment instanceWithSubtitleAndInput = InputDialog.newInstanceWithSubtitleAndInput(this.getString(R.string.wholesale_printer_offset_setting), "区间: -10~25", String.valueOf(WholesalePrefs.INSTANCE.getCloudPrintOffset()), 1);
            instanceWithSubtitleAndInput.showFromActivity((BaseActivity)this.activeInstance);
            instanceWithSubtitleAndInput.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onCancelled() {
                }

                @Override
                public void onOpened() {
                }

                @Override
                public void onResult(final Intent intent) {
                    if (intent != null) {
                        String msg = intent.getStringExtra("msg");
                        // n starts at 1, meaning blank, and drops to 0 only for a non-empty
                        // message, so a null msg and an empty msg both take the blank path.
                        int n = 1;
                        String s = null;
                        if (msg != null) {
                            if (msg.length() != 0) {
                                n = 0;
                            } else {
                                n = 1;
                            }
                        }
                        // A blank entry becomes "0", so clearing the field and confirming stores
                        // an offset of 0.0 and shows "0.0". By contrast, "30" parses to 30.0,
                        // fails the range check and changes nothing.
                        if (n != 0) {
                            s = "0";
                        }
                        else {
                            s = msg;
                        }
                        final TextView printer_offset_tv = (TextView)WholesaleCloudPrintSettingActivity.this.findCachedViewById(R.id.printer_offset_tv);
                        Intrinsics.checkExpressionValueIsNotNull((Object)printer_offset_tv, "printer_offset_tv");
                        // Text that is not numeric or lies outside -10~25 is ignored. The text
                        // view shows the parsed float, so an input of "3" displays as "3.0", the
                        // same format onCreate uses.
                        float offset;
                        try {
                            offset = Float.parseFloat(s);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        if (offset < -10f || offset > 25f) {
                            return;
                        }
                        printer_offset_tv.setText((CharSequence)String.valueOf(offset));
                        WholesalePrefs.INSTANCE.setCloudPrintOffset(offset);
                    }
                }
            });
        } else if (value != null && value == R.id.paper_width_adjust_ll) {
            final BaseDialogFragment dialog = new PrinterWidthDialog();
            dialog.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onCancelled() {
                }

                @Override
                public void onOpened() {
                }

                @Override
                public void onResult(final Intent intent) {
                    if (intent != null) {
                        // A missing "adjustValue" extra reads as 0.0f and is saved like any other
                        // value; unlike the offset, this value has no range check.
                        final float floatExtra = intent.getFloatExtra("adjustValue", 0.0f);
                        final TextView paper_width_adjust_tv = (TextView)WholesaleCloudPrintSettingActivity.this.findCachedViewById(R.id.paper_width_adjust_tv);
                        Intrinsics.checkExpressionValueIsNotNull((Object)paper_width_adjust_tv, "paper_width_adjust_tv");
                        // For example 1.5f shows as "1.5", the same String.valueOf format that
                        // onCreate uses.
                        paper_width_adjust_tv.setText((CharSequence)String.valueOf(floatExtra));
                        WholesalePrefs.INSTANCE.setPrinterWidthAdjustValue(floatExtra);
                    }
                }
            });
            // This dialog gets its listener before it is shown, whereas the offset dialog is shown
            // first.
            dialog.showFromActivity((BaseActivity)this.activeInstance);
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.wholesale_activity_cloud_print_setting);
        final ImageView rightIv = (ImageView)this.findCachedViewById(R.id.rightIv);
        Intrinsics.checkExpressionValueIsNotNull((Object)rightIv, "rightIv");
        // 8 is View.GONE, so the right icon takes no space in the title bar.
        rightIv.setVisibility(8);
        final TextView titleTv = (TextView)this.findCachedViewById(R.id.titleTv);
        Intrinsics.checkExpressionValueIsNotNull((Object)titleTv, "titleTv");
        titleTv.setText((CharSequence)this.getString(R.string.wholeSale_cloud_printer));
        ((ImageView)this.findCachedViewById(R.id.leftIv)).setOnClickListener((View.OnClickListener)this);
        ((LinearLayout)this.findCachedViewById(R.id.printer_manage_ll)).setOnClickListener((View.OnClickListener)this);
        ((LinearLayout)this.findCachedViewById(R.id.printer_offset_ll)).setOnClickListener((View.OnClickListener)this);
        ((LinearLayout)this.findCachedViewById(R.id.paper_width_adjust_ll)).setOnClickListener((View.OnClickListener)this);
        final TextView printer_offset_tv = (TextView)this.findCachedViewById(R.id.printer_offset_tv);
        Intrinsics.checkExpressionValueIsNotNull((Object)printer_offset_tv, "printer_offset_tv");
        // Both stored values are shown with String.valueOf, the same format the dialog handlers
        // write back after a change.
        printer_offset_tv.setText((CharSequence)String.valueOf(WholesalePrefs.INSTANCE.getCloudPrintOffset()));
        final TextView paper_width_adjust_tv = (TextView)this.findCachedViewById(R.id.paper_width_adjust_tv);
        Intrinsics.checkExpressionValueIsNotNull((Object)paper_width_adjust_tv, "paper_width_adjust_tv");
        paper_width_adjust_tv.setText((CharSequence)String.valueOf(WholesalePrefs.INSTANCE.getPrinterWidthAdjustValue()));
    }

    /**
     * Same lazy cache as the list screen: each id is looked up once, and a null result is looked
     * up again on the next call.
     */
    public View findCachedViewById(final int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View viewById;
        if ((viewById = (View)this._$_findViewCache.get(i)) == null) {
            viewById = this.findViewById(i);
            this._$_findViewCache.put(i, viewById);
        }
        return viewById;
    }
}
