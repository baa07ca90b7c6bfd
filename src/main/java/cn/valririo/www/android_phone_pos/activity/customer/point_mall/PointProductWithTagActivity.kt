/*
 * Shows one point-mall gift product, lets the user pick its tags, and checks whether the customer
 * may exchange it before handing the product back to the caller. onCreate reads the rule, an
 * optional rule item and the customer from intent extras, loads the gift product by the rule's
 * giftUid, and fills in the name, price and cover. It also passes the same selectedTags list to
 * TagPackageAdapter. onOk runs local checks in order: time rule, excluded date, stock, required
 * tags and point balance. It then asks the server for exchange counts, and onHttpResponse checks
 * those limits and ends with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.checkout.discount3.TimeExpression
import app.common.util.ViewUtil
import app.customer.CustomerHelper
import cn.valririo.www.database.ProductDao
import app.log.Logger
import cn.valririo.www.http.ApiUrls
import app.util.DateUtil
import app.util.DeviceUtil
import app.util.NumberUtils
import app.util.StringUtil
import com.squareup.otto.Subscribe
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRuleItem
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage
import cn.valririo.www.android_phone_pos.activity.main.TagPackageAdapter
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.LinearItemDecoration
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.CountCustomerExchangeTimesDto
import cn.valririo.www.mo.Product
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductAttribute
import com.android.volley.toolbox.NetworkImageView
import me.grantland.widget.AutofitTextView
import java.math.BigDecimal

class PointProductWithTagActivity : BaseActivity() {
    private lateinit var product: Product
    private lateinit var sdkProduct: SdkProduct
    private var attributePackages: List<SyncProductAttributePackage>? = null
    private var attributes: List<SdkProductAttribute>? = null
    /**
     * Created empty in initAttributes and passed to TagPackageAdapter; the required-tag check and
     * the returned product both read this same list instance.
     */
    private var selectedTags: MutableList<SdkProductAttribute>? = null

    private lateinit var sdkCustomer: SdkCustomer
    private lateinit var rule: SyncCustomerPointExchangeRule
    /**
     * Null when the caller passed no rule item; the price and the required points then come from
     * the rule itself.
     */
    private var selectedRuleItem: SyncCustomerPointExchangeRuleItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_product_detail)
        registerBus()

        rule = intent.getSerializableExtra("syncCustomerPointExchangeRule") as SyncCustomerPointExchangeRule
        // Safe cast, so a missing item extra leaves null, while the rule and customer casts throw
        // if their extras are absent.
        selectedRuleItem = intent.getSerializableExtra("syncCustomerPointExchangeRuleItem") as? SyncCustomerPointExchangeRuleItem
        sdkCustomer = intent.getSerializableExtra("sdkCustomer") as SdkCustomer

        sdkProduct = ProductDao.getInstance().queryByUid(rule.giftUid)
        // One unit per exchange, which matches the stock check of BigDecimal.ONE in onOk.
        product = Product(sdkProduct, BigDecimal.ONE)
        initAttributes(sdkProduct)
        findViewById<AutofitTextView>(R.id.name_tv).text = sdkProduct.name
        selectedRuleItem?.let { item ->
            findViewById<TextView>(R.id.price_tv).text = NumberUtils.formatDefault(item.pointToExchange) + "积分"
            // The cash part is appended only when it is above zero; for example, 500 points with
            // 10 yuan shows "500积分 + 10元", while 500 points with zero yuan shows "500积分".
            if (item.amountToExchange != null && item.amountToExchange > BigDecimal.ZERO) {
                findViewById<TextView>(R.id.price_tv).append(" + ")
                findViewById<TextView>(R.id.price_tv).append(NumberUtils.formatDefault(item.amountToExchange))
                findViewById<TextView>(R.id.price_tv).append("元")
            }
        } ?: run {
            // Same price layout as above, built from the rule when no item was chosen.
            findViewById<TextView>(R.id.price_tv).text = NumberUtils.formatDefault(rule.pointToExchange) + "积分"
            if (rule.amountToExchange != null && rule.amountToExchange > BigDecimal.ZERO) {
                findViewById<TextView>(R.id.price_tv).append(" + ")
                findViewById<TextView>(R.id.price_tv).append(NumberUtils.formatDefault(rule.amountToExchange))
                findViewById<TextView>(R.id.price_tv).append("元")
            }
        }

        loadCoverImage()

        val tagLayoutManager = LinearLayoutManager(this)
        tagLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.tag_rcv).layoutManager = tagLayoutManager
        findViewById<RecyclerView>(R.id.tag_rcv).addItemDecoration(LinearItemDecoration(this, 0, resources.getDrawable(R.drawable.rc_space)))

        // No change listener is passed, so the activity is not told about tag changes; it reads
        // selectedTags only when OK is pressed.
        val tagAdapter = TagPackageAdapter(this, product, attributePackages, attributes, selectedTags, null as TagPackageAdapter.OnTagChangeListener?)
        findViewById<RecyclerView>(R.id.tag_rcv).adapter = tagAdapter
    }

    fun onClose(view: View) {
        finishWithCancel()
    }

    fun onOk(view: View) {
        //判断时间是否可用
        rule.cronExpression?.let { exp ->
            if (exp.isNotEmpty() && !TimeExpression.matchesDateRule(java.util.Date(), rule.cronExpression, null)) {
                showToastRes(R.string.point_exchange_datetime_warning)
                return
            }
        }
        //判断是否不适应兑换日期
        rule.excludeDateTime?.let { exclude ->
            if (exclude.isNotEmpty() && exclude.contains(DateUtil.getTodayStr())) {
                showToastRes(R.string.point_exchange_today_invalid)
                return
            }
        }

        if (!RamState.sessionData.hasEnoughStock(sdkProduct, BigDecimal.ONE)) {
            showToastRes(R.string.stock_not_enough)
            return
        }

        //判断标签必选
        for (spap in attributePackages!!) {
            // Packages with packageType 2 or lower are optional; each package of a higher type
            // needs at least one selected tag whose packageUid equals its uid.
            if (spap.packageType <= 2) {
                continue
            }

            var selected = false

            for (tag in selectedTags!!) {
                if (tag.packageUid == spap.uid) {
                    selected = true
                    break
                }
            }

            if (!selected) {
                DeviceUtil.alertInvalidInput()
                showToastText(getString(R.string.tag_must_be_selected_str, spap.packageName))
                return
            }
        }

        val ruleItem = selectedRuleItem
        // Only points are compared with the balance; for example, 500 required against a balance
        // of 300 shows the shortage message, and the cash amount is not checked here.
        val exPoint = if (ruleItem == null) rule.pointToExchange else ruleItem.pointToExchange
        if (exPoint > sdkCustomer.point) {
            val sb = StringBuilder(32)
                    .append(getString(R.string.point_ex_less_1))
                    .append(NumberUtils.formatDefault(exPoint))
                    .append(getString(R.string.point_ex_less_2))
                    .append(NumberUtils.formatDefault(sdkCustomer.point))
                    .append(getString(R.string.customer_point_2))
            showToastText(sb.toString())
            return
        }

        showLoadingDefault()
        // The request tag built here must equal the one onHttpResponse compares against, or the
        // reply is ignored.
        CustomerHelper.countExchangeTimes(sdkCustomer.uid, rule.uid, logTag + "countCustomerExchangeTimes")
    }

    private fun initAttributes(sdkProduct: SdkProduct) {
        // Both lists are taken directly from sdkProduct; selectedTags always starts empty.
        attributePackages = sdkProduct.attributePackages
        attributes = sdkProduct.attributes
        selectedTags = ArrayList()
    }

    private fun loadCoverImage() {
        val cover = sdkProduct.cover
        // The view's tag stores the last cover path that was loaded, so the same image is not
        // requested again.
        val imgUrlInView = findViewById<NetworkImageView>(R.id.niv).tag as? String

        findViewById<NetworkImageView>(R.id.niv).setDefaultImageResId(ViewUtil.getProductBgSmallRes())
        findViewById<NetworkImageView>(R.id.niv).setErrorImageResId(ViewUtil.getProductBgSmallRes())

        val path = cover?.path
        if (StringUtil.isNullOrEmpty(path)) {
            // With no cover path, the URL and the remembered path are both cleared, so the default
            // image shows.
            findViewById<NetworkImageView>(R.id.niv).setImageUrl(null, ManagerApp.getImageLoader())
            findViewById<NetworkImageView>(R.id.niv).tag = null
        } else if (StringUtil.isNullOrEmpty(imgUrlInView) || imgUrlInView != path) {
            val imgUrl = StringBuilder().append(ApiUrls.getStoreImageUrl()).append(path).toString()
            Logger.printChunked("MainProductAdapter imgUrl = $imgUrl")
            findViewById<NetworkImageView>(R.id.niv).setImageUrl(imgUrl, ManagerApp.getImageLoader())
            findViewById<NetworkImageView>(R.id.niv).tag = path
        }
    }

    /**
     * The bus delivers every API response here, so only replies carrying this screen's count tag
     * are handled.
     */
    @Subscribe
    fun onHttpResponse(response: ApiRespondData<*>) {
        val tag = response.tag
        if (tag == logTag + "countCustomerExchangeTimes") {
            dismissLoading()
            if (response.isSuccess) {
                (response.result as? Array<CountCustomerExchangeTimesDto>)?.let { result ->
                    if (result.isNotEmpty()) {
                        // Shop-wide limit: when maxQuantity is 10 and exchangedQuantity is 10, the
                        // exchange is refused; if either value is null, the check is skipped.
                        if (result[0].exchangedQuantity != null && result[0].maxQuantity != null
                                && result[0].maxQuantity <= result[0].exchangedQuantity) {
                            showToastRes(R.string.product_exchange_time_use_up)
                            return
                        }

                        // Per-customer limit, checked the same way against the number of exchanges
                        // this customer has already made.
                        if (result[0].customerExchangeQuantity != null && result[0].exchangePersonLimit != null
                                && result[0].exchangePersonLimit <= result[0].customerExchangeQuantity) {
                            showToastRes(R.string.customer_exchange_time_use_up)
                            return
                        }
                    }
                }

                // Reached also when the result cannot be cast to the expected array or is empty;
                // the chosen tags go onto the product before it is returned with the rule and rule
                // item.
                product.tags = selectedTags
                val data = Intent()
                data.putExtra("product", product)
                data.putExtra("syncCustomerPointExchangeRule", rule)
                data.putExtra("syncCustomerPointExchangeRuleItem", selectedRuleItem)
                setResult(Activity.RESULT_OK, data)
                finish()
            } else {
                showToastText(response.allErrorMessage)
            }
        }
    }
}
