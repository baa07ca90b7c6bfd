package cn.valririo.www.android_phone_pos.activity.hang;

import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;

/**
 * 牌号重复：提示该牌号已有挂单。"加单" (confirm, onOpenSettings) adds the cart to that hang order;
 * "重新输入" (cancel, onCancel2) goes back to entering a mark number; close reports onQuit.
 */
public class MarkNoDialog extends ConfirmDialog2 {

    public static MarkNoDialog newInstance(String msg) {
        MarkNoDialog dialog = new MarkNoDialog();
        dialog.setArguments(ConfirmDialog2.newInstance(msg).getArguments());
        dialog.setConfirmText(ManagerApp.getInstance().getString(R.string.markno_add_to_order));
        dialog.setCancelText(ManagerApp.getInstance().getString(R.string.markno_input_again));
        return dialog;
    }
}
