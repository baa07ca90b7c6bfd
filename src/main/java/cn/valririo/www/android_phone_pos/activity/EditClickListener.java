/*
 * Handles a tap on a row's edit icon by opening a text input dialog with an edit title, prefilled
 * with the category's current name, and passes the entered text to an EditDialogCallback.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.view.View;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.dialog.InputDialog;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomerCategory;

final class EditClickListener implements View.OnClickListener {
    final WholesaleCustomerCategorySettingActivity.Holder holder;
    final SdkCustomerCategory category;

    @Override
    public final void onClick(View it) {
        String title = holder.activity.getString(R.string.dialog_title_customer_category_edit);
        // The prefilled name is read from the activity's list at the holder's current adapter
        // position, not from the captured category field.
        SdkCustomerCategory category = WholesaleCustomerCategorySettingActivity.getCustomerCategories(holder.activity).get(holder.getAdapterPosition());
        BaseDialogFragment dialogFragment = InputDialog.newInstanceWithInputType(title, category.getName(), 0);
        dialogFragment.showFromActivity(WholesaleCustomerCategorySettingActivity.getActiveInstance(holder.activity));
        dialogFragment.setListener(new EditDialogCallback(this));
    }

    EditClickListener(WholesaleCustomerCategorySettingActivity.Holder holder, SdkCustomerCategory category) {
        this.holder = holder;
        this.category = category;
    }
}
