/*
 * Base for the app's dialogs. It builds a transparent window without a title, pinned near the top
 * of the screen. It adds itself through a fragment manager and reports a cancel to an optional
 * Listener. Each show method commits the add, runs it at once, then copies the host's system UI
 * visibility onto the dialog window. Subclasses may join the event bus with registerBus, and
 * dismissal unregisters them. The loading and toast helpers pass through to the host BaseActivity
 * and the app object.
 */
package cn.valririo.www.android_phone_pos.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Set by showLoading only when the host is a BaseActivity; cleared by every dismissPopup.
     */
    protected boolean loadingShowing;
    protected Listener listener;
    /**
     * Lets onDismiss unregister only an instance that registerBus actually registered.
     */
    private boolean busRegistered = false;
    /**
     * Computed once when the class loads; onCreateDialog uses it as the window's y offset below
     * the top edge.
     */
    private static final int topOffset = AndroidUtil.dpToPx(60);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** As setListener, for a DialogListener (onResult / onOpened / onCancelled). */
    public void setDialogListener(DialogListener listener) {
        setListener(listener);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(listener!=null){
            // Reached when the dialog is cancelled, e.g. by the back key; touching outside does
            // not cancel (see onCreateDialog).
            listener.onCancel2();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        // The window starts non-focusable so it does not take focus while being shown;
        // adjustWindowAfterShow clears this flag after copying the host's system UI visibility.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // With TOP gravity, y moves the window down from the top edge by topOffset pixels.
        layoutParams.y = topOffset;
        window.setAttributes(layoutParams);
        // The back key cancels and triggers onCancel; a touch outside the dialog does nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        return dialog;
    }

    /**
     * What a dialog reports. Dialogs call the pair that fits (confirm: onOpenSettings/onResult,
     * cancel: onCancel2/onCancelled, close: onQuit/onOpened); a caller implements one of the two
     * listener kinds below, the other calls do nothing.
     */
    public interface Listener {
        default void onOpenSettings(Intent appIntent) {
        }

        default void onQuit() {
        }

        default void onCancel2() {
        }

        default void onOpened() {
        }

        default void onResult(Intent data) {
        }

        default void onCancelled() {
        }
    }

    public interface ActionListener extends Listener {
        void onOpenSettings(Intent appIntent);

        void onQuit();

        void onCancel2();
    }

    public interface DialogListener extends Listener {
        void onOpened();

        void onResult(Intent data);

        void onCancelled();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
        }

        super.onDismiss(dialog);
    }

    private void showDialog(FragmentManager manager) {
        if (manager != null) {
            // Committed with state loss allowed, so a show after the host saved its state still
            // goes through; a null manager shows nothing.
            manager.beginTransaction().add(this, null).commitAllowingStateLoss();
            adjustWindowAfterShow();
        }
    }

    public void show(BaseActivity activity) {
        showDialog(activity.getFragmentManager());
    }

    /** As showFromActivity: shows the dialog over the activity. */
    public void display(android.app.Activity activity) {
        showFromActivity(activity);
    }

    public void show(Fragment fragment) {
        showDialog(fragment.getChildFragmentManager());
    }

    /** Shows the dialog over the given screen (as show(BaseActivity) for the app's screens). */
    public void showFromActivity(android.app.Activity activity) {
        // Both branches end in showDialog with the activity's fragment manager.
        if (activity instanceof BaseActivity) {
            show((BaseActivity) activity);
        } else {
            showDialog(activity.getFragmentManager());
        }
    }

    private void adjustWindowAfterShow() {
        // The commit is asynchronous; running pending transactions here creates the dialog now, so
        // getDialog() below returns its window instead of null.
        getFragmentManager().executePendingTransactions();
        int uiOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        getDialog().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        // Cleared only after the visibility copy, so from here on the dialog takes focus and key
        // input.
        getDialog().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void showMessageResource(int res, int duration) {
        ManagerApp.getInstance().showToast(res, duration);
    }

    public void showMessageText(String text, int duration) {
        ManagerApp.getInstance().showToast(text, duration);
    }

    public void showResourceMessage(int res) {
        showMessageResource(res, Toast.LENGTH_SHORT);
    }

    public void showTextMessage(String text) {
        showMessageText(text, Toast.LENGTH_SHORT);
    }

    public void showLoading(String tip) {
        // Only a BaseActivity host shows the loading popup; otherwise nothing is shown and
        // loadingShowing keeps its old value.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingWithLog(tip);
            loadingShowing = true;
        }
    }

    public void showLoadingRes(int resId) {
        showLoading(getString(resId));
    }

    public void showDefaultLoading() {
        showLoadingRes(R.string.loading);
    }

    public void dismissPopup() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissPopup();
        }
        // Cleared even when the host is not a BaseActivity.
        loadingShowing = false;
    }

    protected void registerBus() {
        busRegistered = true;
        BusProvider.getInstance().register(this);
    }
}
