/*
 * Runs the extended-info section of a product add or edit screen: supplier, brand, tag groups,
 * kitchen printers, taste packages, customer price, PLU and barcode scale, and stock position.
 * Setup happens in onActivityCreated, which wires listeners, shows or hides each section by the
 * industry checks, and loads the candidate tag groups. Row clicks open picker activities through
 * ActivityNavigator. onActivityResult stores what comes back in the selection lists and map, then
 * redraws the chips. bindProduct fills the screen from an existing product, and fillProduct copies
 * the screen back into a product only while the extended-info checkbox is on. Every view lookup
 * goes through findCachedView, whose cache is dropped in onDestroyView.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.RamState
import cn.valririo.www.database.CateDao
import cn.valririo.www.database.ProductAttrDao
import cn.valririo.www.database.ProductAttributePackageDao
import cn.valririo.www.database.ProductBrandDao
import cn.valririo.www.database.ProductTagDao
import cn.valririo.www.database.ProductTagGroupDao
import cn.valririo.www.database.SupplierTable
import cn.valririo.www.mo.SelectValue
import app.util.ProductFactory
import cn.valririo.www.util.isCatering
import cn.valririo.www.util.isClothingShoes
import cn.valririo.www.util.isFreshWeighing
import cn.valririo.www.util.isMaternity
import cn.valririo.www.util.isRetail
import app.util.NumberUtils
import cn.valririo.www.view.PredicateLayout
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductTagGroup
import cn.valririo.www.vo.SdkSupplier

import com.andreabaccega.widget.FormEditText

/**
 * The fragment is its own View.OnClickListener. bindListeners registers it on the five clickable
 * rows, and onClick dispatches on the view id.
 */
class ProductExtMsgFragment : BaseFragment(), View.OnClickListener {
    companion object {
        /**
         * Takes no arguments. Product data arrives later through bindProduct and setBarcode.
         */
        fun newInstance(): ProductExtMsgFragment {
            return ProductExtMsgFragment()
        }
    }

    /**
     * Saved in onCreateView and reused to inflate tag and chip views. The refresh methods
     * dereference it with !!, so they need onCreateView to have run first.
     */
    private var inflater: LayoutInflater? = null
    /**
     * Set only by bindProduct, so it is null while adding a new product. In that case the
     * barcode-scale listener skips its barcode check and derives the PLU from the barcode field.
     */
    private var sdkProduct: SdkProduct? = null
    /**
     * Chosen in the supplier picker or resolved in bindProduct. fillProduct copies it to the
     * product even when it is null.
     */
    private var supplier: SdkSupplier? = null
    /**
     * Holds the last value passed to setBarcode. Its last four characters become the default PLU
     * when barcode scale is turned on. For example, "6901234567892" gives "7892".
     */
    private var barcode = ""

    /**
     * Filled by the brand picker (request code 0) or by bindProduct. Only the first entry is shown
     * and saved as brandUid.
     */
    private val selectedBrands = arrayListOf<SelectValue>()
    /**
     * Maps each chosen tag group to its selected tags. A key with an empty list still counts as a
     * chosen group and gets a row. refreshProductTags draws one row per key, and fillProduct
     * flattens all values into productTagUids.
     */
    private val selectedProductTagMap = HashMap<SdkProductTagGroup, ArrayList<SelectValue>>()
    /**
     * Holds the group whose row was tapped last. Result branch 1 stores the returned tags under
     * it, so that result must follow a row tap.
     */
    private var selectedTagGroup: SdkProductTagGroup? = null
    /**
     * Holds the candidate groups for the current industry, as loaded by loadTagGroups. It is
     * handed to the group picker and replaced by the list that picker returns, whose isSelect
     * flags then decide the keys of selectedProductTagMap.
     */
    private var tagGroups = arrayListOf<SdkProductTagGroup>()

    /**
     * Filled by the printer picker (request code 2) or from the product's category in bindProduct.
     */
    private val selectedPrinters = arrayListOf<SelectValue>()
    /**
     * A var because bindProduct replaces the whole list with a query result. The taste picker
     * (request code 3) refills it in place.
     */
    private var selectedTastes = arrayListOf<SelectValue>()

    /**
     * Each picker gets a request code: 0 for brand, 2 for printers, 3 for tastes. The same number
     * picks the branch of onActivityResult that stores the result.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.supplier_ll -> {
                ActivityNavigator.startSupplierSelect(activity, supplier)
            }

            R.id.brand_ll -> {
                // Every brand is offered, queried with null selection and arguments and mapped to
                // name plus uid. The current selectedBrands list goes along as the preselection.
                val data = arrayListOf<SelectValue>().apply {
                    addAll(ProductBrandDao.getInstance().queryBrands(null, null).map { SelectValue(it.name, it.uid) })
                }
                ActivityNavigator.startValueSelect(
                    activity, data, selectedBrands, 0,
                    getString(R.string.title_select_brand), true
                )
            }

            R.id.add_tag_ll -> {
                ActivityNavigator.startTagGroupSelect(activity, tagGroups)
            }

            R.id.kitchen_printer_ll -> {
                val data = arrayListOf<SelectValue>()
                // Entries that are null or have no sync printer are skipped, so each option
                // carries that sync printer's name and uid.
                RamState.localUserPrinters.forEach {
                    if (it != null && it.syncUserPrinter != null) {
                        data.add(SelectValue(it.syncUserPrinter.name, it.syncUserPrinter.uid))
                    }
                }
                ActivityNavigator.startOptionSelect(
                    activity,
                    data,
                    selectedPrinters,
                    2,
                    false,
                    getString(R.string.kitchen_printer_select),
                    null,
                    false
                )
            }

            R.id.taste_group_ll -> {
                val data = arrayListOf<SelectValue>()
                // Every taste package becomes an option of packageName and uid, and null rows are
                // skipped. The current selectedTastes list goes along as the preselection.
                val packages = ProductAttributePackageDao.getInstance().queryPackages(null, null)
                packages.forEach {
                    if (it != null) {
                        data.add(SelectValue(it.packageName, it.uid))
                    }
                }
                ActivityNavigator.startOptionSelect(
                    activity,
                    data,
                    selectedTastes,
                    3,
                    false,
                    getString(R.string.taste_group_select),
                    null,
                    false
                )
            }
        }
    }

    /**
     * Keeps the inflater for later chip inflation and stores the layout in rootView. The !! on
     * return means a null inflater throws here.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.inflater = inflater
        rootView = inflater?.inflate(R.layout.fragment_product_add_ext_msg, container, false)
        return rootView!!
    }

    /**
     * Runs once the view exists, so findCachedView can reach the rows. bindListeners runs before
     * loadTagGroups, so its refreshProductTags call normally sees an empty selectedProductTagMap
     * and only clears the tag area.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindListeners()
        //加载分组数据
        loadTagGroups()
    }

    /**
     * Appends fixed group uids to tagGroups: six for clothing and shoes, one for maternity. Any
     * other industry leaves the list empty, and the add-tag row is hidden there anyway.
     */
    private fun loadTagGroups() {
        val isClothingShoes = isClothingShoes()
        if (isClothingShoes) {
            val groupUids = arrayOf("10003", "10004", "10005", "10008", "10009", "10010")
            val builder = StringBuilder(64)
            // Quotes each uid and adds a comma after it, then drops the final comma. The selection
            // becomes uid IN ('10003','10004',…,'10010').
            groupUids.forEach { builder.append("'").append(it).append("',") }
            // The guard only matters for an empty uid array; with six uids the builder is never
            // empty.
            if (builder.isNotEmpty()) {
                builder.deleteCharAt(builder.length - 1)
            }
            val selection = "uid IN ($builder)"
            val groups = ProductTagGroupDao.getInstance().query(selection, null)
            tagGroups.addAll(groups)
        } else if (isMaternity()) {
            // A single parameterized uid match.
            val selection = "uid=?"
            val selectionArgs = arrayOf("10001")
            val groups = ProductTagGroupDao.getInstance().query(selection, selectionArgs)
            tagGroups.addAll(groups)
        }
    }

    /**
     * Handles three checkboxes. When customer discount is on, the customer price field is disabled
     * and greyed, and isCustomerPriceValid then skips it. The label-print box only switches its
     * caption text. The extended-info box shows or hides the whole ext_msg_ll block. After that,
     * the weigh, stock position, brand and tag, and catering sections are shown or hidden from the
     * industry checks. This runs only from onActivityCreated, so visibility reflects the industry
     * at that moment.
     */
    private fun bindListeners() {
        (findCachedView(R.id.supplier_ll) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.brand_ll) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.add_tag_ll) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.kitchen_printer_ll) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.taste_group_ll) as LinearLayout).setOnClickListener(this)
        //客显金额打开项点击
        (findCachedView(R.id.customerDiscountCb) as CheckBox)
            .setOnCheckedChangeListener { compoundButton, b ->
                if (b) {
                    (findCachedView(R.id.customer_price_et) as FormEditText).isEnabled = false
                    (findCachedView(R.id.customer_discount_tv) as TextView).text =
                        getString(R.string.product_customer_price_open)
                    (findCachedView(R.id.customer_price_et_ll) as LinearLayout).setBackgroundColor(AndroidUtil.getColor(R.color.disable_bg))
                } else {
                    (findCachedView(R.id.customer_price_et) as FormEditText).isEnabled = true
                    (findCachedView(R.id.customer_discount_tv) as TextView).text =
                        getString(R.string.product_customer_price_close)
                    (findCachedView(R.id.customer_price_et_ll) as LinearLayout).setBackgroundColor(
                        AndroidUtil.getColor(R.color.transparent)
                    )
                }
            }

        //标签打印项点击
        (findCachedView(R.id.labelPrintCb) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            (findCachedView(R.id.labelPrintTv) as TextView).text = getString(
                if (isChecked) R.string.product_customer_price_open
                else R.string.product_customer_price_close
            )
        }
        //扩展信息打开选项点击
        (findCachedView(R.id.extMsgCb) as CheckBox)
            .setOnCheckedChangeListener { _, b ->
                if (b) {
                    (findCachedView(R.id.ext_msg_ll) as LinearLayout).visibility = View.VISIBLE
                } else {
                    (findCachedView(R.id.ext_msg_ll) as LinearLayout).visibility = View.GONE
                }
            }

        //非生鲜不能设置条码秤码与称重
        if (isFreshWeighing()) {
            (findCachedView(R.id.weigh_ll) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.barcode_scale_and_plu_ll) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.barcode_scale_cb) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
                (findCachedView(R.id.code_et) as FormEditText).isEnabled = isChecked
                // When scale is turned on for an existing product, the product's stored barcode is
                // checked first. A non-empty error message rejects the change.
                if (isChecked) {
                    if (sdkProduct != null) {
                        val barcodeErrorTxt = ProductFactory.getScaleBarcodeError(sdkProduct!!.barcode)
                        if (!TextUtils.isEmpty(barcodeErrorTxt)) {
                            // The message is shown, and the box is unchecked through post, so the
                            // uncheck runs after this listener returns. The uncheck fires this
                            // listener again with false, which disables code_et and clears it.
                            showTextMessage(barcodeErrorTxt)
                            (findCachedView(R.id.barcode_scale_cb) as CheckBox).post { (findCachedView(R.id.barcode_scale_cb) as CheckBox).isChecked = false }
                            return@setOnCheckedChangeListener
                        }
                    }

                    // A PLU already stored on the product wins over one derived from the barcode.
                    val plu: String? = sdkProduct?.run {
                        productCommonAttribute?.pluCode
                    }
                    if (TextUtils.isEmpty(plu)) {
                        // Barcodes of four characters or fewer leave the PLU field as it was.
                        // "12345" would set "2345".
                        if (barcode.length > 4) {
                            (findCachedView(R.id.code_et) as FormEditText).setText(
                                barcode.substring(barcode.length - 4)
                            )
                        }
                    } else {
                        (findCachedView(R.id.code_et) as FormEditText).setText(plu)
                    }
                } else {
                    (findCachedView(R.id.code_et) as FormEditText).setText("")
                }
            }
        } else {
            (findCachedView(R.id.weigh_ll) as LinearLayout).visibility = View.GONE
            (findCachedView(R.id.barcode_scale_and_plu_ll) as LinearLayout).visibility = View.GONE
        }

        //服装或者综合零售才开启
        if (!isClothingShoes() && !isRetail()) {
            (findCachedView(R.id.stock_position_ll) as LinearLayout).visibility = View.GONE
            // The divider is reached with !! rather than a cast, since only its visibility is
            // changed.
            findCachedView(R.id.stock_position_divider)!!.visibility = View.GONE
        } else {
            (findCachedView(R.id.stock_position_ll) as LinearLayout).visibility = View.VISIBLE
            findCachedView(R.id.stock_position_divider)!!.visibility = View.VISIBLE
        }

        //服装或者孕婴店才开启
        if (!isClothingShoes() && !isMaternity()) {
            (findCachedView(R.id.brand_ll) as LinearLayout).visibility = View.GONE
            (findCachedView(R.id.product_tag_ll) as LinearLayout).visibility = View.GONE
            (findCachedView(R.id.add_tag_ll) as LinearLayout).visibility = View.GONE
        } else {
            (findCachedView(R.id.brand_ll) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.product_tag_ll) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.add_tag_ll) as LinearLayout).visibility = View.VISIBLE
            // Draws rows for any groups already selected, and only in clothing or maternity, where
            // the tag rows are visible.
            refreshProductTags()
        }

        //餐饮
        if (isCatering()) {
            (findCachedView(R.id.industry_food_setting_ll) as LinearLayout).visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.industry_food_setting_ll) as LinearLayout).visibility = View.GONE
        }
    }

    /**
     * Clears the tag container first, so repeated calls never stack rows. Then it inflates one
     * summary row per map key, showing the group name and a chip for each selected tag. Row order
     * follows the HashMap's key iteration order, not the order of tagGroups.
     */
    private fun refreshProductTags() {
        val llTags = findCachedView(R.id.product_tag_ll) as LinearLayout
        llTags.removeAllViews()
        selectedProductTagMap.keys.forEach { group ->
            val summaryView = inflater!!.inflate(R.layout.item_product_tag, llTags, false)
            summaryView.findViewById<TextView>(R.id.group_name_tv).text = group.name
            val values = selectedProductTagMap[group]
            // A group selected with no tags yet shows just its name with no chips.
            if (values != null) {
                values.forEach {
                    val tagChipView = inflater!!.inflate(R.layout.include_product_tag,
                            summaryView.findViewById<PredicateLayout>(R.id.tag_pl), false)
                    tagChipView.findViewById<TextView>(R.id.tag_tv).text = it.value
                    summaryView.findViewById<PredicateLayout>(R.id.tag_pl).addView(tagChipView)
                }
            }

            // A tap records the group in selectedTagGroup, so the request-code-1 result lands
            // under this group. It then opens a picker listing every tag of the group, with the
            // current values as the preselection.
            summaryView.setOnClickListener { view -> 
                selectedTagGroup = group
                // All tags whose groupUid equals this group's uid, mapped to name plus uid.
                val data = ProductTagDao.getInstance().query("groupUid=?", arrayOf(group.uid.toString()))
                        .mapTo(arrayListOf()) { tag -> SelectValue(tag.name, tag.uid) }
                // 分组类型为空或为0时视为标准分组
                val isStandard = group.groupType == null || group.groupType == 0.toShort()
                // The fifth argument is true only when groupType is set and non-zero; other
                // pickers in this file pass false there. The last argument is true here and false
                // for the printer and taste pickers.
                ActivityNavigator.startOptionSelect(activity, data, values, 1, !isStandard, group.name, null, true)
            }

            llTags.addView(summaryView)
        }
    }

    /**
     * Every branch acts only on RESULT_OK, so a cancelled picker leaves the stored selection
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only this branch checks for a missing Intent. The branches below dereference data
            // and the extra with !!.
            169 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing supplier extra sets supplier to null, and the label text becomes
                    // null.
                    supplier = data.getSerializableExtra("supplier") as SdkSupplier?
                    (findCachedView(R.id.supplier_tv) as TextView).text = supplier?.name
                    (findCachedView(R.id.supplier_tv) as TextView).setTextColor(AndroidUtil.getColor(R.color.product_add_content))
                }
            }

            // Replaces the tag list of the last tapped group. selectedTagGroup must already be set
            // by a row tap, because it is dereferenced with !!.
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val values = data!!.getParcelableArrayListExtra<SelectValue>("selectedValues")
                    selectedProductTagMap[selectedTagGroup!!] = values!!
                    refreshProductTags()
                }
            }

            // Replaces the whole brand list with the returned one. The label shows the first
            // value, or null when nothing came back.
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    selectedBrands.clear()
                    val values = data!!.getParcelableArrayListExtra<SelectValue>("selectedValues")
                    selectedBrands.addAll(values!!)
                    (findCachedView(R.id.brand_tv) as TextView).text = selectedBrands.firstOrNull()?.value
                    (findCachedView(R.id.brand_tv) as TextView).setTextColor(AndroidUtil.getColor(R.color.product_add_content))
                }
            }

            276 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Replaces tagGroups with the returned list, then syncs the map keys with each
                    // group's isSelect. For example, A kept selected keeps its tags, B newly
                    // selected gets an empty list, and C deselected is removed with its tags.
                    tagGroups = data!!.getSerializableExtra("values") as ArrayList<SdkProductTagGroup>

                    tagGroups.forEach { group ->
                        val contains = selectedProductTagMap.containsKey(group)
                        if (group.isSelect) {
                            if (!contains) {
                                selectedProductTagMap[group] = arrayListOf()
                            }
                        } else {
                            if (contains) {
                                selectedProductTagMap.remove(group)
                            }
                        }
                    }
                    refreshProductTags()
                }
            }

            // Replaces the printer list, then redraws the chips.
            2 -> {
                if (resultCode == Activity.RESULT_OK) {
                    selectedPrinters.clear()
                    val values = data!!.getParcelableArrayListExtra<SelectValue>("selectedValues")
                    selectedPrinters.addAll(values!!)
                    refreshKitchenPrinters()
                }
            }

            // Replaces the taste list, then redraws the chips.
            3 -> {
                if (resultCode == Activity.RESULT_OK) {
                    selectedTastes.clear()
                    val values = data!!.getParcelableArrayListExtra<SelectValue>("selectedValues")
                    selectedTastes.addAll(values!!)
                    refreshTastes()
                }
            }
        }
    }

    /**
     * With printers selected, it rebuilds one chip per printer and hides the placeholder text.
     * With none, it hides the chip container and shows the placeholder again.
     */
    fun refreshKitchenPrinters() {
        if (selectedPrinters.isNotEmpty()) {
            (findCachedView(R.id.kitchen_printer_item_ll) as LinearLayout).removeAllViews()
            selectedPrinters.forEach {
                val tagChipView = inflater!!.inflate(R.layout.include_product_tag,
                        findCachedView(R.id.kitchen_printer_item_ll) as LinearLayout?, false)
                tagChipView.findViewById<TextView>(R.id.tag_tv).text = it.value
                (findCachedView(R.id.kitchen_printer_item_ll) as LinearLayout).addView(tagChipView)
            }
            (findCachedView(R.id.kitchen_printer_item_ll) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.kitchen_printer_tv) as TextView).visibility = View.GONE
        } else {
            (findCachedView(R.id.kitchen_printer_item_ll) as LinearLayout).visibility = View.GONE
            (findCachedView(R.id.kitchen_printer_tv) as TextView).visibility = View.VISIBLE
        }
    }

    /**
     * Works like refreshKitchenPrinters for taste packages: it shows chips when any are selected,
     * otherwise the placeholder text.
     */
    fun refreshTastes() {
        if (selectedTastes.isNotEmpty()) {
            (findCachedView(R.id.taste_group_item_ll) as LinearLayout).removeAllViews()
            selectedTastes.forEach {
                val tagChipView = inflater!!.inflate(R.layout.include_product_tag,
                        findCachedView(R.id.taste_group_item_ll) as LinearLayout?, false)
                tagChipView.findViewById<TextView>(R.id.tag_tv).text = it.value
                (findCachedView(R.id.taste_group_item_ll) as LinearLayout).addView(tagChipView)
            }
            (findCachedView(R.id.taste_group_item_ll) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.taste_group_tv) as TextView).visibility = View.GONE
        } else {
            (findCachedView(R.id.taste_group_item_ll) as LinearLayout).visibility = View.GONE
            (findCachedView(R.id.taste_group_tv) as TextView).visibility = View.VISIBLE
        }
    }

    /**
     * 验证客显金额项是否有效
     */
    fun isCustomerPriceValid() = if (!(findCachedView(R.id.extMsgCb) as CheckBox).isChecked
        || (findCachedView(R.id.customerDiscountCb) as CheckBox).isChecked
    ) {
        // Counts as valid without checking the field when extended info is closed or customer
        // discount is on, since the field is disabled then. Otherwise FormEditText.testValidity on
        // the price field decides.
        true
    } else {
        (findCachedView(R.id.customer_price_et) as FormEditText?)!!.testValidity()
    }

    /**
     * 验证条码秤
     */
    fun validateBarcodeScale(barcode: String): Boolean {
        // Checks run only while barcode scale is on. First ProductFactory must return no error for
        // the barcode, then the trimmed PLU must be non-empty. Each failure shows a message and
        // returns false; for example, a PLU of "  " trims to empty and fails.
        if ((findCachedView(R.id.barcode_scale_cb) as CheckBox).isChecked) {
            val errorTxt = ProductFactory.getScaleBarcodeError(barcode)
            if (!TextUtils.isEmpty(errorTxt)) {
                showTextMessage(errorTxt)
                return false
            }

            val plu = (findCachedView(R.id.code_et) as FormEditText?)!!.text.toString().trim()
            if (TextUtils.isEmpty(plu)) {
                showResourceMessage(R.string.barcode_scale_plu_no_null)
                return false
            }
        }
        // Also reached when scale is off, so an unchecked box always passes.
        return true
    }

    /**
     * 填充商品信息
     *
     * @param sdkProduct 待填充的商品信息
     */
    fun fillProduct(sdkProduct: SdkProduct) {
        // With extended info closed, nothing is written and the product keeps its existing values.
        // Inside this branch, fields from hidden rows are still read and written.
        if ((findCachedView(R.id.extMsgCb) as CheckBox).isChecked) {
            sdkProduct.sdkSupplier = supplier
            // Writes 1 or 0 from the checkbox; bindProduct reads it back by comparing with 1.
            sdkProduct.isCustomerDiscount = if ((findCachedView(R.id.customerDiscountCb) as CheckBox).isChecked) 1 else 0
            // Parses whatever text the price field holds, including when it is disabled because
            // customer discount is on.
            sdkProduct.customerPrice = NumberUtils.parse(
                (findCachedView(R.id.customer_price_et) as FormEditText?)!!.text.toString())
            sdkProduct.description = (findCachedView(R.id.description_et) as FormEditText?)!!.text.toString()

            //设置商品设置
            val productSetting = SdkProduct.ProductSetting()
            //生鲜打开秤项
            if ((findCachedView(R.id.weigh_ll) as LinearLayout?)!!.visibility == View.VISIBLE) {
                // Weighing is written only when the weigh row is visible, that is, in the
                // fresh-weighing industry. Otherwise the new ProductSetting keeps its initial
                // value.
                productSetting.isWeighing = if ((findCachedView(R.id.cb_weigh) as CheckBox?)!!.isChecked) 1 else 0
            }

            //餐饮选择厨房打印机
            if ((findCachedView(R.id.industry_food_setting_ll) as LinearLayout?)!!.visibility == View.VISIBLE) {
                // Printer uids are set only when at least one printer is chosen. With none,
                // printerUids keeps whatever the new ProductSetting starts with.
                if (selectedPrinters.isNotEmpty()) {
                    val printerUids = arrayListOf<Long>()
                    selectedPrinters.forEach { printerUids.add(it.uid) }
                    productSetting.printerUids = printerUids.toTypedArray()
                }

                //餐饮直接保存标签打印项值
                if ((findCachedView(R.id.labelPrintCb) as CheckBox?)!!.isChecked) {
                    // Label print is saved as "y" or "n" in attribute1. bindProduct restores it by
                    // comparing with "y".
                    sdkProduct.attribute1 = "y"
                } else {
                    sdkProduct.attribute1 = "n"
                }

                //餐饮味道选项
                if (selectedTastes.isNotEmpty()) {
                    // Each selected taste package expands into the uids of all attributes with
                    // that packageUid. For example, packages with 3 and 0 attributes give 3 uids.
                    val productAttrUids = arrayListOf<Long>()
                    selectedTastes.forEach { packageValue ->
                        val attrs = ProductAttrDao.getInstance()
                            .query("packageUid=?", arrayOf(packageValue.uid.toString()))
                        if (attrs.isNotEmpty()) {
                            attrs.forEach { productAttr ->
                                productAttrUids.add(productAttr.uid)
                            }
                        }
                    }
                    // Assigned only when some taste is selected. With none selected,
                    // productAttributeUids is not touched.
                    sdkProduct.productAttributeUids = productAttrUids
                }
            }

            // A freshly built ProductSetting replaces any existing one. Fields not set above keep
            // what the new object starts with.
            sdkProduct.printProductSetting = productSetting

            //设置通用属性
            val plu = (findCachedView(R.id.code_et) as FormEditText?)!!.text.toString().trim()
            // Reuses the product's existing common attribute, so fields not written here survive,
            // including brandUid when no brand is chosen.
            val productCommonAttribute = sdkProduct.productCommonAttribute ?: SyncProductCommonAttribute()
            // The PLU and scale flag are written in every industry, even where their row is
            // hidden.
            productCommonAttribute.pluCode = plu
            productCommonAttribute.isBarcodeScale = if ((findCachedView(R.id.barcode_scale_cb) as CheckBox?)!!.isChecked) 1 else 0

            //保存存货位置
            if ((findCachedView(R.id.stock_position_ll) as LinearLayout?)!!.visibility == View.VISIBLE) {
                val position = (findCachedView(R.id.stock_position_et) as FormEditText?)!!.text.toString()
                // Stored trimmed, and only when the stock position row is visible (clothing or
                // retail).
                productCommonAttribute.stockPosition = position.trim()
            }

            //设置品牌
            if (selectedBrands.isNotEmpty()) {
                // Only the first selected brand is saved.
                productCommonAttribute.brandUid = selectedBrands[0].uid
            }
            sdkProduct.productCommonAttribute = productCommonAttribute

            //服装商品标签
            if (isClothingShoes() || isMaternity()) {
                // Flattens the tags of every selected group into one uid list. When the list is
                // empty, productTagUids is left as it was.
                val tagList = arrayListOf<Long>()
                selectedProductTagMap.values.forEach {
                    it.forEach { tag ->
                        tagList.add(tag.uid)
                    }
                }
                if (tagList.isNotEmpty()) {
                    sdkProduct.productTagUids = tagList
                }
            }
        }
    }

    /**
     * 界面填充商品信息
     *
     * @param editProduct 要填充的商品信息
     */
    fun bindProduct(editProduct: SdkProduct) {
        // Returns immediately while resumed is false. The product is then not bound, and
        // sdkProduct stays unset.
        if (!resumed) {
            return
        }
        // Kept so the scale listener and the catering block can read it. The customer discount box
        // below is set through post, so it is applied after the queued UI work.
        sdkProduct = editProduct

        (findCachedView(R.id.extMsgCb) as CheckBox?)!!.isChecked = true //打开扩展信息
        (findCachedView(R.id.cb_weigh) as CheckBox?)!!.isChecked = editProduct.isWeighting //设置称重
        (findCachedView(R.id.customer_price_et) as FormEditText?)!!
            .setText(NumberUtils.format(editProduct.customerPrice))
        (findCachedView(R.id.customerDiscountCb) as CheckBox?)!!.post {
            (findCachedView(R.id.customerDiscountCb) as CheckBox?)!!.isChecked =
                editProduct.isCustomerDiscount == 1 //客显金额跟随整单
        }
        (findCachedView(R.id.description_et) as FormEditText?)!!.setText(editProduct.description)

        // The supplier stored on the product is only a reference by uid. The full row is looked up
        // in SupplierTable.
        val supplier = editProduct.sdkSupplier
        // Only a non-zero uid is looked up. If no row matches, this.supplier keeps its previous
        // value, and the label shows that value's name.
        if (supplier != null && supplier.uid != 0L) {
            val supplierList = SupplierTable.getInstance()
                .query("uid=?", arrayOf(supplier.uid.toString()))
            for (sup in supplierList) {
                if (sup.uid == supplier.uid) {
                    this.supplier = sup
                    break
                }
            }
            (findCachedView(R.id.supplier_tv) as TextView?)!!.text = this.supplier?.name
            (findCachedView(R.id.supplier_tv) as TextView?)!!.setTextColor(
                AndroidUtil.getColor(R.color.product_add_content)
            )
        }

        /*
         * 绑定通用属性
         */
        val productCommonAttribute = editProduct.productCommonAttribute
        // code_et is filled before the scale box is set, because setting the box fires the scale
        // listener. When checked, that listener rewrites code_et from the stored PLU, or unchecks
        // the box again if the barcode is rejected.
        if (productCommonAttribute != null) {
            (findCachedView(R.id.code_et) as FormEditText?)!!.setText(productCommonAttribute.pluCode) //设置plu码
            if (productCommonAttribute.isBarcodeScale != null) {
                (findCachedView(R.id.barcode_scale_cb) as CheckBox?)!!.isChecked =
                    productCommonAttribute.isBarcodeScale == 1
            }
            // When the scale flag was never stored but a PLU exists, scale is inferred from
            // barcode length: 5 characters with the short scale barcode setting, 7 without it. For
            // example, with the setting off, a barcode of "2001234" turns scale on.
            if (!TextUtils.isEmpty(productCommonAttribute.pluCode) && productCommonAttribute.isBarcodeScale == null) {
                if (AppSettings.isShortScaleBarcode() && sdkProduct!!.barcode.length == 5) {
                    (findCachedView(R.id.barcode_scale_cb) as CheckBox?)!!.isChecked = true
                }
                if (!AppSettings.isShortScaleBarcode() && sdkProduct!!.barcode.length == 7) {
                    (findCachedView(R.id.barcode_scale_cb) as CheckBox?)!!.isChecked = true
                }
            }
            (findCachedView(R.id.stock_position_et) as FormEditText?)!!.setText(
                productCommonAttribute.stockPosition
            ) //设置存货位置
            // A brand uid of null or 0 means no brand. Otherwise the first matching brand is added
            // to selectedBrands without clearing it, and its name is shown.
            if (productCommonAttribute.brandUid != null && productCommonAttribute.brandUid != 0L) {
                val brands = ProductBrandDao.getInstance()
                    .queryBrands("uid=?", arrayOf(productCommonAttribute.brandUid!!.toString()))
                if (brands.isNotEmpty()) {
                    val brand = brands[0]
                    selectedBrands.add(SelectValue(brand.name, brand.uid))
                    (findCachedView(R.id.brand_tv) as TextView?)!!.text = selectedBrands[0].value
                    (findCachedView(R.id.brand_tv) as TextView?)!!
                        .setTextColor(AndroidUtil.getColor(R.color.product_add_content))
                }
            }
        }

        //BindProductTags
        if (isMaternity() || isClothingShoes()) {
            // Tags are grouped by groupUid and matched to tagGroups by uid. Each group that has
            // tags is marked isSelect and gets a fresh list. Tags of groups missing from tagGroups
            // are ignored, so loadTagGroups must already have run.
            val tags = ProductTagDao.getInstance().getTagsByProductUid(editProduct.uid)
            val groupedTags = tags.groupBy { it.groupUid }
            tagGroups.forEach {
                val groupTags = groupedTags[it.uid]
                if (groupTags != null && groupTags.isNotEmpty()) {
                    it.isSelect = true
                    val selected = arrayListOf<SelectValue>()
                    selectedProductTagMap[it] = selected
                    groupTags.forEach { tag ->
                        selected.add(SelectValue(tag.name, tag.uid))
                    }
                }
            }
            refreshProductTags()
        }

        //BindCatering
        if (isCatering()) {
            // attribute8 equal to "1" leaves the label-print box untouched. Otherwise the box is
            // restored from attribute1 being "y".
            if ("1" != sdkProduct!!.attribute8) {
                (findCachedView(R.id.labelPrintCb) as CheckBox?)!!.isChecked = "y" == sdkProduct!!.attribute1
            }

            //设置printer
            val categories = CateDao.getInstance()
                .queryCates("productUid=?", arrayOf(sdkProduct!!.uid.toString() + ""))
            // Only the first category row's printerUids is used. The chips are redrawn only when a
            // category row exists.
            if (categories.isNotEmpty()) {
                val print = categories[0].printerUids
                if (!TextUtils.isEmpty(print)) {
                    // Comma-separated printer uids, each matched against RamState.localUserPrinters.
                    // Uids with no matching local printer are not added.
                    val printerIds = print.split(",").toTypedArray()
                    // Each id is parsed with toLong, so an empty or non-numeric entry throws
                    // NumberFormatException. For example, "3,7" with local printers 3 and 5
                    // selects only printer 3.
                    for (i in printerIds.indices) {
                        for (localPrinter in RamState.localUserPrinters) {
                            if (localPrinter != null && localPrinter.syncUserPrinter != null &&
                                printerIds[i].toLong() == localPrinter.syncUserPrinter.uid) {
                                selectedPrinters.add(SelectValue(localPrinter.syncUserPrinter.name, localPrinter.syncUserPrinter.uid))
                            }
                        }
                    }
                }
                refreshKitchenPrinters()
            }

            //设置味道
            selectedTastes = ProductAttrDao.getInstance().queryPackagesByProduct(editProduct.uid) as ArrayList<SelectValue>
            // The selectedTastes list was just replaced by the per-product package query, so the
            // chips are redrawn to match it.
            refreshTastes()
        }
    }


    /**
     * Read by the host; !! means it needs the view to exist.
     */
    fun isBarcodeScaleChecked(): Boolean {
        return (findCachedView(R.id.barcode_scale_cb) as CheckBox?)!!.isChecked
    }

    /**
     * 填充界面条码
     *
     * @param barcode 条码
     */
    fun setBarcode(barcode: String) {
        // Stored even when scale is off, so turning scale on later can derive the PLU from it.
        // While scale is on, a barcode longer than four characters immediately overwrites code_et
        // with its last four characters.
        this.barcode = barcode
        if ((findCachedView(R.id.barcode_scale_cb) as CheckBox?)!!.isChecked) {
            if (barcode.length > 4) {
                (findCachedView(R.id.code_et) as FormEditText?)!!.setText(
                    barcode.substring(barcode.length - 4)
                )
            }
        }
    }

    /**
     * Maps view ids to views. It is created on the first lookup.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Called from onDestroyView, so views from a destroyed hierarchy are not served after the view
     * is recreated.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns the cached view on a hit. On a miss, it searches getView() and caches the result. It
     * returns null without caching when the view is not created or the id is absent, so the
     * callers' non-null casts need both.
     */
    fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = getView()?.findViewById<View>(id) ?: return null
            cache[id] = view
        }
        return view
    }

    /**
     * Dropping the cache here keeps the next onCreateView from reusing old views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
