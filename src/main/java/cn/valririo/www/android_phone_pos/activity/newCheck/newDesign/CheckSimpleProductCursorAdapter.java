package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Context;
import android.database.Cursor;

import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.ProductCheckCursorAdapter;

/**
 * 盘点记录列表（扫码盘点、汇总）：the stock-taking rows of {@link ProductCheckCursorAdapter}, with
 * the check mode (1: patch mode) and the row layout set under the names the checking screens use.
 */
public class CheckSimpleProductCursorAdapter extends ProductCheckCursorAdapter {

    public CheckSimpleProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    public void setCheckMode(int checkMode) {
        setStockMode(checkMode);
    }

    public void setMode(int mode) {
        setStockMode(mode);
    }

    public void setItemLayoutId(int layoutRes) {
        setLayoutRes(layoutRes);
    }
}
