/*
 * Binds the sale screen's product cursor to rows for the stock-in, stock-out and transfer modes.
 * newView inflates the row and stores a Holder in its tag. bindView reads the product at the
 * cursor position, fills its texts, and sums the quantity this product already has in the
 * session's sale list. It also wires taps to the listener by uid. Because that sum is read from
 * RamState during binding, the shown quantities change only when rows are bound again.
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

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.activity.main.ProductImageListener;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/**
 * 进货 / 出库 / 调货模式的商品列表（销售主界面，saleMode 4、5、9）。Each row shows name, barcode,
 * buy price, stock (or "**" without the stock permission) and the quantity already in the flow
 * list; row and image taps and the add / remove icons go to the {@link ProductImageListener}.
 */
public class FlowProductCursorAdapter extends CursorAdapter {

    /**
     * Permission code passed to RamState.hasCashierAuth; without that permission the stock shows
     * "**".
     */
    private static final long AUTH_SHOW_STOCK = 1369619075620456481L;

    private final ProductDao productDao = ProductDao.getInstance();
    private ProductImageListener listener;

    public FlowProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    /**
     * The four setters share one field, so the last call wins, and taps read the field only when
     * they happen.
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
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_flow_product, parent, false);
        // bindView casts this tag back to Holder, so it only accepts views made by newView.
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // CursorAdapter has already moved the cursor to this row's position before it calls
        // bindView.
        Product product = productDao.readProductWithPrice(cursor, BigDecimal.ONE);
        final SdkProduct sdkProduct = product.getSdkProduct();
        Holder holder = (Holder) view.getTag();

        holder.nameTv.setText(sdkProduct.getName());
        holder.barcodeTv.setText(sdkProduct.getBarcode());
        boolean showStock = RamState.hasCashierAuth(AUTH_SHOW_STOCK);
        holder.stockTv.setText(showStock ? NumberUtils.format(sdkProduct.getStock()) : "**");
        // A null buy price leaves the field blank instead of showing the currency symbol alone.
        holder.priceTv.setText(sdkProduct.getBuyPrice() == null ? "" : AppConstants.currencySymbol + NumberUtils.format(sdkProduct.getBuyPrice()));

        // Adds up every sale-list line for this uid, so a product on two lines with 2 and 3 shows
        // 5; a product with no line keeps zero.
        BigDecimal qty = BigDecimal.ZERO;
        for (Product line : RamState.sessionData.saleData.products) {
            if (line.getSdkProduct().getUid() == sdkProduct.getUid()) {
                qty = qty.add(line.getQty());
            }
        }
        // The badge is hidden at zero or below, so only products already in the list show a
        // quantity.
        holder.qtyTv.setVisibility(qty.signum() > 0 ? View.VISIBLE : View.GONE);
        holder.qtyTv.setText(NumberUtils.format(qty));

        // Listeners are replaced on each bind because a recycled row may now show another product;
        // each listener captures this bind's sdkProduct.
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
        // The add icon passes both icon views to the listener along with the uid.
        holder.addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.bindImages(sdkProduct.getUid(), holder.addIv, holder.removeIv);
                }
            }
        });
    }

    /**
     * Looks up the row's child views once per inflated row, so bindView needs no findViewById
     * calls.
     */
    static final class Holder {
        final ImageView img;
        final TextView nameTv;
        final TextView barcodeTv;
        final TextView priceTv;
        final TextView stockTv;
        final TextView qtyTv;
        final ImageView addIv;
        final ImageView removeIv;

        Holder(View view) {
            img = view.findViewById(R.id.img);
            nameTv = view.findViewById(R.id.name_tv);
            barcodeTv = view.findViewById(R.id.barcode_tv);
            priceTv = view.findViewById(R.id.price_tv);
            stockTv = view.findViewById(R.id.stock_tv);
            qtyTv = view.findViewById(R.id.qty_tv);
            addIv = view.findViewById(R.id.add_iv);
            removeIv = view.findViewById(R.id.remove_iv);
        }
    }
}
