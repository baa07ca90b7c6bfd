/*
 * Builds the update prompt from an SdkVersion held in the fragment arguments and reports the
 * user's choice to the listener. newInstance is the way to create it, since onCreateDialog reads
 * the version back from those arguments.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkVersion;

/**
 * 新版本提示：版本号与更新内容，"立即更新"与"以后再说"。
 * <p>
 * "Update" reports {@code onOpenSettings(null)} (the caller then downloads the APK), "later"
 * and the back key report {@code onCancel2()}. A quiet (forced, {@code getQuiet() == 1}) update
 * labels the second button "exit", and the caller exits the app on it.
 */
public class UpdateDialog extends BaseDialogFragment {

    private static final String ARG_VERSION = "version";

    /**
     * Arguments survive the fragment being recreated, so the version is still there after a
     * rotation.
     */
    public static UpdateDialog newInstance(SdkVersion version) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_VERSION, version);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        SdkVersion version = (SdkVersion) getArguments().getSerializable(ARG_VERSION);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_update, null, false);
        TextView versionTv = view.findViewById(R.id.version_tv);
        TextView newsTv = view.findViewById(R.id.news_tv);
        Button cancelBtn = view.findViewById(R.id.cancel_btn);
        Button okBtn = view.findViewById(R.id.ok_btn);

        // With no version, the texts and labels stay as in the layout; an empty news text also
        // keeps the layout's text.
        if (version != null) {
            versionTv.setText(getString(R.string.new_version_found, version.getNumber()));
            if (!TextUtils.isEmpty(version.getNews())) {
                newsTv.setText(version.getNews());
            }
            // Only the label changes; the click still reports the same callbacks as in the normal
            // case.
            if (version.getQuiet() == 1) {
                cancelBtn.setText(R.string.exit_app);
            }
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callbacks means the dialog is gone when the caller reacts.
                // dismissAllowingStateLoss also works after the activity has saved its state.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancel2();
                    listener.onCancelled();
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                // Without a listener the buttons only close the dialog. Each button reports two
                // callbacks in order, the specific one first.
                if (listener != null) {
                    listener.onOpenSettings(null);
                    listener.onResult(null);
                }
            }
        });

        dialog.setContentView(view);
        return dialog;
    }
}
