/*
 * Binds checkout payment methods to RecyclerView rows, one row per entry in the caller's list.
 * Each row shows the method name plus an icon or a text badge chosen by the method's code. Its
 * subtitle shows the member customer's balance or points from RamState.sessionData, or a surcharge
 * or discount percentage. Whether the row is enabled depends on the combinePay flag,
 * CheckoutSellingState.isManualDiscount() and RamState.rechargeExcludedCodes, all read when the
 * row is bound. Rows already on screen do not pick up a new flag or state until the adapter is
 * notified and rebinds them.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;
import app.util.NumberUtils;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.math.BigDecimal;
import java.util.List;

public final class PayMethodAdapter extends RecyclerView.Adapter<PayMethodAdapter.ViewHolder> {

    private final Context context;
    /**
     * Holds the caller's list by reference, cast from the wildcard type, and reads it on every
     * bind and count. Any change to that list must be followed by a RecyclerView notify call.
     */
    private final List<SdkCustomerPayMethod> payMethods;
    private final LayoutInflater inflater;
    /**
     * View type returned only for position 0 when the first method has code -999999999.
     */
    private final int firstItemViewType = 1;
    /**
     * Never assigned, so it keeps the default 0. Every row other than that leading one uses this
     * type.
     */
    private int newItemViewType;

    public PayMethodAdapter(Context context, List<? extends SdkCustomerPayMethod> payMethods) {
        this.context = context;
        this.payMethods = (List<SdkCustomerPayMethod>) payMethods;
        this.inflater = LayoutInflater.from(context);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Read during binding. While true, the combined-payment enable rule replaces the
     * manual-discount and default rules.
     */
    private boolean combinePay = false;

    /**
     * Affects only rows bound after the call. Visible rows keep their enabled state until the
     * adapter rebinds them.
     */
    public final void setCombinePay(boolean combinePay) {
        this.combinePay = combinePay;
    }

    @Override
    public PayMethodAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates adapter_pay_method_new. Type 1, the leading combined item, falls through
        // to adapter_pay_method_alipay_with_wxpay.
        if (viewType == newItemViewType) {
            View itemView = this.inflater.inflate(R.layout.adapter_pay_method_new, parent, false);
            return new ViewHolder(itemView);
        }
        View itemView = this.inflater.inflate(R.layout.adapter_pay_method_alipay_with_wxpay, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        View itemView = holder.itemView;
        // Gives each row view its adapter position as id, so click handling can recover the
        // position from the view.
        itemView.setId(position);

        // The leading combined item is bound by its own layout only
        if (getItemViewType(position) == firstItemViewType) {
            return;
        }

        // Prefers the show name and falls back to the display name only when the show name is
        // null.
        String methodName = this.payMethods.get(position).getShowName();
        if (methodName == null) {
            methodName = this.payMethods.get(position).getDisplayName();
        }
        Logger.printChunked("onBindViewHolder methodName = " + methodName);
        TextView nameTv = (TextView) itemView.findViewById(R.id.name_tv);
        nameTv.setText(methodName);
        Integer code = this.payMethods.get(position).getCode();
        Logger.printChunked("onBindViewHolder code = " + code);
        // Holders are recycled, so every branch of this chain sets the visibility of method_iv,
        // first_word_tv and sub_tv. Otherwise a row could keep views from the method it showed
        // before. Codes -999999999, 1, 3, 11 and 13 show an icon and hide both text views.
        if (code != null && code.intValue() == -999999999) {
            Logger.printChunked("onBindViewHolder CODE_CASH");
            ((ImageView) itemView.findViewById(R.id.method_iv)).setImageResource(R.drawable.pay_method_cash);
            ImageView methodIv = (ImageView) itemView.findViewById(R.id.method_iv);
            methodIv.setVisibility(View.VISIBLE);
            TextView firstWordTv = (TextView) itemView.findViewById(R.id.first_word_tv);
            firstWordTv.setVisibility(View.GONE);
            TextView subTv = (TextView) itemView.findViewById(R.id.sub_tv);
            subTv.setVisibility(View.GONE);
        } else {
            if (code != null && code.intValue() == 1) {
                Logger.printChunked("onBindViewHolder CODE_CASH");
                ((ImageView) itemView.findViewById(R.id.method_iv)).setImageResource(R.drawable.pay_method_cash);
                ImageView methodIv = (ImageView) itemView.findViewById(R.id.method_iv);
                methodIv.setVisibility(View.VISIBLE);
                TextView firstWordTv = (TextView) itemView.findViewById(R.id.first_word_tv);
                firstWordTv.setVisibility(View.GONE);
                TextView subTv = (TextView) itemView.findViewById(R.id.sub_tv);
                subTv.setVisibility(View.GONE);
            } else {
                if (code != null && code.intValue() == 3) {
                    ((ImageView) itemView.findViewById(R.id.method_iv)).setImageResource(R.drawable.pay_method_bank);
                    ImageView methodIv = (ImageView) itemView.findViewById(R.id.method_iv);
                    methodIv.setVisibility(View.VISIBLE);
                    TextView firstWordTv = (TextView) itemView.findViewById(R.id.first_word_tv);
                    firstWordTv.setVisibility(View.GONE);
                    TextView subTv = (TextView) itemView.findViewById(R.id.sub_tv);
                    subTv.setVisibility(View.GONE);
                } else {
                    if (code != null && code.intValue() == 11) {
                        Logger.printChunked("onBindViewHolder CODE_ALIPAY");
                        ((ImageView) itemView.findViewById(R.id.method_iv)).setImageResource(R.drawable.pay_method_ali);
                        ImageView methodIv = (ImageView) itemView.findViewById(R.id.method_iv);
                        methodIv.setVisibility(View.VISIBLE);
                        TextView firstWordTv = (TextView) itemView.findViewById(R.id.first_word_tv);
                        firstWordTv.setVisibility(View.GONE);
                        TextView subTv = (TextView) itemView.findViewById(R.id.sub_tv);
                        subTv.setVisibility(View.GONE);
                    } else {
                        if (code != null && code.intValue() == 13) {
                            ((ImageView) itemView.findViewById(R.id.method_iv)).setImageResource(R.drawable.pay_method_wx);
                            ImageView methodIv = (ImageView) itemView.findViewById(R.id.method_iv);
                            methodIv.setVisibility(View.VISIBLE);
                            TextView firstWordTv = (TextView) itemView.findViewById(R.id.first_word_tv);
                            firstWordTv.setVisibility(View.GONE);
                            TextView subTv = (TextView) itemView.findViewById(R.id.sub_tv);
                            subTv.setVisibility(View.GONE);
                        } else {
                            // Code 2 replaces the icon with the method name as a text badge. When
                            // a customer is attached, the subtitle shows the currency symbol
                            // followed by the customer's formatted money. The enabled value set
                            // here is always overwritten by the rules at the end of this method.
                            if (code != null && code.intValue() == 2) {
                                ImageView methodIv = (ImageView) itemView.findViewById(R.id.method_iv);
                                methodIv.setVisibility(View.GONE);
                                itemView.setEnabled(true);
                                if (RamState.sessionData.saleData.customer != null) {
                                    TextView subTv = (TextView) itemView.findViewById(R.id.sub_tv);
                                    subTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(RamState.sessionData.saleData.customer.getMoney()));
                                    subTv.setVisibility(View.VISIBLE);
                                } else {
                                    TextView subTv = (TextView) itemView.findViewById(R.id.sub_tv);
                                    subTv.setVisibility(View.GONE);
                                }
                                TextView firstWordTv = (TextView) itemView.findViewById(R.id.first_word_tv);
                                firstWordTv.setText(methodName);
                                firstWordTv.setVisibility(View.VISIBLE);
                            } else {
                                // Code 10 shows a fixed one-character badge. When a customer is
                                // attached, the subtitle shows the customer's formatted points.
                                if (code != null && code.intValue() == 10) {
                                    ImageView methodIv = (ImageView) itemView.findViewById(R.id.method_iv);
                                    methodIv.setVisibility(View.GONE);
                                    if (RamState.sessionData.saleData.customer != null) {
                                        TextView subTv = (TextView) itemView.findViewById(R.id.sub_tv);
                                        subTv.setText(NumberUtils.formatDefault(RamState.sessionData.saleData.customer.getPoint()));
                                        subTv.setVisibility(View.VISIBLE);
                                    } else {
                                        TextView subTv = (TextView) itemView.findViewById(R.id.sub_tv);
                                        subTv.setVisibility(View.GONE);
                                    }
                                    TextView firstWordTv = (TextView) itemView.findViewById(R.id.first_word_tv);
                                    firstWordTv.setText("积");
                                    firstWordTv.setVisibility(View.VISIBLE);
                                } else if (code == null || code.intValue() != -999999998) {
                                    ImageView methodIv = (ImageView) itemView.findViewById(R.id.method_iv);
                                    methodIv.setVisibility(View.GONE);
                                    TextView subTv = (TextView) itemView.findViewById(R.id.sub_tv);
                                    subTv.setVisibility(View.GONE);
                                    TextView firstWordTv = (TextView) itemView.findViewById(R.id.first_word_tv);
                                    firstWordTv.setText(methodName);
                                    firstWordTv.setVisibility(View.VISIBLE);
                                } else {
                                    // Code -999999998 hides the icon, badge and subtitle, so only
                                    // the name remains. Its enabled state is decided again by the
                                    // rules below.
                                    ImageView methodIv = (ImageView) itemView.findViewById(R.id.method_iv);
                                    methodIv.setVisibility(View.GONE);
                                    itemView.setEnabled(false);
                                    TextView subTv = (TextView) itemView.findViewById(R.id.sub_tv);
                                    subTv.setVisibility(View.GONE);
                                    TextView firstWordTv = (TextView) itemView.findViewById(R.id.first_word_tv);
                                    firstWordTv.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Surcharge or discount hint, except for the member balance and points methods
        if (!(code != null && code.intValue() == 2) && !(code != null && code.intValue() == 10)) {
            // Codes 2 and 10 skip this block, so their balance or points subtitle is kept. For all
            // other codes, this block can re-show the sub_tv that the branches above hid.
            BigDecimal surcharge = this.payMethods.get(position).getSurcharge();
            // compareTo ignores scale, so a surcharge equal to zero at any scale, or null, hides
            // the hint.
            if (surcharge == null || surcharge.compareTo(BigDecimal.ZERO) == 0) {
                TextView subTv = (TextView) itemView.findViewById(R.id.sub_tv);
                subTv.setVisibility(View.GONE);
            } else {
                TextView subTv = (TextView) itemView.findViewById(R.id.sub_tv);
                StringBuilder sb = new StringBuilder();
                // Worked example: a surcharge of -5 takes the second label, is negated to 5, and
                // gives that label followed by formatDefault(5) and '%'. A surcharge of 3 gives
                // the first label, then formatDefault(3) and '%'.
                if (surcharge.compareTo(BigDecimal.ZERO) > 0) {
                    sb.append("附加费");
                } else {
                    sb.append("优惠");
                    // The sign is carried by the label, so only the magnitude is formatted.
                    surcharge = surcharge.negate();
                }
                sb.append(NumberUtils.formatDefault(surcharge));
                sb.append('%');
                subTv.setText(sb.toString());
                subTv.setVisibility(View.VISIBLE);
            }
        }
        // In combined payment the enabled state depends only on this rule, and the manual discount
        // rule below is skipped. A method with code -600 or -999999998, or one with a surcharge,
        // is disabled. A null code is treated as "not equal".
        if (this.combinePay) {
            Integer num = this.payMethods.get(position).getCode();
            Logger.printChunked("combinePay code = " + num);
            // Disabling also depends on hasSurcharge(), not on the zero test above, so the two may
            // treat a surcharge differently.
            itemView.setEnabled(((num != null && (num.intValue() == -600 || num.intValue() == -999999998)) || this.payMethods.get(position).hasSurcharge()) ? false : true);
            return;
        }
        // During manual discount, a row is disabled if it is an online payment, has code -600 or
        // -999999998, or has a code listed in RamState.rechargeExcludedCodes. All other rows are
        // enabled.
        if (CheckoutSellingState.isManualDiscount()) {
            itemView.setEnabled((this.payMethods.get(position).isOnlinePay() || (code != null && code.intValue() == -600) || ((code != null && code.intValue() == -999999998) || RamState.rechargeExcludedCodes.contains(code))) ? false : true);
        } else {
            // With no combined payment and no manual discount, only code -999999998 is disabled,
            // and a null code stays enabled.
            itemView.setEnabled(code == null || code.intValue() != -999999998);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it changes as soon as the caller's
        // list does.
        return this.payMethods.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Always inspects element 0, whatever the position. RecyclerView asks only for positions
        // below getItemCount, so the list is non-empty whenever this runs.
        Integer code = this.payMethods.get(0).getCode();
        // Example: if element 0 has code -999999999, position 0 gets type 1 and every other
        // position gets 0. If element 0 has code 1, all positions get 0.
        return ((code != null && code.intValue() == -999999999) && position == 0) ? this.firstItemViewType : this.newItemViewType;
    }
}
