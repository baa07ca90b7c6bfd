/*
 * Fills a list of product tiles from a database cursor, each tile showing an image, name, price
 * and an out-of-stock marker. newView inflates a tile and stores a ProductViewHolder in its tag.
 * bindView turns the cursor row into a Product through ProductDao, rebinds name, image and stock
 * only when the tile's product changed, and refreshes the price on every call. Images are looked
 * up in ProductImageDao by barcode and loaded through the app image loader, with the image view's
 * tag caching the last path loaded. Tapping a tile passes the product uid and its image views to
 * the ProductImageListener.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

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

import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.ApiUrls;
import app.log.Logger;
import app.util.ImageUrlUtils;
import app.util.StringUtil;

import cn.valririo.www.android_phone_pos.activity.main.ProductImageListener;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.view.RoundAngleImageView;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import java.math.BigDecimal;
import java.util.List;

public class ProductCursorAdapter extends CursorAdapter {
    private ProductDao productConverter = ProductDao.getInstance();
    private ProductImageListener productListener;

    public ProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        ProductImageDao.getInstance();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hys_adapter_main_product3, parent, false);
        ProductViewHolder viewHolder = new ProductViewHolder();
        viewHolder.initViews(view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Product product = productConverter.cursorToProduct(cursor);
        SdkProduct sdkProduct = product.getSdkProduct();

        Logger.printChunked("holder.img click = " + sdkProduct.getName() + ", hasMore = " + product.isHasMore());
        ProductViewHolder holder = (ProductViewHolder) view.getTag();
        // The check uses SdkProduct's equals, so that equality decides whether a reused tile skips
        // rebinding; the price below is rebound either way.
        if (holder.product == null || !holder.product.equals(sdkProduct)) {
            holder.bind(sdkProduct);
        }

        bindPrice(product, holder);
    }

    private void bindPrice(Product product, ProductViewHolder holder) {
        if (product.isHasMore()) {
            // With variants, differing minimum and maximum prices show a range such as
            // symbol5~symbol8. Equal bounds show one price, as does a product without variants.
            if (product.getShowMinPrice().compareTo(product.getShowMaxPrice()) != 0) {
                //价格区间
                holder.priceView.setText(AppConstants.currencySymbol + product.getShowMinPrice() + "~" + AppConstants.currencySymbol + product.getShowMaxPrice());
            } else {
                holder.priceView.setText(AppConstants.currencySymbol + product.getShowMinPrice());
            }
        } else {
            holder.priceView.setText(AppConstants.currencySymbol + product.getShowMinPrice());
        }

        // Sums the quantities of session group main products whose barcode matches this product's
        // shown barcode. For example, set barcode AB-12 gives prefix AB-, which matches shown
        // barcodes AB-07 or AB-99 but not AB.
        BigDecimal setQty = BigDecimal.ZERO;
        for (GroupProduct groupProduct : RamState.sessionData.groupProducts) {
            Product mainProduct = groupProduct.getMainProduct();
            if (mainProduct != null) {
                String barCode = mainProduct.getSdkProduct().getBarcode();
                // Barcodes containing '-' are matched by their prefix up to the last '-'
                if (barCode.contains("-")) {
                    String setPrefix = barCode.substring(0, barCode.lastIndexOf("-") + 1);
                    String productPrefix = product.getShowBarcode();
                    // A shown barcode with no '-' is compared whole, so it can never equal a
                    // prefix that ends in '-'.
                    if (productPrefix.contains("-")) {
                        productPrefix = productPrefix.substring(0, productPrefix.lastIndexOf("-") + 1);
                    }

                    if (setPrefix.equals(productPrefix)) {
                        setQty = setQty.add(mainProduct.getQty());
                    }
                } else {
                    if (barCode.equals(product.getShowBarcode())) {
                        setQty = setQty.add(mainProduct.getQty());
                    }
                }
            }
        }
    }

    private void bindImage(SdkProduct sdkProduct, ProductViewHolder holder) {
        String productBarcode = sdkProduct.getBarcode();

        List<SdkProductImage> images = ProductImageDao.getInstance().query("barcode=?", new String[]{productBarcode});

        // Starts from the first row, then the last cover image with a non-empty path wins; rows a,
        // b(cover), c(cover) choose c. Only the first row and those cover rows have their path
        // formatted.
        SdkProductImage productImage = null;
        if (images.size() > 0) {
            productImage = images.get(0);
            productImage.setPath(ImageUrlUtils.formatPath(productImage.getPath()));
            for (SdkProductImage img : images) {
                if (!TextUtils.isEmpty(img.getPath()) && img.getIsCover() == 1) {
                    img.setPath(ImageUrlUtils.formatPath(img.getPath()));
                    productImage = img;
                }
            }
        }

        // The tag holds the relative path last loaded into this image view, letting a recycled
        // view skip reloading the same image.
        String holderUrl = (String) holder.productImage.getTag();

        holder.productImage.setDefaultImageResId(R.drawable.hys_default_bg);
        holder.productImage.setErrorImageResId(R.drawable.hys_default_bg);

        String targetUrl = null;
        if (productImage != null) {
            targetUrl = productImage.getPath();
        }

        if (StringUtil.isNullOrEmpty(targetUrl)) {
            // With no image path, the view's URL and tag are both cleared, so the next real path
            // always loads.
            holder.productImage.setImageUrl(null, ManagerApp.getImageLoader());
            holder.productImage.setTag(null);
        } else if (StringUtil.isNullOrEmpty(holderUrl) || !holderUrl.equals(targetUrl)) {
            // The stored path is relative; the full URL puts the store image base from ApiUrls in
            // front of it.
            String imgUrl = ApiUrls.getStoreImageUrl() + targetUrl;

            Logger.printChunked("MainProductAdapter imgUrl = " + imgUrl);
            holder.productImage.setImageUrl(imgUrl, ManagerApp.getImageLoader());
            holder.productImage.setTag(targetUrl);
        }

        // The listener is set again on each rebind so it captures the current product.
        // setProductListener must have been called before a tile is tapped.
        holder.rootLayout.setOnClickListener(v -> {
            productListener.bindImages(sdkProduct.getUid(), holder.targetIcon, holder.productImage);
        });
    }

    public void setProductListener(ProductImageListener productListener) {
        this.productListener = productListener;
    }

    private class ProductViewHolder {
        RoundAngleImageView productImage;
        TextView priceView;
        TextView nameView;
        TextView outOfStockView;
        ImageView targetIcon;

        SdkProduct product = null;
        RelativeLayout rootLayout;

        void bind(SdkProduct sdkProduct) {
            String productName = sdkProduct.getName();
            // Four-character names are split into two lines of two characters, so ABCD shows as AB
            // over CD.
            if (productName.length() == 4) {
                productName = productName.substring(0, 2) + "\n" + productName.substring(2, 4);
            }
            nameView.setText(productName);
            bindImage(sdkProduct, this);

            // Shows the out-of-stock marker when the session cannot supply even one unit.
            // INVISIBLE rather than GONE keeps the tile layout fixed.
            boolean inventoryEnough = RamState.sessionData.hasEnoughStock(sdkProduct, BigDecimal.ONE);
            if (!inventoryEnough) {
                outOfStockView.setVisibility(View.VISIBLE);
            } else {
                outOfStockView.setVisibility(View.INVISIBLE);
            }

            // Recorded last, after every view is bound, so bindView's comparison skips this work
            // when the same product returns.
            product = sdkProduct;
        }

        void initViews(View view) {
            rootLayout = view.findViewById(R.id.root_rl);
            LinearLayout linearLayoutCompat = view.findViewById(R.id.root_ll);
            productImage = view.findViewById(R.id.img);
            nameView = view.findViewById(R.id.name_tv);
            priceView = view.findViewById(R.id.price_tv);
            outOfStockView = view.findViewById(R.id.out_of_store_tv);
            ImageView discountImg = view.findViewById(R.id.discount_iv);
            targetIcon = view.findViewById(R.id.target_iv);
        }
    }

}
