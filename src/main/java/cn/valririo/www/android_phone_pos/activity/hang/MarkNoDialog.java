package cn.valririo.www.android_phone_pos.activity.hang;

/**
 * 牌号重复：提示该牌号已有挂单。The tree's own dialog for it is SameMarkNoDialog: "加单" (ok,
 * onOpenSettings) adds the cart to that hang order; "重新输入" (cancel, onCancel2) goes back to
 * entering a mark number; close only dismisses it.
 */
public class MarkNoDialog extends SameMarkNoDialog {

    public static MarkNoDialog newInstance(String msg) {
        MarkNoDialog dialog = new MarkNoDialog();
        dialog.setArguments(SameMarkNoDialog.newInstance(msg).getArguments());
        return dialog;
    }
}
