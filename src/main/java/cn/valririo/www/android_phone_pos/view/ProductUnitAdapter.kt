/*
 * Shows one row per product unit, with wholesale, retail and purchase price fields and one extra
 * field per customer-category price. Edits are written straight into the shared
 * productUnitRelatePrices items. Each field listens for text changes only while it has focus, so
 * text set during binding is not written back from unfocused fields. When a price in the first row
 * changes, every other row gets that price multiplied by its caseItemProductQuantity and is
 * rebound. Taps on the unit name go to the listener.
 */
package cn.valririo.www.android_phone_pos.view

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.CashierPermissions
import app.util.NumberUtils
import cn.valririo.www.vo.WholesaleProductUnitRelatePrice
import com.andreabaccega.widget.FormEditText
import kotlinx.android.synthetic.main.item_add_unit.view.*
import java.math.BigDecimal

/**
 * The list is shared with the caller and changed in place; isEdit, combined with a missing
 * product-read permission, masks the purchase price.
 */
class ProductUnitAdapter(
    val productUnitRelatePrices: ArrayList<WholesaleProductUnitRelatePrice>,
    val listener: UnitClickListener,
    val isEdit: Boolean
) : RecyclerView.Adapter<ProductUnitAdapter.UnitViewHolder>() {
    override fun onBindViewHolder(holder: UnitViewHolder, position: Int) {
        holder.bindView()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitViewHolder {
        return UnitViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.item_add_unit,
                        parent,
                        false
                )
        )
    }

    override fun getItemCount(): Int {
        return productUnitRelatePrices.size
    }

    inner class UnitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Codes passed to propagatePrice to pick which price field to copy; wholesaleType is 0 and
         * cannot be changed from outside.
         */
        val retailType = 1
        val purchaseType = 2
        var wholesaleType = 0
            private set
        /**
         * Assigned at the start of bindView; the watchers below read it, so they must not fire
         * before the first bind.
         */
        private lateinit var unitRelatePrice: WholesaleProductUnitRelatePrice

        /**
         * One watcher is shared by the row's three main price fields, and focus decides which
         * field is edited. Empty text becomes a null price, not zero.
         */
        private val priceWatcher = (object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val price = if (s.isEmpty()) null else NumberUtils.toDecimal(s.toString())
                when {
                    itemView.wholesalePriceEt.hasFocus() -> {
                        unitRelatePrice.wholesalePrice = price
                        propagatePrice(wholesaleType, price)
                    }
                    itemView.retailPriceEt.hasFocus() -> {
                        unitRelatePrice.retailPrice = price
                        propagatePrice(retailType, price)
                    }
                    itemView.purchasePriceEt.hasFocus() -> {
                        unitRelatePrice.purchasePrice = price
                        propagatePrice(purchaseType, price)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // A price edited on the first unit is copied to the other units, scaled by their case quantity.
        private fun propagatePrice(type: Int, price: BigDecimal?) {
            // Only row 0 drives the others. For example, a wholesale price of 2.50 typed in row 0
            // becomes 30.00 in a row whose caseItemProductQuantity is 12. A null price stays null.
            if (adapterPosition == 0) {
                productUnitRelatePrices.forEachIndexed { index, wholesaleProductUnitRelatePrice ->
                    if (index != 0) {
                        val newPrice = price?.multiply(wholesaleProductUnitRelatePrice.caseItemProductQuantity);
                        when (type) {
                            wholesaleType -> {
                                wholesaleProductUnitRelatePrice.wholesalePrice = newPrice
                            }
                            retailType -> {
                                wholesaleProductUnitRelatePrice.retailPrice = newPrice
                            }
                            purchaseType -> {
                                wholesaleProductUnitRelatePrice.purchasePrice = newPrice
                            }
                        }
                    }
                }
                // Rebinds rows 1 to the end so they show the copied prices; row 0 is left alone.
                // With a single row the count is 0.
                notifyItemRangeChanged(1, productUnitRelatePrices.size - 1)
            }
        }

        fun bindView() {
            // Reads the item by adapterPosition, so the holder must be attached when bindView
            // runs.
            unitRelatePrice = productUnitRelatePrices[adapterPosition]
            itemView.unitTv.text = unitRelatePrice.syncProductUnit.name
            itemView.wholesalePriceEt.setText(NumberUtils.format(unitRelatePrice.wholesalePrice, ""))
            itemView.retailPriceEt.setText(NumberUtils.format(unitRelatePrice.retailPrice, ""))
            // Without product-read permission in edit mode, the masking text is shown instead of
            // the stored purchase price.
            if (!CashierPermissions.hasLoginPermission(CashierPermissions.productReadKey) && isEdit) {
                itemView.purchasePriceEt.setText("***")
            } else {
                itemView.purchasePriceEt.setText(NumberUtils.format(unitRelatePrice.purchasePrice, ""))
            }

            itemView.unitTv.setOnClickListener { listener.onUnitClick() }
            // Each bind replaces the previous focus listener, so a recycled holder does not stack
            // listeners.
            itemView.wholesalePriceEt.bindFocusListener()
            itemView.retailPriceEt.bindFocusListener()
            itemView.purchasePriceEt.bindFocusListener()
            bindCategoryPrices()
        }

        private fun bindCategoryPrices() {
            // Holders are recycled, so category fields from the previous item are cleared before
            // new ones are inflated.
            itemView.categoryLl.removeAllViews()
            val sdkProductCustomerPrices = unitRelatePrice.sdkProductCustomerPrices
            if (sdkProductCustomerPrices != null && sdkProductCustomerPrices.isNotEmpty()) {
                sdkProductCustomerPrices.forEach {
                    val categoryLayout = LayoutInflater
                        .from(itemView.context)
                        .inflate(R.layout.include_category_view, itemView.categoryLl, false)
                    itemView.categoryLl.addView(categoryLayout)
                    categoryLayout.findViewById<FormEditText>(R.id.priceEt).apply {
                        setText(NumberUtils.format(it.price, ""))
                        setSelection(this.length())
                        // The category uid is kept in the tag so the watcher can find the matching
                        // customer price later.
                        tag = it.categoryUid
                        // Each category field gets its own watcher, attached only while the field
                        // is focused.
                        val categoryPriceWatcher = CategoryPriceWatcher(this)
                        setOnFocusChangeListener(CategoryFocusListener(this, categoryPriceWatcher))

                    }
                }
            }
        }


        inner class CategoryPriceWatcher(val priceEt: FormEditText) : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Keeps the cursor at the end of the text after each change.
                priceEt.setSelection(priceEt.length())
                val enteredPrice = if (s.isEmpty()) null else NumberUtils.toDecimal(s.toString())
                val customerPrice =
                    unitRelatePrice.sdkProductCustomerPrices.firstOrNull { it.categoryUid == priceEt.tag as? Long }
                customerPrice?.price = enteredPrice
                if (adapterPosition == 0) {
                    productUnitRelatePrices.forEachIndexed { index, wholesaleProductUnitRelatePrice ->
                        if (index != 0) {
                            val newPrice = enteredPrice?.multiply(wholesaleProductUnitRelatePrice.caseItemProductQuantity)
                            // The other unit's price is matched by category uid; if that unit has
                            // no such category, nothing changes for it.
                            val sameCategoryPrice = wholesaleProductUnitRelatePrice.sdkProductCustomerPrices.firstOrNull {
                                it.categoryUid == customerPrice?.categoryUid
                            }
                            sameCategoryPrice?.price = newPrice
                        }
                    }

                    notifyItemRangeChanged(
                        1, productUnitRelatePrices.size - 1
                    )
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }

        private inner class CategoryFocusListener(val priceEt: FormEditText, val watcher: TextWatcher) :
            View.OnFocusChangeListener {
            /**
             * A focused field turns pink and starts writing edits back; on focus loss it returns
             * to normal and stops listening.
             */
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    priceEt.setTextColor(AndroidUtil.getColor(R.color.color_pink))
                    priceEt.addTextChangedListener(watcher)
                } else {
                    priceEt.setTextColor(AndroidUtil.getColor(R.color.item_text_normal))
                    priceEt.removeTextChangedListener(watcher)
                }
            }
        }

        /**
         * Used for the three main price fields; they all share the holder's priceWatcher, attached
         * only while focused.
         */
        private fun EditText.bindFocusListener() {
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    setTextColor(AndroidUtil.getColor(R.color.color_pink))
                    addTextChangedListener(priceWatcher)
                } else {
                    setTextColor(AndroidUtil.getColor(R.color.item_text_normal))
                    removeTextChangedListener(priceWatcher)
                }
            }
        }


    }


}
