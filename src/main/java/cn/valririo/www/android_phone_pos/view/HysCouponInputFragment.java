/*
 * Shows a dialog with a code field, a close button and an OK button. OK trims the text and, when
 * it is empty, keeps the dialog open with a prompt. Otherwise it dismisses the dialog and passes
 * the code to the listener set through setOnInputListener. When no listener is set, the code is
 * dropped.
 */
package cn.valririo.www.android_phone_pos.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 手输优惠券码（自助收银）：OK with a non-empty code calls the {@link OnInputListener} and closes.
 */
public class HysCouponInputFragment extends BaseDialogFragment {

    public interface OnInputListener {
        void onInput(String coupon);
    }

    private OnInputListener onInputListener;

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    public void show(Activity activity) {
        // Casts to BaseActivity before calling the inherited show, so passing any other Activity
        // throws ClassCastException.
        show((BaseActivity) activity);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.hys_dialog_coupon_input, null, false);
        final EditText codeEt = view.findViewById(R.id.code_et);
        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
                // activity has saved its state.
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEt.getText().toString().trim();
                // The text is already trimmed, so a code of only spaces counts as empty here.
                if (code.isEmpty()) {
                    showResourceMessage(R.string.input_first);
                    return;
                }
                // The dialog is dismissed first, so the listener runs with the dialog already
                // closing.
                dismissAllowingStateLoss();
                if (onInputListener != null) {
                    onInputListener.onInput(code);
                }
            }
        });
        dialog.setContentView(view);
        return dialog;
    }
}
