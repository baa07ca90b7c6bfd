/*
 * Binds product search results for label printing to rows that show name, barcode and price
 * prefixed with the currency symbol. It holds no click handling of its own. The list's item click
 * receives the cursor row id, which CursorAdapter takes from the cursor's _id column, so the
 * cursor must include that column.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.math.BigDecimal;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/**
 * 打价签时的商品搜索结果（ProductSearchActivity，target 1001）：名称、条码和售价；a tap is
 * handled by the list's item click (the row id is the product's _id).
 */
public class LabelPrintProductCursorAdapter extends CursorAdapter {

    private final ProductDao productDao = ProductDao.getInstance();

    public LabelPrintProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // No view holder is kept, so bindView looks up its three text views on each bind.
        return LayoutInflater.from(context).inflate(R.layout.adapter_label_print_product, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Product product = productDao.readProductWithPrice(cursor, BigDecimal.ONE);
        SdkProduct sdkProduct = product.getSdkProduct();
        ((TextView) view.findViewById(R.id.name_tv)).setText(sdkProduct.getName());
        ((TextView) view.findViewById(R.id.barcode_tv)).setText(sdkProduct.getBarcode());
        ((TextView) view.findViewById(R.id.price_tv)).setText(AppConstants.currencySymbol + NumberUtils.format(sdkProduct.getSellPrice()));
    }
}
