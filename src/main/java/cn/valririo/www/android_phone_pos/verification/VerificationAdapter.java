/*
 * Feeds the verification tabs to a RecyclerView, one row per label. Each row shows the label, an
 * underline and an icon, each styled as selected or normal depending on selectedPosition. Tapping
 * a row reports the position to the ItemClickListener, stores it as selected and rebinds every row
 * so that both the old and new selection redraw. setSelectedPosition reports and stores a position
 * from code. The activity reads getSelectedPosition to decide where an entered code goes.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class VerificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ItemClickListener listener;
    private String[] items;
    /**
     * Defaults to 0, so the first tab is selected until a tap or setSelectedPosition changes it.
     */
    private int selectedPosition;
    private Context context;

    public VerificationAdapter(Context context, String[] items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Reports the new position to the listener as a tap would, but does not rebind rows; callers
     * must call notifyDataSetChanged themselves, as the activity does.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        listener.onItemClick(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof Holder) {
            if (position != 0) {
                holder.itemView.setActivated(false);
            }
            ((Holder) holder).bindItem(items[position], position);

            // The listener is called before selectedPosition is updated, so inside onItemClick
            // getSelectedPosition still returns the previous tab. notifyDataSetChanged then
            // redraws all rows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_verification_item, parent, false);
        return new Holder(v);
    }

    class Holder extends RecyclerView.ViewHolder {
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.bottom_line)
        TextView bottomLine;
        @Bind(R.id.icon)
        ImageView icon;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The text colour, underline and icon each depend on whether this row is the selected one.
         * Icons are chosen by comparing the label with the four verification strings, so a label
         * that matches none of them keeps whatever background the recycled view already had.
         */
        private void bindItem(String item, int position) {
            nameTv.setText(item);
            nameTv.setTextColor(position == selectedPosition ? context.getResources().getColor(R.color.pp_blue) : context.getResources().getColor(R.color.pp_gray_light));
            bottomLine.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);

            if (item.equals(context.getString(R.string.verification_web_order))) {
                icon.setBackgroundResource(position == selectedPosition ? R.drawable.hexiao_weborder_icon_selected : R.drawable.hexiao_weborder_icon_normal);
            } else if (item.equals(context.getString(R.string.verification_tuangou))) {
                icon.setBackgroundResource(position == selectedPosition ? R.drawable.hexiao_tuangou_icon_selected : R.drawable.hexiao_tuangou_icon_normal);
            } else if (item.equals(context.getString(R.string.verification_scan_buy))) {
                icon.setBackgroundResource(position == selectedPosition ? R.drawable.hexiao_scan_buy_icon_selected : R.drawable.hexiao_scan_buy_icon_normal);
            } else if (item.equals(context.getString(R.string.verification_coupon))) {
                icon.setBackgroundResource(position == selectedPosition ? R.drawable.hexiao_coupon_icon_selected : R.drawable.hexiao_coupon_icon_normal);
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
