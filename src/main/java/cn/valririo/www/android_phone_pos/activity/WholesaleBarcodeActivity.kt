/*
 * Lets the user attach extra barcodes to each product variant, grouped under its unit, and returns
 * the edited products to the caller. onCreate reads the products, units, per-unit specification
 * count and multi-attribute flag from the launching intent. It flattens them into sdkProducts: one
 * placeholder row per unit, then that unit's products. BarcodeEditAdapter renders this flat list
 * by position arithmetic, and ContentViewHolder edits each product's extendedBarcodeList in place,
 * either by manual input or by a scan started for result. Every new barcode first passes
 * checkBarcodeUnique, and the save button writes the lists back into intentSdkProducts and
 * finishes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.garravan.valririo.sync.entity.SyncProductExtBarcodes
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.InputDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.RamState
import app.util.DeviceUtil
import app.util.DateUtil
import app.util.NumberUtils
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductUnit
import cn.valririo.www.vo.WholesaleProductUnitRelatePrice
import kotlinx.android.synthetic.main.activity_wholesale_barcode.*

/**
 * @descrition 商品货号
 */
class WholesaleBarcodeActivity : BaseActivity() {
    // Picks the label of content rows: attribute1 and attribute2 joined by a comma when true,
    // attribute6 alone when false.
    private var multiSpecies = false // 是否是多属性串码
    // Sets the period of the row pattern, so every unit header is followed by this many product
    // rows.
    var specificationSize = 0 // 单位对应的规格数量
    lateinit var productUnitRelatePrices: ArrayList<WholesaleProductUnitRelatePrice>
    lateinit var adapter: BarcodeEditAdapter
    // Product rows here are the same objects held in intentSdkProducts, so barcode edits made
    // through a row change that product directly.
    val sdkProducts = ArrayList<SdkProduct>() // 存放单位、规格数据(用户便于recyclerview布局)
    lateinit var intentSdkProducts: ArrayList<SdkProduct> // 需要返回到上个界面的属性

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base reports a restored state, setup stops here, leaving the layout unset and
        // the lateinit fields uninitialized.
        if (restored) {
            return
        }
        setContentView(R.layout.activity_wholesale_barcode)
        titleTv.setText(R.string.title_barcode)
        rightIv.visibility = View.INVISIBLE


        // 获取传递过来的数据
        intent?.apply {
            // 获取所有产品数据(规格对应的全部属性)
            intentSdkProducts = getSerializableExtra("ENTITY") as ArrayList<SdkProduct>
            // Gives every product a mutable barcode list, so the add calls in bindContent and
            // onActivityResult always have a list to append to.
            intentSdkProducts.forEach { product ->
                if (product.extendedBarcodeList == null) {
                    product.extendedBarcodeList = arrayListOf()
                }
            }

            // 获取规格单位数据
            productUnitRelatePrices = getSerializableExtra("UNIT") as ArrayList<WholesaleProductUnitRelatePrice>

            // 主单位对应的规格
            specificationSize = getIntExtra("SPECIFICATION_SIZE", 0)

            // Builds rows in unit order: a placeholder carrying only the unit, then every incoming
            // product whose unit uid equals that unit's uid. The header positions in
            // getItemViewType line up only if each unit is followed by exactly specificationSize
            // matching products.
            productUnitRelatePrices.forEach { unitRelatePrice ->
                val product = SdkProduct() // 为ui显示生成临时数据,用户便于recyclerview布局
                val unit = SdkProductUnit().apply {
                    syncProductUnit = unitRelatePrice.syncProductUnit
                    caseItemProductQuantity = unitRelatePrice.caseItemProductQuantity
                }
                product.sdkProductUnit = unit
                sdkProducts.add(product)

                intentSdkProducts.forEach { unitProduct ->
                    if (unitProduct.sdkProductUnit.syncProductUnit.uid == unitRelatePrice.syncProductUnit.uid) {
                        sdkProducts.add(unitProduct)
                    }
                }

            }

            multiSpecies = getBooleanExtra("MULTI_SPECIES", false)
        }

        // 初始化recyclerview
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = BarcodeEditAdapter()
        recyclerView.adapter = adapter

        // 点击完成
        saveBtn.setOnClickListener {
            // For each returned product, takes the list from the first row with the same uid; for
            // product rows that are the same object, this assigns the list it already holds.
            intentSdkProducts.forEach { product ->
                for (row in sdkProducts) {
                    if (product.uid == row.uid) {
                        product.extendedBarcodeList = row.extendedBarcodeList
                        break
                    }
                }
            }

            val intent = Intent()
            // The edited products go back under the same "ENTITY" key they arrived with.
            intent.putExtra("ENTITY", intentSdkProducts)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    // Returns false and shows a repeat message when the candidate, together with every barcode on
    // any product, contains a duplicate. The list keeps all entries while the set drops repeats.
    // With existing A and B and candidate A, the list has 3 entries and the set 2, so the check
    // fails. A repeat already present among existing barcodes also fails it, whatever the
    // candidate is.
    private fun checkBarcodeUnique(barcode: String): Boolean {
        val barcodeSet = HashSet<String?>()
        val barcodeList = ArrayList<String?>()

        barcodeSet.add(barcode)
        barcodeList.add(barcode)
        intentSdkProducts.forEach { product ->
            product.extendedBarcodeList.forEach { extBarcode ->
                barcodeList.add(extBarcode.extBarcode)
                barcodeSet.add(extBarcode.extBarcode)
            }
        }

        if (barcodeList.size > barcodeSet.size) {
            showShortMessage(R.string.wholesale_barcode_repeat)
            return false
        }

        return true
    }

    override fun onTitleLeftClick(v: View) {
        DeviceUtil.guard(v)
        super.onTitleLeftClick(v)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1009 is the request code of the scan button in ContentViewHolder. The result is read as
        // the scanned text under "qrCode" and the row index under "position", which the scan
        // button sent out.
        if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {
            val qrCode = data!!.getStringExtra("qrCode")!!
            if (!checkBarcodeUnique(qrCode)) {
                return
            }

            val position = data.getIntExtra("position", -1)
            // The new barcode gets a fresh uid, the logged-in user's id, the row product's uid and
            // the current time.
            val barcode = SyncProductExtBarcodes().apply {
                uid = NumberUtils.generateUid()
                userId = RamState.account.valririoTocken.userId
                productUid = sdkProducts[position].uid
                extBarcode = qrCode
                createdDatetime = DateUtil.getDateTimeStr()
            }
            sdkProducts[position].extendedBarcodeList.add(barcode)
            // Rebinding the row runs bindContent, which redraws its barcode list with the new
            // entry.
            adapter.notifyItemChanged(position)
        }
    }

    // A position is a unit header when it is a multiple of specificationSize + 1. With
    // specificationSize 2, positions 0 and 3 are headers and 1, 2, 4 and 5 are products.
    inner class BarcodeEditAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val contentViewType = 0
        private val unitViewType = 1

        /**
         * 返回 RecyclerView的item对应的itemType
         */
        override fun getItemViewType(position: Int): Int {
            // 每个单位后面跟着specificationSize个规格
            return if (position % (specificationSize + 1) == 0) unitViewType else contentViewType
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == contentViewType) {
                val view = layoutInflater.inflate(R.layout.item_wholesale_barcode_2, parent, false)
                ContentViewHolder(view)
            } else {
                val view = layoutInflater.inflate(R.layout.item_wholesale_barcode_1, parent, false)
                UnitViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewType = getItemViewType(position)
            if (viewType == contentViewType) {
                (holder as ContentViewHolder).bindContent()
            } else if (viewType == unitViewType) {
                (holder as UnitViewHolder).bindUnit()
            }
        }

        override fun getItemCount(): Int {
            return sdkProducts.size
        }
    }

    inner class UnitViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val unitTv = view.findViewById<View>(R.id.unitTv) as TextView

        fun bindUnit() {
            // Header rows are the placeholders built in onCreate, which carry only the unit.
            val sdkUnit = sdkProducts[adapterPosition].sdkProductUnit
            val unit = sdkUnit.syncProductUnit
            unitTv.text = unit.name
        }

    }

    inner class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val specificationTv = view.findViewById<View>(R.id.specificationTv) as TextView// 规格
        private val addIv = view.findViewById<View>(R.id.addIv) as ImageView// 手动输入
        private val scanIv = view.findViewById<View>(R.id.scanIv) as ImageView// 扫码
        private val barcodeLayout = view.findViewById<View>(R.id.barcodeLl) as LinearLayout
        /**
         * Points at the bound product's own list, so adds and deletes here change that product's
         * barcodes, which the save button then returns.
         */
        var extendedBarcodes: MutableList<SyncProductExtBarcodes>? = null

        fun bindContent() {
            val position = adapterPosition

            val product = sdkProducts[position]
            if (multiSpecies) {
                // For example, attribute1 Red and attribute2 XL give "Red,XL". With attribute1
                // empty and attribute2 XL, the label is ",XL".
                val specifications = StringBuilder()
                if (!product.attribute1.isNullOrEmpty()) specifications.append(product.attribute1)
                if (!product.attribute2.isNullOrEmpty()) specifications.append(",").append(product.attribute2)
                specificationTv.text = specifications.toString()
            } else {
                specificationTv.text = product.attribute6
            }

            // 显示货号
            extendedBarcodes = product.extendedBarcodeList
            refreshBarcodeViews()

            addIv.setOnClickListener {
                // Opens a text dialog with attribute6 as the subtitle and passes the entered text
                // to checkBarcodeUnique as its validator.
                val inputDialog = InputDialogFragment.newInstanceWithSubTitleColor(getString(R.string.dialog_title_barcode_add), getString(R.string.please_input_barcode), product.attribute6, R.color.color_pink, InputType.TYPE_CLASS_TEXT)
                inputDialog.show(this@WholesaleBarcodeActivity)
                inputDialog.setInputValidator {
                    checkBarcodeUnique(it)
                }
                inputDialog.setListener(object : BaseDialogFragment.ActionListener {
                    // The confirmed text arrives through this callback under the "msg" key and is
                    // appended to the product's list as a new barcode.
                    override fun onOpenSettings(intent: Intent?) {
                        intent?.let {
                            val input = it.getStringExtra("msg")
                            val barcode = SyncProductExtBarcodes().apply {
                                uid = NumberUtils.generateUid()
                                userId = RamState.account.valririoTocken.userId
                                productUid = product.uid
                                extBarcode = input
                                createdDatetime = DateUtil.getDateTimeStr()
                            }
                            extendedBarcodes!!.add(barcode)
                            refreshBarcodeViews()
                        }
                    }

                    override fun onCancel2() {}

                    override fun onQuit() {}
                })
            }

            scanIv.setOnClickListener {
                val intent = Intent(this@WholesaleBarcodeActivity, WholesaleQrCodeActivity::class.java)
                intent.putExtra("type", WholesaleQrCodeActivity.getTypeNormal())
                // The row position travels to the scanner and back, so onActivityResult knows
                // which product gets the scanned code.
                intent.putExtra("position", adapterPosition)
                startActivityForResult(intent, 1009)
            }
        }

        /**
         * 刷新barcode视图
         */
        fun refreshBarcodeViews() {
            // Rebuilds every entry on each call and hides the container when there are no
            // barcodes.
            barcodeLayout.removeAllViews()
            if (extendedBarcodes == null || extendedBarcodes!!.isEmpty()) {
                barcodeLayout.visibility = View.GONE
            } else {
                barcodeLayout.visibility = View.VISIBLE
                for (i in extendedBarcodes!!.indices) {
                    val view = layoutInflater.inflate(R.layout.include_layout_barcode, barcodeLayout, false)
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // Each entry after the first gets a 10dp top margin to space the rows.
                    if (i != 0) {
                        params.setMargins(0, AndroidUtil.dp2px(10), 0, 0)
                    }
                    view.layoutParams = params
                    val barcodeTv = view.findViewById<View>(R.id.barcodeTv) as TextView
                    val deleteIv = view.findViewById<View>(R.id.deleteIv) as ImageView
                    barcodeTv.text = extendedBarcodes!![i].extBarcode
                    deleteIv.setOnClickListener {
                        // The captured index matches the list because each removal redraws all
                        // entries with fresh indices.
                        extendedBarcodes!!.removeAt(i)
                        refreshBarcodeViews()
                    }
                    barcodeLayout.addView(view)
                }
            }
        }
    }

    companion object

}
