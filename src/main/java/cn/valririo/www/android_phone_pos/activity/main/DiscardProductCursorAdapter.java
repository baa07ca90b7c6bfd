/*
 * Binds the product cursor of the discard screen to rows that also show any discard entry already
 * made for that product. For each row it reads a Product from the cursor's current row. It then
 * searches the in-memory discard list RamState.sessionData.funProducts for a line with the same
 * uid, and shows that line's quantity and remarks. Taps on the row and on its image go to one
 * shared ProductImageListener by product uid. The discard list is read on every bind, so after it
 * changes the list must be redrawn for the rows to match.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/**
 * 损耗模式的商品列表（销售主界面，saleMode 7）。Each row shows name, stock, the discard reason and
 * the quantity already put in the discard list (RamState.sessionData.funProducts); row and image
 * taps go to the {@link ProductImageListener}. The row views are those of the discard row holder
 * (img, name_tv, original_stock_tv, discard_reason_tv, discard_qty_tv).
 */
public class DiscardProductCursorAdapter extends CursorAdapter {

    /**
     * A single DAO instance, used only to turn cursor rows into Product objects.
     */
    private final ProductDao productDao = ProductDao.getInstance();
    /**
     * Shared by all rows. It may be null, in which case taps do nothing.
     */
    private ProductImageListener listener;

    public DiscardProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    /**
     * Both setters write the same field, so whichever is called last decides where taps go.
     */
    public void setItemListener(ProductImageListener listener) {
        this.listener = listener;
    }

    public void setProductListener(ProductImageListener listener) {
        this.listener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_discard_product, parent, false);
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Reads the product at the cursor's current position. The cursor has already been moved to
        // this row by CursorAdapter before bindView.
        Product product = productDao.readProductWithPrice(cursor, BigDecimal.ONE);
        final SdkProduct sdkProduct = product.getSdkProduct();
        Holder holder = (Holder) view.getTag();

        holder.nameTv.setText(sdkProduct.getName());
        holder.originalStockTv.setText(NumberUtils.format(sdkProduct.getStock()));

        // The discard entry of this product, if it is already in the discard list.
        Product discarded = null;
        // A linear scan over the whole discard list for each row drawn. The first matching line
        // wins if a product appears more than once.
        for (Product line : RamState.sessionData.funProducts) {
            if (line.getSdkProduct().getUid() == sdkProduct.getUid()) {
                discarded = line;
                break;
            }
        }
        if (discarded != null) {
            holder.discardQtyTv.setVisibility(View.VISIBLE);
            holder.discardQtyTv.setText(NumberUtils.format(discarded.getQty()));
            String reason = discarded.getRemarks();
            // The reason is hidden when it is null or empty. The text is still set, so a recycled
            // row never keeps another product's reason.
            holder.discardReasonTv.setVisibility(reason == null || reason.isEmpty() ? View.GONE : View.VISIBLE);
            holder.discardReasonTv.setText(reason);
        } else {
            // Both fields are hidden for products not in the discard list, since a recycled view
            // may still show them from an earlier row.
            holder.discardQtyTv.setVisibility(View.GONE);
            holder.discardReasonTv.setVisibility(View.GONE);
        }

        // New listeners are attached on every bind so each captures this row's sdkProduct.
        // Otherwise a recycled view would report the uid of the product it showed before.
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
    }

    /**
     * Caches the row's views once in newView, so bindView does not call findViewById for each
     * field every time.
     */
    static final class Holder {
        final ImageView img;
        final TextView nameTv;
        final TextView originalStockTv;
        final TextView discardReasonTv;
        final TextView discardQtyTv;

        Holder(View view) {
            img = view.findViewById(R.id.img);
            nameTv = view.findViewById(R.id.name_tv);
            originalStockTv = view.findViewById(R.id.original_stock_tv);
            discardReasonTv = view.findViewById(R.id.discard_reason_tv);
            discardQtyTv = view.findViewById(R.id.discard_qty_tv);
        }
    }
}
