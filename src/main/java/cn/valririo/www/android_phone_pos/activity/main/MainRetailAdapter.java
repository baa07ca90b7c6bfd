/*
 * Supplies list rows for a list of sale line items, one row per Product. The adapter keeps the
 * caller's list reference without copying it, so count and items follow that list. getView reuses
 * the recycled row and the holder stored in its tag. It rebinds texts only when the holder's last
 * product is not the same object as the one at that position.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

public class MainRetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Product> products;

    public MainRetailAdapter(Context ctx, List<Product> products) {
        this.products = products;
        this.inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_main_retail, parent, false);
        }

        // A recycled view carries its holder in its tag; a fresh view gets a new holder that binds
        // its child views once.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        Product p = products.get(position);
        // This compares identity, not equality: the same Product object skips bindProduct, so the
        // row keeps the texts from its last bind.
        if (holder.product == null || holder.product != p) {
            holder.bindProduct(p);
        }
        return view;
    }

    /**
     * Caches the row's child views and the product last drawn into them.
     */
    class ViewHolder {
        @Bind(R.id.promotion_iv)
        ImageView promotionIv;
        @Bind(R.id.barcode_tv)
        TextView barcodeTv;
        @Bind(R.id.price_tv)
        TextView priceTv;
        @Bind(R.id.multiple_tv)
        TextView multipleTv;
        @Bind(R.id.qty_tv)
        TextView qtyTv;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.subtotal_tv)
        TextView subtotalTv;

        Product product;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bindProduct(Product product) {
            this.product = product;
            SdkProduct p = product.getSdkProduct();
            List<DiscountType> types = product.getDiscountTypes();
            // The promotion icon shows unless the discount list is empty or holds only NONE; for
            // example [] and [NONE] hide it, while [NONE, another type] shows it.
            if (!types.isEmpty() && (types.size() != 1 || !types.contains(DiscountType.NONE))) {
                promotionIv.setVisibility(View.VISIBLE);
            } else {
                promotionIv.setVisibility(View.GONE);
            }
            barcodeTv.setText(p.getBarcode());
            // Price and subtotal get the currency symbol prefix; the subtotal shows the product's
            // own amount rather than computing price times quantity here.
            priceTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(p.getSellPrice()));
            qtyTv.setText(NumberUtils.formatDefault(this.product.getQty()));
            nameTv.setText(p.getName());
            subtotalTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(product.getAmount()));
        }

    }

}
