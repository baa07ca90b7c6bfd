/*
 * Shows a progress dialog that the caller drives over the Otto bus by tag, and turns the caller's
 * result into a success or failure view with optional buttons. The many factory aliases all end in
 * the five-argument newInstance, which stores every setting in the fragment arguments.
 * onCreateDialog builds the view with all extras hidden, joins the bus and, for the online-payment
 * types, schedules the cancel and retry buttons. onLoadingEvent takes the result once and then
 * closes after a delay, waits for OK, or offers function buttons. Both paths share the finished
 * flag, so whichever comes first, a result or an action-button press, wins.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;

/**
 * 进行中提示框，与调用方通过 Otto 总线上的 {@link LoadingEvent} 交互。
 * <p>
 * The caller opens it with a tag, then posts a LoadingEvent with that tag and status 1 (success)
 * or 2 (failure, with msg). The dialog shows the result; when it closes it posts a LoadingEvent
 * with the same tag and {@code callBackCode} = the status (1 success, 2 failure, other statuses
 * are passed on unchanged). Buttons post {@code actionCode}:
 * <ul>
 * <li>type 1 / 3 (online payment): after the timeout, "cancel" posts action 1; type 3 also has
 * "query again" (action 3) and "enter trade number" (action 5).</li>
 * <li>type 4 ({@link #TYPE_EX_FUN}): after success the given function buttons are offered
 * ("NONE" hides one); they post action 6, 7, 8 and call the fun-click listener.</li>
 * </ul>
 */
public class LoadingDialog extends BaseDialogFragment {

    /**
     * The types are 0, 1, 3 and 4. Only 1 and 3 schedule the online buttons, and only 4 shows
     * function buttons.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONLINE_CANCEL = 1;
    public static final int TYPE_ONLINE_PAY = 3;
    public static final int TYPE_EX_FUN = 4;

    /**
     * Action codes posted back by the buttons; function slot i posts ACTION_FUN_BASE + i, so 6, 7
     * and 8 for the three slots.
     */
    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_RETRY = 3;
    public static final int ACTION_TRADE_NO = 5;
    public static final int ACTION_FUN_BASE = 6;

    /** Time a success message stays before the dialog closes by itself. */
    private static final long SUCCESS_CLOSE_DELAY_MS = 1000L;

    private static final String ARG_TAG = "tag";
    private static final String ARG_MSG = "msg";
    private static final String ARG_TYPE = "type";
    private static final String ARG_TIMEOUT = "timeout";
    private static final String ARG_FUNS = "funs";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View.OnClickListener funClickListener;
    /**
     * Set by the first result or action-button press; later results and the scheduled online
     * buttons are ignored after that.
     */
    private boolean finished;
    private boolean busJoined;

    private TextView msgTv;
    private ProgressBar progressBar;
    private ImageView statusIv;
    private View btnLl;
    private Button okBtn;
    /**
     * The three slots fun1 to fun3, used for the online actions before a result and for the
     * function buttons after one.
     */
    private Button[] funBtns;

    // ------------------------------------------------------------------ factories

    public static LoadingDialog newInstance(String tag, String msg, int type, int timeoutSeconds, String[] funNames) {
        // Everything goes into the arguments, so the settings survive the fragment being
        // recreated. timeoutSeconds 0 makes the online buttons appear at once. Only the first
        // three funNames are used.
        LoadingDialog dialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TAG, tag);
        bundle.putString(ARG_MSG, msg);
        bundle.putInt(ARG_TYPE, type);
        bundle.putInt(ARG_TIMEOUT, timeoutSeconds);
        bundle.putStringArray(ARG_FUNS, funNames);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static LoadingDialog newInstance(String msg) {
        return newInstance(null, msg, TYPE_NONE, 0, null);
    }

    public static LoadingDialog newInstance(String tag, String msg) {
        return newInstance(tag, msg, TYPE_NONE, 0, null);
    }

    public static LoadingDialog newInstance(String tag, String msg, int type) {
        return newInstance(tag, msg, type, 0, null);
    }

    /** showCancel: an online payment that the cashier may cancel at once. */
    public static LoadingDialog newInstance(String tag, String msg, boolean showCancel) {
        return newInstance(tag, msg, showCancel ? TYPE_ONLINE_CANCEL : TYPE_NONE, 0, null);
    }

    public static LoadingDialog newInstance(String tag, String msg, int type, int timeoutSeconds) {
        return newInstance(tag, msg, type, timeoutSeconds, null);
    }

    public static LoadingDialog newInstance(String tag, String msg, int type, String[] funNames) {
        return newInstance(tag, msg, type, 0, funNames);
    }

    public static LoadingDialog getInstance(String tag, String msg) {
        return newInstance(tag, msg);
    }

    public static LoadingDialog getInstance(String tag, String msg, int type) {
        return newInstance(tag, msg, type);
    }

    public static LoadingDialog getInstance(String tag, String msg, int type, String[] funNames) {
        return newInstance(tag, msg, type, funNames);
    }

    public static LoadingDialog getInstance(String tag, String msg, int type, int timeoutSeconds) {
        return newInstance(tag, msg, type, timeoutSeconds);
    }

    /** showCancel 1: cancelable online payment; 0: plain request. */
    public static LoadingDialog getInstance(String tag, String msg, boolean showCancel, int timeoutSeconds) {
        return newInstance(tag, msg, showCancel ? TYPE_ONLINE_CANCEL : TYPE_NONE, timeoutSeconds);
    }

    public static LoadingDialog create(String tag, String msg) {
        return newInstance(tag, msg);
    }

    public static LoadingDialog create(String tag, String msg, int type) {
        return newInstance(tag, msg, type);
    }

    public static LoadingDialog createWithFlags(String tag, String msg, int type, int timeoutSeconds) {
        return newInstance(tag, msg, type, timeoutSeconds);
    }

    /**
     * Gives type none and no timeout, exactly as newInstance(tag, msg) does.
     */
    public static LoadingDialog newCancelInstance(String tag, String msg) {
        return newInstance(tag, msg);
    }

    public static LoadingDialog newCancelingInstance(String tag, String msg) {
        return newInstance(tag, msg);
    }

    public static LoadingDialog newInstanceWithOptions(String tag, String msg, int type, String[] funNames) {
        return newInstance(tag, msg, type, funNames);
    }

    public static LoadingDialog newInstanceWithTimeout(String tag, String msg, int type, int timeoutSeconds) {
        return newInstance(tag, msg, type, timeoutSeconds);
    }

    public static LoadingDialog newPayInstance(String tag, String msg, int type, int timeoutSeconds) {
        return newInstance(tag, msg, type, timeoutSeconds);
    }

    // ------------------------------------------------------------------ show

    public void setOnFunClickListener(View.OnClickListener funClickListener) {
        this.funClickListener = funClickListener;
    }

    /**
     * Returns null without arguments or tag. Such a dialog matches no event in onLoadingEvent, so
     * it never shows a result.
     */
    public String getLoadingTag() {
        return getArguments() == null ? null : getArguments().getString(ARG_TAG);
    }

    /**
     * A null or finishing activity that is not a BaseActivity shows nothing.
     */
    public void show(Activity activity) {
        if (activity instanceof BaseActivity) {
            show((BaseActivity) activity);
        } else if (activity != null && !activity.isFinishing()) {
            activity.getFragmentManager().beginTransaction().add(this, null).commitAllowingStateLoss();
        }
    }

    public void showFromActivity(Activity activity) {
        show(activity);
    }

    public void showIn(Activity activity) {
        show(activity);
    }

    public void showIn(Fragment fragment) {
        show(fragment);
    }

    public void display(Activity activity) {
        show(activity);
    }

    public void showDialog(Activity activity) {
        show(activity);
    }

    // ------------------------------------------------------------------ dialog

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_loading, null, false);
        msgTv = view.findViewById(R.id.msg_tv);
        progressBar = view.findViewById(R.id.progress_bar);
        statusIv = view.findViewById(R.id.status_iv);
        btnLl = view.findViewById(R.id.btn_ll);
        okBtn = view.findViewById(R.id.ok_btn);
        funBtns = new Button[]{view.findViewById(R.id.fun1_btn), view.findViewById(R.id.fun2_btn),
            view.findViewById(R.id.fun3_btn)};

        // The result views start hidden, so only the message and the progress bar show until a
        // result or a timeout.
        msgTv.setText(getArguments() == null ? null : getArguments().getString(ARG_MSG));
        statusIv.setVisibility(View.GONE);
        btnLl.setVisibility(View.GONE);
        okBtn.setVisibility(View.GONE);
        for (Button b : funBtns) {
            b.setVisibility(View.GONE);
        }

        dialog.setContentView(view);
        // Back and outside touches do not close it; it closes only when code dismisses it, through
        // a result, a button or its owner.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!busJoined) {
            // once per dialog: the base class leaves the bus when the dialog is dismissed
            registerBus();
            busJoined = true;
        }

        int type = type();
        if (type == TYPE_ONLINE_CANCEL || type == TYPE_ONLINE_PAY) {
            // The arguments exist here, because type() gives a non-zero type only when they do.
            // The seconds are multiplied as a long: 30 gives 30000 ms.
            int timeout = getArguments().getInt(ARG_TIMEOUT, 0);
            if (timeout > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showOnlineActions();
                    }
                }, timeout * 1000L);
            } else {
                showOnlineActions();
            }
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Drops the pending timeout and auto-close runnables so none runs after the view is gone;
        // a success that had not auto-closed yet then posts no callback.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private int type() {
        return getArguments() == null ? TYPE_NONE : getArguments().getInt(ARG_TYPE, TYPE_NONE);
    }

    /** The buttons of a payment that has not answered yet. */
    private void showOnlineActions() {
        // Skipped when a result has already come in, or before the view exists.
        if (finished || funBtns == null) {
            return;
        }
        btnLl.setVisibility(View.VISIBLE);
        setActionButton(funBtns[0], getString(R.string.cancel), ACTION_CANCEL);
        if (type() == TYPE_ONLINE_PAY) {
            setActionButton(funBtns[1], getString(R.string.query_again), ACTION_RETRY);
            setActionButton(funBtns[2], getString(R.string.input_trade_no), ACTION_TRADE_NO);
        }
    }

    private void setActionButton(Button button, String text, final int actionCode) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the dialog finished so that a result arriving after the press is ignored.
                // The event sets only the tag and the action code.
                finished = true;
                dismissAllowingStateLoss();
                LoadingEvent event = new LoadingEvent();
                event.setTag(getLoadingTag());
                event.setActionCode(actionCode);
                BusProvider.getInstance().post(event);
            }
        });
    }

    /** The caller's answer: the result of the request under this dialog's tag. */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // Accepts only the caller's result events: matching tag, non-zero status, and neither
        // callBackCode nor actionCode set. Every event this dialog posts sets one of those two, so
        // it never reacts to its own posts.
        String tag = getLoadingTag();
        if (finished || event == null || tag == null || !tag.equals(event.getTag())
            || event.getCallBackCode() != 0 || event.getActionCode() != 0 || event.getStatus() == 0) {
            return;
        }
        finished = true;
        handler.removeCallbacksAndMessages(null);
        final int status = event.getStatus();
        progressBar.setVisibility(View.GONE);
        statusIv.setVisibility(View.VISIBLE);
        // Status 2 is failure; any other non-zero status is shown as success.
        statusIv.setImageResource(status == 2 ? R.drawable.loading_fail : R.drawable.loading_success);
        if (!TextUtils.isEmpty(event.getMsg())) {
            msgTv.setText(event.getMsg());
        }
        // Hides the online action buttons that may be showing.
        for (Button b : funBtns) {
            b.setVisibility(View.GONE);
        }

        // The arguments exist here, because the tag check above needs them.
        String[] funNames = getArguments().getStringArray(ARG_FUNS);
        // For example, a success with funNames {"Print", "NONE", "Share"} shows slots 1 and 3,
        // which post actions 6 and 8. A type 4 success without names falls through to the
        // auto-close branch.
        if (status != 2 && type() == TYPE_EX_FUN && funNames != null) {
            btnLl.setVisibility(View.VISIBLE);
            for (int i = 0; i < funNames.length && i < funBtns.length; i++) {
                if (funNames[i] == null || "NONE".equals(funNames[i])) {
                    continue;
                }
                final int actionCode = ACTION_FUN_BASE + i;
                funBtns[i].setText(funNames[i]);
                funBtns[i].setVisibility(View.VISIBLE);
                funBtns[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts both the status and the action, then calls funClickListener with
                        // the clicked button.
                        dismissAllowingStateLoss();
                        LoadingEvent back = new LoadingEvent();
                        back.setTag(getLoadingTag());
                        back.setCallBackCode(status);
                        back.setActionCode(actionCode);
                        BusProvider.getInstance().post(back);
                        if (funClickListener != null) {
                            funClickListener.onClick(v);
                        }
                    }
                });
            }
        } else if (status == 2) {
            // A failure waits for OK, so the message stays until it is read.
            btnLl.setVisibility(View.VISIBLE);
            okBtn.setVisibility(View.VISIBLE);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(status);
                }
            });
        } else {
            // A success closes itself after one second unless the view is destroyed first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close(status);
                }
            }, SUCCESS_CLOSE_DELAY_MS);
        }
    }

    /**
     * Dismisses before posting the callback; unlike the button events, this event carries no
     * action code.
     */
    private void close(int status) {
        dismissAllowingStateLoss();
        LoadingEvent back = new LoadingEvent();
        back.setTag(getLoadingTag());
        back.setCallBackCode(status);
        BusProvider.getInstance().post(back);
    }
}
