/*
 * Lets the user filter take-out orders by one source and one state, then returns the choice to the
 * caller. onCreate binds the views, reads any preselected source and state from the intent, and
 * loads from WebOrderHelper the source list and the state list for that source. It then builds two
 * two-column grids that share one adapter class. The selectedSource and selectedState fields carry
 * the current choice: item clicks set them, the all checkboxes clear them, and onClick sends them
 * back with an action code or cancels. Picking a source recounts the states and refreshes their
 * grid.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ViewUtil;
import app.customer.WebOrderHelper;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.refactor.library.SmoothCheckBox;

import java.util.ArrayList;
import java.util.List;

public class TakeOutSelectorActivity extends PopBaseActivity {
    @Bind(R.id.all_source_tv)
    TextView allSourceTv;
    @Bind(R.id.source_checkbox)
    SmoothCheckBox sourceCheckbox;
    @Bind(R.id.source_recyclerview)
    RecyclerView sourceRecyclerview;

    @Bind(R.id.all_state_tv)
    TextView allStateTv;
    @Bind(R.id.state_checkbox)
    SmoothCheckBox stateCheckbox;
    @Bind(R.id.state_recyclerview)
    RecyclerView stateRecyclerview;

    @Bind(R.id.select_tv)
    TextView selectTv;
    @Bind(R.id.batch_tv)
    TextView batchTv;

    /**
     * Both adapters are created in setupLists. The source click listener calls stateAdapter, which
     * is assigned later in that same method, before any click can arrive.
     */
    public SourceStateAdapter sourceAdapter;
    private SourceStateAdapter stateAdapter;

    /**
     * loadOrderData replaces these initial lists, so the capacities only size the placeholders.
     */
    private List<OrderSource> sources = new ArrayList<>(4);
    private List<OrderState> states = new ArrayList<>(6);

    /**
     * Null means all, and both values may be null when they are sent back in the result.
     */
    private OrderSource selectedSource = null;
    private OrderState selectedState = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeout_selector);
        ButterKnife.bind(this);
        // Order matters: the state list depends on selectedSource, and setupLists needs both lists
        // and the bound views.
        readIntentSelection();
        loadOrderData();
        setupLists();
    }

    private void readIntentSelection() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives null, which leaves that filter at all.
            selectedSource = (OrderSource) intent.getSerializableExtra("source");
            selectedState = (OrderState) intent.getSerializableExtra("state");
        }
    }

    private void loadOrderData() {
        sources = WebOrderHelper.getOrderSources();
        states = WebOrderHelper.getOrderStates(selectedSource);
    }

    private void setupLists() {
        // The two columns here must match SpaceItemDecoration, which splits rows and columns by
        // pairs.
        sourceRecyclerview.setLayoutManager(new GridLayoutManager(this, 2));
        sourceRecyclerview.setHasFixedSize(true);
        sourceRecyclerview.addItemDecoration(new SpaceItemDecoration());
        sourceAdapter = new SourceStateAdapter(sources);
        // With a preselected source, the all box is unticked and the matching item is highlighted.
        // indexOf returns -1 when the source is not in the list, and then no item is highlighted.
        if (selectedSource != null) {
            sourceAdapter.setShowAll(false);
            sourceAdapter.setSelectedPosition(sources.indexOf(selectedSource));
            sourceCheckbox.setChecked(false);
            allSourceTv.setTextColor(ViewUtil.getColor2(R.color.takeout_order_text_color));
        } else {
            sourceAdapter.setShowAll(true);
            sourceCheckbox.setChecked(true);
        }
        sourceRecyclerview.setAdapter(sourceAdapter);
        sourceAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A pick marks one item and drops the all highlight. It then recounts the states
                // for the new source in the existing list and rebinds the state grid through
                // setItems, which sends its own change notice.
                sourceAdapter.setSelectedPosition(position);
                sourceAdapter.setShowAll(false);
                if (sourceCheckbox.isChecked()) {
                    sourceCheckbox.setChecked(false);
                }
                allSourceTv.setTextColor(ViewUtil.getColor2(R.color.takeout_order_text_color));
                sourceAdapter.notifyDataSetChanged();
                selectedSource = sources.get(position);
                WebOrderHelper.refreshOrderStateCounts(states, selectedSource);
                stateAdapter.setItems(states);
            }
        });

        stateRecyclerview.setLayoutManager(new GridLayoutManager(this, 2));
        stateRecyclerview.setHasFixedSize(true);
        stateRecyclerview.addItemDecoration(new SpaceItemDecoration());
        stateAdapter = new SourceStateAdapter(states);
        if (selectedState != null) {
            stateAdapter.setShowAll(false);
            int position = states.indexOf(selectedState);
            stateAdapter.setSelectedPosition(position);
            // The first four states belong to a batch, and only they have a batch name. The list
            // is built anew and OrderState has no equals, so indexOf finds no passed state.
            if (selectedState.getBatchName() != null) {
                batchTv.setVisibility(View.VISIBLE);
                batchTv.setText(selectedState.getBatchName());
            } else {
                batchTv.setVisibility(View.GONE);
            }

            stateCheckbox.setChecked(false);
            allStateTv.setTextColor(ViewUtil.getColor2(R.color.takeout_order_text_color));
        } else {
            stateAdapter.setShowAll(true);

            stateCheckbox.setChecked(true);
        }
        stateRecyclerview.setAdapter(stateAdapter);
        stateAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                stateAdapter.setSelectedPosition(position);
                stateAdapter.setShowAll(false);
                if (stateCheckbox.isChecked()) {
                    stateCheckbox.setChecked(false);
                }
                allStateTv.setTextColor(ViewUtil.getColor2(R.color.takeout_order_text_color));
                stateAdapter.notifyDataSetChanged();

                // Only the first four states show the batch button. Its text is the batch label
                // followed by the state name without its first character, so a four-character name
                // adds its last three. An empty name would make substring(1) throw.
                if (position < 4) {
                    batchTv.setVisibility(View.VISIBLE);
                    OrderState orderState = states.get(position);
                    batchTv.setText(getResources().getString(R.string.takeout_order_batch_str) + orderState.getName().substring(1));
                } else {
                    batchTv.setVisibility(View.GONE);
                }
                // Unlike a source pick, a state pick triggers no recount.
                selectedState = states.get(position);
            }
        });
        sourceCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedSource is cleared whether the box is being ticked or unticked, so a
                // result sent afterwards carries no source. The new state is the inverse of the
                // current one, read before setChecked.
                selectedSource = null;
                boolean isChecked = !sourceCheckbox.isChecked();
                sourceCheckbox.setChecked(isChecked, true);
                // Only ticking recounts the states. Unticking changes the flag and the text color
                // but does not notify the adapter, so the grid keeps its look until the next
                // refresh.
                if (isChecked) {
                    sourceAdapter.setShowAll(true);
                    allSourceTv.setTextColor(ViewUtil.getColor2(R.color.takeout_order_3ad));
                    sourceAdapter.notifyDataSetChanged();
                    WebOrderHelper.refreshOrderStateCounts(states, selectedSource);
                    stateAdapter.setItems(states);
                } else {
                    sourceAdapter.setShowAll(false);
                    allSourceTv.setTextColor(ViewUtil.getColor2(R.color.takeout_order_text_color));
                }
            }
        });
        stateCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedState = null;
                // Clearing the state always hides the batch button, since no batch state is chosen
                // any more.
                batchTv.setVisibility(View.GONE);
                boolean isChecked = !stateCheckbox.isChecked();
                stateCheckbox.setChecked(isChecked, true);
                if (isChecked) {
                    stateAdapter.setShowAll(true);
                    allStateTv.setTextColor(ViewUtil.getColor2(R.color.takeout_order_3ad));
                    stateAdapter.notifyDataSetChanged();
                } else {
                    stateAdapter.setShowAll(false);
                    allStateTv.setTextColor(ViewUtil.getColor2(R.color.takeout_order_text_color));
                }
            }
        });
    }

    @OnClick({R.id.select_tv, R.id.batch_tv, R.id.close_ib})
    public void onClick(View v) {
        // Both result paths put the same source and state extras and differ only in action: 0 for
        // select and 1 for batch. Close returns RESULT_CANCELED with no data. Each path finishes
        // the activity.
        switch (v.getId()) {
            case R.id.select_tv:
                //Intent of result for success
                Intent intent = new Intent();
                intent.putExtra("source", selectedSource);
                intent.putExtra("state", selectedState);
                intent.putExtra("action", 0);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.batch_tv:
                //Intent of result for success
                Intent batchIntent = new Intent();
                batchIntent.putExtra("source", selectedSource);
                batchIntent.putExtra("state", selectedState);
                batchIntent.putExtra("action", 1);
                setResult(RESULT_OK, batchIntent);
                finish();
                break;
            case R.id.close_ib:
                //Result for close with no update
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Lists items of either OrderSource or OrderState in a grid. Each cell is activated with white
     * text when showAll is set or when its position equals selectedPosition, and plain otherwise.
     * The setters for showAll and selectedPosition do not notify, so callers call
     * notifyDataSetChanged themselves; setItems is the one setter that does.
     */
    class SourceStateAdapter<T> extends RecyclerView.Adapter<SourceStateAdapter<T>.ViewHolder> {
        private List<T> items;
        /**
         * -1 matches no position, so no item is singled out until a position is set.
         */
        private int selectedPosition = -1;
        private boolean showAll = true;
        public ItemClickListener itemClickListener;

        public SourceStateAdapter(List<T> items) {
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.takeout_order_source_state_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Any other item type leaves the name null and the count 0.
            T entity = items.get(position);
            String name = null;
            int countNum = 0;
            if (entity instanceof OrderSource) {
                name = ((OrderSource) entity).getName();
                countNum = ((OrderSource) entity).getOrderNum();
            } else if (entity instanceof OrderState) {
                name = ((OrderState) entity).getName();
                countNum = ((OrderState) entity).getOrderNum();
            }
            if (showAll) {
                holder.itemView.setActivated(true);
                holder.nameTv.setTextColor(ViewUtil.getColor2(R.color.white));
                holder.numTv.setTextColor(ViewUtil.getColor2(R.color.white));
            } else if (position == selectedPosition) {
                holder.itemView.setActivated(true);
                holder.nameTv.setTextColor(ViewUtil.getColor2(R.color.white));
                holder.numTv.setTextColor(ViewUtil.getColor2(R.color.white));
            } else {
                holder.itemView.setActivated(false);
                holder.nameTv.setTextColor(ViewUtil.getColor2(R.color.takeout_order_text_color));
                holder.numTv.setTextColor(ViewUtil.getColor2(R.color.takeout_order_text_color));
            }
            holder.nameTv.setText(name);
            holder.numTv.setText(countNum + "");
            // The listener keeps the position it was bound with; a later notifyDataSetChanged
            // rebinds it with fresh positions.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is shown as empty.
            return items == null ? 0 : items.size();
        }

        public void setShowAll(boolean showAll) {
            this.showAll = showAll;
        }

        public void setItems(List<T> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.order_source_tv)
            TextView nameTv;
            @Bind(R.id.order_num_tv)
            TextView numTv;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        // Two-column grid: no bottom spacing on the last row, right spacing on the left column
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // For an even count, positions count-2 and count-1 form the last row: with 6 items, 4
            // and 5 get no bottom space and 0 to 3 get dp_10. For an odd count only the lone last
            // item is flush: with 5 items, only 4 is.
            int itemPosition = parent.getChildAdapterPosition(view);
            int count = state.getItemCount();
            if (count % 2 == 0) {
                if (itemPosition != count - 2 && itemPosition != count - 1) {
                    outRect.bottom = getResources().getDimensionPixelSize(R.dimen.dp_10);
                } else {
                    outRect.bottom = 0;
                }
            } else {
                if (itemPosition != count - 1) {
                    outRect.bottom = getResources().getDimensionPixelSize(R.dimen.dp_10);
                } else {
                    outRect.bottom = 0;
                }
            }
            // Even positions sit in the left column of the two-column grid, so only they get the
            // gap on their right.
            if (itemPosition % 2 == 0) {
                outRect.right = getResources().getDimensionPixelSize(R.dimen.dp_10);
            } else {
                outRect.right = 0;
            }
        }
    }
}
