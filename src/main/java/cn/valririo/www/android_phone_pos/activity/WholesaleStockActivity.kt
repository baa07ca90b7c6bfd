/*
 * Lets the user edit stock counts for a list of products, where each product appears once per unit
 * and every group of productUnitSize unit rows is followed by a row showing the group's combined
 * stock. onCreate reads the products and sizes from the launching intent, builds sdkProducts by
 * inserting an empty SdkProduct after each group, and wires StockEditAdapter, which picks the edit
 * or total layout by position. Typing in an edit row writes the stock to that row's product and
 * asks the adapter to rebind the group's total row, which recomputes its text from the rows above
 * it. The save button copies stocks onto the received products by uid and returns them with
 * RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import app.log.Logger
import app.util.DeviceUtil
import app.util.NumberUtils
import cn.valririo.www.vo.SdkProduct
import com.andreabaccega.widget.FormEditText
import java.math.BigDecimal
import kotlin.math.roundToInt

@Suppress("DEPRECATION")
class WholesaleStockActivity : BaseActivity() {
    private lateinit var adapter: StockEditAdapter
    /**
     * Products as received in the ENTITY extra; these are what the save button updates and
     * returns.
     */
    private lateinit var intentSdkProducts: ArrayList<SdkProduct>
    /**
     * Rows the adapter shows: the received products plus one placeholder per group, laid out the
     * way getItemViewType assumes.
     */
    private val sdkProducts = ArrayList<SdkProduct>()

    /**
     * Chooses whether the specification column shows attribute1 and attribute2 or attribute6.
     */
    private var multiSpecies = false
    private var specificationSize = 0
    /**
     * Number of unit rows per group; the row layout, the total-row index and the totals loop all
     * depend on it.
     */
    private var productUnitSize = 0

    companion object {

    }

    inner class StockEditAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * View type 0 inflates an editable unit row, anything else a total row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                val view = layoutInflater.inflate(R.layout.item_stock_edit, parent, false)
                ContentViewHolder(view)
            } else {
                val view = layoutInflater.inflate(R.layout.item_stock_merge, parent, false)
                CountViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (getItemViewType(position)) {
                0 -> (holder as ContentViewHolder).bind()
                1 -> (holder as CountViewHolder).bind()
            }
        }

        /**
         * Counts the placeholder total rows too, since they are in sdkProducts.
         */
        override fun getItemCount(): Int = sdkProducts.size

        // Every (productUnitSize + 1)-th row is a total row
        override fun getItemViewType(position: Int): Int =
            if ((position + 1) % (productUnitSize + 1) == 0) 1 else 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // When the base class reports a restored state, only super.onCreate runs; the layout, list
        // and listeners below are not set up.
        if (restored) {
            super.onCreate(savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wholesale_stock)

        intent?.let {
            multiSpecies = intent.getBooleanExtra("MULTI_SPECIES", false)
            specificationSize = intent.getIntExtra("SPECIFICATION_SIZE", 0)
            productUnitSize = intent.getIntExtra("PRODUCT_UNIT_SIZE", 0)

            // The cast assumes ENTITY holds an ArrayList of SdkProduct; anything else makes the
            // cast throw.
            @Suppress("UNCHECKED_CAST")
            intentSdkProducts =
                intent.getSerializableExtra("ENTITY") as ArrayList<SdkProduct>
            sdkProducts.addAll(intentSdkProducts)

            // Insert a placeholder row for the total after each group of units
            var i = 0
            // insertedCount counts the rows inserted so far, so each insert index is shifted by
            // the earlier inserts. With productUnitSize 2 and four products, inserts go at 2 and
            // then 5, giving [p0, p1, T, p2, p3, T]. The total rows land where getItemViewType
            // expects them.
            var insertedCount = 0
            intentSdkProducts.size.let {
                // The post-increment makes i run from 1 to the product count inside the loop body,
                // so a placeholder goes after every productUnitSize-th product.
                while (i++ < it)
                    if (i % productUnitSize == 0) sdkProducts.add(i + insertedCount++, SdkProduct())
            }
        }

        findViewById<TextView>(R.id.titleTv).setText(R.string.title_stock_edit)
        findViewById<ImageView>(R.id.rightIv).visibility = View.INVISIBLE

        adapter = StockEditAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this@WholesaleStockActivity)
        // Reserves and paints the gaps below rows: a thin line under unit rows and a wider band
        // under total rows.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            StockItemDecoration()
        )
        findViewById<Button>(R.id.saveBtn).setOnClickListener {
            DeviceUtil.guard(findViewById<Button>(R.id.saveBtn))
            // Each received product takes the stock of the first displayed row with the same uid;
            // a product with no matching row keeps its stock.
            for (product in intentSdkProducts) {
                for (row in sdkProducts) {
                    if (product.uid == row.uid) {
                        product.stock = row.stock
                        break
                    }
                }
            }
            // The caller gets the list back under the same ENTITY key it sent.
            setResult(Activity.RESULT_OK, Intent().putExtra("ENTITY", intentSdkProducts))
            finish()
        }
    }

    override fun onTitleLeftClick(v: View) {
        DeviceUtil.guard(v)
        super.onTitleLeftClick(v)
    }

    inner class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val specificationTv: TextView = view.findViewById(R.id.specificationTv)
        private val unitTv: TextView = view.findViewById(R.id.unitTv)
        private val stockEt: FormEditText = view.findViewById(R.id.stockEt)

        val stockEditText: FormEditText
            get() = stockEt

        fun bind() {
            // Reads the row's product by its current adapter position; the watcher below keeps
            // this same product object.
            val sdkProduct = sdkProducts[adapterPosition]
            if (multiSpecies) {
                val sb = StringBuilder()
                // With multiSpecies the text is attribute1, then a comma and attribute2, each only
                // when non-empty; if only attribute2 is set the text starts with a comma.
                if (!sdkProduct.attribute1.isNullOrEmpty()) sb.append(sdkProduct.attribute1)
                if (!sdkProduct.attribute2.isNullOrEmpty()) sb.append(",").append(sdkProduct.attribute2)
                specificationTv.text = sb.toString()
            } else {
                specificationTv.text = sdkProduct.attribute6
            }
            unitTv.text = sdkProduct.sdkProductUnit.syncProductUnit.name
            // Cleared first so a recycled view does not keep the previous row's text when this
            // product has no stock.
            stockEt.setText("")
            sdkProduct.stock?.let {
                stockEt.setText(NumberUtils.format(sdkProduct.stock))
            }

            val stockWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    val stock = s.toString()
                    // An emptied field stores null, which the total row skips rather than
                    // counting.
                    sdkProduct.stock = if (stock.isEmpty()) null else NumberUtils.parse(stock)

                    // Refresh the total row of this group
                    val refreshIndex = (adapterPosition / (productUnitSize + 1) + 1) * (productUnitSize + 1) - 1
                    Logger.debug("xxx--->position===" + adapterPosition + "refreshIndex=====" + refreshIndex)
                    // refreshIndex is the last row of this group: with productUnitSize 2, a row at
                    // position 3 gives (3 / 3 + 1) * 3 - 1 = 5, the total row after positions 3
                    // and 4.
                    adapter.notifyItemChanged(refreshIndex)
                }
            }

            // The watcher is attached only while the field has focus, so the setText calls in bind
            // do not write stock back or trigger refreshes.
            stockEt.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) stockEditText.addTextChangedListener(stockWatcher)
                else stockEditText.removeTextChangedListener(stockWatcher)
            }
        }
    }

    inner class CountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val totalStockTv: TextView = view.findViewById(R.id.totalStockTv)

        fun bind() {
            // Sums the group in base quantity, stock times caseItemProductQuantity per unit row,
            // skipping rows whose stock is null.
            var totalBase = BigDecimal.ZERO
            val units: MutableList<SdkProduct> = ArrayList()
            for (i in 1..productUnitSize) {
                // The rows from productUnitSize back up to one back from this total row form its
                // group.
                val sdkProduct = sdkProducts[adapterPosition - i]
                units.add(sdkProduct)
                sdkProduct.stock?.let {
                    totalBase = totalBase.add(sdkProduct.sdkProductUnit.caseItemProductQuantity.multiply(sdkProduct.stock))
                }
            }

            // Sorting uses SdkProduct's own ordering; the loop below splits the total greedily in
            // that order.
            units.sort()
            var divideResult: Array<BigDecimal>
            val sb = StringBuilder()
            for (unitProduct in units) {
                val unit = unitProduct.sdkProductUnit
                // Each unit takes the whole quotient and passes the remainder on: a total of 29
                // with quantities 12 then 1 gives 2 of the first unit and 5 of the second, shown
                // as each number followed by its unit name with no separator.
                divideResult = totalBase.divideAndRemainder(unit.caseItemProductQuantity)
                totalBase = divideResult[1]
                sb.append(NumberUtils.format(divideResult[0])).append(
                    unit.syncProductUnit.name
                )
            }
            totalStockTv.text = sb.toString()
        }
    }

    class StockItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * One paint shared by every row; its color is set again before each drawRect.
         */
        private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // Unit rows reserve 1 pixel below them and total rows 12 dp, space that onDraw then
            // fills.
            if (parent.adapter!!.getItemViewType(position) == 0) {
                outRect.set(0, 0, 0, 1)
                mPaint.color = AndroidUtil.getColor(R.color.line2)
            } else {
                outRect.set(0, 0, 0, AndroidUtil.dpToPx(12))
                mPaint.color = AndroidUtil.getColor(R.color.bg_decor_view)
            }
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)

                val params = child.layoutParams as RecyclerView.LayoutParams
                val position = parent.getChildAdapterPosition(child)

                val left: Int
                val right: Int
                val top: Int
                val bottom: Int
                if (parent.adapter!!.getItemViewType(position) == 0) {
                    // The line under a unit row is inset by the child's horizontal padding.
                    left = child.paddingLeft
                    right = child.width - child.paddingRight
                    // The strip starts at the child's bottom plus its bottom margin and
                    // translationY, so it follows rows that move during animations.
                    top = ViewCompat.getTranslationY(child).roundToInt() + child.bottom + params.bottomMargin
                    bottom = top + 1
                    mPaint.color = AndroidUtil.getColor(R.color.line2)
                } else {
                    // Total rows get a full-width band as tall as the 12 dp offset.
                    left = 0
                    right = child.width
                    top = ViewCompat.getTranslationY(child).roundToInt() + child.bottom + params.bottomMargin
                    bottom = top + AndroidUtil.dpToPx(12)
                    mPaint.color = AndroidUtil.getColor(R.color.bg_decor_view)
                }

                c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), mPaint)
            }
        }
    }
}
