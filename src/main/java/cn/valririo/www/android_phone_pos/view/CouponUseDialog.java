/*
 * Shows a short-lived dialog that reports whether a coupon could be used, with a valid or invalid
 * icon and message. The factory stores the validity flag in the fragment arguments, and
 * onCreateDialog reads it back, builds the content view and schedules the dialog's own dismissal
 * one second later. onResume then fixes the window width to a dimension resource.
 */
package cn.valririo.www.android_phone_pos.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;

/**
 * 优惠券使用成功/失败提示界面
 */

public class CouponUseDialog extends BaseDialogFragment {

    /**
     * Filled from the arguments in onCreateDialog; false when no arguments are present.
     */
    private boolean isValid;
    private String title;

    /**
     * @param isValid 券是否有效
     */
    public static CouponUseDialog newInstance(boolean isValid) {
        CouponUseDialog couponUseDialog = new CouponUseDialog();
        Bundle bundle = new Bundle();
        // This key must match the one read in onCreateDialog, or the dialog always shows the
        // invalid state.
        bundle.putBoolean("key_coupon_valid", isValid);
        couponUseDialog.setArguments(bundle);
        return couponUseDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Values are read from the arguments on every creation, so they come back when the
        // fragment is recreated. When no "key_title" argument exists, title stays null and the
        // default invalid text is used.
        if (getArguments() != null) {
            isValid = getArguments().getBoolean("key_coupon_valid", false);
            title = getArguments().getString("key_title");
        }

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.hys_dialog_layout_coupon_use, null, false);
        dialog.setContentView(contentView);

        ImageView statusIv = (ImageView) contentView.findViewById(R.id.iv_status);
        TextView tipsTv = (TextView) contentView.findViewById(R.id.tv_tips);

        if (isValid) {
            statusIv.setImageResource(R.drawable.hys_coupon_valid);
            tipsTv.setText(getResources().getText(R.string.hys_coupon_valid));
        } else {
            statusIv.setImageResource(R.drawable.hys_coupon_invalid);
            // A custom title replaces the default invalid message only when it is non-empty, and
            // only in the invalid branch.
            if (TextUtils.isEmpty(title)) {
                tipsTv.setText(getResources().getText(R.string.hys_coupon_invalid));
            } else {
                tipsTv.setText(title);
            }
        }

        // Posting on the tips view runs dismiss on the main thread 1000 ms later, so the dialog
        // closes without any user action.
        tipsTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width comes from a dimension resource and height wraps the content, applied each time
        // the fragment resumes.
        getDialog().getWindow().setLayout(AndroidUtil.getDimenSize(R.dimen.dialog_width_coupon_mini), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
