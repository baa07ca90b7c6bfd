package cn.valririo.www.android_phone_pos.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 优惠券使用结果提示（自助收银）：成功或失败的一句话，两秒后自动关闭（也可点关闭）。
 */
public class CouponTipDialog extends BaseDialogFragment {

    private static final String ARG_SUCCESS = "success";
    private static final long AUTO_CLOSE_MS = 2000L;

    public static CouponTipDialog newInstance(boolean success) {
        CouponTipDialog dialog = new CouponTipDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SUCCESS, success);
        dialog.setArguments(args);
        return dialog;
    }

    public void show(Activity activity) {
        show((BaseActivity) activity);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.hys_dialog_coupon_tip, null, false);
        boolean success = getArguments() == null || getArguments().getBoolean(ARG_SUCCESS, true);
        ((TextView) view.findViewById(R.id.msg_tv)).setText(success ? R.string.hys_coupon_use_success : R.string.hys_coupon_use_fail);
        view.findViewById(R.id.state_iv).setActivated(success);
        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        }, AUTO_CLOSE_MS);
        dialog.setContentView(view);
        return dialog;
    }
}
