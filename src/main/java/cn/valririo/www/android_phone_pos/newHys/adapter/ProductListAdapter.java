/*
 * Binds products to cells of a BaseAdapter-backed menu list, showing name, a remote image, an
 * out-of-stock label and a single price or price range. getView inflates one of two layouts,
 * chosen by the small-layout setting read at construction. It takes a ProductHolder from the view
 * tag or makes a new one, and binds only when the holder's recorded position differs. Binding runs
 * bindImage, which also installs a touch listener that animates on press and reports position,
 * target icon and image to the MenuItemListener on release. It then runs bindPrice, which also
 * totals matching group products in the cart.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.ViewUtil;
import app.cart.SettingsStore;
import cn.valririo.www.database.ProductImageDao;
import app.log.Logger;
import cn.valririo.www.http.ApiUrls;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.valririo.www.android_phone_pos.activity.main.MenuItemListener;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.view.RoundAngleImageView;
import cn.valririo.www.vo.SdkProductImage;

import java.math.BigDecimal;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ProductListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<Product> products;
    private MenuItemListener listener;

    private boolean useSmallLayout;

    public ProductListAdapter(Context context, List<Product> products, MenuItemListener listener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.products = products;
        this.listener = listener;
        useSmallLayout = SettingsStore.isSmallLayout();
    }

    private void playPressAnimation(View view) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.05f, 1.00f, 1.05f, 1.00f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Same 105%-to-100% shrink around the centre as a press cue, but lasting only 50 ms.
        scaleAnimation.setDuration(50);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        scaleAnimation.setFillAfter(false);
        view.startAnimation(scaleAnimation);
    }


    /**
     * Resolves the image through ProductImageDao.queryImage; an empty path clears the view, a new
     * path starts a load, and a path equal to the view tag is left alone.
     */
    private void bindImage(final int position, final ProductHolder holder) {
        Product product = products.get(position);
        SdkProductImage sdkProductImage = ProductImageDao.getInstance().queryImage(product.getSdkProduct());
        String imgTag = (String) holder.image.getTag();
        holder.image.setDefaultImageResId(ViewUtil.getProductBgSmallRes());
        holder.image.setErrorImageResId(ViewUtil.getProductBgSmallRes());
        String path = sdkProductImage != null ? sdkProductImage.getPath() : null;


        if (StringUtil.isEmpty(path)) {
            holder.image.setImageUrl(null, ManagerApp.getImageLoader());
            holder.image.setTag(null);
        } else {
            if (StringUtil.isEmpty(imgTag) || !imgTag.equals(path)) {
                String imgUrl = ApiUrls.getStoreImageUrl() + path;

                Logger.printChunked("MainProductAdapter imgUrl = " + imgUrl);
                holder.image.setImageUrl(imgUrl, ManagerApp.getImageLoader());
                holder.image.setTag(path);
            }
        }

        // Returning true consumes every event of the gesture; on release the listener gets the
        // target icon and image views along with the position.
        holder.rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int actionId = event.getAction();
                switch (actionId) {
                    case MotionEvent.ACTION_DOWN:
                        playPressAnimation(view);
                        break;

                    case MotionEvent.ACTION_UP:
                        listener.bindImages(position, holder.targetIcon, holder.image);
                }
                return true;
            }
        });
    }

    /**
     * When true, barcodes that contain a dash are compared by their text up to and including the
     * last dash.
     */
    private boolean matchByPrefix = true;

    private void bindPrice(int position, ProductHolder holder) {
        Product product = products.get(position);
        BigDecimal priceFrom = product.getShowMinPrice();
        BigDecimal priceTo = product.getShowMaxPrice();

        Logger.printChunked("miniPrice = " + priceFrom + ", maxPrice = " + priceTo);


        // BigDecimal.compareTo ignores scale, so prices of 5 and 5.0 are shown as a single price.
        if (priceFrom.compareTo(priceTo) != 0) {
            String miniPriceString = NumberUtils.formatDefault(priceFrom);
            String maxPriceString = NumberUtils.formatDefault(priceTo);
            holder.priceText.setText(AppConstants.currencySymbol + miniPriceString + "~" +
                    AppConstants.currencySymbol + maxPriceString);
        } else {
            String displayMinPrice = NumberUtils.formatDefault(priceFrom);
            holder.priceText.setText(AppConstants.currencySymbol + displayMinPrice);
        }


        // Totals the quantities of cart group products whose main product's barcode matches this
        // product's show barcode.
        BigDecimal existCount = BigDecimal.ZERO;
        List<GroupProduct> productSets = RamState.sessionData.groupProducts;
        for (GroupProduct groupProduct : productSets) {
            Product mainProduct = groupProduct.getMainProduct();
            if (mainProduct == null) {
                continue;
            }

            String barcode = mainProduct.getSdkProduct().getBarcode();
            if (matchByPrefix && barcode.contains("-")) {
                // Keeps the text up to and including the last dash, so A100-RED becomes A100-.
                String barcodePrefix = barcode.substring(0, barcode.lastIndexOf("-") + 1);

                String productBarcode = product.getShowBarcode();
                // The show barcode is cut the same way; one without a dash, such as A100, is
                // compared whole and so does not equal A100-.
                if (productBarcode.contains("-")) {
                    productBarcode = productBarcode.substring(0, productBarcode.lastIndexOf("-") + 1);
                }

                if (barcodePrefix.equals(productBarcode)) {
                    existCount = existCount.add(mainProduct.getQty());
                }
            } else if (barcode.equals(product.getShowBarcode())) {
                existCount = existCount.add(mainProduct.getQty());
            }
        }

    }

    /**
     * position starts at -1, which no list position has, so a new holder is bound on first use.
     */
    private class ProductHolder {
        RelativeLayout rootLayout;
        RoundAngleImageView image;
        AutofitTextView nameText;
        TextView priceText;
        TextView outOfStockText;
        ImageView targetIcon;
        int position = -1;

        void bind(int position) {
            Product product = products.get(position);

            nameText.setText(product.getSdkProduct().getName());
            Logger.printChunked("MainProductAdapter mainProduct = " + product.getSdkProduct().getName());

            bindImage(position, this);

            // INVISIBLE rather than GONE keeps the label's space, so the cell layout does not
            // shift with stock.
            if (!RamState.sessionData.checkStock(product)) {
                outOfStockText.setVisibility(View.VISIBLE);
            } else {
                outOfStockText.setVisibility(View.INVISIBLE);
            }


            bindPrice(position, this);
            // Set after binding so a repeated getView for the same position can skip the work.
            this.position = position;
        }

        void findViews(View view) {
            rootLayout = (RelativeLayout) view.findViewById(R.id.root_rl);
            LinearLayout rootSmallLayout = (LinearLayout) view.findViewById(R.id.root_ll);
            image = view.findViewById(R.id.img);
            nameText = (AutofitTextView) view.findViewById(R.id.name_tv);
            priceText = (TextView) view.findViewById(R.id.price_tv);
            outOfStockText = (TextView) view.findViewById(R.id.out_of_store_tv);
            ImageView discountIcon = (ImageView) view.findViewById(R.id.discount_iv);
            targetIcon = (ImageView) view.findViewById(R.id.target_iv);

        }
    }


    @Override
    public int getCount() {
        // A null list is treated as empty.
        if (products == null) {
            return 0;
        }
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null and 0; items are identified by the position passed in the listener
        // callback.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {

            if (useSmallLayout) {
                view = inflater.inflate(R.layout.hys_adapter_main_product2, null);
            } else {
                view = inflater.inflate(R.layout.hys_adapter_main_product, null);
            }
        }

        // A holder is reused only if one is already in the view tag; otherwise a new one is
        // created and its views looked up.
        ProductHolder holder = (ProductHolder) view.getTag();
        if (holder == null) {
            holder = new ProductHolder();
            holder.findViews(view);
        }

        if (holder.position != position) {
            holder.bind(position);
        }

        return view;
    }
}
