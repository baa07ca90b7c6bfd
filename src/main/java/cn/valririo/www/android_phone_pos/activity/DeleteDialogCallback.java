/*
 * Runs after the delete warning is confirmed: it records the row's current adapter position on the
 * activity and then asks the activity to delete the captured category by its uid.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;

final class DeleteDialogCallback implements BaseDialogFragment.DialogListener {
    final DeleteClickListener listener;

    @Override
    public void onOpened() {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onResult(Intent data) {
        WholesaleCustomerCategorySettingActivity.Holder holder = listener.holder;
        // The position must be stored before the request is sent, because the delete response
        // removes the list entry at this stored position.
        WholesaleCustomerCategorySettingActivity.setSelectPosition(holder.activity, holder.getAdapterPosition());
        WholesaleCustomerCategorySettingActivity.requestDeleteCategory(listener.holder.activity, listener.category.getUid());

    }

    DeleteDialogCallback(DeleteClickListener listener) {
        this.listener = listener;
    }
}
