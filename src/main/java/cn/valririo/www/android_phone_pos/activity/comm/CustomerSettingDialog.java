/*
 * Asks the cashier what to do when a member payment has no customer set, and reports the choice to
 * the listener inherited from BaseDialogFragment. The setters keep the button texts in fields, and
 * onCreateDialog applies them when it builds the view, so they must be set before the dialog is
 * shown; the message comes from a string resource in the arguments. Each of the three choice
 * buttons marks the dialog answered before dismissing. onDismiss uses that flag to call the
 * SetNowListener only when the dialog closed without a choice.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 会员支付需先设置会员的提示：三个选择。"set now" reports {@code onResult(null)} (choose the
 * customer), "use other pay" {@code onOpened()}, "no longer prompt" {@code onCancelled()}; closing
 * the dialog without a choice (close button, back) calls the {@link SetNowListener}.
 */
public class CustomerSettingDialog extends BaseDialogFragment {

    private static final String ARG_MSG_RES = "msgRes";

    public interface SetNowListener {
        void onSetNow();
    }

    private String noLongerPromptText;
    private String useOtherPayText;
    private String setNowText;
    private SetNowListener setNowListener;
    /**
     * True once a choice button was pressed or onDismiss has run; it limits onSetNow to at most
     * one call per dialog instance.
     */
    private boolean answered;

    public static CustomerSettingDialog newInstanceByMsgRes(@StringRes int msgRes) {
        CustomerSettingDialog dialog = new CustomerSettingDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MSG_RES, msgRes);
        dialog.setArguments(args);
        return dialog;
    }

    public void setNoLongerPromptText(String text) {
        this.noLongerPromptText = text;
    }

    public void setUseOtherPayText(String text) {
        this.useOtherPayText = text;
    }

    public void setSetNowText(String text) {
        this.setNowText = text;
    }

    public void setSetNowListener(SetNowListener listener) {
        this.setNowListener = listener;
    }

    /**
     * The activity must be a BaseActivity, as the cast requires; the show it calls is the base
     * class's.
     */
    public void showFromActivity(Activity activity) {
        show((BaseActivity) activity);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_customer_setting, null, false);

        // A missing argument bundle and an unset key both give 0, which keeps the layout's own
        // message text.
        int msgRes = getArguments() == null ? 0 : getArguments().getInt(ARG_MSG_RES);
        if (msgRes != 0) {
            ((TextView) view.findViewById(R.id.msg_tv)).setText(msgRes);
        }
        Button setNowBtn = view.findViewById(R.id.set_now_btn);
        Button otherPayBtn = view.findViewById(R.id.other_pay_btn);
        Button noPromptBtn = view.findViewById(R.id.no_prompt_btn);
        // Null or empty texts leave the layout's default button labels.
        if (!TextUtils.isEmpty(setNowText)) {
            setNowBtn.setText(setNowText);
        }
        if (!TextUtils.isEmpty(useOtherPayText)) {
            otherPayBtn.setText(useOtherPayText);
        }
        if (!TextUtils.isEmpty(noLongerPromptText)) {
            noPromptBtn.setText(noLongerPromptText);
        }

        setNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismissing so that onDismiss sees that a choice was made and does not
                // also call the SetNowListener.
                answered = true;
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onResult(null);
                }
            }
        });
        otherPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered = true;
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onOpened();
                }
            }
        });
        noPromptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered = true;
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
        // The close button leaves answered false, so the dismissal it starts ends in onSetNow.
        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal; with no choice made (close button or back) it sets the flag
        // first, so a second dismissal cannot fire onSetNow again.
        if (!answered) {
            answered = true;
            if (setNowListener != null) {
                setNowListener.onSetNow();
            }
        }
    }
}
