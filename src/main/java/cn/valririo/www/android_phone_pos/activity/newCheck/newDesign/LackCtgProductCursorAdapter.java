package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkProduct;

/**
 * 缺漏盘点的商品列表：the category check rows plus the difference between the counted quantity and
 * the book stock (shown with the stock permission; an uncounted product counts as 0).
 */
public class LackCtgProductCursorAdapter extends CheckCtgProductCursorAdapter {

    public LackCtgProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    protected void bindExtra(View view, SdkProduct product, BigDecimal checked) {
        TextView diffTv = view.findViewById(R.id.diff_tv);
        if (!showStock || product.getStock() == null) {
            diffTv.setVisibility(View.GONE);
            return;
        }
        BigDecimal counted = checked == null ? BigDecimal.ZERO : checked;
        BigDecimal diff = counted.subtract(product.getStock());
        diffTv.setVisibility(View.VISIBLE);
        diffTv.setText((diff.signum() > 0 ? "+" : "") + NumberUtils.formatDefault(diff));
        diffTv.setActivated(diff.signum() != 0);
    }
}
