/*
 * Read-only screen listing a customer's unusable coupons in two lists, invalid and expired, both
 * read from CustomerCouponSelectActivity.Companion. Each list that has items gets a CommonAdapter
 * whose convert fills the shared row layout through fillCouponHolder and then sets the visibility
 * of its own status label. Tapping any row opens the coupon detail with the status of the list it
 * came from. Views are looked up through findCachedView, which memoizes findViewById results by
 * id.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.common.util.ActivityNavigator;
import app.customer.CustomerHelper;
import app.util.ListUtils;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.CustomerCouponStatus;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionCoupon;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

public final class CustomerCouponInvalidActivity extends BaseActivity {
    /**
     * Id-to-view map behind findCachedView, created on first use.
     */
    private HashMap viewCache;

    /**
     * Every row gets the same visibility value for its code block, selection icon and detail text,
     * then has its name, scope and date filled. A null coupon, or a coupon without a promotion,
     * sets name and scope to null, while the date text is always computed from the coupon itself.
     */
    private final void fillCouponHolder(ViewHolder holder, final CustomerPromotionCoupon coupon, final CustomerCouponStatus status) {
        SdkPromotionCoupon promotionCoupon;
        if (holder != null) {
            holder.setVisible(R.id.code_ll, 8);
        }
        if (holder != null) {
            holder.setVisible(R.id.selectIv, 8);
        }
        if (holder != null) {
            holder.setVisible(R.id.detailTv, 8);
        }
        String str = null;
        if (coupon != null) {
            promotionCoupon = coupon.getPromotionCoupon();
        } else {
            promotionCoupon = null;
        }
        if (holder != null) {
            holder.setText(R.id.nameTv, promotionCoupon != null ? promotionCoupon.getName() : null);
        }
        if (holder != null) {
            if (promotionCoupon != null) {
                // Scope text is looked up by the promotion's uid.
                str = CustomerHelper.getCouponScopeText(promotionCoupon.getUid());
            }
            holder.setText(R.id.scopeTv, str);
        }
        if (holder != null) {
            holder.setText(R.id.dateTimeTv, CustomerHelper.getCouponDateText(coupon));
        }
        if (holder != null) {
            View convertView = holder.getConvertView();
            if (convertView != null) {
                // The listener captures this row's coupon and status, so rebinding a recycled row
                // replaces it with a listener for the new coupon.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ActivityNavigator.openCouponDetail(CustomerCouponInvalidActivity.this, coupon, status);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_coupon_invalid);
        View findCachedView = findCachedView(R.id.title_bar);
        AutofitTextView autofitTextView = (AutofitTextView) findCachedView.findViewById(R.id.title_tv);
        autofitTextView.setText(getString(R.string.title_disable_customer_coupon));
        // When the invalid list has no items, its ListView gets no adapter.
        if (ListUtils.isNotEmpty(CustomerCouponSelectActivity.Companion.getInvalidCoupons())) {
            CommonAdapter<CustomerPromotionCoupon> commonAdapter = new CommonAdapter<CustomerPromotionCoupon>(context, CustomerCouponSelectActivity.Companion.getInvalidCoupons(), R.layout.adapter_checkout_coupon) {
                @Override
                public void convert(ViewHolder holder, CustomerPromotionCoupon coupon, int position) {
                    CustomerCouponInvalidActivity.this.fillCouponHolder(holder, coupon, CustomerCouponStatus.INVALID);
                    if (holder != null) {
                        // Only this adapter sets invalidTv after the shared fill, which sets its
                        // rows apart from expired ones.
                        holder.setVisible(R.id.invalidTv, 0);
                    }
                }
            };
            ListView listView = (ListView) findCachedView(R.id.invalid_coupons_lv);
            listView.setAdapter(commonAdapter);
        }
        if (ListUtils.isNotEmpty(CustomerCouponSelectActivity.Companion.getExpiredCoupons())) {
            CommonAdapter<CustomerPromotionCoupon> commonAdapter2 = new CommonAdapter<CustomerPromotionCoupon>(context, CustomerCouponSelectActivity.Companion.getExpiredCoupons(), R.layout.adapter_checkout_coupon) {
                @Override
                public void convert(ViewHolder holder, CustomerPromotionCoupon coupon, int position) {
                    CustomerCouponInvalidActivity.this.fillCouponHolder(holder, coupon, CustomerCouponStatus.EXPIRED);
                    if (holder != null) {
                        // Expired rows differ from invalid ones only in this label and in the
                        // status passed to the detail screen.
                        holder.setVisible(R.id.expiredTv, 0);
                    }
                }
            };
            ListView listView2 = (ListView) findCachedView(R.id.expired_coupons_lv);
            listView2.setAdapter(commonAdapter2);
        }
        View findCachedView2 = findCachedView(R.id.divider);
        // The divider gets one visibility value first and is switched to the other only when both
        // the invalid and the expired lists have items.
        findCachedView2.setVisibility(8);
        if (ListUtils.isNotEmpty(CustomerCouponSelectActivity.Companion.getInvalidCoupons()) && ListUtils.isNotEmpty(CustomerCouponSelectActivity.Companion.getExpiredCoupons())) {
            View findCachedView3 = findCachedView(R.id.divider);
            findCachedView3.setVisibility(0);
        }
    }

    /**
     * Checks viewCache by id and falls back to findViewById on a miss, storing the result; a null
     * result is stored too but reads back as a miss, so an absent id is searched again on every
     * call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }
}
