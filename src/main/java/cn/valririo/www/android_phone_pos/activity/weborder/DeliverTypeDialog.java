package cn.valririo.www.android_phone_pos.activity.weborder;

import java.util.ArrayList;

import cn.valririo.www.vo.SingleItemSelectBean;

/**
 * 配送方式选择（外卖发货）：the single-choice dialog ({@link SingleItemSelectDialog}) under the
 * name the order list uses; the confirmed row comes back under "defaultPosition".
 */
public class DeliverTypeDialog extends SingleItemSelectDialog {

    public static DeliverTypeDialog newInstance(String title, String btnText, ArrayList<SingleItemSelectBean> values,
                                                int defaultPosition) {
        DeliverTypeDialog dialog = new DeliverTypeDialog();
        dialog.setArguments(SingleItemSelectDialog.newInstance(title, btnText, values, defaultPosition).getArguments());
        return dialog;
    }
}
