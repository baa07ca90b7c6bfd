/*
 * A CursorAdapter that turns each database row into a Product with its price through ProductDao
 * and binds it into the adapter_main_product layout. For a product with more variants that shares
 * attribute5 with other products, it sums their stock and shows the variant flagged in attribute7.
 * Name, image, stock mark, extra text and wholesale stock are rebound only when the holder's
 * product changes. The price or stock text and the session count are refreshed on every bind.
 * Clicks reach the ProductImageListener as product uids. The listener and the attribute-match
 * switch apply to binds made after they are set.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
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
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.http.ApiUrls;
import app.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import app.checkout.sale.SellingManager;
import app.util.DeviceUtil;
import cn.valririo.www.util.IndustryChecks;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.List;

public class MainProductCursorAdapter extends CursorAdapter {

    private Context context;
    private ProductImageListener listener;
    private ProductDao productDao = ProductDao.getInstance();
    /**
     * When true, the prefix and attribute5 matches in bindPriceAndCount are skipped, and only
     * exact barcode matches are counted.
     */
    private boolean excludeAttrMatch = false;

    public MainProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
    }

    /**
     * May stay unset; every click handler checks for null before calling.
     */
    public void setListener(ProductImageListener listener) {
        this.listener = listener;
    }

    public void setExcludeAttrMatch(boolean excludeAttrMatch) {
        this.excludeAttrMatch = excludeAttrMatch;
    }

    @Override
    public View newView(Context context, final Cursor cursor, ViewGroup parent) {
        // Only inflates the view and attaches an empty holder. CursorAdapter calls bindView
        // afterwards to fill it.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.adapter_main_product, parent, false);

        CursorViewHolder holder = new CursorViewHolder();
        holder.findViews(convertView);
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        // Reads the cursor's current row, priced for a quantity of one.
        Product product = productDao.readProductWithPrice(cursor, BigDecimal.ONE);
        // Stays zero unless sibling products are found. Zero stock, together with short session
        // stock, lets updateStockState show the out-of-stock mark.
        BigDecimal stock = BigDecimal.ZERO;

        if (product.isHasMore()) {
            //按attribute5匹配同组商品
            if (!TextUtils.isEmpty(product.getSdkProduct().getAttribute5())) {
                // Every product sharing attribute5 adds its stock. A product with attribute7 "1"
                // replaces the displayed one but keeps the row's price range and display barcode.
                // If several are flagged, the last wins.
                List<SdkProduct> childs = productDao.queryProducts("attribute5=?", new String[]{product.getSdkProduct().getAttribute5()});
                if (childs.size() > 0) {
                    for (SdkProduct sp : childs) {
                        if ("1".equals(sp.getAttribute7())) {
                            Product childProduct = new Product(sp, BigDecimal.ONE);
                            childProduct.setShowMinPrice(product.getShowMinPrice());
                            childProduct.setShowMaxPrice(product.getShowMaxPrice());
                            childProduct.setShowBarcode(product.getShowBarcode());
                            product = childProduct;
                        }
                        stock = stock.add(sp.getStock());
                    }
                }
            }
        }

        final SdkProduct sdkProduct = product.getSdkProduct();
        Logger.debug("holder.img click = " + sdkProduct.getName() + ", hasMore = " + product.isHasMore());
        CursorViewHolder holder = (CursorViewHolder) view.getTag();
        // Unlike the list adapter, position is not compared here. For the same product, stock is
        // rechecked only while the mark is visible, so the mark can clear once stock returns.
        if (holder.sdkProduct == null || !holder.sdkProduct.equals(sdkProduct)) {
            holder.bind(sdkProduct, stock);
        }
        else {
            if (holder.outOfStockIv.getVisibility() == View.VISIBLE) {
                updateStockState(sdkProduct, holder, stock);
            }
        }

        bindPriceAndCount(product, holder);
    }

    private void bindImage(final SdkProduct product, CursorViewHolder holder) {
        //加载图片
        SdkProductImage productImage = product.getCover();
        String path = (String) holder.img.getTag();
        holder.img.setDefaultImageResId(AndroidUtil.getDefaultImageResId());
        holder.img.setErrorImageResId(AndroidUtil.getDefaultImageResId());

        if (AppSettings.enableImageClick) {
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are dropped before reaching the listener.
                    if (DeviceUtil.isFastClick()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onImageClick(product.getUid());
                    }
                }
            });
        }

        String imgPath = productImage == null ? null : productImage.getPath();
        if (StringUtil.isNullOrEmpty(imgPath)) {
            holder.img.setImageUrl(null, ManagerApp.getImageLoader());
            holder.img.setTag(null);
        }
        else {
            // The image loads only when the path differs from the one kept in the tag.
            if (StringUtil.isNullOrEmpty(path) || !path.equals(imgPath)) {
                final String imgUrl = ApiUrls.getStoreImageUrl() + imgPath;
                Logger.debug("MainProductAdapter imgUrl = " + imgUrl);
                holder.img.setImageUrl(imgUrl, ManagerApp.getImageLoader());
                holder.img.setTag(imgPath);
            }
        }
    }

    private void bindPriceAndCount(final Product product, CursorViewHolder holder) {
        //数量、价格
        BigDecimal displayMinPrice = product.getShowMinPrice();
        BigDecimal displayMaxPrice = product.getShowMaxPrice();
        // In sale mode 4 the price line shows stock instead. The number is masked as "**" unless
        // the cashier holds the check-history permission.
        if (RamState.sessionData.saleMode == 4) {
            //显示库存而非价格
            String stock;
            if (RamState.hasCashierAuth(SdkCashierAuth.AUTHID_CHECK_HISTORY)) {
                stock = NumberUtils.format(product.getSdkProduct().getStock());
            }
            else {
                stock = "**";
            }
            holder.priceTv.setText(context.getString(R.string.adapter_stock, stock));
        }
        else {
            String unit = "";
            // In wholesale, "/" and the base unit name follow each price, for example a unit "box"
            // gives 12/box.
            if (IndustryChecks.isWholesale()) {
                String unitName = product.getBaseUnitName();
                if (!unitName.isEmpty()) {
                    unit = "/" + unitName;
                }
            }

            if (displayMinPrice.compareTo(displayMaxPrice) != 0) {
                holder.priceTv.setText(AppConstants.currencySymbol + NumberUtils.format(displayMinPrice) + unit + "~" + AppConstants.currencySymbol + NumberUtils.format(displayMaxPrice) + unit);
            }
            else {
                BigDecimal price;
                // For a product flagged current, the single price is read again from the enabled
                // product with the same uid, not taken from the display minimum.
                if (product.getSdkProduct().isCurrentProduct()) {
                    price = ProductDao.getInstance().getEnabledProductByUid(product.getSdkProduct().getUid()).getSellPrice();
                }
                else {
                    price = displayMinPrice;
                }
                holder.priceTv.setText(AppConstants.currencySymbol + NumberUtils.format(price) + unit);
            }
        }

        // An exact barcode match always counts. Otherwise, with attribute matching on and a
        // display barcode ending in "-", a barcode with that prefix or an equal attribute5 counts.
        // For example, "A-" counts "A-1" and "A-2".
        BigDecimal count = BigDecimal.ZERO;
        for (GroupProduct gp : RamState.sessionData.groupProducts) {
            Product mp = gp.getMainProduct();
            if (mp == null) {
                continue;
            }

            String showBarcode = product.getShowBarcode();
            String checkCode = mp.getSdkProduct().getBarcode();

            if (checkCode.equals(showBarcode)) {
                count = count.add(mp.getQty());
            }
            else if (showBarcode.endsWith("-") && !excludeAttrMatch) {
                if (checkCode.startsWith(showBarcode) || mp.isAttr5Equals(product)) {
                    count = count.add(mp.getQty());
                }
            }
        }

        //背景
        holder.rootRl.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.main_product_item_bg));

        //数量、减号
        if (count.compareTo(BigDecimal.ZERO) > 0) {
            holder.countTv.setText(NumberUtils.format(count));
            holder.countTv.setVisibility(View.VISIBLE);
            // Tapping the badge reports the product uid to onSelect.
            holder.countTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelect(product.getSdkProduct().getUid());
                    }
                }
            });

            if (count.compareTo(BigDecimal.ONE) > 0) {
                holder.delIv.setImageResource(R.drawable.sub);
            }
            else {
                holder.delIv.setImageResource(R.drawable.del);
            }
            holder.delLl.setVisibility(View.VISIBLE);
            // Tapping the button reports the uid to onRemove, whichever icon is shown.
            holder.delLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemove(product.getSdkProduct().getUid());
                    }
                }
            });
        }
        else {
            // Hidden at zero so that a recycled view drops the badge of an earlier product.
            holder.countTv.setVisibility(View.GONE);
            holder.delLl.setVisibility(View.GONE);
        }
    }

    /**
     * The case-stock label is hidden first and shown again only with the mark. The mark appears
     * only when session stock for one unit is short and the summed sibling stock is zero. Positive
     * sibling stock keeps it hidden.
     */
    private void updateStockState(final SdkProduct mainProduct, CursorViewHolder holder, final BigDecimal stock) {
        holder.hasCaseStoreTv.setVisibility(View.GONE);
        if(!RamState.sessionData.hasEnoughStock(mainProduct, BigDecimal.ONE)) {
            if (stock.compareTo(BigDecimal.ZERO) > 0) {
                holder.outOfStockIv.setVisibility(View.INVISIBLE);
            } else {
                holder.outOfStockIv.setVisibility(View.VISIBLE);
                if (RamState.sessionData.hasCaseProductStock(mainProduct)) {
                    holder.hasCaseStoreTv.setVisibility(View.VISIBLE);
                }
            }
        }else {
            holder.outOfStockIv.setVisibility(View.INVISIBLE);
        }
    }

    private class CursorViewHolder {
        RelativeLayout rootRl;
        LinearLayout rootLl;
        NetworkImageView img;
        TextView countTv;
        TextView nameTv;
        TextView priceTv;
        LinearLayout delLl;
        ImageView delIv;
        ImageView outOfStockIv;
        ImageView discountIv;
        TextView hasCaseStoreTv;
        TextView extTv;
        TextView stockTv;
        /**
         * The last bound product; null until the first bind, which forces that bind.
         */
        SdkProduct sdkProduct = null;

        void findViews(View view) {
            rootRl = (RelativeLayout) view.findViewById(R.id.root_rl);
            rootLl = (LinearLayout) view.findViewById(R.id.root_ll);
            countTv = (TextView) view.findViewById(R.id.cnt);
            img = (NetworkImageView) view.findViewById(R.id.img);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            priceTv = (TextView) view.findViewById(R.id.price_tv);
            delLl = (LinearLayout) view.findViewById(R.id.del_ll);
            delIv = (ImageView) view.findViewById(R.id.del);
            outOfStockIv = (ImageView) view.findViewById(R.id.out_of_store_iv);
            discountIv = (ImageView) view.findViewById(R.id.discount_iv);
            extTv = (TextView) view.findViewById(R.id.ext_tv);
            stockTv = (TextView) view.findViewById(R.id.stock_tv);
            hasCaseStoreTv = (TextView) view.findViewById(R.id.has_case_product_store_tv);
        }

        void bind(final SdkProduct sdkProduct, final BigDecimal stock) {
            nameTv.setText(sdkProduct.getName());
            Logger.debug("MainProductCursorAdapter mainProduct = " + sdkProduct.getName());
            bindImage(sdkProduct, this);
            updateStockState(sdkProduct, this, stock);

            // The extra line is shown only when the text is non-empty, and hidden otherwise so
            // recycled views drop old text.
            String ext = SellingManager.getExtText(sdkProduct);
            if (!TextUtils.isEmpty(ext)) {
                extTv.setText(ext);
                extTv.setVisibility(View.VISIBLE);
            }
            else {
                extTv.setVisibility(View.GONE);
            }

            // Only the wholesale case sets visibility here; otherwise the stock view keeps the
            // state it already has.
            if (IndustryChecks.isWholesale()) {
                stockTv.setVisibility(View.VISIBLE);
                stockTv.setText(AndroidUtil.getString(R.string.stock_str, NumberUtils.format(sdkProduct.getStock())));
            }

            // Recorded after all views are bound, for the comparison in bindView.
            this.sdkProduct = sdkProduct;
        }
    }
}
