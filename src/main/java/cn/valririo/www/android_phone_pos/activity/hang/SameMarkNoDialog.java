/*
 * Dialog fragment that shows a message passed in through its arguments, with close, OK and cancel
 * controls. The controls report to a listener inherited from the base class. Both the cancel
 * button and a system cancel call onCancel2 and then onCancelled. OK calls onOpenSettings(null)
 * and then onResult(null). The close button only dismisses, so no listener method runs. The window
 * width is set again on every resume.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.util.ViewUtil;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

public class SameMarkNoDialog extends BaseDialogFragment {

    /**
     * Keeping the message in the arguments bundle lets it survive when the fragment is recreated.
     * onCreateDialog reads it from there, so instances should be made through this factory.
     */
    public static SameMarkNoDialog newInstance(String msg) {
        SameMarkNoDialog dialog = new SameMarkNoDialog();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This runs on a system cancel such as back press or an outside tap, and uses the same
        // callback order as the cancel button.
        listener.onCancel2();
        listener.onCancelled();
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        String msg = getArguments().getString("msg");
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_same_mark_no, null, false);
        // A null or empty message leaves whatever text the layout defines for msg_tv.
        if (msg != null && msg.length() > 0) {
            ((TextView) view.findViewById(R.id.msg_tv)).setText(msg);
        }

        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenSettings(null);
                listener.onResult(null);
                dismiss();
            }
        });

        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel2();
                listener.onCancelled();
                dismiss();
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs in onResume, once the dialog window exists. It fixes the width to the
        // dialog_width_mini dimension and lets the height wrap the content.
        getDialog().getWindow().setLayout(ViewUtil.getDimenPixelSize(R.dimen.dialog_width_mini), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
