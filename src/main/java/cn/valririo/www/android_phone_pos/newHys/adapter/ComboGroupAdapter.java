/*
 * Binds a list of promotion combo groups to cells of a BaseAdapter-backed view. Each cell shows
 * the group's name, either a single price or a min~max price range, and a remote image. getView
 * inflates one of two layouts, chosen by the small-layout setting read once at construction. It
 * reuses a ComboGroupHolder kept in the view tag and rebinds only when the holder last showed a
 * different position. Each cell's root layout gets a touch listener that plays a scale animation
 * on press and reports the position to the MenuItemListener on release.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.ViewUtil;
import app.cart.SettingsStore;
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
import cn.valririo.www.vo.SdkPromotionComboGroup;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ComboGroupAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<SdkPromotionComboGroup> groups;
    private MenuItemListener listener;
    /**
     * Read once in the constructor, so a later change to the setting does not affect cells
     * inflated by this adapter.
     */
    private boolean useSmallLayout;

    public ComboGroupAdapter(Context context, List<SdkPromotionComboGroup> groups, MenuItemListener listener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = groups;
        this.listener = listener;
        useSmallLayout = SettingsStore.isSmallLayout();
    }

    /**
     * Shrinks the view from 105% to 100% of its size around its centre over 600 ms; with
     * fill-after false the view keeps its normal scale when the animation ends.
     */
    private void playPressAnimation(View view) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.05f, 1.00f, 1.05f, 1.00f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(600);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        scaleAnimation.setFillAfter(false);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Fills only the name and price text for the group at position; the image is handled
     * separately by the holder's loadImage.
     */
    private void bindGroup(int position, ComboGroupHolder holder) {
        SdkPromotionComboGroup group = groups.get(position);

        BigDecimal priceFrom;
        BigDecimal priceTo;

        priceFrom = group.getComboPrice();
        priceTo = group.getComboPriceMax();

        String displayMinPrice = NumberUtils.formatDefault(priceFrom);

        holder.nameText.setText(group.getComboName());

        // BigDecimal.compareTo ignores scale, so a min of 10 and a max of 10.00 count as
        // the same and are shown as a single price.
        if (priceFrom.compareTo(priceTo) != 0) {
            // Example: a min of 12 and a max of 18 give the currency symbol and 12, a tilde, then
            // the symbol again and 18.
            holder.priceText.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(priceFrom) + "~" + AppConstants.currencySymbol + NumberUtils.formatDefault(priceTo));

        } else {
            holder.priceText.setText(AppConstants.currencySymbol + displayMinPrice);

        }
    }


    /**
     * Caches one cell's views; position starts at -1, which no list position has, so the first
     * getView for a new holder binds it.
     */
    private class ComboGroupHolder {
        RelativeLayout rootLayout;
        NetworkImageView image;
        AutofitTextView nameText;
        TextView priceText;
        int position = -1;

        void bind(int position) {
            bindGroup(position, this);
            loadImage(position);
            // Recorded last so getView can skip rebinding when the same position is asked for
            // again.
            this.position = position;
        }

        void findViews(View view) {
            rootLayout = (RelativeLayout) view.findViewById(R.id.root_rl);
            LinearLayout rootSmallLayout = (LinearLayout) view.findViewById(R.id.root_ll);
            image = view.findViewById(R.id.img);
            nameText = (AutofitTextView) view.findViewById(R.id.name_tv);
            priceText = (TextView) view.findViewById(R.id.price_tv);
            TextView outOfStockText = (TextView) view.findViewById(R.id.out_of_store_tv);
        }

        /**
         * Loads the group's image through the shared ImageLoader, with the combo background
         * resource shown while loading and on error.
         */
        public void loadImage(final int position) {
            String imagePath = groups.get(position).getDefaultImagePath();

            image.setDefaultImageResId(ViewUtil.getComboSmallBgRes());
            image.setErrorImageResId(ViewUtil.getComboSmallBgRes());

            // The tag holds the image path last requested for this view; when it matches, the load
            // is not restarted on rebind.
            String tag = (String) image.getTag();
            if (StringUtil.isEmpty(imagePath)) {
                // A null URL clears the previous image so a recycled cell does not keep another
                // group's picture.
                image.setImageUrl(null, ManagerApp.getImageLoader());
                image.setTag(null);
            } else {
                if (StringUtil.isEmpty(tag) || !tag.equals(imagePath)) {
                    String imgUrl = ApiUrls.getStoreImageUrl() + imagePath;
                    image.setImageUrl(imgUrl, ManagerApp.getImageLoader());
                    image.setTag(imagePath);
                }
            }
        }
    }


    @Override
    public int getCount() {
        // A null list is treated as empty.
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return null and 0; callers identify items by the position passed
        // to the listener.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SdkPromotionComboGroup group = groups.get(position);

        View view = convertView;
        if (view == null) {
            if (useSmallLayout) {
                view = inflater.inflate(R.layout.hys_adapter_main_product2, null);
            } else {
                view = inflater.inflate(R.layout.hys_adapter_main_product, null);
            }
        }

        // The holder is stored in the view tag at the end of this method, so a recycled
        // convertView brings its holder and recorded position with it.
        ComboGroupHolder holder = (ComboGroupHolder) view.getTag();
        if (holder == null) {
            holder = new ComboGroupHolder();
            holder.findViews(view);
        }

        if (holder.position != position) {
            holder.bind(position);
        }

        SdkPromotionComboGroup comboGroup = groups.get(position);
        // Sums the group quantity of cart group products that have no main product and whose group
        // uid matches this group's promotion rule uid.
        BigDecimal inCartQty = BigDecimal.ZERO;

        List<GroupProduct> productSets = RamState.sessionData.groupProducts;
        for (GroupProduct groupProduct : productSets) {
            Product mainProduct = groupProduct.getMainProduct();
            if (mainProduct != null) {
                continue;
            }

            Long groupUid = groupProduct.getGroupUid();
            if (groupUid == null) {
                continue;
            }

            if (groupUid == comboGroup.getSdkPromotionRule().getUid()) {
                inCartQty = inCartQty.add(groupProduct.getGroupQty());
            }
        }


        // A new listener replaces the old one on each getView, so the captured position matches
        // the current cell; returning true consumes every event of the gesture.
        holder.rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int actionId = event.getAction();
                switch (actionId) {
                    case MotionEvent.ACTION_DOWN:
                        playPressAnimation(view);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Only the position is passed here; both view arguments are null.
                        listener.bindImages(position, null, null);
                }
                return true;
            }
        });


        view.setTag(holder);
        return view;
    }
}
