/*
 * Offers two actions on one list row plus a close button, and reports the chosen one to the base
 * class's listener. The dialog carries no row data, so the caller keeps track of which row it was
 * opened for.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 列表行操作（打价签队列的一行）："优先打印" reports {@code onResult(null)}, "删除"
 * {@code onCancelled()}, closing {@code onOpened()}.
 */
public class ItemOperateDialog extends BaseDialogFragment {

    public static ItemOperateDialog newInstance() {
        return new ItemOperateDialog();
    }

    /**
     * The activity must be a BaseActivity, as the cast requires.
     */
    public void showFromActivity(Activity activity) {
        show((BaseActivity) activity);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_item_operate, null, false);
        view.findViewById(R.id.top_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses before notifying; with no listener set, a press only
                // closes the dialog.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onResult(null);
                }
            }
        });
        view.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports onOpened, a call neither action button makes, so a listener can
                // tell it apart from them.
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
