/*
 * Renders each restaurant table as one list item, with a status-dependent background, text
 * colours, a status label, elapsed minutes, a people count and an optional check icon.
 * onCreateViewHolder inflates one layout, and onBindViewHolder hands the table at that position to
 * TableViewHolder.bind. bind builds the title and delegates styling to applyStatusStyle, and the
 * check icon to updateCheckIcon. The mode and selectedTables fields are shared by every bind call.
 * setMode rebinds all rows itself, while setSelectedTables does not, so the caller must trigger a
 * refresh after changing the selection.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ViewUtil;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.StringUtil;

import cn.valririo.www.android_phone_pos.activity.chineseFood.TableOperationMode;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.List;

/**
 * 中餐桌台管理界面，桌台信息展示Adapter
 */
public final class ChineseFoodTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 桌台信息列表
     */
    private List<SdkRestaurantTable> tables;

    /**
     * 在换桌、并桌的情况下被选中的桌台
     */
    private List<SdkRestaurantTable> selectedTables;

    /**
     * 被点击事件监听
     */
    private OnItemClickListener itemClickListener;

    /**
     * Default Normal
     */
    private TableOperationMode mode;

    /**
     * Keeps the caller's list reference as the data source and starts in Normal mode, where no
     * check icons are shown; getItemCount and bind read this list directly.
     */
    public ChineseFoodTableAdapter(List<SdkRestaurantTable> mRestaurantTables) {
        tables = mRestaurantTables;
        mode = TableOperationMode.Normal;
    }

    /**
     * A null listener is allowed, because the click handler checks for null before calling it.
     */
    public final void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置选定的桌台
     *
     * @param selectTable 选定的桌台信息列表
     */
    public final void setSelectedTables(List<SdkRestaurantTable> selectTable) {
        // Only stores the list and calls no notify method, so on-screen ticks change only once
        // rows are rebound, for example through setMode or a notify call from the caller.
        selectedTables = selectTable;
    }

    @Override
    public int getItemCount() {
        // Because the count comes straight from the constructor's list, that list must not be
        // null, and any change to it appears only after a notify call.
        return tables.size();
    }

    /**
     * 桌台不同状态的背景样式
     */
    private GradientDrawable createStatusBackground(TableInStatus status) {
        // A fresh drawable is built on every bind, with a 2dp corner radius shared by every
        // status; only the stroke and fill vary below.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(ViewUtil.dpToPx(2f));
        // Switching on an enum throws NullPointerException when status is null, so callers must
        // pass a non-null status.
        switch (status) {
            case Normal: //空台
                // Only Normal, ToBeCleared and the default case get a 1dp outline; BookedUp,
                // Ordered, Paid and PartialPaid are plain fills.
                gradientDrawable.setStroke((int) ViewUtil.dpToPx(1f), ViewUtil.getColor2(R.color.mainColorLight2));
                gradientDrawable.setColor(ViewUtil.getColor2(R.color.chineseFoodTableItemNormal));
                break;
            case BookedUp: //已预订
                gradientDrawable.setColor(ViewUtil.getColor2(R.color.chineseFoodTableItemBookedUp));
                break;
            case Ordered: //已开单
                gradientDrawable.setColor(ViewUtil.getColor2(R.color.chineseFoodTableItemOrdered));
                break;
            case Paid: //已结账
                gradientDrawable.setColor(ViewUtil.getColor2(R.color.chineseFoodTableItemPaid));
                break;
            case ToBeCleared: //待清台
                gradientDrawable.setStroke((int) ViewUtil.dpToPx(1f), ViewUtil.getColor2(R.color.gray05));
                gradientDrawable.setColor(ViewUtil.getColor2(R.color.chineseFoodTableItemToBeCleared));
                break;
            case PartialPaid: //部分结账
                // PartialPaid reuses the Paid fill colour, so the two statuses differ on screen
                // only by their label text.
                gradientDrawable.setColor(ViewUtil.getColor2(R.color.chineseFoodTableItemPaid));
                break;
            default:
                gradientDrawable.setStroke((int) ViewUtil.dpToPx(1f), ViewUtil.getColor2(R.color.mainColorLight2));
                gradientDrawable.setColor(ViewUtil.getColor2(R.color.chineseFoodTableItemNormal));
        }
        return gradientDrawable;
    }

    /**
     * 当前界面切换到了并桌和换桌，需要展示桌台选择Icon
     */
    private void updateCheckIcon(ImageView tableCheckIv, SdkRestaurantTable table) {
        // The icon takes part only in the exchange-table and combine-table modes; in every other
        // mode it is set to GONE, so it takes no layout space.
        if (mode == TableOperationMode.ExchangeTable || mode == TableOperationMode.CombineTable) {
            tableCheckIv.setVisibility(View.VISIBLE);
            // A selected table shows the gray tick and the activated state; an unselected one
            // keeps the icon visible with a transparent image, so its slot stays in place.
            if (isTableSelected(table)) {
                tableCheckIv.setImageResource(R.drawable.ic_tick_gray);
                tableCheckIv.setActivated(true);
            } else {
                tableCheckIv.setImageResource(R.drawable.transparent_bg);
                tableCheckIv.setActivated(false);
            }
        } else {
            tableCheckIv.setVisibility(View.GONE);
        }
    }

    /**
     * 判断参数table是否是选中状态
     */
    private boolean isTableSelected(SdkRestaurantTable table) {
        // A match needs the same table uid and the same table-status uid, compared with ==, and
        // both statuses must be non-null. For example, table uid 5 with status uid 12 against a
        // selected entry with uid 5 and status uid 13 is not selected. A table without a status is
        // never selected.
        if (ListUtils.isNotEmpty(selectedTables)) {
            for (SdkRestaurantTable it : selectedTables) {
                if (table.getUid() == it.getUid() && table.getTableStatus() != null && it.getTableStatus() != null) {
                    if (table.getTableStatus().getUid() == it.getTableStatus().getUid()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 设置桌台状态展示样式
     */
    private void applyStatusStyle(View itemView, TableInStatus status) {
        // Each branch sets the colours of the four text views, the divider colour and the status
        // label. Normal and the default case use gray text with a main-colour label, ToBeCleared
        // is all gray, and the other four statuses use white text.
        switch (status) {
            case Normal: //空台状态样式
                ((TextView) itemView.findViewById(R.id.table_name_tv)).setTextColor(ViewUtil.getColor2(R.color.gray02));
                ((TextView) itemView.findViewById(R.id.table_pass_time_tv)).setTextColor(ViewUtil.getColor2(R.color.gray02));
                ((TextView) itemView.findViewById(R.id.table_people_cnt_tv)).setTextColor(ViewUtil.getColor2(R.color.gray02));
                ((TextView) itemView.findViewById(R.id.table_status_tv)).setTextColor(ViewUtil.getColor2(R.color.mainColor));
                itemView.findViewById(R.id.table_dv).setBackgroundColor(ViewUtil.getColor2(R.color.chineseFoodTableItemBlueDv));
                TextView tableStatusTv = itemView.findViewById(R.id.table_status_tv);
                tableStatusTv.setText(ViewUtil.getString2(R.string.chinese_food_table_status_leisure));
                break;
            case ToBeCleared: //待清台状态样式
                ((TextView) itemView.findViewById(R.id.table_name_tv)).setTextColor(ViewUtil.getColor2(R.color.gray02));
                ((TextView) itemView.findViewById(R.id.table_pass_time_tv)).setTextColor(ViewUtil.getColor2(R.color.gray02));
                ((TextView) itemView.findViewById(R.id.table_people_cnt_tv)).setTextColor(ViewUtil.getColor2(R.color.gray02));
                ((TextView) itemView.findViewById(R.id.table_status_tv)).setTextColor(ViewUtil.getColor2(R.color.gray02));
                itemView.findViewById(R.id.table_dv).setBackgroundColor(ViewUtil.getColor2(R.color.chineseFoodTableItemGrayDv));
                TextView toBeClearTv = itemView.findViewById(R.id.table_status_tv);
                toBeClearTv.setText(ViewUtil.getString2(R.string.chinese_food_table_status_tobecleared));
                break;
            case Paid: //已结账状态样式
                ((TextView) itemView.findViewById(R.id.table_name_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                ((TextView) itemView.findViewById(R.id.table_pass_time_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                ((TextView) itemView.findViewById(R.id.table_people_cnt_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                ((TextView) itemView.findViewById(R.id.table_status_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                itemView.findViewById(R.id.table_dv).setBackgroundColor(ViewUtil.getColor2(R.color.chineseFoodTableItemWhiteDv));
                TextView table_paid_tv = itemView.findViewById(R.id.table_status_tv);
                table_paid_tv.setText(ViewUtil.getString2(R.string.chinese_food_table_status_paid));
                break;
            case BookedUp: //预订状态样式
                ((TextView) itemView.findViewById(R.id.table_name_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                ((TextView) itemView.findViewById(R.id.table_pass_time_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                ((TextView) itemView.findViewById(R.id.table_people_cnt_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                ((TextView) itemView.findViewById(R.id.table_status_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                itemView.findViewById(R.id.table_dv).setBackgroundColor(ViewUtil.getColor2(R.color.chineseFoodTableItemWhiteDv));
                TextView table_order_tv = itemView.findViewById(R.id.table_status_tv);
                table_order_tv.setText(ViewUtil.getString2(R.string.chinese_food_table_status_not_order));
                break;
            case Ordered: //已开单状态样式
                ((TextView) itemView.findViewById(R.id.table_name_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                ((TextView) itemView.findViewById(R.id.table_pass_time_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                ((TextView) itemView.findViewById(R.id.table_people_cnt_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                ((TextView) itemView.findViewById(R.id.table_status_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                itemView.findViewById(R.id.table_dv).setBackgroundColor(ViewUtil.getColor2(R.color.chineseFoodTableItemWhiteDv));
                TextView table_ordered_tv = itemView.findViewById(R.id.table_status_tv);
                table_ordered_tv.setText(ViewUtil.getString2(R.string.chinese_food_table_status_ordered));
                break;
            case PartialPaid: //部分结账状态样式
                ((TextView) itemView.findViewById(R.id.table_name_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                ((TextView) itemView.findViewById(R.id.table_pass_time_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                ((TextView) itemView.findViewById(R.id.table_people_cnt_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                ((TextView) itemView.findViewById(R.id.table_status_tv)).setTextColor(ViewUtil.getColor2(R.color.white));
                itemView.findViewById(R.id.table_dv).setBackgroundColor(ViewUtil.getColor2(R.color.chineseFoodTableItemWhiteDv));
                TextView partialPaid = itemView.findViewById(R.id.table_status_tv);
                partialPaid.setText(ViewUtil.getString2(R.string.chinese_food_table_status_partial_paid));
                break;
            default:
                ((TextView) itemView.findViewById(R.id.table_name_tv)).setTextColor(ViewUtil.getColor2(R.color.gray02));
                ((TextView) itemView.findViewById(R.id.table_pass_time_tv)).setTextColor(ViewUtil.getColor2(R.color.gray02));
                ((TextView) itemView.findViewById(R.id.table_people_cnt_tv)).setTextColor(ViewUtil.getColor2(R.color.gray02));
                ((TextView) itemView.findViewById(R.id.table_status_tv)).setTextColor(ViewUtil.getColor2(R.color.mainColor));
                itemView.findViewById(R.id.table_dv).setBackgroundColor(ViewUtil.getColor2(R.color.chineseFoodTableItemBlueDv));
                TextView defaultTv = itemView.findViewById(R.id.table_status_tv);
                defaultTv.setText(ViewUtil.getString2(R.string.chinese_food_table_status_leisure));
        }
        // The background is set after the switch from the same status value, so the colours, the
        // label and the fill always describe one state.
        itemView.setBackground(createStatusBackground(status));
    }

    /**
     * 设置桌台的展示模式：【换桌】【并桌】等
     */
    public final void setMode(TableOperationMode mode) {
        this.mode = mode;
        // A full rebind is needed because every visible row's check icon depends on the mode.
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates TableViewHolder, so this check always passes for
        // holders made by this adapter.
        if (holder instanceof ChineseFoodTableAdapter.TableViewHolder) {
            ((ChineseFoodTableAdapter.TableViewHolder) holder).bind(tables.get(position));
            // A new click listener is attached on every bind and keeps the position value from
            // that bind, which is the index reported to onItemClick.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    OnItemClickListener listener = itemClickListener;
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent is
        // still passed so the layout params from the item layout apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chinese_food_table, parent, false);
        return new TableViewHolder(itemView);
    }


    public final class TableViewHolder extends RecyclerView.ViewHolder {

        public TableViewHolder(View itemView) {
            super(itemView);
        }

        public final void bind(SdkRestaurantTable restaurantTable) {
            // The title is the name, then "-splitName" when a split name exists, then " (联 )" when
            // markNo is non-empty. For example, name "A1", split "2" and a mark give "A1-2 (联 )".
            // new StringBuilder throws on a null name.
            StringBuilder titleBuilder = new StringBuilder(restaurantTable.getName());
            if (restaurantTable.getSplitName() != null) {
                titleBuilder.append("-").append(restaurantTable.getSplitName());
            }
            TableStatus tableStatus = restaurantTable.getTableStatus();
            if (tableStatus != null) { //区分空台、非空台
                if (StringUtil.isNotEmpty(tableStatus.getMarkNo())) { //【联】
                    titleBuilder.append(" (").append("联").append(" )");
                }
                // Both branches set visibility explicitly, because a recycled view may still carry
                // the visibility from a table in a different state.
                if (tableStatus.getStatus() == TableInStatus.Normal) { //空台
                    itemView.findViewById(R.id.table_pass_time_tv).setVisibility(View.GONE);
                    itemView.findViewById(R.id.table_people_cnt_tv).setVisibility(View.GONE);
                } else { //非空台
                    itemView.findViewById(R.id.table_pass_time_tv).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.table_people_cnt_tv).setVisibility(View.VISIBLE);
                }
                //开台至今的分钟数
                String passedTime = String.valueOf(DateUtil.minutesSince(tableStatus.getCreatedDateTime())) + "分钟";
                ((TextView) itemView.findViewById(R.id.table_pass_time_tv))
                        .setText(passedTime);

                // Like the elapsed minutes above, the people count is written even when the view
                // is hidden for an idle table; a count of 4 gives "4人".
                String tablePeopleCountText = String.valueOf(tableStatus.getPeopleCount()) + "人";
                ((TextView) itemView.findViewById(R.id.table_people_cnt_tv))
                        .setText(tablePeopleCountText);

                // Styling runs after the texts are set; applyStatusStyle only changes colours and
                // the status label, so it does not overwrite the minute or people values.
                applyStatusStyle(itemView, tableStatus.getStatus());
                updateCheckIcon((ImageView) itemView.findViewById(R.id.table_check_iv), restaurantTable);
            } else { //空台
                // A table without any status is drawn exactly as idle, with the Normal style and
                // hidden details. In exchange or combine mode it shows an unticked icon, because
                // isTableSelected never matches a table without a status.
                itemView.findViewById(R.id.table_pass_time_tv).setVisibility(View.GONE);
                itemView.findViewById(R.id.table_people_cnt_tv).setVisibility(View.GONE);
                applyStatusStyle(itemView, TableInStatus.Normal);
                updateCheckIcon((ImageView) itemView.findViewById(R.id.table_check_iv), restaurantTable);
            }
            //绑定桌台名称
            ((TextView) itemView.findViewById(R.id.table_name_tv)).
                    setText(titleBuilder.toString());
        }
    }


    /**
     * 列表的Item点击事件Callback
     */
    public interface OnItemClickListener {
        /**
         * Receives the adapter position captured when the row was last bound, not the table
         * object; the caller looks the table up in its own list.
         */
        void onItemClick(int position);
    }


}
