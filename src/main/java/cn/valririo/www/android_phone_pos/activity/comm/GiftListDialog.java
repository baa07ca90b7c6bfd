/*
 * Shows a read-only list of charge-rule gift items with a confirm button. newInstance stores the
 * list as a serializable argument, and onCreateDialog reads it back into giftItems, which
 * GiftAdapter uses for its count and its rows. Each row's text depends on the gift type: a balance
 * amount, a shopping-card rule name with a usage schedule, points, or a coupon name. The card rule
 * and coupon names are looked up in local tables each time a row binds.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.data.dao.ShoppingCardRuleDao;
import app.data.dao.PromotionCouponDao;
import app.common.util.ViewUtil;
import app.log.Logger;

import cn.garravan.valririo.sync.entity.SyncChargeRuleGiftItem;
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.vo.SdkPromotionCoupon;

import java.io.Serializable;
import java.util.List;

public class GiftListDialog extends BaseDialogFragment {
    public static GiftListDialog newInstance(List<SyncChargeRuleGiftItem> giftItems) {
        GiftListDialog dialog = new GiftListDialog();
        Bundle bundle = new Bundle();
        // The list implementation itself must be Serializable, or this cast throws
        // ClassCastException.
        bundle.putSerializable("giftitem", (Serializable) giftItems);
        dialog.setArguments(bundle);
        return dialog;
    }

    private List<SyncChargeRuleGiftItem> giftItems;
    private GiftAdapter adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_gift_list, null, false);
        Button confirmButton = contentView.findViewById(R.id.btn_confirm);
        ListView giftListView = contentView.findViewById(R.id.gift_lv);
        // Unchecked cast back to the type stored by newInstance; the adapter reads giftItems, so
        // it is set before the adapter is attached.
        giftItems = (List<SyncChargeRuleGiftItem>) getArguments().getSerializable("giftitem");
        adapter = new GiftAdapter();
        giftListView.setAdapter(adapter);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // Confirm passes null to the listener.
                    listener.onResult(null);
                }
            }
        });

        dialog.setContentView(contentView);
        dialog.setCancelable(true);

        return dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts the list read in onCreateDialog; the adapter is created only after giftItems
            // is assigned.
            return giftItems.size();
        }

        @Override
        public Object getItem(int position) {
            return giftItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep their holder in the tag; a newly inflated view has none.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_gift_item, null);
            }

            GiftViewHolder holder = (GiftViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new GiftViewHolder(convertView);
            }
            // A recycled row already showing this position skips the rebind and its database
            // lookups; a new holder starts at -1, so it always binds.
            if (holder.position != position) {
                holder.bind(position);
                // The tag is stored after binding so the view can be matched to its holder on
                // reuse.
                convertView.setTag(holder);
            }

            return convertView;
        }


        class GiftViewHolder {
            TextView giftText;
            TextView dateText;
            /**
             * -1 marks a holder that has not been bound yet.
             */
            int position = -1;

            GiftViewHolder(View view) {
                giftText = view.findViewById(R.id.gift_tv);
                dateText = view.findViewById(R.id.date_tv);
            }

            void bind(int position) {
                Logger.printChunked("bindView position = " + position);
                // The text is reset and the date is hidden on each bind because recycled views
                // keep the previous row's values.
                String gift = "";
                String date = "";
                dateText.setVisibility(View.GONE);
                dateText.setText(date);
                // A gift type outside 0 to 3 leaves the gift text empty.
                switch (giftItems.get(position).getGiftType()) {
                    // 赠送余额
                    case 0:
                        // Example: an amount of 50 gives the balance label followed by "(", the
                        // currency symbol, "50" and ")".
                        gift = ViewUtil.getString2(R.string.customer_gift_remain)
                                + "(" + AppConstants.currencySymbol + giftItems.get(position).getGiftAmount() + ")";
                        break;
                    // 赠送购物卡
                    case 1:
                        List<SyncShoppingCardRule> rules = ShoppingCardRuleDao.getInstance().queryRules("uid=?", new String[]{giftItems.get(position).getGiftShoppingCardRuleUid() + ""});
                        // When no rule matches, the gift text stays empty and dateText stays
                        // hidden.
                        if (rules.size() > 0) {
                            gift = rules.get(0).getName() + "(" + AppConstants.currencySymbol + giftItems.get(position).getGiftAmount() + ")";
                            dateText.setVisibility(View.VISIBLE);
                            String cycleUnit = "";
                            // Reward types 1, 2 and 3 choose the day, week or month unit; any
                            // other type hides the date line, though the date text is still built
                            // with an empty unit.
                            switch (giftItems.get(position).getRewardType()) {
                                case 1:
                                    cycleUnit = ViewUtil.getString2(R.string.customer_gift_day);
                                    break;
                                case 2:
                                    cycleUnit = ViewUtil.getString2(R.string.customer_gift_week);
                                    break;
                                case 3:
                                    cycleUnit = ViewUtil.getString2(R.string.customer_gift_month);
                                    break;
                                default:
                                    dateText.setVisibility(View.GONE);
                                    break;
                            }

                            // Example: 2 reward times and a cycle of 3 with the day unit give the
                            // use label, "2", the day unit, the cycle label, "3" and the day unit.
                            date = ViewUtil.getString2(R.string.customer_gift_use) + giftItems.get(position).getRewardTimes() + cycleUnit
                                    + ViewUtil.getString2(R.string.customer_gift_back_recle) + giftItems.get(position).getRewardCycle() + cycleUnit;
                            dateText.setText(date);
                        }
                        break;
                    // 赠送积分
                    case 2:
                        gift = giftItems.get(position).getGiftPoint() + ViewUtil.getString2(R.string.customer_gift_point);
                        break;
                    // 赠送优惠券
                    case 3:
                        List<SdkPromotionCoupon> sdkPromotionCoupons = PromotionCouponDao.getInstance().queryCoupons("uid=?", new String[]{giftItems.get(position).getGiftCouponUid() + ""});
                        // No matching coupon leaves the gift text empty.
                        if (sdkPromotionCoupons != null && sdkPromotionCoupons.size() > 0) {
                            gift = ViewUtil.getString2(R.string.customer_gift_coupons) + "[" + sdkPromotionCoupons.get(0).getName() + "]";
                        }
                        break;
                }

                giftText.setText(gift);
                // Records the bound position so getView can skip rebinding the same row.
                this.position = position;
            }


        }
    }

}
