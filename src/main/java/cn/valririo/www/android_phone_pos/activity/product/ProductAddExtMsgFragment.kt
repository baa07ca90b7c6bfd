/*
 * Collects a product's optional extra details on the product-add screen: supplier, customer price
 * or discount flag, description, weighing flag and the scale-barcode PLU code. The host calls
 * bindProduct to fill the views from an existing product and setScannedBarcode after a scan.
 * Before saving, it calls validateBarcodeScale and validateCustomerPrice, then applyExtMsg to copy
 * the view state onto a product. The weigh and scale rows are shown, and the scale checkbox
 * listener attached, only when RamState reports the fresh industry; otherwise both rows are
 * hidden.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.util.ActivityNavigator
import app.common.util.ViewUtil
import app.data.dao.SupplierDao
import app.util.NumberUtils
import app.util.ProductFactory
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.RamState
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkSupplier
import kotlinx.android.synthetic.main.fragment_product_add_ext_msg.*

class ProductAddExtMsgFragment : BaseFragment(), View.OnClickListener {
    // Passes at once when the scale box is unchecked. When it is checked, this fails with a
    // message if ProductFactory reports an error for the barcode, or if the PLU field is blank
    // after trimming. For example, a barcode the factory accepts with a PLU of "  " still fails.
    fun validateBarcodeScale(barcode: String): Boolean {
        if (barcode_scale_cb.isChecked) {
            val msg = ProductFactory.getScaleBarcodeError(barcode)
            if (!TextUtils.isEmpty(msg)) {
                showTextMessage(msg)
                return false
            }
            val pluCode = code_et.text.toString().trim()
            if (TextUtils.isEmpty(pluCode)) {
                showResourceMessage(R.string.barcode_scale_plu_no_null)
                return false
            }
        }
        return true
    }

    fun isBarcodeScaleChecked(): Boolean = barcode_scale_cb.isChecked
    // Set from the selection screen's result or from the database lookup in bindProduct, and
    // written to the product by applyExtMsg; it may stay null.
    private var supplier: SdkSupplier? = null
    // Set only by bindProduct. While it is null, the scale listener skips the barcode check and
    // takes the PLU from scannedBarcode.
    private var product: SdkProduct? = null

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        contentView = inflater?.inflate(R.layout.fragment_product_add_ext_msg, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        supplier_ll.setOnClickListener(this)
        // When discount is on, the manual customer price is disabled and greyed, and
        // validateCustomerPrice no longer checks it.
        customerDiscountCb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                customer_price_et.isEnabled = false
                customer_discount_tv.text = getString(R.string.product_customer_price_open)
                customer_price_et_ll.setBackgroundColor(
                    ViewUtil.getColor2(
                        R.color.disable_bg
                    )
                )
            } else {
                customer_price_et.isEnabled = true
                customer_discount_tv.text = getString(R.string.product_customer_price_close)
                customer_price_et_ll.setBackgroundColor(
                    ViewUtil.getColor2(
                        R.color.transparent
                    )
                )
            }
        }
        extMsgCb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ext_msg_ll.visibility = View.VISIBLE
            } else {
                ext_msg_ll.visibility = View.GONE
            }
        }

        if (RamState.isFreshIndustry()) {
            weigh_ll.visibility = View.VISIBLE
            barcode_scale_and_plu_ll.visibility = View.VISIBLE
            // The PLU field is editable only while this box is checked.
            barcode_scale_cb.setOnCheckedChangeListener { _, isChecked ->
                code_et.isEnabled = isChecked
                if (isChecked) {
                    var pluCode: String? = null
                    product?.let {
                        val msg = ProductFactory.getScaleBarcodeError(it.barcode)
                        if (!TextUtils.isEmpty(msg)) {
                            showTextMessage(msg)
                            // The uncheck is posted rather than set inside the listener. When it
                            // runs, it re-enters this listener with false, which disables and
                            // clears the PLU field.
                            barcode_scale_cb.post {
                                barcode_scale_cb.isChecked = false
                            }
                            return@setOnCheckedChangeListener
                        }
                        pluCode = it.productCommonAttribute?.pluCode
                    }
                    // A PLU stored on the bound product wins. Otherwise the last four characters
                    // of scannedBarcode are used, e.g. "6901234567892" gives "7892". A barcode of
                    // four characters or fewer leaves the field unchanged.
                    if (TextUtils.isEmpty(pluCode)) {
                        //使用扫描到的条码的后4位
                        if (scannedBarcode.length > 4) {
                            code_et.setText(scannedBarcode.substring(scannedBarcode.length - 4))
                        }
                    } else {
                        code_et.setText(pluCode)
                    }
                } else {
                    // Clearing here means applyExtMsg later stores an empty pluCode.
                    code_et.setText("")
                }
            }
        } else {
            weigh_ll.visibility = View.GONE
            barcode_scale_and_plu_ll.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The supplier is replaced only for request code 169 with RESULT_OK and non-null data; a
        // cancelled pick keeps the previous supplier.
        if (requestCode == 169) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    supplier = data.getSerializableExtra("supplier") as SdkSupplier?
                    supplier_tv.text = supplier?.name
                    supplier_tv.setTextColor(ViewUtil.getColor2(R.color.product_add_content))
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Passes the current supplier, which may be null, to the selection screen.
            R.id.supplier_ll -> ActivityNavigator.openPopFlowSupplierSelect(
                activity,
                supplier
            )
            else -> {}
        }
    }

    fun bindProduct(editProduct: SdkProduct) {
        // When isSafe returns false, nothing is bound and product keeps its earlier value.
        if (this.isSafe()) {
            this.product = editProduct
            // Checking this shows the extra section and makes applyExtMsg write these fields back.
            extMsgCb.isChecked = true
            cb_weigh.isChecked = editProduct.isWeighting
            customer_price_et.setText(NumberUtils.formatDefault(editProduct.customerPrice))
            // The check is posted, so the discount listener disables the price field after this
            // call returns.
            customerDiscountCb.post {
                customerDiscountCb.isChecked =
                    editProduct.isCustomerDiscount == 1
            }
            description_et.setText(editProduct.description)
            // A uid of 0 counts as no supplier. If the lookup finds no matching row, supplier
            // keeps its previous value and supplier_tv shows that value.
            if (editProduct.sdkSupplier != null && editProduct.sdkSupplier.uid != 0L) {
                val suppliers = SupplierDao.getInstance().query(
                    "uid=?",
                    arrayOf(editProduct.sdkSupplier.uid.toString())
                )
                for (supplierTemp in suppliers) {
                    if (supplierTemp.uid == editProduct.sdkSupplier.uid) {
                        supplier = supplierTemp
                        break
                    }
                }
                supplier_tv.text = supplier?.name
                supplier_tv.setTextColor(ViewUtil.getColor2(R.color.product_add_content))
            }
            val attribute = editProduct.productCommonAttribute
            attribute?.let {
                code_et.setText(it.pluCode)
                // An explicit flag decides the box. Setting it fires the scale listener when that
                // listener is attached, which re-checks the barcode and may uncheck the box again.
                if (it.isBarcodeScale != null) {
                    barcode_scale_cb.isChecked = it.isBarcodeScale == 1
                }
                // With a PLU but no flag, the box is inferred from barcode length: 5 with a
                // kitchen printer, 7 without. For example, "12345" with a kitchen printer gets
                // checked. product was assigned above, before this read.
                if (!TextUtils.isEmpty(it.pluCode) && it.isBarcodeScale == null) {
                    if (AppSettings.hasKitchenPrinter() && this.product!!.barcode.length == 5) {
                        barcode_scale_cb.isChecked = true
                    }
                    if (!AppSettings.hasKitchenPrinter() && this.product!!.barcode.length == 7) {
                        barcode_scale_cb.isChecked = true
                    }
                }
            }
        }
    }

    // Empty until setScannedBarcode is called; the scale listener reads it when the box is checked
    // later.
    private var scannedBarcode: String = ""
    fun setScannedBarcode(barcode: String) {
        scannedBarcode = barcode
        // When the box is unchecked, the barcode is only stored, and it is used once the box is
        // checked.
        if (barcode_scale_cb.isChecked) {
            //使用扫描到的条码的后4位
            if (scannedBarcode.length > 4) {
                code_et.setText(scannedBarcode.substring(scannedBarcode.length - 4))
            }
        }
    }

    // Only checks the price field when the extra section is open and discount is off. In that case
    // the result comes from the field's testValidity.
    fun validateCustomerPrice(): Boolean {
        return if (extMsgCb.isChecked) {
            if (customerDiscountCb.isChecked) {
                true
            } else {
                customer_price_et.testValidity()
            }
        } else {
            true
        }
    }

    // Does nothing while the extra section is closed, leaving every field of the product
    // untouched.
    fun applyExtMsg(product: SdkProduct) {
        if (extMsgCb.isChecked) {
            product.sdkSupplier = supplier
            product.isCustomerDiscount = if (customerDiscountCb.isChecked) 1 else 0
            product.customerPrice = NumberUtils.parseDecimal(customer_price_et.text.toString())
            product.description = description_et.text.toString()
            // A weighing setting is added only when the row is shown and the box is checked. An
            // unchecked box does not remove a setting that already exists.
            if (weigh_ll.visibility == View.VISIBLE) {
                if (cb_weigh.isChecked) {
                    val productSetting =
                        SdkProduct.ProductSetting()
                    productSetting.isWeighing = 1
                    product.setPrintProductSetting(productSetting)
                }
            }
            val pluCode = code_et.text.toString().trim()
            // Reuses the existing attribute so its other fields are kept. pluCode is always
            // overwritten, and it may be empty.
            val commonAttribute = product.productCommonAttribute ?: SyncProductCommonAttribute()
            commonAttribute.pluCode = pluCode
            commonAttribute.isBarcodeScale = if (barcode_scale_cb.isChecked) 1 else 0
            product.productCommonAttribute = commonAttribute
        }
    }

    companion object {

        fun newInstance(): ProductAddExtMsgFragment {
            return ProductAddExtMsgFragment()
        }
    }
}
