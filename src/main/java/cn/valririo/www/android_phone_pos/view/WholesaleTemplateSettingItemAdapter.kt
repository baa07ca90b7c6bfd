/*
 * Shows the entries of a print template as a reorderable list in which each row can be switched on
 * or off and, depending on its key, carries an editable column width, a free-text remark or a code
 * image. The adapter edits the WholesalePrintTemplateItem objects of the list it was given in
 * place: row taps flip flag, the width and remark fields write back through text watchers, and
 * drags reorder the list itself, so the caller reads the result from that same list. Each bind
 * resets a recycled row, detaches the watchers left by its previous item, chooses a label and
 * optional section from the item's key, and attaches new watchers only after the fields are
 * filled. Width edits are reported through WidthUpdateListener and taps on the image area through
 * ImageClickListener, both optional.
 */
package cn.valririo.www.android_phone_pos.view

import android.content.Context
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import cn.valririo.www.android_phone_pos.newWholesale.R.id.code_image_ll
import cn.valririo.www.android_phone_pos.newWholesale.R.id.code_iv
import cn.valririo.www.android_phone_pos.newWholesale.R.id.custom_et
import cn.valririo.www.android_phone_pos.newWholesale.R.id.custom_rl
import cn.valririo.www.android_phone_pos.newWholesale.R.id.item_cb
import cn.valririo.www.android_phone_pos.newWholesale.R.id.item_ll
import cn.valririo.www.android_phone_pos.newWholesale.R.id.width_et
import cn.valririo.www.android_phone_pos.newWholesale.R.id.width_rl
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.util.ImagePathUtil
import app.util.NumberUtils as MoneyFormatter
import cn.valririo.www.vo.WholesalePrintTemplateItem

import com.android.volley.toolbox.NetworkImageView

import java.math.BigDecimal

/**
 * items may be null, in which case the list shows no rows and drags do nothing; when present, the
 * adapter changes its order and the fields of its elements directly rather than working on a copy.
 */
class WholesaleTemplateSettingItemAdapter(private val context: Context, val items: ArrayList<WholesalePrintTemplateItem>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchCallBack.ItemTouchListener {

    /**
     * Each slot holds at most one listener, replaced by its setter; until one is set, width edits
     * still update the item but no one is notified, and taps on the image area do nothing.
     */
    private var widthUpdateListener: WidthUpdateListener? = null
    private var imageClickListener: ImageClickListener? = null


    /**
     * A listener set after edits have happened gets no calls for those earlier edits; calling
     * again replaces the previous listener.
     */
    fun setWidthUpdateListener(widthUpdateListener: WidthUpdateListener) {
        this.widthUpdateListener = widthUpdateListener
    }

    /**
     * The listener receives the row's position at tap time, so it can look the item up in items
     * itself.
     */
    fun setImageClickListener(imageClickListener: ImageClickListener) {
        this.imageClickListener = imageClickListener
    }

    /**
     * Every row inflates the same layout whatever its key; the per-key differences come from bind
     * showing or hiding sections, so viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.wholesale_adapter_template_setting_item,
                parent,
                false
            )
        )
    }

    /**
     * Zero on a null list, which is also what keeps the non-null assertions in bind and in the
     * click handlers from being reached without a list.
     */
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Both click handlers are installed again on every bind, replacing the previous ones, and they
     * read the holder's position when the tap happens rather than capturing position, so a row
     * moved by a drag still acts on its current element.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(position)

        holder.itemView.findViewById<LinearLayout>(item_ll).setOnClickListener {
            val pos = holder.adapterPosition
            // NO_POSITION is returned while the row is being removed or the adapter is between
            // updates; ignoring the tap avoids indexing the list with -1.
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            // The flag works as a two-state toggle: 1 becomes 0, and any other value, whether 0 or
            // something like 2, becomes 1.
            if (items!![pos].flag == 1) {
                items[pos].flag = 0
            } else {
                items[pos].flag = 1
            }
            // Rebinding the row is what updates the checkbox, since bind sets isChecked from flag;
            // the handler itself never touches the checkbox.
            notifyItemChanged(pos)
        }

        holder.itemView.findViewById<LinearLayout>(code_image_ll).setOnClickListener {
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            // Only reports the position; choosing or replacing the image and refreshing the row
            // are left to the listener.
            imageClickListener?.onImageClick(pos)
        }
    }

    /**
     * Inner so it can read items and the adapter's listeners; all filling of row views happens in
     * its bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * These remember the watchers this holder attached during its last bind, so the next bind
         * can detach them before the row is filled for another item; otherwise an old watcher,
         * still holding the previous item, would copy the new item's text into the previous item.
         */
        private var boundWidthWatcher: TextWatcher? = null
        private var boundRemarkWatcher: TextWatcher? = null

        fun bind(position: Int) {
            val item = items!![position]
            // Detached before any setText below, because setText on custom_et would otherwise run
            // the old watcher and overwrite the previous item's attribute with the new item's
            // text.
            boundRemarkWatcher?.let { itemView.findViewById<EditText>(custom_et).removeTextChangedListener(it) }
            boundRemarkWatcher = null
            // Only a flag of exactly 1 shows as checked.
            itemView.findViewById<CheckBox>(item_cb).isChecked = (item.flag == 1)
            // A recycled row may still show the sections of the item it held before, so all three
            // optional sections start hidden and the key's branch turns on at most one of them.
            itemView.findViewById<RelativeLayout>(custom_rl).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(width_rl).visibility = View.GONE
            itemView.findViewById<LinearLayout>(code_image_ll).visibility = View.GONE
            // Built anew on each bind so it captures this bind's item rather than whichever item
            // the holder showed earlier.
            val widthWatcher = object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    // Each keystroke stores the parse of the full field text into item.width, so
                    // the item always holds the value of what is currently shown rather than a
                    // value committed once editing ends.
                    item.width = MoneyFormatter.str2Decimal(itemView.findViewById<EditText>(width_et).text.toString())
                    widthUpdateListener?.onWidthChanged()

                }
            }
            // The previous bind's width watcher may still be attached if the field had focus when
            // the row was rebound; removing it here, before setText in the branches below, keeps
            // that old item's width from being overwritten by the new item's value.
            boundWidthWatcher?.let { itemView.findViewById<EditText>(width_et).removeTextChangedListener(it) }
            boundWidthWatcher = widthWatcher
            // The watcher is attached only while the field has focus, so programmatic setText
            // calls during bind do not count as edits and do not fire onWidthChanged; the listener
            // is replaced on each bind so focus changes always add or remove the current item's
            // watcher.
            itemView.findViewById<EditText>(width_et).onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        itemView.findViewById<EditText>(width_et).addTextChangedListener(widthWatcher)
                    } else {
                        itemView.findViewById<EditText>(width_et).removeTextChangedListener(widthWatcher)
                    }
                }
            // The key decides the label and which optional section appears: a width field, a
            // remark field or a code image. Keys with no section only get a label, and a key
            // matched by no branch keeps the label from the row's previous use with all sections
            // hidden.
            when (item.item) {
                "productName" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "商品名"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    // setText runs while no width watcher is attached, by the focus rule above, so
                    // filling the field is not treated as a user edit.
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "unit" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "单位"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "purchaseUnit" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "单位"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "price" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "单价"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "retailPrice" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "零售价"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "amount" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "金额"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "quantity" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "数量"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "rowNum" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "行号"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "goodsNo" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "货号"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "specification" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "规格"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "brand" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "品牌"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "barcode" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "条码"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "conversionRelation" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "换算关系"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "totalAmount" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "应收金额"
                }
                "remark" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "备注"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "customRemark" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "自定义备注"
                    itemView.findViewById<RelativeLayout>(custom_rl).visibility = View.VISIBLE
                    // Moving the cursor to the end makes typing append to the stored remark.
                    itemView.findViewById<EditText>(custom_et).setText(item.attribute)
                    itemView.findViewById<EditText>(custom_et).setSelection(itemView.findViewById<EditText>(custom_et).length())
                    // Added after setText so loading the stored remark does not write it back; the
                    // watcher is kept in boundRemarkWatcher so the next bind can remove it.
                    itemView.findViewById<EditText>(custom_et).addTextChangedListener(CustomRemarkWatcher(item).also { boundRemarkWatcher = it })
                }
                "orderNo" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "订单号"
                }
                "orderStaff" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "开单员"
                }
                "orderTime" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "下单时间"
                }
                "printTime" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "打印时间"
                }
                "customerName" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "客户名称"
                }
                "customerTel" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "客户电话"
                }
                "customerAddress" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "客户地址"
                }
                "customerRemark" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "客户备注"
                }
                "supplierName" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "供应商名称"
                }
                "supplierTel" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "供应商电话"
                }
                "supplierAddress" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "供应商地址"
                }
                "customRemark1" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "自定义备注1"
                    itemView.findViewById<RelativeLayout>(custom_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(custom_et).setText(item.attribute)
                    itemView.findViewById<EditText>(custom_et).setSelection(itemView.findViewById<EditText>(custom_et).length())
                    // Same pattern as customRemark, with its own watcher class that writes to the
                    // same attribute field.
                    itemView.findViewById<EditText>(custom_et).addTextChangedListener(CustomRemark1Watcher(item).also { boundRemarkWatcher = it })
                }
                "customRemark2" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "自定义备注2"
                    itemView.findViewById<RelativeLayout>(custom_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(custom_et).setText(item.attribute)
                    itemView.findViewById<EditText>(custom_et).setSelection(itemView.findViewById<EditText>(custom_et).length())
                    itemView.findViewById<EditText>(custom_et).addTextChangedListener(CustomRemark2Watcher(item).also { boundRemarkWatcher = it })
                }
                "storageWareHouse" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "入库仓"
                }
                "orderRemark" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "订单备注"
                }
                "purchasePrice" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "进价"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "storeCode" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "商城码"
                    // Image rows reuse code_iv; loadItemImage picks between a local file and a
                    // remote path from the item's width and attribute.
                    itemView.findViewById<LinearLayout>(code_image_ll).visibility = View.VISIBLE
                    loadItemImage(item, itemView.findViewById(code_iv))
                }
                "paymentCode" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "收款码"
                    itemView.findViewById<LinearLayout>(code_image_ll).visibility = View.VISIBLE
                    loadItemImage(item, itemView.findViewById(code_iv))
                }
                "customerSignature" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "客户签名"
                }
                "agentSignature" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "经办人签字"
                }
                "realPayAmount" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "实付金额"
                }
                "debtAmount" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "总欠款"
                }
                "originalAmount" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "合计"
                }
                "originalAmountCapital" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "合计金额大写"
                }
                "payableAmountCapital" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "应付金额大写"
                }
                "purchaseProductName" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "商品名"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "purchaseAmount" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "金额"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "purchaseBarcode" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "条码"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "purchaseTime" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "制单时间"
                }
                "purchasePrintTime" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "打印时间"
                }
                "originator" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "制单人"
                }
                "discountAmount" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "优惠金额"
                }
                "payableAmount" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "应付金额"
                }
                "receivedAmount" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "实收金额"
                }
                "totalDebtAmount" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "总欠款"
                }
                "purchaseOrderNo" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "订单号"
                }
                "purchaseTotalQuantity" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "合计数量"
                }
                "totalQuantity" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "合计数量"
                }
                "purchaseQuantity" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "数量"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "purchaseSpecification" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "规格"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "purchaseOrderRemark" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "订单备注"
                }
                "purchaseOriginalAmount" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "合计"
                }
                "purchaseDebtAmount" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "本单欠款"
                }
                "purchaseConversionRelation" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "换算关系"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "merchantWxCode" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "商家微信码"
                    itemView.findViewById<LinearLayout>(code_image_ll).visibility = View.VISIBLE
                    loadItemImage(item, itemView.findViewById(code_iv))
                }
                "purchaseRowNum" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "行号"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
                "purchaseGoodsNo" -> {
                    itemView.findViewById<CheckBox>(item_cb).text = "货号"
                    itemView.findViewById<RelativeLayout>(width_rl).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(width_et).setText(MoneyFormatter.formatDecimal(item.width))
                }
            }
            // When a row is rebound while its width field keeps focus, no focus change fires, so
            // the new watcher is attached here directly; coming after all setText calls, it does
            // not report the fill above as an edit.
            if (itemView.findViewById<EditText>(width_et).hasFocus()) {
                itemView.findViewById<EditText>(width_et).addTextChangedListener(widthWatcher)
            }
        }
    }

    // A positive width means the attribute is a local image file; otherwise it is a remote image path.
    private fun loadItemImage(item: WholesalePrintTemplateItem, view: NetworkImageView) {
        // With an empty attribute nothing is loaded, and the view is cleared.
        if (!TextUtils.isEmpty(item.attribute)) {
            // Image rows show no width field, so the width value here only picks the source and
            // never sets a column size.
            if (item.width > BigDecimal.ZERO) {
                view.setLocalImage(true)

                val options = BitmapFactory.Options()
                // Decodes at a quarter of each dimension, a sixteenth of the pixels: a 2000 × 1200
                // file becomes a 500 × 300 bitmap. If the file cannot be decoded, decodeFile
                // returns null and the view shows no image.
                options.inSampleSize = 4
                view.setImageBitmap(BitmapFactory.decodeFile(item.attribute, options))
            } else {
                // The attribute is turned into a path by ImagePathUtil and appended to the store
                // image base URL; loading and caching go through the app-wide ImageLoader.
                view.setImageUrl(
                    ApiUrls.getStoreImageUrl() + ImagePathUtil.toImagePath(item.attribute),
                    ManagerApp.getImageLoader()
                )
            }
        } else {
            // Clearing both the URL and the bitmap matters on a recycled row, which could
            // otherwise keep showing the previous item's remote or local image.
            view.setImageUrl(null, ManagerApp.getImageLoader())
            view.setImageBitmap(null)
        }
    }

    /**
     * Moves the element and reports the same move to RecyclerView so the list data and the
     * displayed rows keep the same order; no bounds check is made, so both indexes must lie within
     * items.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        items?.let { list ->
            val removeAt = list.removeAt(fromPosition)
            // Example with [A, B, C, D] moving 0 to 2: removal leaves [B, C, D], inserting at 2
            // gives [B, C, A, D], so A ends at the target index and B and C each shift up by one.
            list.add(toPosition, removeAt)
            notifyItemMoved(fromPosition, toPosition)
        }
    }

    /**
     * A swipe changes nothing in items.
     */
    override fun onItemSwiped(position: Int) {
    }

    // Keeps the item's custom remark text in sync with the edit field.
    private class CustomRemarkWatcher(private val item: WholesalePrintTemplateItem) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        /**
         * Stores the whole text on each change, so an emptied field leaves an empty attribute
         * rather than null.
         */
        override fun afterTextChanged(s: Editable) {
            item.attribute = s.toString()
        }
    }

    /**
     * Behaves exactly as CustomRemarkWatcher, writing to the same attribute field; bind attaches
     * it for the customRemark1 key.
     */
    private class CustomRemark1Watcher(private val item: WholesalePrintTemplateItem) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            item.attribute = s.toString()
        }
    }

    /**
     * Same behaviour again, attached by bind for the customRemark2 key.
     */
    private class CustomRemark2Watcher(private val item: WholesalePrintTemplateItem) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            item.attribute = s.toString()
        }
    }

    /**
     * Called after each change to a row's width while that field has focus; it carries no data, so
     * the receiver reads widths from items.
     */
    interface WidthUpdateListener {
        fun onWidthChanged()
    }

    /**
     * Fires only for rows keyed storeCode, paymentCode or merchantWxCode, since the image area is
     * hidden on every other row.
     */
    interface ImageClickListener {
        /**
         * Gets the row's current position when its image area is tapped.
         */
        fun onImageClick(position: Int)
    }
}
