package cn.valririo.www.android_phone_pos.activity.checkout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * The checkout screen's row of pay methods. One method is selected (the first at start); in
 * multi-select (combined payment) up to two, in the order they were picked, so position 0 of
 * getSelectedPositions() is the first pay.
 */
public class PayMethodAdapter extends RecyclerView.Adapter<PayMethodAdapter.ViewHolder> {

    /** Combined payment splits the amount over at most this many methods. */
    private static final int MAX_MULTI_SELECT = 2;

    public interface PayMethodListener {
        /** Called after the selection changed; false puts the previous selection back. */
        boolean onPayMethodSelected(int position);

        /** Called on a click before the selection changes; false ignores the click. */
        boolean onItemClick(int position);
    }

    public interface OnlinePayListener {
        /** An online pay method became selected. */
        void onOnlinePayEnter();

        /** No online pay method is selected any more. */
        void onOnlinePayExit();
    }

    private final List<SdkCustomerPayMethod> payMethods;
    private final PayMethodListener listener;
    private OnlinePayListener onlinePayListener;
    private final List<Integer> selectedPositions = new ArrayList<>(MAX_MULTI_SELECT);
    private boolean multiSelect = false;
    private boolean enabled = true;
    private boolean onlineSelected = false;

    public PayMethodAdapter(List<SdkCustomerPayMethod> payMethods, PayMethodListener listener) {
        this.payMethods = payMethods;
        this.listener = listener;
        if (payMethods != null && !payMethods.isEmpty()) {
            selectedPositions.add(0);
        }
        onlineSelected = hasOnlineSelected();
    }

    public void setOnlinePayListener(OnlinePayListener onlinePayListener) {
        this.onlinePayListener = onlinePayListener;
    }

    /** Rows ignore clicks while disabled (e.g. during a payment). */
    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    /** Leaving multi-select keeps only the first selected method. */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        if (!multiSelect) {
            while (selectedPositions.size() > 1) {
                selectedPositions.remove(selectedPositions.size() - 1);
            }
            notifyOnlineState();
        }
        notifyDataSetChanged();
    }

    /** The selected positions in the order they were picked (a live list: do not modify). */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /** Whether the given method is selected and is an online pay method. */
    public boolean isSelected(SdkCustomerPayMethod payMethod) {
        if (payMethod == null || !payMethod.isOnlinePay()) {
            return false;
        }
        for (Integer position : selectedPositions) {
            if (payMethods.get(position) == payMethod) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pay_method_new, parent, false);
        itemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SdkCustomerPayMethod payMethod = payMethods.get(position);
        String name = payMethod.getShowName();
        if (name == null) {
            name = payMethod.getDisplayName();
        }
        holder.methodIv.setVisibility(View.GONE);
        holder.firstWordTv.setVisibility(View.VISIBLE);
        holder.subTv.setVisibility(View.VISIBLE);
        holder.firstWordTv.setText(name == null || name.isEmpty() ? "" : name.substring(0, 1));
        holder.subTv.setText(name);
        boolean selected = selectedPositions.contains(position);
        holder.itemView.setSelected(selected);
        holder.itemView.setActivated(selected);
        holder.itemView.setEnabled(enabled);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    onRowClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return payMethods == null ? 0 : payMethods.size();
    }

    private void onRowClick(int position) {
        if (!enabled) {
            return;
        }
        if (listener != null && !listener.onItemClick(position)) {
            return;
        }
        List<Integer> previous = new ArrayList<>(selectedPositions);
        if (multiSelect) {
            int index = selectedPositions.indexOf(position);
            if (index >= 0) {
                // The last selected method cannot be taken away.
                if (selectedPositions.size() > 1) {
                    selectedPositions.remove(index);
                }
            } else {
                if (selectedPositions.size() >= MAX_MULTI_SELECT) {
                    selectedPositions.remove(0);
                }
                selectedPositions.add(position);
            }
        } else {
            selectedPositions.clear();
            selectedPositions.add(position);
        }
        if (listener != null && !listener.onPayMethodSelected(position)) {
            selectedPositions.clear();
            selectedPositions.addAll(previous);
        }
        notifyOnlineState();
        notifyDataSetChanged();
    }

    private boolean hasOnlineSelected() {
        for (Integer position : selectedPositions) {
            if (payMethods.get(position).isOnlinePay()) {
                return true;
            }
        }
        return false;
    }

    private void notifyOnlineState() {
        boolean online = hasOnlineSelected();
        if (online != onlineSelected) {
            onlineSelected = online;
            if (onlinePayListener != null) {
                if (online) {
                    onlinePayListener.onOnlinePayEnter();
                } else {
                    onlinePayListener.onOnlinePayExit();
                }
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView methodIv;
        final TextView firstWordTv;
        final TextView subTv;

        ViewHolder(View itemView) {
            super(itemView);
            methodIv = itemView.findViewById(R.id.method_iv);
            firstWordTv = itemView.findViewById(R.id.first_word_tv);
            subTv = itemView.findViewById(R.id.sub_tv);
        }
    }
}
