/*
 * Binds each product of a list to an adapter_main_product cell. Each cell shows the name, the
 * cover image looked up by barcode, the price or price range, an out-of-stock mark, and the
 * quantity of that product already held in the session's group products, with a delete or subtract
 * button. getView reuses a ViewHolder2 kept in the view tag. The holder's bind runs only when the
 * holder's product or position changed, while bindPriceAndCount runs on every call. Clicks reach
 * the ComboItemListener as list positions.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.ApiUrls;
import app.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import app.util.ImageUrlUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.List;

/**
 * Adapter over an in-memory product list. Each cell shows the name, cover image and price, plus
 * the quantity of that product already held in RamState.sessionData.
 */
public class MainProductAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. getCount treats null as an empty list.
     */
    private List<Product> products;
    private Context context;
    /**
     * Receives item, image and delete clicks as positions. The image and delete handlers skip the
     * call when this is null.
     */
    private ComboItemListener clickListener;
    /**
     * Queried for cover images on every bind that reaches bindImage.
     */
    private ProductImageDao dataSource = ProductImageDao.getInstance();

    public MainProductAdapter(Context context, List<Product> products, ComboItemListener clickListener) {
        this.context = context;
        this.products = products;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder2 holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_main_product, parent, false);
            holder = new ViewHolder2(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder2) convertView.getTag();
        }

        Product product = products.get(position);
        SdkProduct mainProduct = product.getSdkProduct();
        // Name, image, stock badge and item click are rebound only when this recycled holder shows
        // a different product or position. An equal product keeps its already loaded image.
        if (holder.sdkProduct == null || !holder.sdkProduct.equals(mainProduct) || holder.position != position) {
            holder.bind(mainProduct, position);
        }

        // Price and count are refreshed on every call, because session quantities can change while
        // the holder keeps the same product and position.
        bindPriceAndCount(product, holder, position);
        return convertView;
    }

    private void bindImage(SdkProduct mainProduct, ViewHolder2 holder, final int position) {
        //加载图片
        String barcode = mainProduct.getBarcode();
        // Only cover rows for this barcode are fetched. Rows with a null or empty path are
        // skipped. Each usable row has its path normalized in place, and the last usable row wins.
        List<SdkProductImage> productImages = dataSource.queryImages("barcode=? AND isCover=?", new String[]{barcode, "1"});
        SdkProductImage productImage = null;
        if (productImages.size() > 0) {
            for (SdkProductImage pi : productImages) {
                if (pi.getPath() != null && !pi.getPath().equals("")) {
                    pi.setPath(ImageUrlUtils.normalizePath(pi.getPath()));
                    productImage = pi;
                }
            }
        }
        // The tag holds the image path last loaded into this view. It is compared below so that an
        // unchanged path does not restart the network load.
        String path = (String) holder.img.getTag();
        holder.img.setDefaultImageResId(AndroidUtil.getDefaultImageResId());
        holder.img.setErrorImageResId(AndroidUtil.getDefaultImageResId());
        if (AppSettings.enableImageClick) {
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onImageClick(position);
                    }
                }
            });
        }

        String imgPath = productImage == null ? null : productImage.getPath();
        if (StringUtil.isNullOrEmpty(imgPath)) {
            // With no cover image, the URL is cleared so the default image shows. The tag is reset
            // so that a later real path always loads.
            holder.img.setImageUrl(null, ManagerApp.getImageLoader());
            holder.img.setTag(null);
        }
        else {
            if (StringUtil.isNullOrEmpty(path) || !path.equals(imgPath)) {
                // The URL is the store image base followed by the relative path. For a path of
                // "p/1.jpg" the URL is the base with "p/1.jpg" appended.
                final String imgUrl = ApiUrls.getStoreImageUrl() + imgPath;
                Logger.debug("MainProductAdapter imgUrl = " + imgUrl);
                holder.img.setImageUrl(imgUrl, ManagerApp.getImageLoader());
                holder.img.setTag(imgPath);
            }
        }
    }

    private void bindPriceAndCount(Product product, ViewHolder2 holder, int position) {
        //数量、价格
        BigDecimal displayMinPrice = product.getShowMinPrice();
        BigDecimal displayMaxPrice = product.getShowMaxPrice();
        if (displayMinPrice.compareTo(displayMaxPrice) != 0) {
            holder.priceTv.setText(AppConstants.currencySymbol + displayMinPrice + "~" + AppConstants.currencySymbol + displayMaxPrice);
        }
        else {
            holder.priceTv.setText(AppConstants.currencySymbol + NumberUtils.format(displayMinPrice));
        }

        // Sums the quantities of session main products that match this cell. A display barcode
        // ending in "-" acts as a prefix; any other barcode must match exactly. For example,
        // "123-" adds quantities 2 and 1 from "123-01" and "123-02", giving 3.
        BigDecimal count = BigDecimal.ZERO;
        for (GroupProduct gp : RamState.sessionData.groupProducts) {
            Product mp = gp.getMainProduct();
            // Groups without a main product add nothing.
            if (mp == null) {
                continue;
            }

            String code = product.getShowBarcode();
            String checkCode = mp.getSdkProduct().getBarcode();
            if (code.endsWith("-")) {
                if (checkCode.startsWith(code)) {
                    count = count.add(mp.getQty());
                }
            }
            else {
                if (checkCode.equals(code)) {
                    count = count.add(mp.getQty());
                }
            }
        }

        //背景
        holder.rootRl.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.main_product_item_bg));

        //数量、减号
        if (count.compareTo(BigDecimal.ZERO) > 0) {
            // A positive count shows the badge and the button. A count above one shows the
            // subtract icon, and a count from zero up to one shows the delete icon: 2 gives sub, 1
            // or 0.5 gives del.
            holder.countTv.setText(NumberUtils.format(count));
            holder.countTv.setVisibility(View.VISIBLE);
            if (count.compareTo(BigDecimal.ONE) > 0) {
                holder.delIv.setImageResource(R.drawable.sub);
            }
            else {
                holder.delIv.setImageResource(R.drawable.del);
            }
            holder.delLl.setVisibility(View.VISIBLE);
            holder.delLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onDelClick(position);
                    }
                }
            });
        }
        else {
            // Hidden at zero, so that a recycled view drops the badge of an earlier product.
            holder.countTv.setVisibility(View.GONE);
            holder.delLl.setVisibility(View.GONE);
        }
    }

    /**
     * Remembers the product and position it last bound, for the rebind check in getView.
     */
    private class ViewHolder2 {
        RelativeLayout rootRl;
        LinearLayout rootLl;
        TextView countTv;
        NetworkImageView img;
        TextView nameTv;
        TextView priceTv;
        LinearLayout delLl;
        ImageView delIv;
        ImageView outOfStockIv;
        ImageView discountIv;
        View itemView;
        /**
         * With a null product and position -1, the first getView on a new holder always binds.
         */
        SdkProduct sdkProduct = null;
        int position = -1;

        ViewHolder2(View itemView) {
            this.itemView = itemView;
            rootRl = (RelativeLayout) itemView.findViewById(R.id.root_rl);
            rootLl = (LinearLayout) itemView.findViewById(R.id.root_ll);
            countTv = (TextView) itemView.findViewById(R.id.cnt);
            img = (NetworkImageView) itemView.findViewById(R.id.img);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            priceTv = (TextView) itemView.findViewById(R.id.price_tv);
            delLl = (LinearLayout) itemView.findViewById(R.id.del_ll);
            delIv = (ImageView) itemView.findViewById(R.id.del);
            outOfStockIv = (ImageView) itemView.findViewById(R.id.out_of_store_iv);
            discountIv = (ImageView) itemView.findViewById(R.id.discount_iv);
        }

        void bind(final SdkProduct sdkProduct, final int position) {
            nameTv.setText(sdkProduct.getName());
            Logger.debug("MainProductCursorAdapter mainProduct = " + sdkProduct.getName());
            bindImage(sdkProduct, this, position);

            //缺货
            if(!RamState.sessionData.hasEnoughStock(sdkProduct, BigDecimal.ONE)) {
                outOfStockIv.setVisibility(View.VISIBLE);
            }else {
                outOfStockIv.setVisibility(View.INVISIBLE);
            }

            // Passes the position with two null arguments.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(position, null, null);
                }
            });

            // Recorded only after binding, so the rebind check compares against what is actually
            // shown.
            this.position = position;
            this.sdkProduct = sdkProduct;
        }
    }
}
