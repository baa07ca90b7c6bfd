/*
 * Shows a one-message dialog with a title, a close button, a cancel-style button and an OK button.
 * The static factories put the title and message into the fragment arguments. onCreateDialog reads
 * them back, inflates the layout and wires each button to call two methods on the inherited
 * listener before dismissing. setCreditPrompt only affects the cancel label if it is called before
 * the dialog is built, and onResume sizes the window each time the fragment resumes.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.common.util.ViewUtil;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;

public class MessageDialogFragment extends BaseDialogFragment {
    /**
     * Read once in onCreateDialog to pick the cancel label: true gives the credit pay-type text,
     * false the no-longer-prompt text.
     */
    private boolean creditPrompt = false;

    /**
     * Uses the hint string resource as the title, so callers pass only the message.
     */
    public static MessageDialogFragment newMessage(String msg) {
        String title = ManagerApp.getInstance().getString(R.string.hint);
        return newInstance(title, msg);
    }

    public static MessageDialogFragment newInstance(String title, String msg) {

        MessageDialogFragment fragment = new MessageDialogFragment();

        // Kept as arguments rather than fields because the framework restores a fragment's
        // arguments when it recreates it, so title and message survive recreation.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        final String title = getArguments().getString("title");
        final String message = getArguments().getString("msg");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_customer_recharge, null, false);

        final TextView titleTv = (TextView) dialogView.findViewById(R.id.title_tv);
        ImageButton closeIb = (ImageButton) dialogView.findViewById(R.id.close_ib);
        TextView msg = (TextView) dialogView.findViewById(R.id.msg_tv);
        Button cancel = (Button) dialogView.findViewById(R.id.cancel_btn);
        Button okBtn = (Button) dialogView.findViewById(R.id.ok_btn);
        View line = dialogView.findViewById(R.id.line_view);

        // In wholesale industry mode only OK and close remain; the divider goes with the cancel
        // button so no stray line is left.
        if (RamState.isWholesaleIndustry()) {
            cancel.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        // A null or empty title or message leaves whatever text the layout already has.
        if (title != null && title.length() > 0) {
            titleTv.setText(title);
        }

        if (message != null && message.length() > 0) {
            msg.setText(message);
        }

        // Every button calls a pair of methods on the base class listener and then dismisses, so
        // that listener must be set before any button can be tapped.
        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQuit();
                listener.onOpened();
                MessageDialogFragment.this.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel2();
                listener.onCancelled();
                MessageDialogFragment.this.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenSettings(null);
                listener.onResult(null);
                MessageDialogFragment.this.dismiss();
            }
        });

        // Evaluated while the dialog is being built, so setCreditPrompt has no effect on a dialog
        // that already exists.
        if (creditPrompt) {
            cancel.setText(R.string.pay_type_credit);
        } else {
            cancel.setText(R.string.no_longer_prompt);
        }

        dialog.setContentView(dialogView);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width is fixed to the mini dialog dimension and height wraps the content; it is applied
        // again on every resume.
        getDialog().getWindow().setLayout(ViewUtil.getDimenPixelSize(R.dimen.dialog_width_mini), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setCreditPrompt(boolean creditPrompt) {
        this.creditPrompt = creditPrompt;
    }
}
