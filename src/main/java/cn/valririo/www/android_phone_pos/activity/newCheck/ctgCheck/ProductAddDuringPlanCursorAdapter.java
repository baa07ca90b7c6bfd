/*
 * Binds product cursor rows into the simple check row layout, showing barcode, name and an
 * optional stock read from the oldStock column. newView inflates the layout and attaches a
 * ViewHolder as the view tag. bindView reads the columns, hands them to the holder, then clears
 * the tag under the batch number key. On each bind the holder hides the extra, original-stock and
 * batch views and resets the selected and activated states, because recycled rows can carry state
 * from another row.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.math.BigDecimal;

/**
 * Rows of the products created while the stock-taking plan was running (PlanAddedProductDao:
 * tempProduct columns uid, name, barcode and oldStock = the stock). Shows barcode, name and stock
 * in the simple check row; these products have no batch and no counted value.
 */
public class ProductAddDuringPlanCursorAdapter extends CursorAdapter {

    /**
     * Kept for the holder, which formats the stock text through the adapter_stock string resource.
     */
    private Context context;
    private LayoutInflater inflater;

    public ProductAddDuringPlanCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        // Fetched once here and reused by every newView call.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // getColumnIndex returns -1 for a missing column, and barcode and name are read without
        // that check, so the cursor must include both columns.
        String barcode = cursor.getString(cursor.getColumnIndex("barcode"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        BigDecimal stock = null;
        // oldStock is optional: without the column the stock stays null and the holder shows an
        // empty stock text.
        int stockIndex = cursor.getColumnIndex("oldStock");
        if (stockIndex > -1) {
            stock = NumberUtils.toBigDecimal(cursor.getString(stockIndex));
        }
        holder.fillViews(barcode, name, stock);

        // No batch number: the summary screen opens the product detail for these rows.
        view.setTag(R.id.batch_no, null);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_check_simple_product, parent, false);
        // bindView casts this plain tag back to ViewHolder, which holds only for views created
        // here.
        view.setTag(new ViewHolder(view));
        return view;
    }

    class ViewHolder {

        @Bind(R.id.barcode_tv)
        TextView barcodeTv;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.checked_stock_tv)
        TextView stockTv;
        @Bind(R.id.ext_tv)
        TextView extTv;
        @Bind(R.id.original_stock_tv)
        TextView originalStockTv;
        @Bind(R.id.batch_no_tv)
        TextView batch_no_tv;
        @Bind(R.id.batch_arrow_iv)
        ImageView batch_arrow_iv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Every view is set on each call, so a recycled row never keeps text, visibility or state
         * from the product it showed before.
         */
        void fillViews(String barcode, String name, BigDecimal stock) {
            barcodeTv.setText(barcode);
            nameTv.setText(name);
            if (stock != null) {
                // The stock goes through NumberUtils.formatDefault before being put into the
                // adapter_stock resource string.
                stockTv.setText(context.getString(R.string.adapter_stock, NumberUtils.formatDefault(stock)));
            } else {
                stockTv.setText("");
            }
            stockTv.setSelected(false);
            stockTv.setActivated(false);
            extTv.setVisibility(View.GONE);
            originalStockTv.setVisibility(View.GONE);
            batch_no_tv.setVisibility(View.GONE);
            batch_arrow_iv.setVisibility(View.GONE);
        }
    }
}
