/*
 * Lists a member's coupons, one card each, and passes a tap on a card to the listener with its
 * position and coupon. Name and description come from the linked promotion coupon when there is
 * one; without it the coupon code is the name and the description line is hidden. With a null
 * listener taps do nothing.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.CustomerPromotionCoupon;

/**
 * 自助收银的可用优惠券：券名、说明和有效期；点一张交给 {@link OnCouponClickListener}。
 */
public class HysCouponAdapter extends RecyclerView.Adapter<HysCouponAdapter.Holder> {

    /**
     * Called on each card tap; the adapter does not use the returned value.
     */
    public interface OnCouponClickListener {
        /** Returns whether the tap was consumed. */
        boolean onCouponClick(int position, CustomerPromotionCoupon coupon);
    }

    private final LayoutInflater inflater;
    private final List<CustomerPromotionCoupon> coupons;
    private final OnCouponClickListener listener;

    public HysCouponAdapter(Context context, List<CustomerPromotionCoupon> coupons, OnCouponClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.coupons = coupons;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.hys_adapter_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        final CustomerPromotionCoupon coupon = coupons.get(position);
        String name = coupon.getPromotionCoupon() == null ? coupon.getCode() : coupon.getPromotionCoupon().getName();
        String desc = coupon.getPromotionCoupon() == null ? null : coupon.getPromotionCoupon().getDescription();
        holder.nameTv.setText(name);
        holder.descTv.setText(desc);
        // A null or empty description hides the line so the card keeps no blank gap.
        holder.descTv.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        String start = coupon.getStartDate() == null ? "" : coupon.getStartDate();
        String end = coupon.getExpiredDate() == null ? "" : coupon.getExpiredDate();
        // Both dates blank leave the line empty; one missing date still shows the separator, e.g.
        // a start S alone gives "S ~ ".
        holder.dateTv.setText(start.isEmpty() && end.isEmpty() ? "" : start + " ~ " + end);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCouponClick(position, coupon);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return coupons == null ? 0 : coupons.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView descTv;
        final TextView dateTv;

        Holder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name_tv);
            descTv = itemView.findViewById(R.id.desc_tv);
            dateTv = itemView.findViewById(R.id.date_tv);
        }
    }
}
