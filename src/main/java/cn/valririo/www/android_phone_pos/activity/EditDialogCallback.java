/*
 * Turns the edit dialog's result into an update request. It stores the row position, the category
 * being edited and the entered name on the activity, then asks the activity to save that name
 * under the captured category's uid.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;

final class EditDialogCallback implements BaseDialogFragment.DialogListener {
    final EditClickListener listener;

    @Override
    public void onOpened() {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onResult(Intent data) {
        // A null Intent skips everything, so no state changes and no request is sent.
        if (data != null) {
            WholesaleCustomerCategorySettingActivity.Holder holder = listener.holder;
            WholesaleCustomerCategorySettingActivity.setSelectPosition(holder.activity, holder.getAdapterPosition());
            WholesaleCustomerCategorySettingActivity.setEditingCategory(listener.holder.activity, listener.category);
            WholesaleCustomerCategorySettingActivity.setPendingName(listener.holder.activity, data.getStringExtra("msg"));
            WholesaleCustomerCategorySettingActivity activity = listener.holder.activity;
            String name = WholesaleCustomerCategorySettingActivity.getPendingName(activity);
            // The name comes from the "msg" extra; if that extra is absent, the callback throws
            // instead of sending an update.
            if (name == null) {
                throw new NullPointerException();
            }

            WholesaleCustomerCategorySettingActivity.requestUpdateCategory(activity, name, listener.category.getUid());
        }

    }

    EditDialogCallback(EditClickListener listener) {
        this.listener = listener;
    }
}
