/*
 * Draws the cart straight from RamState.sessionData.groupProducts, reading it on each bind and
 * count without keeping a list of its own, so whoever changes the cart must notify this adapter. A
 * group with a main product shows that product; one without shows its combo, with the name from
 * the combo group, the group quantity and the amounts of its member products added up. Taps and
 * long taps pass only the position to the listener.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.activity.main.MenuItemListener;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;

/**
 * 自助收银的已点清单：one cell per group of the cart (RamState.sessionData.groupProducts): name,
 * quantity and amount; a combo shows its name and combo quantity. Taps and long taps go to the
 * {@link MenuItemListener} by position.
 */
public class HysMainOrderListAdapter extends RecyclerView.Adapter<HysMainOrderListAdapter.Holder> {

    private final LayoutInflater inflater;
    /**
     * May be null; taps and long taps are then ignored.
     */
    private final MenuItemListener listener;

    public HysMainOrderListAdapter(Context context, MenuItemListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.hys_adapter_order_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        GroupProduct group = RamState.sessionData.groupProducts.get(position);
        Product main = group.getMainProduct();
        String name;
        BigDecimal qty;
        // Starts at zero so that a missing member list or null amounts show 0.
        BigDecimal amount = BigDecimal.ZERO;
        if (main != null) {
            name = main.getSdkProduct().getName();
            qty = main.getQty();
            // A null main amount shows as 0.
            amount = main.getAmount() == null ? BigDecimal.ZERO : main.getAmount();
        } else {
            // A combo group without combo details shows an empty name.
            name = group.getPromotionComboGroup() == null ? "" : group.getPromotionComboGroup().getComboName();
            qty = group.getGroupQty();
            // Example: members of 5 and 3 give 8; members with a null amount are skipped.
            if (group.getGroupProducts() != null) {
                for (Product member : group.getGroupProducts()) {
                    if (member.getAmount() != null) {
                        amount = amount.add(member.getAmount());
                    }
                }
            }
        }
        holder.nameTv.setText(name);
        holder.qtyTv.setText(NumberUtils.formatDefault(qty));
        holder.amountTv.setText(AppConstants.currencySymbol + NumberUtils.format(amount));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
                // Returning true consumes the long tap, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read from the shared cart list each time, the same list onBindViewHolder indexes into.
        return RamState.sessionData.groupProducts.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView qtyTv;
        final TextView amountTv;

        Holder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name_tv);
            qtyTv = itemView.findViewById(R.id.qty_tv);
            amountTv = itemView.findViewById(R.id.amount_tv);
        }
    }
}
