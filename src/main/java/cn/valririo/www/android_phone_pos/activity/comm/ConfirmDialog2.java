/*
 * Builds a confirm dialog whose title and message travel in the fragment arguments, while button
 * texts and behavior flags sit in fields set before showing. onCreateDialog inflates the warning
 * layout, applies both, and wires a two-button row and a one-button row, only one of which is
 * visible. Every click path dismisses and then, if a listener is set, makes two listener calls. A
 * key listener maps Enter to the visible confirm button and swallows Back when back cancel is off.
 * Most factories and setters are aliases that end in a few core methods.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;

/**
 * 确认对话框：标题、消息、取消与确定两个按钮（或只有一个按钮）。
 * <p>
 * The listener is a {@link BaseDialogFragment.ActionListener}: the confirm button reports
 * {@code onOpenSettings(null)}, the cancel button and the back key report {@code onCancel2()},
 * the close button reports {@code onQuit()}. Every button dismisses the dialog first.
 */
public class ConfirmDialog2 extends BaseDialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MSG = "msg";

    private String cancelText;
    private String confirmText;
    /** Only one button (confirm) is shown. */
    private boolean singleButton = false;
    /** With {@link #singleButton}: the single button cancels instead of confirming. */
    private boolean cancelOnly = false;
    private boolean backCancelable = true;
    private boolean cancelOnTouchOutside = false;

    // ------------------------------------------------------------------ factories

    public static ConfirmDialog2 newInstance(String title, String msg) {
        ConfirmDialog2 dialog = new ConfirmDialog2();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_MSG, msg);
        dialog.setArguments(bundle);
        return dialog;
    }

    /** The title is R.string.hint. */
    public static ConfirmDialog2 newInstance(String msg) {
        // Every message-only factory ends here, taking the title from R.string.hint.
        return newInstance(text(R.string.hint), msg);
    }

    public static ConfirmDialog2 newInstance(@StringRes int msgId) {
        return newInstance(text(msgId));
    }

    public static ConfirmDialog2 newInstance(@StringRes int titleId, @StringRes int msgId) {
        return newInstance(text(titleId), text(msgId));
    }

    public static ConfirmDialog2 newInstanceText(String msg) {
        return newInstance(msg);
    }

    public static ConfirmDialog2 newInstanceWithTitle(@StringRes int titleId, @StringRes int msgId) {
        return newInstance(titleId, msgId);
    }

    public static ConfirmDialog2 create(String msg) {
        return newInstance(msg);
    }

    public static ConfirmDialog2 create(@StringRes int msgId) {
        return newInstance(msgId);
    }

    public static ConfirmDialog2 create(@StringRes int titleId, @StringRes int msgId) {
        return newInstance(titleId, msgId);
    }

    public static ConfirmDialog2 fromMessage(String msg) {
        return newInstance(msg);
    }

    public static ConfirmDialog2 fromMessageRes(@StringRes int msgId) {
        return newInstance(msgId);
    }

    public static ConfirmDialog2 fromResource(@StringRes int msgId) {
        return newInstance(msgId);
    }

    public static ConfirmDialog2 fromTitleMessage(String title, String msg) {
        return newInstance(title, msg);
    }

    public static ConfirmDialog2 withMessage(String msg) {
        return newInstance(msg);
    }

    public static ConfirmDialog2 withMessageRes(@StringRes int msgId) {
        return newInstance(msgId);
    }

    /**
     * Reads strings through the ManagerApp instance, not a Context, so the static factories need
     * no Activity or fragment context.
     */
    private static String text(@StringRes int id) {
        return ManagerApp.getInstance().getString(id);
    }

    // ------------------------------------------------------------------ options (set before show)

    public void setActionListener(ActionListener listener) {
        setListener(listener);
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setNegativeText(String cancelText) {
        setCancelText(cancelText);
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setOkText(String okText) {
        setConfirmText(okText);
    }

    public void setPositiveText(String okText) {
        setConfirmText(okText);
    }

    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
    }

    public void setOneButton(boolean oneButton) {
        setSingleButton(oneButton);
    }

    public void setHideCancel(boolean hideCancel) {
        setSingleButton(hideCancel);
    }

    public void setShowCancel(boolean showCancel) {
        setSingleButton(!showCancel);
    }

    /** A single button that cancels (e.g. "close" after an error that allows no action). */
    public void setCancelOnly(boolean cancelOnly) {
        // Also sets singleButton. Calling setSingleButton(false) afterwards brings back the two
        // buttons while cancelOnly stays true; the one-button row is then hidden, but its button
        // still cancels.
        this.cancelOnly = cancelOnly;
        this.singleButton = cancelOnly;
    }

    /** Whether the back key cancels the dialog. */
    @Override
    public void setCancelable(boolean cancelable) {
        // The field is kept because onCreateDialog and the key listener read it; the super call
        // keeps the fragment's own flag in step.
        this.backCancelable = cancelable;
        super.setCancelable(cancelable);
    }

    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        // Stored for a dialog built later and also applied to a dialog that already exists.
        this.cancelOnTouchOutside = cancel;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void setCancelOnOutside(boolean cancel) {
        setCancelOnTouchOutside(cancel);
    }

    public void setCancelOutside(boolean cancel) {
        setCancelOnTouchOutside(cancel);
    }

    // ------------------------------------------------------------------ show

    /** For callers that hold a plain Activity; it must be a {@code BaseActivity}. */
    public void show(Activity activity) {
        // The cast throws ClassCastException for any Activity that is not a BaseActivity.
        show((cn.valririo.www.android_phone_pos.base.BaseActivity) activity);
    }

    // ------------------------------------------------------------------ dialog

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Missing arguments leave title and message null, so the layout's own texts remain.
        Bundle args = getArguments();
        String title = args == null ? null : args.getString(ARG_TITLE);
        String msg = args == null ? null : args.getString(ARG_MSG);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_warning, null, false);
        TextView titleTv = view.findViewById(R.id.title_tv);
        final ImageButton closeBtn = view.findViewById(R.id.close_ib);
        TextView msgTv = view.findViewById(R.id.msg_tv);
        Button cancelBtn = view.findViewById(R.id.cancel_btn);
        final Button okBtn = view.findViewById(R.id.ok_btn);
        Button confirmBtn = view.findViewById(R.id.confirm_btn);
        LinearLayout doubleBtnLl = view.findViewById(R.id.double_btn_ll);
        LinearLayout singleBtnLl = view.findViewById(R.id.single_btn_ll);

        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            msgTv.setText(msg);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelBtn.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            okBtn.setText(confirmText);
        }
        // In cancel-only mode the single button shows the cancel text, or R.string.cancel when no
        // cancel text was set, and never the confirm text.
        if (cancelOnly) {
            confirmBtn.setText(TextUtils.isEmpty(cancelText) ? getString(R.string.cancel) : cancelText);
        } else if (!TextUtils.isEmpty(confirmText)) {
            confirmBtn.setText(confirmText);
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with state loss allowed lets a click that comes after the activity
                // saved its state still close the dialog without an IllegalStateException; the
                // listener then gets onQuit followed by onOpened.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onQuit();
                    listener.onOpened();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button reports onCancel2 and then onCancelled.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancel2();
                        listener.onCancelled();
                }
            }
        });
        View.OnClickListener confirm = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm passes null data, unlike CommDialogFragmentNew which passes an Intent;
                // onOpenSettings is called before onResult.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onOpenSettings(null);
                    listener.onResult(null);
                }
            }
        };
        okBtn.setOnClickListener(confirm);
        // The one-button row's button gets the cancel handler in cancel-only mode and the confirm
        // handler otherwise; okBtn in the two-button row always confirms.
        if (cancelOnly) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    if (listener != null) {
                        listener.onCancel2();
                        listener.onCancelled();
                    }
                }
            });
        } else {
            confirmBtn.setOnClickListener(confirm);
        }

        doubleBtnLl.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        singleBtnLl.setVisibility(singleButton ? View.VISIBLE : View.GONE);

        dialog.setContentView(view);
        // Applied here as well as in setCancelable, because each call of onCreateDialog makes a
        // new Dialog that must pick up the stored flag.
        dialog.setCancelable(backCancelable);
        // A touch outside closes the dialog only when this was turned on; the default is false.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one key press triggers one click, not one on
                // down and one on up.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        (singleButton ? confirmBtnOf(view) : okBtn).performClick();
                        return true;
                    }
                    // With back cancel off, consuming the Back down event keeps it from the
                    // dialog; otherwise returning false lets the dialog handle Back as usual.
                    if (keyCode == KeyEvent.KEYCODE_BACK && !backCancelable) {
                        return true;
                    }
                }
                return false;
            }
        });
        return dialog;
    }

    private static View confirmBtnOf(View root) {
        return root.findViewById(R.id.confirm_btn);
    }
}
