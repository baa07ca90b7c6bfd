/*
 * Binds the sale screen's product cursor to check-mode rows. newView inflates the row and stores a
 * Holder in its tag. bindView reads the product at the cursor's position through ProductDao, fills
 * the text fields, and wires the row, the image and the add icon to the current listener by
 * product uid. The counted quantity comes from a fresh CategoryCheckCounter query on each bind, so
 * a change in the counts appears only when rows are bound again.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import app.data.dao.CategoryCheckCounter;
import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.activity.main.ProductImageListener;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkProduct;

/**
 * 盘点模式的商品列表（销售主界面，saleMode 3）。Each row shows name, barcode, the book stock (or
 * "**" without the stock permission) and the quantity counted so far in the sale screen's check
 * (rows without plan). The row and image taps and the add / remove icons go to the
 * {@link ProductImageListener} by product uid.
 */
public class CheckProductCursorAdapter extends CursorAdapter {

    /**
     * Permission code passed to RamState.hasCashierAuth; it decides whether the book stock or "**"
     * is shown.
     */
    private static final long AUTH_SHOW_STOCK = 1369619075620456481L;

    private final ProductDao productDao = ProductDao.getInstance();
    private ProductImageListener listener;

    public CheckProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    /**
     * All four setters store into the same field, so the last call wins; the field is read only
     * when a tap happens, so the listener may be set after the list is already showing.
     */
    public void setListener(ProductImageListener listener) {
        this.listener = listener;
    }

    public void setProductListener(ProductImageListener listener) {
        setListener(listener);
    }

    public void setProductImageListener(ProductImageListener listener) {
        setListener(listener);
    }

    public void setItemListener(ProductImageListener listener) {
        setListener(listener);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_check_product, parent, false);
        // bindView casts this tag back to Holder, so every view it receives must come from
        // newView.
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // CursorAdapter has already moved the cursor to this row's position before calling
        // bindView, so the product read here belongs to this row.
        Product product = productDao.readProductWithPrice(cursor, BigDecimal.ONE);
        final SdkProduct sdkProduct = product.getSdkProduct();
        Holder holder = (Holder) view.getTag();

        holder.nameTv.setText(sdkProduct.getName());
        holder.barcodeTv.setText(sdkProduct.getBarcode());
        // Without the permission only the book stock is masked as "**"; the counted column below
        // is filled either way.
        holder.stockTv.setText(RamState.hasCashierAuth(AUTH_SHOW_STOCK) ? NumberUtils.format(sdkProduct.getStock()) : "**");
        holder.checkedTv.setText(NumberUtils.format(checkedQty(sdkProduct.getUid())));

        // Listeners are set again on each bind because a recycled row may now show another
        // product; each anonymous listener captures this bind's sdkProduct, so a tap reports the
        // uid the row currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(sdkProduct.getUid());
                }
            }
        });
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(sdkProduct.getUid());
                }
            }
        });
        // The add icon passes both icon views to the listener together with the uid.
        holder.addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.bindImages(sdkProduct.getUid(), holder.addIv, holder.removeIv);
                }
            }
        });
    }

    /** What the sale screen's check has counted for the product (rows with no plan). */
    private static BigDecimal checkedQty(long productUid) {
        List<SdkProductCK> checks = CategoryCheckCounter.getInstance().queryCheckProducts(
            "uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0)",
            new String[]{String.valueOf(productUid)});
        BigDecimal total = BigDecimal.ZERO;
        // Rows with a participant are left out as well as rows with a plan, and rows whose
        // updateStock is null add nothing; a product with no matching rows yields zero.
        for (SdkProductCK check : checks) {
            if (check.getUpdateStock() != null) {
                total = total.add(check.getUpdateStock());
            }
        }
        return total;
    }

    /**
     * Caches the row's child views once per inflated row, so bindView needs no findViewById calls.
     */
    static final class Holder {
        final ImageView img;
        final TextView nameTv;
        final TextView barcodeTv;
        final TextView stockTv;
        final TextView checkedTv;
        final ImageView addIv;
        final ImageView removeIv;

        Holder(View view) {
            img = view.findViewById(R.id.img);
            nameTv = view.findViewById(R.id.name_tv);
            barcodeTv = view.findViewById(R.id.barcode_tv);
            stockTv = view.findViewById(R.id.stock_tv);
            checkedTv = view.findViewById(R.id.checked_tv);
            addIv = view.findViewById(R.id.add_iv);
            removeIv = view.findViewById(R.id.remove_iv);
        }
    }
}
