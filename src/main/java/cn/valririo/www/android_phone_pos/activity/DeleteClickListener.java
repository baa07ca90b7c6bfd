/*
 * Handles a tap on a category row's delete icon by showing a warning dialog with a continue
 * button, then hands the user's confirmation to a DeleteDialogCallback that starts the delete
 * request. The holder and the category are captured when the row is bound, so the callback deletes
 * the category from that bind.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.view.View;

import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomerCategory;

final class DeleteClickListener implements View.OnClickListener {
    final WholesaleCustomerCategorySettingActivity.Holder holder;
    final SdkCustomerCategory category;

    @Override
    public final void onClick(View it) {
        WarningDialogFragment.Companion companion = WarningDialogFragment.Companion;
        String message = AndroidUtil.getString(R.string.wholesale_warning_delete_customer_category);
        BaseDialogFragment dialogFragment = companion.newInstance(message, AndroidUtil.getString(R.string.wholesale_continue));
        // The listener is attached after the dialog is shown; a result leads to deletion, while
        // opening or cancelling the dialog does nothing.
        dialogFragment.showFromActivity(holder.activity);
        dialogFragment.setListener(new DeleteDialogCallback(this));
    }

    DeleteClickListener(WholesaleCustomerCategorySettingActivity.Holder holder, SdkCustomerCategory category) {
        this.holder = holder;
        this.category = category;
    }
}
