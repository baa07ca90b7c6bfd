/*
 * Shows a list of takeout orders in a RecyclerView, with an optional trailing load-more footer
 * row. footerShown adds one extra position counted by getItemCount. getItemViewType marks that
 * position as type 0 and each order as type 1, and onCreateViewHolder inflates the matching
 * layout. showFooter and hideFooter flip the flag and notify the insertion or removal of that last
 * position. The list passed to the constructor is kept by reference, so changes made to it by the
 * caller show up here.
 */
package cn.valririo.www.android_phone_pos.activity.weborder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.valririo.www.android_phone_pos.activity.weborder.ItemClickListener;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.ArrayList;
import java.util.List;

///外卖订单列表
public class TakeOutOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ProductOrderAndItems> orders = new ArrayList<>();
    /**
     * When true, the last adapter position is the footer rather than an order.
     */
    private boolean footerShown = false;
    private ItemClickListener onItemClickListener;

    public TakeOutOrderAdapter(Context context, @NonNull List<ProductOrderAndItems> orderAndItems) {
        this.context = context;
        this.orders = orderAndItems;
    }
    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    @Override
    public int getItemCount() {
        return footerShown ? orders.size() + 1 : orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 5 orders with the footer shown give a count of 6, so position 5 is the footer
        // (type 0) and positions 0 to 4 are orders.
        if (footerShown && position == getItemCount() - 1) {
            return 0;
        } else {
            return 1;
        }
    }

    public void hideFooter() {
        if (footerShown) {
            footerShown = false;
            // The flag is cleared first, so getItemCount now equals the footer's old index; with 5
            // orders this removes position 5.
            notifyItemRemoved(getItemCount());
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The footer row carries no order data, so binding stops here.
        if (footerShown && position == getItemCount() - 1) {
            return;
        }
        if (holder instanceof OrderViewHolder) {
            ((OrderViewHolder) holder).bindOrder(orders.get(position));
            // The listener is set again on every bind and passes the position that was bound to
            // onItemClick, if a listener has been set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null){
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            final View view = LayoutInflater.from(context).inflate(R.layout.load_more_layout, parent, false);
            return new FooterViewHolder(view);
        } else if (viewType == 1) {
            final View view = LayoutInflater.from(context).inflate(R.layout.takeout_order_item_layout, parent, false);
            return new OrderViewHolder(context,view);
        }

        return null;
    }

    public void showFooter() {
        if (!footerShown) {
            footerShown = true;
            // The flag is set first, so getItemCount already includes the footer and count minus
            // one is its new index.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    protected class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
