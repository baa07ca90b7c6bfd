/*
 * Binds recommended products to RecyclerView cards and lets the user add or remove units of each
 * product on the current sale ticket held in RamState.sessionData. onBindViewHolder loads the
 * cover image, fills in the name, price and quantity controls, then attaches click handlers. Those
 * handlers check stock, add products to the ticket or take units off it, and update the card's own
 * quantity to match. The qty on each Product in the adapter list is the count this screen shows,
 * and it is kept apart from the ticket lines being edited. The context must be a
 * HysRecommendActivity, which is used for toasts and for opening the product detail screen.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.valririo.www.database.ProductImageDao;
import app.log.Logger;
import cn.valririo.www.http.ApiUrls;
import app.util.ImageUrlUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import app.common.util.ViewUtil;

import cn.valririo.www.android_phone_pos.newHys.HysPayNavigator;
import cn.valririo.www.android_phone_pos.newHys.HysRecommendActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.view.RoundAngleImageView;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import java.math.BigDecimal;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Adapter for the recommended-product cards. Each card's qty counts the units this screen has
 * added to the current ticket in RamState.sessionData.
 */
public class ProductCoverAdapter extends RecyclerView.Adapter<ProductCoverAdapter.ProductCoverHolder> {

    private LayoutInflater inflater;

    private Context context;
    /**
     * Same object as context, cast in the constructor; any other context type fails there with a
     * ClassCastException.
     */
    private HysRecommendActivity activity;
    private List<Product> products;

    public ProductCoverAdapter(Context context, List<Product> products) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.products = products;
        activity = (HysRecommendActivity) context;
    }

    //移除Product的数量
    private void reduceProductQty(Product delProduct) {
        // delPosition is a matching ticket line with no remarks and no tags, which is preferred
        // for removal; firstPosition is the fallback, the first matching line of any kind.
        int delPosition = -1;
        int firstPosition = -1;

        List<Product> ticketLines = RamState.sessionData.saleData.productList;

        for (int j = 0; j < ticketLines.size(); j++) {
            Product product = ticketLines.get(j);

            // Parsed as (hasMore and barcode contains the show barcode) or same product, so a
            // hasMore product matches every ticket line whose barcode contains its show barcode.
            if (delProduct.isHasMore() && product.getSdkProduct().getBarcode().contains(delProduct.getShowBarcode())
                    || product.isSameProduct(delProduct)) {
                // The loop stops at the first plain line, so lines that carry remarks or tags keep
                // their units whenever a plain match exists.
                if (StringUtil.isEmpty(product.getRemarks())
                        && (product.getTags() == null || product.getTags().size() == 0)) {
                    delPosition = j;
                    Logger.printChunked("GGGGG delPosition = " + delPosition);
                    break;
                }

                if (firstPosition == -1) {
                    firstPosition = j;
                    Logger.printChunked("GGGGG firstPosition = " + firstPosition);
                }
            }
        }

        if (delPosition == -1 && firstPosition != -1) {
            delPosition = firstPosition;
        }

        Logger.printChunked("GGGGGG delPosition = " + delPosition);

        if (delPosition != -1) {
            Product line = ticketLines.get(delPosition);
            Logger.printChunked("GGGGGG delProduct = " + line.getQty());
            // A line with qty 1 or less is removed outright; a qty of 3 becomes 2.
            if (line.getQty().compareTo(BigDecimal.ONE) <= 0) {
                ticketLines.remove(delPosition);
            } else {
                line.setQty(line.getQty().subtract(BigDecimal.ONE));
                ticketLines.set(delPosition, line);
            }
        }


        // Runs even when no line matched, so discounts are recalculated after every call.
        RamState.sessionData.recalculateDiscount();
    }


    /**
     * Queries the local image table for cover images with this barcode; when several have a
     * non-empty path, the last one in query order is used, after its path is converted.
     */
    private void bindImage(final ProductCoverHolder holder, final int position) {
        List<SdkProductImage> sdkProductImageList = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{products.get(position).getSdkProduct().getBarcode(), "1"});

        SdkProductImage sdkProductImage = null;
        if (sdkProductImageList.size() > 0) {
            for (SdkProductImage image : sdkProductImageList) {
                if (image.getPath() != null && !image.getPath().equals("")) {
                    image.setPath(ImageUrlUtils.convertPath(image.getPath()));
                    sdkProductImage = image;
                }
            }
        }

        String imgTag = (String) holder.image.getTag();
        holder.image.setDefaultImageResId(ViewUtil.getProductBgSmallRes());
        holder.image.setErrorImageResId(ViewUtil.getProductBgSmallRes());
        String path = sdkProductImage != null ? sdkProductImage.getPath() : null;

        if (StringUtil.isEmpty(path)) {
            holder.image.setImageUrl(null, ManagerApp.getImageLoader());
            holder.image.setTag(null);
        } else {
            // Skips reloading when the view tag already holds this path, so rebinding the same
            // card does not restart the request.
            if (StringUtil.isEmpty(imgTag) || !imgTag.equals(path)) {
                String imgUrl = ApiUrls.getStoreImageUrl() + path;

                Logger.printChunked("MainProductAdapter imgUrl = " + imgUrl);
                holder.image.setImageUrl(imgUrl, ManagerApp.getImageLoader());
                holder.image.setTag(path);
            }
        }
    }

    /**
     * Handlers capture position at bind time: a tap on the item adds a first unit, the add icon
     * adds one more, and the sub icon removes one.
     */
    private void bindClickListeners(final ProductCoverHolder holder, final int position) {
        final SdkProduct sdkProduct = products.get(position).getSdkProduct();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickQty = products.get(position).getQty().intValue();
                // A card that already has units ignores taps on its body; further changes go
                // through the add and sub icons.
                if (clickQty > 0) {
                    return;
                }

                // Stock is checked for one unit before anything is added; on a shortfall the toast
                // shows the product name followed by the sell-out string.
                if (!RamState.sessionData.hasEnoughStock(sdkProduct, BigDecimal.ONE)) {
                    String message = sdkProduct.getName() + context.getString(R.string.sell_out);
                    showMessage(message);
                    return;
                }
                Product product;
                // When tagHas2Select is true, a fresh one-unit Product goes to the detail screen
                // instead of being added here, and the card's qty is left unchanged.
                if (products.get(position).tagHas2Select()) {
                    product = new Product(products.get(position).getSdkProduct(), BigDecimal.ONE);
                    HysPayNavigator.toProductDetail(activity, product, -1, position, 2006);

                } else {
                    products.get(position).setQty(BigDecimal.ONE);
                    // Unlike the add icon, which passes a deep copy, this passes the adapter's own
                    // Product object to addProduct.
                    RamState.sessionData.addProduct(products.get(position));
                    bindProductInfo(holder, position);
                }
            }
        });

        holder.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RamState.sessionData.hasEnoughStock(sdkProduct, BigDecimal.ONE)) {
                    String message = sdkProduct.getName() + context.getString(R.string.sell_out);
                    showMessage(message);
                    return;
                }

                // A one-unit deep copy is added, so setting its qty to 1 leaves the card's Product
                // untouched.
                Product product = products.get(position).deepCopy();
                product.setQty(BigDecimal.ONE);
                RamState.sessionData.addProduct(product);
                // intValue drops any fraction before adding one: a card qty of 2 becomes 3, and
                // 2.5 also becomes 3.
                products.get(position).setQty(new BigDecimal(products.get(position).getQty().intValue() + 1));
                bindProductInfo(holder, position);

            }
        });

        holder.subIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket is reduced first, using the card's product for matching; then the
                // card count drops by one, and going from 1 to 0 hides the controls on the refresh
                // below.
                reduceProductQty(products.get(position));
                products.get(position).setQty(new BigDecimal(products.get(position).getQty().intValue() - 1));

                bindProductInfo(holder, position);

            }
        });
    }


    /**
     * The quantity, select mark and plus/minus row appear only when the card count is above zero;
     * at zero the number field keeps its old text but is hidden.
     */
    private void bindProductInfo(final ProductCoverHolder holder, final int position) {
        holder.nameText.setText(products.get(position).getSdkProduct().getName());
        holder.priceText.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(products.get(position).getSdkProduct().getSellPrice()));

        if (products.get(position).getQty().intValue() > 0) {
            holder.numEdit.setText(NumberUtils.formatDefault(products.get(position).getQty()));
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.qtyLayout.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.qtyLayout.setVisibility(View.GONE);
        }
    }

    private void showMessage(String message) {
        activity.showToastText(message);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (products != null) {
            return products.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the live list, so callers see the per-card quantities set by the click handlers.
     */
    public List<Product> getProducts() {
        return products;
    }


    @Override
    public void onBindViewHolder(final ProductCoverHolder holder, final int position) {
        // Image first, then text and visibility, then handlers; the handlers call bindProductInfo
        // to refresh the card without a full rebind.
        bindImage(holder, position);
        bindProductInfo(holder, position);
        bindClickListeners(holder, position);
    }

    @Override
    public ProductCoverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the card gets the parent's
        // layout params and RecyclerView attaches it itself.
        View view = inflater.inflate(R.layout.hys_adapter_main_product, parent, false);

        ProductCoverHolder holder = new ProductCoverHolder(view);
        return holder;
    }

    /**
     * Looks up the card views once per holder; the root, small-root, out-of-stock and discount
     * views are read into locals and not kept.
     */
    public class ProductCoverHolder extends RecyclerView.ViewHolder {


        RoundAngleImageView image;
        AutofitTextView nameText;
        TextView priceText;
        LinearLayout qtyLayout;
        ImageView subIcon;
        ImageView addIcon;
        ImageView selectIcon;
        EditText numEdit;

        public ProductCoverHolder(View itemView) {
            super(itemView);
            RelativeLayout rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_rl);
            LinearLayout rootSmallLayout = (LinearLayout) itemView.findViewById(R.id.root_ll);

            image = itemView.findViewById(R.id.img);
            nameText = (AutofitTextView) itemView.findViewById(R.id.name_tv);
            priceText = (TextView) itemView.findViewById(R.id.price_tv);
            TextView outOfStockText = (TextView) itemView.findViewById(R.id.out_of_store_tv);
            ImageView discountIcon = (ImageView) itemView.findViewById(R.id.discount_iv);
            qtyLayout = itemView.findViewById(R.id.ll_num);
            subIcon = itemView.findViewById(R.id.sub_iv);
            addIcon = itemView.findViewById(R.id.add_iv);
            selectIcon = itemView.findViewById(R.id.select_iv);
            numEdit = itemView.findViewById(R.id.num_tv);


        }
    }
}
