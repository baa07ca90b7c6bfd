/*
 * Binds product cursor rows into the category check row: name, barcode, this device's counted
 * quantity, and the book stock or a mask. bindView reads each row into a Product through
 * ProductDao. It then asks checkedQty for the counted total, which queries CategoryCheckCounter
 * for the check rows of the shared current plan and participant. bindExtra is the hook for
 * subclass columns; here it hides the difference view. Whether stock is shown is decided once per
 * adapter from a cashier permission.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import app.data.dao.CategoryCheckCounter;
import app.util.NumberUtils;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkProduct;

/**
 * 分类盘点的商品列表：each product of the category with the quantity this device has counted for
 * the current plan and, with the stock permission, the book stock. Row id is the product's _id,
 * so the list's item click selects the product.
 */
public class CheckCtgProductCursorAdapter extends CursorAdapter {

    /**
     * Permission id checked in the constructor.
     */
    private static final long AUTH_SHOW_STOCK = 1369619075620456481L;

    private final ProductDao productDao = ProductDao.getInstance();
    protected final boolean showStock;

    public CheckCtgProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        // Read once, so a change of permission takes effect only when a new adapter is created.
        showStock = RamState.hasCashierAuth(AUTH_SHOW_STOCK);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.adapter_check_ctg_product, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Only the SdkProduct inside the returned Product is used for the row.
        Product product = productDao.readProductWithPrice(cursor, BigDecimal.ONE);
        SdkProduct sdkProduct = product.getSdkProduct();
        // checkedQty runs a query for each row as it is bound.
        BigDecimal checked = checkedQty(sdkProduct.getUid());
        ((TextView) view.findViewById(R.id.name_tv)).setText(sdkProduct.getName());
        ((TextView) view.findViewById(R.id.barcode_tv)).setText(sdkProduct.getBarcode());
        ((TextView) view.findViewById(R.id.checked_stock_tv)).setText(checked == null ? "-" : NumberUtils.formatDefault(checked));
        ((TextView) view.findViewById(R.id.original_stock_tv)).setText(showStock ? NumberUtils.formatDefault(sdkProduct.getStock()) : "**");
        // Called after the common views are set, with the same counted value the row shows, so an
        // override stays consistent with it.
        bindExtra(view, sdkProduct, checked);
    }

    /** Hook for subclasses; the plain list shows nothing more. */
    protected void bindExtra(View view, SdkProduct product, BigDecimal checked) {
        // The plain list never shows a difference.
        view.findViewById(R.id.diff_tv).setVisibility(View.GONE);
    }

    /** This device's counted quantity for the product in the current plan, or null if not counted. */
    protected static BigDecimal checkedQty(long productUid) {
        // Read at call time, so rows reflect whichever plan is current when they are bound.
        SyncStockTakingPlan plan = StockTakingPlanState.plan;
        if (plan == null) {
            return null;
        }
        List<SdkProductCK> checks = CategoryCheckCounter.getInstance().queryCheckProducts(
            "uid=? AND planUid=? AND participantUid=?",
            new String[]{String.valueOf(productUid), String.valueOf(plan.getUid()), String.valueOf(StockTakingPlanState.getParticipantUid())});
        // With no check rows the result is null, which the row shows as "-" rather than 0.
        if (checks.isEmpty()) {
            return null;
        }
        // Rows for the same product, plan and participant are summed, and a null updateStock adds
        // nothing. Rows of 3, null and 2 give 5. Rows that all have a null updateStock give 0, not
        // null.
        BigDecimal total = BigDecimal.ZERO;
        for (SdkProductCK check : checks) {
            if (check.getUpdateStock() != null) {
                total = total.add(check.getUpdateStock());
            }
        }
        return total;
    }
}
