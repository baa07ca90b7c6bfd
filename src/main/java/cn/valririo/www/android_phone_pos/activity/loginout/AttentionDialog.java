/*
 * Builds a dialog fragment pinned near the top of the screen that shows a prompt with one try
 * button. onCreateDialog places the window and inflates the layout, and onResume fixes its size. A
 * button tap reports onResult(null) to the inherited listener, and cancelling reports onCancelled.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.common.util.ViewUtil;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 演示提示对话框
 */

public class AttentionDialog extends BaseDialogFragment {

    public static AttentionDialog newInstance() {
        AttentionDialog dialog = new AttentionDialog();
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is told before the base class handles the cancel.
        listener.onCancelled();
        super.onCancel(dialog);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // With TOP gravity, lp.y is an offset from the top edge, so the dialog sits 85 dip down
        // and is centred horizontally.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        lp.y = ViewUtil.dipToPx(85);
        window.setAttributes(lp);


        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_demo_attention, null, false);

        view.findViewById(R.id.try_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the tap does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onResult(null);
                    dismiss();
                }
            }
        });
        dialog.setContentView(view);

        return dialog;
    }

    @Override
    public void onResume() {

        super.onResume();
        // This runs on every resume, so the width always comes from the dialog_width dimension and
        // the height wraps the content.
        getDialog().getWindow().setLayout(ViewUtil.getDimenPixelSize(R.dimen.dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
