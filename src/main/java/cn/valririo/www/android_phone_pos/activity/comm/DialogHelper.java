/*
 * Shows a network-error dialog with a message, an OK button, a close button and a button that
 * opens the system wireless settings. Each button is forwarded to the base class's listener as a
 * pair of calls. A custom message travels in the fragment arguments, so it is there again when the
 * dialog is rebuilt; without one, the layout's text stays. The many show and showXxx methods only
 * choose between showing from an activity and showing from a fragment; all of them end in the same
 * dialog.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 网络异常提示框：请求因网络失败（或没有网络）时显示，可打开系统网络设置。
 * <p>
 * Listener calls: "network settings" opens the wireless settings and reports
 * {@code onOpenSettings(intent)} / {@code onResult(intent)}; "OK" reports
 * {@code onCancel2()} / {@code onCancelled()}; the close button {@code onQuit()} /
 * {@code onOpened()}. A dialog from {@link #getInstance()} is a new one each time, so no listener
 * of an earlier caller is kept.
 */
public class DialogHelper extends BaseDialogFragment {

    private static final String ARG_MSG = "msg";

    public static DialogHelper newInstance() {
        return new DialogHelper();
    }

    /** A dialog with its own message instead of R.string.net_error_warning. */
    public static DialogHelper newInstance(String msg) {
        DialogHelper dialog = new DialogHelper();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_MSG, msg);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Returns a new dialog on every call, the same as newInstance().
     */
    public static DialogHelper getInstance() {
        return newInstance();
    }

    // ------------------------------------------------------------------ show

    /** For activities that are not a {@link BaseActivity}. */
    public void show(Activity activity) {
        // A BaseActivity goes through the base class. Any other activity gets a plain platform
        // fragment transaction with no tag, committed allowing state loss. A null or finishing
        // activity shows nothing and raises no error.
        if (activity instanceof BaseActivity) {
            show((BaseActivity) activity);
        } else if (activity != null && !activity.isFinishing()) {
            activity.getFragmentManager().beginTransaction().add(this, null).commitAllowingStateLoss();
        }
    }

    /**
     * This and the other showXxx(Activity) methods are aliases of show(Activity); the name changes
     * neither the layout nor the message.
     */
    public void showDialog(Activity activity) {
        show(activity);
    }

    public void showDialog(Fragment fragment) {
        show(fragment);
    }

    public void showNetError(Activity activity) {
        show(activity);
    }

    public void showNetError(Fragment fragment) {
        show(fragment);
    }

    public void showLoginDialog(Activity activity) {
        show(activity);
    }

    public void showVolleyError(Activity activity) {
        show(activity);
    }

    public void showRetryDialog(Activity activity) {
        show(activity);
    }

    public void showNetworkErrorDialog(Activity activity) {
        show(activity);
    }

    // ------------------------------------------------------------------ dialog

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_net_error, null, false);
        TextView msgTv = view.findViewById(R.id.msg_tv);
        // An empty or absent message keeps the layout's default warning text.
        String msg = getArguments() == null ? null : getArguments().getString(ARG_MSG);
        if (!TextUtils.isEmpty(msg)) {
            msgTv.setText(msg);
        }

        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses first and then notifies, so the listener runs while the
                // dialog is already closing.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onQuit();
                    listener.onOpened();
                }
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancel2();
                    listener.onCancelled();
                }
            }
        });
        view.findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built and the activity read before dismissing. A null activity
                // (fragment not attached) skips opening settings, but the listener is still told.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                Activity activity = getActivity();
                dismissAllowingStateLoss();
                if (activity != null) {
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // When nothing handles the wireless settings, this falls back to the
                        // general settings screen; the listener still receives the wireless
                        // intent, not this one.
                        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                }
                if (listener != null) {
                    listener.onOpenSettings(intent);
                    listener.onResult(intent);
                }
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Fragment counterparts of the showXxx methods; each hands the fragment to the base class's
     * show.
     */
    public void showLoginDialog(Fragment fragment) {
        show(fragment);
    }

    public void showVolleyError(Fragment fragment) {
        show(fragment);
    }

    public void showRetryDialog(Fragment fragment) {
        show(fragment);
    }

    public void showNetworkErrorDialog(Fragment fragment) {
        show(fragment);
    }
}
