/*
 * Draws the category names from RamState.categoryOptions as a strip of text cells and forwards
 * each tap to the category ListView by position. The list is read live when binding and counting,
 * so its order must match the ListView's rows for a tap to select the same category.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtil;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * Categories in the self-service (Hys) title bar, one cell per entry of RamState.categoryOptions.
 * Picking a cell marks it and clicks the same row of the category list (ctgLs), so the list's own
 * item-click handling does the selection.
 */
public class TitleCategoryAdapter extends RecyclerView.Adapter<TitleCategoryAdapter.Holder> {

    private final Context context;
    private final ListView ctgLs;
    /**
     * Starts at 0, so the first cell is marked before any tap.
     */
    private int selectedPosition = 0;

    public TitleCategoryAdapter(Context context, ListView ctgLs) {
        this.context = context;
        this.ctgLs = ctgLs;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        // 12dp is converted to pixels with the screen density; for example, density 2 gives 24 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        tv.setPadding(padding, 0, padding, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(tv);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SdkCategoryOption option = RamState.categoryOptions.get(position);
        // The online-shop display name is preferred, the category's own name otherwise.
        String name = option.geteShopDisplayName();
        if (StringUtil.isNullOrEmpty(name)) {
            name = option.getSdkCategory().getName();
        }
        holder.nameTv.setText(name);
        // The selected state drives the cell's selected look. It is reset on each bind because
        // cells are reused.
        holder.nameTv.setSelected(position == selectedPosition);
        final int clicked = position;
        holder.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = clicked;
                // The whole strip is redrawn so that the old cell loses its mark, not just so the
                // new cell gains one.
                notifyDataSetChanged();
                // A null row view and an id of 0 are passed, so the ListView's listener can rely
                // only on the position.
                ctgLs.performItemClick(null, clicked, 0L);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null options count as no cells.
        return RamState.categoryOptions == null ? 0 : RamState.categoryOptions.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView nameTv;

        Holder(TextView itemView) {
            super(itemView);
            nameTv = itemView;
        }
    }
}
