/*
 * Dialog that collects a remark for reversing a ticket and reports the outcome to a
 * ReverseTicketListener. The close button reports onClose, and the ok button reports onOk with the
 * remark. The cancel button and a system cancel, such as back, both report onCancelWithRemark with
 * whatever remark was typed. Each button calls the listener before dismissing. The listener and
 * the hideCancelButton flag are plain fields, so they must be set before the dialog is created and
 * shown.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import app.common.util.ViewUtil;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

public class ReverseTicketDialog extends BaseDialogFragment {

    /**
     * Assigned in onCreateDialog, and onCancel reads it, so it exists only once the dialog has
     * been created.
     */
    private EditText remarkEditText;
    private boolean hideCancelButton;
    private ReverseTicketListener listener;

    /**
     * onOk and onCancelWithRemark receive the edit text's string, which is empty if nothing was
     * typed; onClose carries no remark.
     */
    public interface ReverseTicketListener {
        void onCancelWithRemark(String remark);

        void onClose();

        void onOk(String remark);
    }

    /**
     * The listener is stored in a field directly rather than in the fragment arguments.
     */
    public static ReverseTicketDialog newInstance(ReverseTicketListener listener) {
        ReverseTicketDialog fragment = new ReverseTicketDialog();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A system cancel is handled like the cancel button and passes along the typed remark.
        this.listener.onCancelWithRemark(this.remarkEditText.getText().toString());
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_reverse_ticket, null, false);
        ImageButton closeButton = (ImageButton) contentView.findViewById(R.id.close_ib);
        Button cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
        Button okButton = (Button) contentView.findViewById(R.id.ok_btn);
        this.remarkEditText = (EditText) contentView.findViewById(R.id.remark_et);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReverseTicketDialog.this.listener.onClose();
                ReverseTicketDialog.this.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReverseTicketDialog.this.listener.onCancelWithRemark(ReverseTicketDialog.this.remarkEditText.getText().toString());
                ReverseTicketDialog.this.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReverseTicketDialog.this.listener.onOk(ReverseTicketDialog.this.remarkEditText.getText().toString());
                ReverseTicketDialog.this.dismiss();
            }
        });
        if (this.hideCancelButton) {
            // INVISIBLE hides the cancel button but keeps its space in the layout.
            cancelButton.setVisibility(View.INVISIBLE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
        dialog.setContentView(contentView);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width comes from the dialog_width_mini dimension and height wraps the content. This is
        // set in onResume, when the dialog window exists.
        getDialog().getWindow().setLayout(ViewUtil.getDimenPixelSize(R.dimen.dialog_width_mini), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setListener(ReverseTicketListener listener) {
        this.listener = listener;
    }

    public void setHideCancelButton(boolean hideCancelButton) {
        this.hideCancelButton = hideCancelButton;
    }
}
