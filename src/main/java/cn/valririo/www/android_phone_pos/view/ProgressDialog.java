/*
 * Shows a centered, non-cancellable dialog that holds a round progress view. Callers update that
 * view through setProgress and must dismiss the dialog themselves.
 */
package cn.valririo.www.android_phone_pos.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

public class ProgressDialog extends BaseDialogFragment {

    /**
     * Assigned in onCreateDialog. setProgress relies on it, so setProgress works only after the
     * dialog has been created.
     */
    private RoundProgress progressView;

    public static ProgressDialog newInstance() {
        ProgressDialog progressDialog = new ProgressDialog();
        return progressDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        // With CENTER gravity, a zero y offset keeps the dialog exactly at the vertical center.
        params.y = 0;
        win.setAttributes(params);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_update_progress, null, false);
        progressView = (RoundProgress) contentView.findViewById(R.id.rb_progress);
        dialog.setContentView(contentView);
        // Both the dialog and the fragment are made non-cancellable, so back presses and outside
        // touches do not close it. Only an explicit dismiss does.
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * This must not be called before onCreateDialog has run, or progressView is still null.
     */
    public void setProgress(int progress) {
        progressView.setProgress(progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
