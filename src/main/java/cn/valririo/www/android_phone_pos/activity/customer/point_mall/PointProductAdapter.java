/*
 * Binds point-exchange rules read from a database cursor to product cards in a RecyclerView. For
 * each row the rule is decoded, its gift product is looked up by uid, and the card shows name,
 * price, points (plus any cash part) and cover image. When the product is missing, the card is
 * shrunk to 0x0, set GONE and tagged 8, which PointItemDecoration reads to drop its spacing.
 * Clicking either the card or its exchange button sends the rule to the activity, or shows a
 * not-found toast when the product is absent.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ViewUtil;
import cn.valririo.www.database.ProductDao;
import app.data.dao.ExchangeRuleReader;
import cn.valririo.www.http.ApiUrls;
import app.log.Logger;
import app.util.StringUtil;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CustomerPointExchangeRuleWithItem;
import cn.valririo.www.view.CursorRecyclerViewAdapter;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;
import com.tencent.wcdb.Cursor;

import deadline.statebutton.StateButton;

import org.jetbrains.annotations.NotNull;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * 积分商城适配器
 */
public final class PointProductAdapter extends CursorRecyclerViewAdapter<PointProductAdapter.ViewHolder> {

    /**
     * Receives click callbacks (openExchangeRule, showToast) and is exposed through getActivity.
     */
    private final BasePointExchangeActivity activity;

    /**
     * Fixed height for visible cards; it is reapplied on every bind because a recycled holder may
     * still carry the 0x0 params of a hidden row.
     */
    private final int itemHeight;

    public PointProductAdapter(@NotNull BasePointExchangeActivity activity,
                               @NotNull Cursor cursor) {
        super(activity, cursor);
        this.activity = activity;
        itemHeight = ViewUtil.getDimenPixelSize(R.dimen.adapter_customer_point_mall_product_height);
    }

    @NotNull
    public final BasePointExchangeActivity getActivity() {
        return activity;
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder holder, @NotNull android.database.Cursor cursor) {
        // Decodes the exchange rule, and its optional item, from the row of the given cursor.
        final CustomerPointExchangeRuleWithItem ruleWithItem = ExchangeRuleReader.getInstance().readRule(cursor);

        // A null product selects the hidden-card branch below; the same value is captured by both
        // click listeners.
        final SdkProduct product = ProductDao.getInstance().getProductByUid(ruleWithItem.getRule().getGiftUid());
        if (product != null) {
            //商品名称
            TextView nameTv = holder.itemView.findViewById(R.id.name_tv);
            nameTv.setText(product.getName());

            //商品售价
            TextView priceTv = holder.itemView.findViewById(R.id.price_tv);
            // The currency symbol and sell price are concatenated as is, with no number
            // formatting.
            priceTv.setText(AppConstants.currencySymbol + product.getSellPrice());

            //兑换信息
            if (ruleWithItem.getItem() != null) {
                if (ruleWithItem.getItem().getAmountToExchange() != null
                        && ruleWithItem.getItem().getAmountToExchange().compareTo(BigDecimal.ZERO) > 0) {

                    TextView payInfoTv = holder.itemView.findViewById(R.id.pay_info_tv);
                    // For example, 100 points and an amount of 5 give three lines, "100积分", "+",
                    // "5元", with 4dp vertical padding, while points alone use one line with 8dp
                    // padding.
                    payInfoTv.setText(ruleWithItem.getItem().getPointToExchange() + "积分\n+\n" + ruleWithItem.getItem().getAmountToExchange() + "元");
                    holder.itemView.findViewById(R.id.pay_info_tv).setPadding(0, ViewUtil.dipToPx(4), 0, ViewUtil.dipToPx(4));

                } else {
                    TextView payInfoTv = holder.itemView.findViewById(R.id.pay_info_tv);
                    payInfoTv.setText(ruleWithItem.getItem().getPointToExchange() + "积分");
                    holder.itemView.findViewById(R.id.pay_info_tv).setPadding(0, ViewUtil.dipToPx(8), 0, ViewUtil.dipToPx(8));
                }

            } else if (ruleWithItem.getRule().getAmountToExchange() != null
                    && ruleWithItem.getRule().getAmountToExchange().compareTo(BigDecimal.ZERO) > 0) {

                TextView payInfoTv = holder.itemView.findViewById(R.id.pay_info_tv);
                payInfoTv.setText(ruleWithItem.getRule().getPointToExchange() + "积分\n+\n" + ruleWithItem.getRule().getAmountToExchange() + "元");
                holder.itemView.findViewById(R.id.pay_info_tv).setPadding(0, ViewUtil.dipToPx(4), 0, ViewUtil.dipToPx(4));

            } else {
                TextView payInfoTv = holder.itemView.findViewById(R.id.pay_info_tv);
                payInfoTv.setText(ruleWithItem.getRule().getPointToExchange() + "积分");
                holder.itemView.findViewById(R.id.pay_info_tv).setPadding(0, ViewUtil.dipToPx(8), 0, ViewUtil.dipToPx(8));
            }

            //商品图片
            final SdkProductImage cover = product.getCover();
            NetworkImageView networkImageView = holder.itemView.findViewById(R.id.niv);
            // The image view's tag holds the cover path last requested, so a recycled holder
            // showing the same cover skips a new setImageUrl call.
            final Object tag = networkImageView.getTag();
            String lastPath = null;
            if (tag instanceof String) {
                lastPath = (String) tag;
            }
            ((NetworkImageView) holder.itemView.findViewById(R.id.niv)).setDefaultImageResId(ViewUtil.getProductBgSmallRes());
            ((NetworkImageView) holder.itemView.findViewById(R.id.niv)).setErrorImageResId(ViewUtil.getProductBgSmallRes());
            String path = (cover != null) ? cover.getPath() : null;
            // No cover path: the URL is cleared so the default image shows, and the tag is reset
            // so the next real path always loads.
            if (StringUtil.isEmpty(path)) {
                ((NetworkImageView) holder.itemView.findViewById(R.id.niv)).setImageUrl(null, ManagerApp.getImageLoader());
                holder.itemView.findViewById(R.id.niv).setTag(null);

            } else if (StringUtil.isEmpty(lastPath) || !Objects.equals(lastPath, path)) {
                // The stored path is relative and is joined to the store image base URL.
                String imgUrl = ApiUrls.getStoreImageUrl() + path;
                Logger.printChunked("MainProductAdapter imgUrl = " + imgUrl);
                ((NetworkImageView) holder.itemView.findViewById(R.id.niv)).setImageUrl(imgUrl, ManagerApp.getImageLoader());
                holder.itemView.findViewById(R.id.niv).setTag(path);

            }

            //兑换按钮
           ((StateButton) holder.itemView.findViewById(R.id.exchange_btn)).setEnabled(true);
           // Undoes a possible earlier hidden state: tag 0 restores decoration spacing, and
           // visibility and full size come back.
           holder.itemView.setTag(0);
           holder.itemView.setVisibility(View.VISIBLE);
           holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemHeight));

        } else {
            //商品名称
            TextView nameTv = holder.itemView.findViewById(R.id.name_tv);
            nameTv.setText(ViewUtil.getString2(R.string.product_not_found));

            //商品售价
            TextView priceTv = holder.itemView.findViewById(R.id.price_tv);
            priceTv.setText("--");

            //兑换信息
            TextView payInfoTv = holder.itemView.findViewById(R.id.pay_info_tv);
            payInfoTv.setText("--");

            //商品图片
            ((NetworkImageView) holder.itemView.findViewById(R.id.niv)).setDefaultImageResId(ViewUtil.getProductBgSmallRes());
            ((NetworkImageView) holder.itemView.findViewById(R.id.niv)).setErrorImageResId(ViewUtil.getProductBgSmallRes());
            ((NetworkImageView) holder.itemView.findViewById(R.id.niv)).setImageUrl(null, ManagerApp.getImageLoader());
            holder.itemView.findViewById(R.id.niv).setTag(null);

            //兑换按钮
            ((StateButton) holder.itemView.findViewById(R.id.exchange_btn)).setEnabled(false);
            // Tag 8 makes PointItemDecoration give zero offsets; GONE with 0x0 params collapses
            // the row so it takes no room in the grid.
            holder.itemView.setTag(8);
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }

        // Listeners are replaced on every bind so they capture this row's rule and product rather
        // than those of the row the holder showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (product != null) {
                    activity.openExchangeRule(ruleWithItem);
                } else {
                    activity.showToast(R.string.product_not_found);
                }
            }
        });

        // The exchange button behaves the same as a tap on the whole card.
        holder.itemView.findViewById(R.id.exchange_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (product != null) {
                    activity.openExchangeRule(ruleWithItem);
                } else {
                    activity.showToast(R.string.product_not_found);
                }
            }
        });
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached, as RecyclerView attaches
        // it itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_customer_point_mall_product, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the base type is returned, so every row shares a single layout.
        return super.getItemViewType(position);
    }

    /**
     * Holds no view references; each bind finds its views again with findViewById.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NotNull View itemView) {
            super(itemView);
        }
    }
}
