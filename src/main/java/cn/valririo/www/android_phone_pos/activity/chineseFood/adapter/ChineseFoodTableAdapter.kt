/*
 * Renders each restaurant table as a card in a RecyclerView, showing its name, elapsed minutes,
 * guest count, a status label and colours, an optional selection tick, and the pending order
 * total. Data flows from the constructor list through onBindViewHolder into TableViewHolder.bind,
 * which calls applyStatusColors (and through it createStatusBackground), updateCheckIconState and
 * updateAmount. The adapter-wide fields mode, selectedTables and itemClickListener are read at
 * bind or click time, so every card reflects their current values. setMode re-binds all cards
 * itself, but setSelectedTables does not, so the caller must trigger a refresh after changing the
 * selection.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.valririo.www.android_phone_pos.activity.chineseFood.TableOperateMode
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.AppConstants
import cn.valririo.www.database.PendingOrderDao
import cn.valririo.www.hostclient.objects.DishesStatus
import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.hostclient.objects.TableStatus
import app.util.DateUtil
import app.util.ListUtils
import app.util.NumberUtils as MoneyFormatter
import app.util.StringUtil as StringUtils
import cn.valririo.www.vo.SdkRestaurantTable

/**
 * The given list reference is the only data source: item count, positions and click positions all
 * index into it.
 */
class ChineseFoodTableAdapter(mRestaurantTables: List<SdkRestaurantTable>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Not reassigned anywhere in this class, so getItemCount and the positions passed to
     * onItemClick always refer to the constructor list.
     */
    private var restaurantTables: List<SdkRestaurantTable> = mRestaurantTables
    /**
     * Starts as Normal; only ExchangeTable and CombineTable make updateCheckIconState show the
     * tick icon.
     */
    private var mode: TableOperateMode = TableOperateMode.Normal

    //当前选择桌台
    private var selectedTables: List<SdkRestaurantTable>? = null

    // 定义一个接口用于处理item点击事件
    interface OnItemClickListener {
        /**
         * Receives the adapter position the clicked holder was last bound at, which indexes the
         * list this adapter was built with.
         */
        fun onItemClick(position: Int)
    }

    /**
     * Stays null until setItemClickListener is called; clicks before then do nothing.
     */
    private var itemClickListener: OnItemClickListener? = null

    fun setItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    /**
     * notifyDataSetChanged re-binds every card, so the tick icons appear or disappear at once when
     * the mode changes.
     */
    fun setMode(mode: TableOperateMode) {
        this.mode = mode
        notifyDataSetChanged()
    }

    /**
     * Only stores the list; the ticks update on the next bind, so call setMode or notify the
     * adapter afterwards.
     */
    fun setSelectedTables(selectTable: List<SdkRestaurantTable>) {
        this.selectedTables = selectTable
    }

    /**
     * Uses one layout and one holder type for every row; viewType is ignored. attachToRoot is
     * false because the RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.adapter_chinese_food_table,
            parent, false
        )
        return TableViewHolder(view)
    }

    override fun getItemCount(): Int {
        return restaurantTables.size
    }

    /**
     * The click listener is replaced on every bind, so a recycled holder reports its new position
     * rather than the one from its previous use.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TableViewHolder) {
            val restaurantTable = restaurantTables.get(position)
            holder.bind(restaurantTable)

            // 设置点击事件
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                public override fun onClick(view: View) {
                    // The field is read when the click happens, so a listener set after binding is
                    // still called.
                    if (itemClickListener != null) {
                        itemClickListener!!.onItemClick(position)
                    }
                }
            })
        }
    }

    inner class TableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(restaurantTable: SdkRestaurantTable) {
            // Label is built as name, then "-splitName" if present, then " (联 )" if the status has
            // a mark number; e.g. name "A1", split "2" and a mark number give "A1-2 (联 )".
            val building: StringBuilder = StringBuilder(restaurantTable.getName())
            if (restaurantTable.getSplitName() != null) {
                building.append("-")
                building.append(restaurantTable.getSplitName())
            }

            // A null status means the table has no occupancy record; that branch hides the
            // occupancy fields and styles the card as Normal.
            val tableStatus = restaurantTable.getTableStatus()
            if (tableStatus != null) {
                if (StringUtils.isNotEmpty(tableStatus.getMarkNo())) {
                    building.append(" (")
                        .append("联")
                        .append(" )")
                }

                // Normal hides elapsed time and guest count; every other status shows them. The
                // texts are still filled in below in both cases.
                if (tableStatus.getStatus() === TableInStatus.Normal) {
                    itemView.findViewById<TextView>(R.id.table_pass_time_tv).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.table_people_cnt_tv).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.table_pass_time_tv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.table_people_cnt_tv)
                        .setVisibility(View.VISIBLE)
                }
                // The result of DateUtil.getMinutesSince gets the suffix "分钟"; a result of 45
                // becomes "45分钟".
                val createdDateTime = tableStatus.getCreatedDateTime()
                val orderStr: String = DateUtil.getMinutesSince(createdDateTime).toString() + "分钟"
                itemView.findViewById<TextView>(R.id.table_pass_time_tv).setText(orderStr)

                // A count of 4 becomes "4人".
                val peopleCount = tableStatus.getPeopleCount()
                val peopleStr: String = peopleCount.toString() + "人"
                itemView
                    .findViewById<TextView>(R.id.table_people_cnt_tv)
                    .setText(peopleStr)


                //根据菜品状态和桌台状态设置样式
                applyStatusColors(restaurantTable.getDishesStatus(), itemView, tableStatus.getStatus())

                //根据不同操作模式更新选中图标
                updateCheckIconState(itemView.findViewById<ImageView>(R.id.table_check_iv), restaurantTable)

                //更新金额信息
                updateAmount(itemView.findViewById<TextView>(R.id.total_amount_tv), tableStatus)



            }
            else {
                // Every field the other branch may have made visible is hidden again here, because
                // holders are reused between tables with and without a status.
                itemView.findViewById<TextView>(R.id.table_pass_time_tv).visibility = View.GONE

                itemView.findViewById<TextView>(R.id.table_people_cnt_tv)
                    .setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.total_amount_tv)
                    .setVisibility(View.GONE)
                //根据菜品状态和桌台状态设置样式
                applyStatusColors(restaurantTable.getDishesStatus(), itemView, TableInStatus.Normal)

                //根据不同操作模式更新选中图标
                updateCheckIconState(itemView.findViewById<ImageView>(R.id.table_check_iv), restaurantTable)

                // Runs after applyStatusColors so the booking text replaces the status label just
                // set; e.g. a formatted time followed by " 预订". This also replaces the
                // urgent-production label if that was set.
                if (restaurantTable.getAppointmentTableStatus() != null) {
                    val status = restaurantTable.getAppointmentTableStatus().getAppointmentTime()
                    itemView.findViewById<TextView>(R.id.table_status_tv)
                        .setText(DateUtil.formatTime(status) + " 预订")
                }
            }
            // Set last so every suffix appended above is included.
            itemView.findViewById<TextView>(R.id.table_name_tv).text = building.toString()

        }
    }

    /**
     * An urgent dish status wins over the table status: white text and the urgent fill are used
     * whatever tableInStatus is. Otherwise the table status picks the colours and label, and
     * createStatusBackground builds the fill. Every branch sets all four text colours, the divider
     * and the label, because a reused view still carries the previous table's styling.
     */
    private fun applyStatusColors(
        status: DishesStatus?,
        view: View,
        tableInStatus: TableInStatus
    ) {
        // 判断是否为加急状态
        if (status != null && status === DishesStatus.UrgentProduction) {
            // 设置加急状态的文字颜色
            view.findViewById<TextView>(R.id.table_name_tv)
                .setTextColor(AndroidUtil.getColor(R.color.white))
            view.findViewById<TextView>(R.id.table_pass_time_tv)
                .setTextColor(AndroidUtil.getColor(R.color.white))
            view.findViewById<TextView>(R.id.table_people_cnt_tv)
                .setTextColor(AndroidUtil.getColor(R.color.white))
            view.findViewById<TextView>(R.id.table_status_tv)
                .setTextColor(AndroidUtil.getColor(R.color.white))
            view.findViewById<View>(R.id.table_dv)
                .setBackgroundColor(AndroidUtil.getColor(R.color.chineseFoodTableItemWhiteDv))
            // 更新状态为加急生产
            val firstBottom = view.findViewById<TextView>(R.id.table_status_tv)
            // The urgent label replaces any status label, so the table status is not shown while
            // dishes are urgent.
            firstBottom.text = AndroidUtil.getString(R.string.urgent_production)
            // 设置背景颜色
            val drawable = GradientDrawable()
            // A new drawable with 2dp corners and no stroke, so no border from a previous status
            // remains on the reused view.
            drawable.setShape(GradientDrawable.RECTANGLE)
            drawable.setCornerRadius(AndroidUtil.dpToPx(2f))
            drawable.setColor(AndroidUtil.getColor(R.color.chineseFoodDishesUrgentProduction))
            view.setBackground(drawable)
        } else {
            // 普通状态的处理
            when (tableInStatus) {
                // Idle table: gray text with the status label in the main colour and a blue
                // divider.
                TableInStatus.Normal -> {
                    view.findViewById<TextView>(R.id.table_name_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.gray02))
                    view.findViewById<TextView>(R.id.table_pass_time_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.gray02))
                    view.findViewById<TextView>(R.id.table_people_cnt_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.gray02))
                    view.findViewById<TextView>(R.id.table_status_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.mainColor))
                    view.findViewById<View>(R.id.table_dv)
                        .setBackgroundColor(AndroidUtil.getColor(R.color.chineseFoodTableItemBlueDv))

                    val firstBottom = view.findViewById<TextView>(R.id.table_status_tv)
                    firstBottom.text = AndroidUtil.getString(R.string.chinese_food_table_status_leisure)
                }

                // BookedUp, Ordered, Paid and PartialPaid share white text and the white divider;
                // only the label string differs between them.
                TableInStatus.BookedUp -> {
                    view.findViewById<TextView>(R.id.table_name_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<TextView>(R.id.table_pass_time_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<TextView>(R.id.table_people_cnt_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<TextView>(R.id.table_status_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<View>(R.id.table_dv)
                        .setBackgroundColor(AndroidUtil.getColor(R.color.chineseFoodTableItemWhiteDv))

                    val firstBottom = view.findViewById<TextView>(R.id.table_status_tv)
                    firstBottom.text = AndroidUtil.getString(R.string.chinese_food_table_status_not_order)
                }

                TableInStatus.Ordered -> {
                    view.findViewById<TextView>(R.id.table_name_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<TextView>(R.id.table_pass_time_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<TextView>(R.id.table_people_cnt_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<TextView>(R.id.table_status_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<View>(R.id.table_dv)
                        .setBackgroundColor(AndroidUtil.getColor(R.color.chineseFoodTableItemWhiteDv))

                    val firstBottom = view.findViewById<TextView>(R.id.table_status_tv)
                    firstBottom.text = AndroidUtil.getString(R.string.chinese_food_table_status_ordered)
                }

                TableInStatus.Paid -> {
                    view.findViewById<TextView>(R.id.table_name_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<TextView>(R.id.table_pass_time_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<TextView>(R.id.table_people_cnt_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<TextView>(R.id.table_status_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<View>(R.id.table_dv)
                        .setBackgroundColor(AndroidUtil.getColor(R.color.chineseFoodTableItemWhiteDv))

                    val firstBottom = view.findViewById<TextView>(R.id.table_status_tv)
                    firstBottom.text = AndroidUtil.getString(R.string.chinese_food_table_status_paid)
                }

                TableInStatus.PartialPaid -> {
                    view.findViewById<TextView>(R.id.table_name_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<TextView>(R.id.table_pass_time_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<TextView>(R.id.table_people_cnt_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<TextView>(R.id.table_status_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.white))
                    view.findViewById<View>(R.id.table_dv)
                        .setBackgroundColor(AndroidUtil.getColor(R.color.chineseFoodTableItemWhiteDv))

                    val firstBottom = view.findViewById<TextView>(R.id.table_status_tv)
                    firstBottom.text = AndroidUtil.getString(R.string.chinese_food_table_status_partial_paid)
                }

                // Waiting to be cleared: everything gray, including the status label, with a gray
                // divider.
                TableInStatus.ToBeCleared -> {
                    view.findViewById<TextView>(R.id.table_name_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.gray02))
                    view.findViewById<TextView>(R.id.table_pass_time_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.gray02))
                    view.findViewById<TextView>(R.id.table_people_cnt_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.gray02))
                    view.findViewById<TextView>(R.id.table_status_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.gray02))
                    view.findViewById<View>(R.id.table_dv)
                        .setBackgroundColor(AndroidUtil.getColor(R.color.chineseFoodTableItemGrayDv))

                    val firstBottom = view.findViewById<TextView>(R.id.table_status_tv)
                    firstBottom.text = AndroidUtil.getString(R.string.chinese_food_table_status_tobecleared)
                }

                else -> {
                    // Any other status is styled exactly like Normal, including the idle label.
                    view.findViewById<TextView>(R.id.table_name_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.gray02))
                    view.findViewById<TextView>(R.id.table_pass_time_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.gray02))
                    view.findViewById<TextView>(R.id.table_people_cnt_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.gray02))
                    view.findViewById<TextView>(R.id.table_status_tv)
                        .setTextColor(AndroidUtil.getColor(R.color.mainColor))
                    view.findViewById<View>(R.id.table_dv)
                        .setBackgroundColor(AndroidUtil.getColor(R.color.chineseFoodTableItemBlueDv))

                    val firstBottom = view.findViewById<TextView>(R.id.table_status_tv)
                    firstBottom.text = AndroidUtil.getString(R.string.chinese_food_table_status_leisure)
                }
            }

            // 设置普通状态的背景
            val statusBackground = createStatusBackground(tableInStatus)
            // Only the non-urgent path reaches here; the urgent path has already set its own
            // background.
            view.setBackground(statusBackground)
        }
    }


    /** 创建普通状态背景  */
    private fun createStatusBackground(tableInStatus: TableInStatus): GradientDrawable {
        // A new drawable is built on every call, so stroke and fill never carry over from another
        // status; all cases share the 2dp corner radius.
        val drawable = GradientDrawable()
        drawable.setShape(GradientDrawable.RECTANGLE)
        drawable.setCornerRadius(AndroidUtil.dpToPx(2f))

        when (tableInStatus) {
            // Idle: 1dp light border plus the normal fill. toInt drops the fraction of the
            // converted width, so 1.5 becomes 1.
            TableInStatus.Normal -> {
                // 空闲状态
                drawable.setStroke(
                    AndroidUtil.dpToPx(1f).toInt(),
                    AndroidUtil.getColor(R.color.mainColorLight2)
                )
                drawable.setColor(AndroidUtil.getColor(R.color.chineseFoodTableItemNormal))
            }

            // Statuses without a stroke get a fill only.
            TableInStatus.BookedUp -> {
                // 未下单
                drawable.setColor(AndroidUtil.getColor(R.color.chineseFoodTableItemBookedUp))
            }

            TableInStatus.Ordered -> {
                // 已下单
                drawable.setColor(AndroidUtil.getColor(R.color.chineseFoodTableItemOrdered))
            }

            // Paid and PartialPaid use the same fill colour; only their labels in
            // applyStatusColors tell them apart.
            TableInStatus.Paid -> {
                // 已结账完成
                drawable.setColor(AndroidUtil.getColor(R.color.chineseFoodTableItemPaid))
            }

            TableInStatus.PartialPaid -> {
                // 已部分结账
                drawable.setColor(AndroidUtil.getColor(R.color.chineseFoodTableItemPaid))
            }

            // Waiting to be cleared gets a gray border as well as its own fill.
            TableInStatus.ToBeCleared -> {
                // 待清理状态
                drawable.setStroke(
                    AndroidUtil.dpToPx(1f).toInt(),
                    AndroidUtil.getColor(R.color.gray05)
                )
                drawable.setColor(AndroidUtil.getColor(R.color.chineseFoodTableItemToBeCleared))
            }

            else -> {
                // 默认显示为空闲状态
                drawable.setStroke(
                    AndroidUtil.dpToPx(1f).toInt(),
                    AndroidUtil.getColor(R.color.mainColorLight2)
                )
                drawable.setColor(AndroidUtil.getColor(R.color.chineseFoodTableItemNormal))
            }
        }

        return drawable
    }

    //更新选中图标状态
    private fun updateCheckIconState(checkIV: ImageView, table: SdkRestaurantTable) {
        // The tick is shown only while exchanging or combining tables. Image and activated state
        // are both set on every bind so a reused view never keeps another table's tick.
        if (mode == TableOperateMode.ExchangeTable || mode == TableOperateMode.CombineTable) {
            checkIV.setVisibility(View.VISIBLE)
            if (isTableSelected(table)) {
                checkIV.setImageResource(R.drawable.ic_tick_gray)
                checkIV.setActivated(true)
            } else {
                checkIV.setImageResource(R.drawable.transparent_bg)
                checkIV.setActivated(false)
            }
        } else {
            checkIV.setVisibility(View.GONE)
        }
    }

    //更新金额信息
    private fun updateAmount(totalAmountTv: TextView, tableStatus: TableStatus) {
        // A pending order uid of zero or below means there is no order, and the total is hidden.
        // Otherwise the order is read from PendingOrderDao during binding, once per bound card.
        if (tableStatus.getPendingOrderUid() > 0L) {
            val orderUid: Long = tableStatus.getPendingOrderUid()
            val orderList: List<PendingOrder> = PendingOrderDao.getInstance()
                .queryOrders("uid=?", arrayOf<String?>(orderUid.toString()))
            // With no matching row the total is hidden. With several rows only the first is shown,
            // as the currency symbol followed by MoneyFormatter's text for its total.
            if (orderList.size > 0) {
                val amount: String? = AppConstants.currencySymbol + MoneyFormatter.format(orderList.get(0).getTotalAmount())
                totalAmountTv.setText(amount)
                totalAmountTv.setVisibility(View.VISIBLE)
            } else {
                totalAmountTv.setVisibility(View.GONE)
            }
        } else {
            totalAmountTv.setVisibility(View.GONE)
        }
    }

    /**
     * A table counts as selected only when both its uid and its table status uid match a selected
     * entry. A table with no status is never selected; e.g. table 7 with status 30 does not match
     * a selected table 7 whose status is 31.
     */
    private fun isTableSelected(table: SdkRestaurantTable): Boolean {
        if (ListUtils.isNotEmpty(selectedTables)) {
            // The !! relies on ListUtils.isNotEmpty having rejected a null list on the line above.
            for (t in selectedTables!!) {
                if (table.getUid() == t.getUid()) {
                    if (table.getTableStatus() != null && t.getTableStatus() != null) {
                        if (table.getTableStatus().getUid() == t.getTableStatus().getUid()) {
                            return true
                        }
                    }
                }
            }
        }
        // Reached when the selection is empty or nothing matches, so the tick stays hidden.
        return false
    }
}
