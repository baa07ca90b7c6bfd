/*
 * Shows a fixed list of products as read-only check-mode rows, using the same row layout as the
 * cursor-based check list but with the add and remove icons hidden. getView inflates a row only
 * when no recycled view is given. It then fills in the name, barcode and book stock, and asks the
 * check store for that product's counted quantity, so the counts are read again on every bind.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import app.data.dao.CategoryCheckCounter;
import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkProduct;

/**
 * 盘点模式的商品列表（列表数据版，自助收银主界面）：the rows of {@link CheckProductCursorAdapter}
 * — name, barcode, book stock (or "**"), counted quantity — for a list of products.
 */
public class CheckProductAdapter extends BaseAdapter {

    /**
     * Permission code passed to RamState.hasCashierAuth; without that permission the stock column
     * shows "**" instead of the number.
     */
    private static final long AUTH_SHOW_STOCK = 1369619075620456481L;

    private final LayoutInflater inflater;
    private final List<Product> products;

    public CheckProductAdapter(Context context, List<Product> products) {
        this.inflater = LayoutInflater.from(context);
        this.products = products;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return products == null ? 0 : products.size();
    }

    @Override
    public Product getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return products.get(position).getSdkProduct().getUid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This adapter keeps no holder, so the child views are looked up by id on every bind.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.adapter_check_product, parent, false);
        SdkProduct sdkProduct = products.get(position).getSdkProduct();
        ((TextView) view.findViewById(R.id.name_tv)).setText(sdkProduct.getName());
        ((TextView) view.findViewById(R.id.barcode_tv)).setText(sdkProduct.getBarcode());
        ((TextView) view.findViewById(R.id.stock_tv)).setText(
            RamState.hasCashierAuth(AUTH_SHOW_STOCK) ? NumberUtils.format(sdkProduct.getStock()) : "**");
        ((TextView) view.findViewById(R.id.checked_tv)).setText(NumberUtils.format(checkedQty(sdkProduct.getUid())));
        // Both icons are hidden because this list only displays counts and offers no way to change
        // them.
        view.findViewById(R.id.add_iv).setVisibility(View.GONE);
        view.findViewById(R.id.remove_iv).setVisibility(View.GONE);
        return view;
    }

    /**
     * Adds the updateStock of every check row for the product that has neither a plan nor a
     * participant, and skips null values; rows of 2, null and 3 give 5, and no rows give zero.
     */
    private static BigDecimal checkedQty(long productUid) {
        List<SdkProductCK> checks = CategoryCheckCounter.getInstance().queryCheckProducts(
            "uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0)",
            new String[]{String.valueOf(productUid)});
        BigDecimal total = BigDecimal.ZERO;
        for (SdkProductCK check : checks) {
            if (check.getUpdateStock() != null) {
                total = total.add(check.getUpdateStock());
            }
        }
        return total;
    }
}
