/*
 * Renders an expandable list of restaurant order batches: each map entry becomes one group, and
 * its list of ChineseFoodGroupOrderItem entries become that group's children. Group and child
 * positions are turned back into data on every bind by taking the map key at that position in the
 * map's iteration order, so groups follow the order of the supplied map. GroupHolder builds a
 * header from the first item's batch, with its creation time and first guider. ChildHolder draws
 * either a single product or a combo, and combos nest a ComboProductAdapter. Both holders share
 * bindTags, bindRemark and applyDishesStatus, so single and combo rows are styled the same way.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.BaseExpandableListAdapter
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.AppConstants
import cn.valririo.www.hostclient.objects.DishesStatus
import cn.valririo.www.hostclient.objects.PendingOrderItem
import app.log.Logger
import cn.valririo.www.mo.SdkSaleGuider
import app.util.DateUtil
import app.json.JsonHelper
import app.util.ListUtils
import app.util.NumberUtils
import cn.valririo.www.view.NonScrollListView
import cn.valririo.www.view.PredicateLayout
import com.google.gson.reflect.TypeToken
import java.math.BigDecimal

/**
 * 餐饮订单信息
 * 批次号的订单详情列表
 */
class ChineseFoodOrderDetailAdapter(val mContext: Context, val mOrderMap: Map<Long, List<ChineseFoodGroupOrderItem>>) :
        BaseExpandableListAdapter() {

    /**
     * One group per map key; an empty map gives an expandable list with no rows.
     */
    override fun getGroupCount(): Int {
        return mOrderMap.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    /**
     * Ids are plain positions and are not tied to the data, which matches hasStableIds returning
     * false.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {

        return false
    }

    /**
     * Recycles convertView through its tag so that a GroupHolder is created only when a new header
     * view is inflated; every call then rebinds the title for the given position.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView

        val groupHolder: GroupHolder

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_chinese_food_order_detail_title, parent, false)
            groupHolder = GroupHolder(convertView!!)
            convertView.tag = groupHolder
        } else {
            groupHolder = convertView.tag as GroupHolder
        }

        groupHolder.bindGroupTitle(groupPosition)
        return convertView
    }

    /**
     * Finds the group's list by taking the key at groupPosition in the map's iteration order, the
     * same lookup the holders use, so counts and bound rows stay aligned.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        val groupOrderItems = mOrderMap.getValue(mOrderMap.keys.elementAt(groupPosition))
        return groupOrderItems.size
    }

    /**
     * Uses the same recycling pattern as getGroupView; a reused view may still show data from an
     * earlier row, so bindChild must reset every optional view.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?,
                              parent: ViewGroup?): View? {
        var convertView = convertView
        val childHolder: ChildHolder

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_chinese_food_order_detail_product, parent, false)
            childHolder = ChildHolder(convertView!!)
            convertView.tag = childHolder
        } else {
            childHolder = convertView.tag as ChildHolder
        }

        childHolder.bindChild(groupPosition, childPosition)

        return convertView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Builds one label per product attribute. A null discountPrice counts as zero, and only a
     * non-zero price is appended after the currency symbol. For example, attribute "Large" with
     * price 3 gives "Large <symbol>3", while a price of 0 or null gives just "Large". With no
     * attributes the tag layout is hidden.
     */
    private fun bindTags(pendingOrderItem: PendingOrderItem, tagFl: PredicateLayout) {
        val productAttrs = pendingOrderItem.productAttributes

        if (ListUtils.isNotEmpty(productAttrs)) {
            val tags = ArrayList<String>()
            for (productAttr in productAttrs) {
                var discount: BigDecimal? = productAttr.discountPrice
                if (discount == null) {
                    discount = BigDecimal.ZERO
                }

                val sb = StringBuilder(32)
                sb.append(productAttr.attributeName)

                if (discount!!.compareTo(BigDecimal.ZERO) != 0) {
                    sb.append(" ").append(AppConstants.currencySymbol).append(productAttr.discountPrice)
                }
                tags.add(sb.toString())
            }

            tagFl.visibility = View.VISIBLE
            // Clears old tags first because recycled rows would otherwise keep the tags of a
            // previous product as well as the new ones.
            tagFl.removeAllViews()
            var tagView: View
            var tagTv: TextView
            for (s in tags) {
                tagView = LayoutInflater.from(mContext).inflate(R.layout.adapter_chinese_food_pop_shopping_car_tag, null)
                tagTv = tagView.findViewById(R.id.tag_tv)
                tagTv.text = s
                tagFl.addView(tagView)
            }

        } else {
            tagFl.visibility = View.GONE
        }
    }

    /**
     * Shows the product_remark string followed by the remark text; a null or empty remark hides
     * the view, so a recycled row never keeps an old remark.
     */
    private fun bindRemark(remark: String?, remarkTv: TextView) {
        if (!remark.isNullOrEmpty()) {
            remarkTv.visibility = View.VISIBLE
            remarkTv.text = AndroidUtil.getString(R.string.product_remark) + remark
        } else {
            remarkTv.visibility = View.GONE
        }
    }

    /**
     * Sets the background, dot stroke and text colour from one colour pair per status, and sets a
     * fixed label. ServeOfFood, UrgentProduction and DelayedProduction each have their own
     * colours; every other status falls back to the normal colours.
     */
    private fun applyDishesStatus(dishesStatusLl: LinearLayout, dishesDot: View, dishesStatusTv: TextView, dishesStatus: DishesStatus) {
        when (dishesStatus) {
            DishesStatus.ServeOfFood -> {
                AndroidUtil.setBackgroundColors(dishesStatusLl, AndroidUtil.getColor(R.color.chineseFoodDishesServeOfFoodSolid), AndroidUtil.getColor(R.color.chineseFoodDishesServeOfFood))
                AndroidUtil.setStrokeColor(dishesDot, AndroidUtil.getColor(R.color.chineseFoodDishesServeOfFood))
                dishesStatusTv.setTextColor(AndroidUtil.getColor(R.color.chineseFoodDishesServeOfFood))
                dishesStatusTv.text = "完成"
            }
            DishesStatus.UrgentProduction -> {
                AndroidUtil.setBackgroundColors(dishesStatusLl, AndroidUtil.getColor(R.color.chineseFoodDishesUrgentProductionSolid), AndroidUtil.getColor(R.color.chineseFoodDishesUrgentProduction))
                AndroidUtil.setStrokeColor(dishesDot, AndroidUtil.getColor(R.color.chineseFoodDishesUrgentProduction))
                dishesStatusTv.setTextColor(AndroidUtil.getColor(R.color.chineseFoodDishesUrgentProduction))
                dishesStatusTv.text = "催菜"
            }
            DishesStatus.DelayedProduction -> {
                AndroidUtil.setBackgroundColors(dishesStatusLl, AndroidUtil.getColor(R.color.chineseFoodDishesDelayedProductionSolid), AndroidUtil.getColor(R.color.chineseFoodDishesDelayedProduction))
                AndroidUtil.setStrokeColor(dishesDot, AndroidUtil.getColor(R.color.chineseFoodDishesDelayedProduction))
                dishesStatusTv.setTextColor(AndroidUtil.getColor(R.color.chineseFoodDishesDelayedProduction))
                dishesStatusTv.text = "挂起"
            }
            else -> {
                AndroidUtil.setBackgroundColors(dishesStatusLl, AndroidUtil.getColor(R.color.chineseFoodDishesNormalSolid), AndroidUtil.getColor(R.color.chineseFoodDishesNormal))
                AndroidUtil.setStrokeColor(dishesDot, AndroidUtil.getColor(R.color.chineseFoodDishesNormal))
                dishesStatusTv.setTextColor(AndroidUtil.getColor(R.color.chineseFoodDishesNormal))
                dishesStatusTv.text = "叫起"
            }
        }
    }

    /**
     * Binds a group header. It reads only the first item of the group, so each group list must be
     * non-empty, and all its items are taken to share the same orderBatch.
     */
    internal inner class GroupHolder(private val itemView: View) {
        fun bindGroupTitle(position: Int) {
            val groupOrderItems = mOrderMap.getValue(mOrderMap.keys.elementAt(position))
            val orderBatch = groupOrderItems[0].orderBatch

            Logger.log("chl", "====== group position =", position, "====groupOrderItems size==", groupOrderItems.size)

            //服务员
            var guiderStr = "无"
            if ((orderBatch.guiders == null || orderBatch.guiders == "null")) {
                guiderStr = "无"
            } else {
                // guiders holds a JSON array of SdkSaleGuider objects; only the first guider's
                // name is shown even if there are several.
                val type = object : TypeToken<ArrayList<SdkSaleGuider>>() {}.type
                val guiders: ArrayList<SdkSaleGuider> = JsonHelper.getInstance().fromJson(orderBatch.guiders, type)
                if (guiders.size > 0) {
                    guiderStr = guiders[0].guiderName
                }
            }

            val date = DateUtil.formatDate(orderBatch.createdDateTime)
            val fm: String

            // The initial order of a table and later add-on batches use different title templates.
            // Both are filled with the formatted creation time and the guider label.
            if (orderBatch.isInitialOrder) {
                fm = AndroidUtil.getString(R.string.chinese_food_order_title, date, guiderStr)
            } else {
                fm = AndroidUtil.getString(R.string.chinese_food_add_order_title, date, guiderStr)
            }

            val infoTv = itemView.findViewById<TextView>(R.id.info_tv)
            infoTv.text = fm
        }
    }

    /**
     * Binds one child row. A non-null pendingOrderItem means a single product; otherwise the row
     * stands for a combo built from combPendingOrderItems.
     */
    internal inner class ChildHolder(private val itemView: View) {
        fun bindChild(groupPosition: Int, childPosition: Int) {
            val groupOrderItems = mOrderMap.getValue(mOrderMap.keys.elementAt(groupPosition))
            val groupOrder = groupOrderItems[childPosition]
            val pendingOrderItem = groupOrder.pendingOrderItem
            if (pendingOrderItem != null) {
                val nameTv = itemView.findViewById<TextView>(R.id.name_tv)
                nameTv.text = pendingOrderItem.productName

                val pluNumTv = itemView.findViewById<TextView>(R.id.plu_num_tv)
                pluNumTv.text = NumberUtils.format(pendingOrderItem.quantity)


                val tagPl = itemView.findViewById<PredicateLayout>(R.id.plu_tag_pl)
                bindTags(pendingOrderItem, tagPl)

                val remark = pendingOrderItem.remark
                val remarkTv = itemView.findViewById<TextView>(R.id.plu_remark_tv)
                bindRemark(remark, remarkTv)

                // The single-product branch hides the combo area and detaches its adapter, because
                // this view may have shown a combo before it was recycled.
                itemView.findViewById<LinearLayout>(R.id.ext_ll).visibility = View.GONE
                itemView.findViewById<NonScrollListView>(R.id.group_product_ls).visibility = View.GONE
                itemView.findViewById<NonScrollListView>(R.id.group_product_ls).adapter = null

                //此商品不显示菜品状态
                if (pendingOrderItem.productUid == 999912388869479999L) {
                    itemView.findViewById<LinearLayout>(R.id.dishes_status_ll).visibility = View.GONE
                } else {
                    itemView.findViewById<LinearLayout>(R.id.dishes_status_ll).visibility = View.VISIBLE
                    applyDishesStatus(itemView.findViewById<LinearLayout>(R.id.dishes_status_ll), itemView.findViewById<View>(R.id.dishes_dot_v), itemView.findViewById<TextView>(R.id.dishes_status_tv), pendingOrderItem.dishesStatus)
                }
            } else {
                // In the combo branch combPendingOrderItems must be non-null and non-empty. Its
                // first element supplies the combo's group name, group quantity and dishes status
                // for the whole row.
                val groupPendingOrderItems = groupOrder.combPendingOrderItems!!
                val groupPendingOrderItem = groupPendingOrderItems[0]

                val nameTv = itemView.findViewById<TextView>(R.id.name_tv)
                nameTv.text = groupPendingOrderItem.promotionComboGroupName

                val pluNumTv = itemView.findViewById<TextView>(R.id.plu_num_tv)
                pluNumTv.text = NumberUtils.format(groupPendingOrderItem.promotionComboGroupQuantity)

                val tagPl = itemView.findViewById<PredicateLayout>(R.id.plu_tag_pl)
                // The combo row hides its own tags and remark, since each member's tags and remark
                // are drawn inside the nested list instead.
                tagPl.visibility = View.GONE

                val remarkTv = itemView.findViewById<TextView>(R.id.plu_remark_tv)
                remarkTv.visibility = View.GONE

                itemView.findViewById<LinearLayout>(R.id.dishes_status_ll).visibility = View.VISIBLE
                applyDishesStatus(itemView.findViewById<LinearLayout>(R.id.dishes_status_ll), itemView.findViewById<View>(R.id.dishes_dot_v), itemView.findViewById<TextView>(R.id.dishes_status_tv), groupPendingOrderItem.dishesStatus)

                itemView.findViewById<LinearLayout>(R.id.ext_ll).visibility = View.VISIBLE
                itemView.findViewById<NonScrollListView>(R.id.group_product_ls).visibility = View.VISIBLE
                // A new ComboProductAdapter is attached on every bind, so the nested list always
                // matches the current combo even after recycling.
                itemView.findViewById<NonScrollListView>(R.id.group_product_ls).adapter = ComboProductAdapter(groupOrder.combPendingOrderItems)
            }
        }
    }

    /**
     * Lists the members of one combo inside the NonScrollListView of a child row, using the same
     * recycling pattern as the outer adapter.
     */
    internal inner class ComboProductAdapter(private val pendingOrderItems: List<PendingOrderItem>) : BaseAdapter() {

        override fun getCount(): Int {
            return pendingOrderItems.size
        }

        override fun getItem(position: Int): Any {
            return pendingOrderItems[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Creates a ProductHolder only for newly inflated views and rebinds the member at this
         * position on every call.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ProductHolder

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_chinese_food_pop_shopping_car_combo_product, parent, false)
                holder = ProductHolder(convertView!!)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ProductHolder
            }

            holder.bindComboProduct(pendingOrderItems[position])

            return convertView
        }

        /**
         * Binds a single combo member. It reuses the outer adapter's bindTags and bindRemark so
         * that members look like single products.
         */
        internal inner class ProductHolder(private val itemView: View) {
            fun bindComboProduct(pendingOrderItem: PendingOrderItem) {
                val nameTv = itemView.findViewById<TextView>(R.id.plu_name_tv)
                nameTv.text = pendingOrderItem.productName

                // The quantity is prefixed with "x", so a formatted quantity of 2 appears as "x2".
                val quantity = "x" + NumberUtils.format(pendingOrderItem.quantity)
                val numTv = itemView.findViewById<TextView>(R.id.plu_num_tv)
                numTv.text = quantity

                val tagFl = itemView.findViewById<PredicateLayout>(R.id.plu_tag_pl)
                bindTags(pendingOrderItem, tagFl)

                val remark = pendingOrderItem.remark
                val remarkTv = itemView.findViewById<TextView>(R.id.plu_remark_tv)
                bindRemark(remark, remarkTv)
            }

        }
    }
}
