/*
 * Builds a modal prompt from a message kept in the fragment arguments and a flag kept on the
 * instance, and routes each of its three buttons to one listener callback after dismissing. Create
 * it with newMessage, call setCreditPrompt before it is shown, then call showFromActivity.
 * onCreateDialog reads both values when the dialog is built.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 会员余额不足提示：消息、"去充值"，以及会员允许赊账时的"赊账"。"Recharge" reports
 * {@code onResult(null)}, "credit" {@code onCancelled()}, closing {@code onOpened()}.
 */
public class CustomerDialogFragment extends BaseDialogFragment {

    /**
     * Key of the message in the arguments bundle. newMessage writes it and onCreateDialog reads it
     * back.
     */
    private static final String ARG_MSG = "msg";

    /**
     * Held only on the instance, not in the arguments. It is read when the dialog is built, so it
     * must be set before showing. It defaults to false, which hides the credit button.
     */
    private boolean creditPrompt;

    public static CustomerDialogFragment newMessage(String msg) {
        CustomerDialogFragment dialog = new CustomerDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSG, msg);
        dialog.setArguments(args);
        return dialog;
    }

    /** Whether the customer may go on credit, which shows the credit button. */
    public void setCreditPrompt(boolean creditPrompt) {
        this.creditPrompt = creditPrompt;
    }

    /**
     * The activity must be a BaseActivity; the cast throws ClassCastException for any other
     * activity.
     */
    public void showFromActivity(Activity activity) {
        show((BaseActivity) activity);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_customer_balance, null, false);
        ((TextView) view.findViewById(R.id.msg_tv)).setText(getArguments() == null ? null : getArguments().getString(ARG_MSG));

        // GONE rather than INVISIBLE, so a hidden credit button takes no layout space.
        View creditBtn = view.findViewById(R.id.credit_btn);
        creditBtn.setVisibility(creditPrompt ? View.VISIBLE : View.GONE);
        creditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler dismisses before calling back, so a listener that opens another
                // screen or dialog does so after this one is gone. State loss is allowed, so a
                // click while state is being saved does not throw.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
        view.findViewById(R.id.recharge_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onResult(null);
                }
            }
        });
        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onOpened();
                }
            }
        });
        dialog.setContentView(view);
        return dialog;
    }
}
