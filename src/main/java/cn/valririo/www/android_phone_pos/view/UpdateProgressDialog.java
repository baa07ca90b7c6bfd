/*
 * Shows a centered dialog that cannot be cancelled and holds a round progress view, which callers
 * advance through updateProgress. onCreateDialog inflates the layout and keeps the progress view,
 * so updateProgress works only after the dialog has been created. onResume then sizes the window
 * to its content.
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

/**
 * 进度条
 */
public class UpdateProgressDialog extends BaseDialogFragment {

    private RoundProgress progressBar;

    public static UpdateProgressDialog newInstance() {
        UpdateProgressDialog fragment = new UpdateProgressDialog();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // A zero vertical offset keeps the window exactly at the center gravity set above.
        lp.y = 0;
        window.setAttributes(lp);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_update_progress, null, false);
        progressBar = (RoundProgress) view.findViewById(R.id.rb_progress);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        // The fragment's flag is set as well because the fragment applies its own cancelable value
        // to its dialog. Back presses and outside touches therefore cannot close the dialog.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void updateProgress(int progress) {
        this.progressBar.setProgress(progress);
    }
}
