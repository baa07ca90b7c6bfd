/*
 * Lets the user pick one product brand from the locally stored brands and returns it to the caller
 * as the "ENTITY" extra, or adds a new brand on the server. onCreate reads the current selection
 * and loadBrands builds the list, with a blank entry first, plus its adapter. A row click or the
 * back/left-title action ends the screen with the result. Adding goes from the right-title dialog
 * to addBrand, which tags the request. The reply arrives on the Otto bus in onHttpResponse, which
 * stores the brand and inserts it into the shared brandList below the blank entry.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.InputDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.ProductZdwlRequests
import cn.valririo.www.database.ProductBrandDao
import app.log.Logger
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.SdkProductBrand
import cn.valririo.www.otto.RefreshEvent
import com.squareup.otto.Subscribe

class BrandAddActivity : BaseActivity() {
    /**
     * Shared by loadBrands, onHttpResponse and BrandAdapter, which holds the same list instance,
     * so additions show after notifyDataSetChanged.
     */
    private lateinit var brandList: ArrayList<SdkProductBrand>
    /**
     * Null means nothing is selected; rows compare against it by uid to draw their checkbox.
     */
    private var selectedBrand: SdkProductBrand? = null
    private lateinit var adapter: BrandAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored is set, onCreate stops here: no layout, no bus registration and no list is
        // loaded.
        if (restored) {
            return
        }
        setContentView(R.layout.activity_brand_add)
        registerBus()

        // The caller's current brand, if any, so the matching row starts checked.
        selectedBrand = intent.getSerializableExtra("ENTITY") as SdkProductBrand?
        findViewById<TextView>(R.id.titleTv).setText(R.string.title_select_brand)

        loadBrands()
    }

    private fun loadBrands() {
        // Each call rebuilds the list and adapter from the database, so a brand refresh drops any
        // unsaved in-memory changes.
        brandList = ProductBrandDao.getInstance().queryBrands(null, null)
        val brand = SdkProductBrand().apply {
            name = AndroidUtil.getString(R.string.null_str)
        }
        // The blank entry is always at index 0, so a user can choose it; choosing it returns this
        // placeholder object, not null.
        brandList.add(0, brand)

        adapter = BrandAdapter(brandList)
        findViewById<ListView>(R.id.brandLs).adapter = adapter
    }

    override fun onTitleLeftClick(v: View?) {
        // With no selection the caller gets RESULT_CANCELED and no extra.
        if (selectedBrand != null) {
            Intent().apply {
                putExtra("ENTITY", selectedBrand)
                setResult(RESULT_OK, this)
            }
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed through the same result path and reported as handled.
            onTitleLeftClick(null);true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onTitleRightClick(v: View?) {
        InputDialogFragment.newInstanceWithReminder(
            getString(R.string.dialog_title_brand_add),
            getString(R.string.reminder_brand_add)
        ).apply {
            show(this@BrandAddActivity.activityRef)
            setListener(object : BaseDialogFragment.ActionListener {
                override fun onQuit() {}

                override fun onCancel2() {}

                override fun onOpenSettings(intent: Intent?) {
                    intent?.run {
                        val name = getStringExtra("msg")
                        // The dialog hands the typed name over as the "msg" extra; the non-null
                        // assertion throws if that extra is absent.
                        addBrand(name!!)
                    }
                }
            })
        }
    }

    private fun addBrand(name: String) {
        // Combining the activity tag with TAG_ADD_BRAND lets onHttpResponse match the reply with
        // contains.
        val requestTag = "$tag$TAG_ADD_BRAND"
        ProductZdwlRequests.addBrand(name, requestTag)
        addTag(requestTag)
        showLoadingDefault()
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        // Every ApiRespondData on the bus reaches this method, so replies whose tag was not
        // registered here are ignored.
        if (!tags.contains(tag)) {
            return
        }
        dismissLoading()
        if (data.isSuccess) {
            if (tag.contains(TAG_ADD_BRAND)) {
                showShortMessage(R.string.add_brand_success_notice)
                val addedBrand = data.result as SdkProductBrand?
                addedBrand?.run {
                    ProductBrandDao.getInstance().insertBrand(this)
                    // Index 1 keeps the blank entry first, so [blank, A, B] becomes [blank, New,
                    // A, B].
                    brandList.add(1, this)
                    runOnUiThread { adapter.notifyDataSetChanged() }
                }
                return
            }
        } else {
            if (tag.contains(TAG_ADD_BRAND)) {
                // A failure without a network error shows the server's message; a network error
                // opens the dialog only while isActive.
                if (data.volleyError == null) {
                    showShortMessage(data.allErrorMessage)
                } else if (isActive) {
                    DialogHelper.getInstance().show(this)
                }
            }
        }
    }

    inner class BrandAdapter(private val brandList: ArrayList<SdkProductBrand>) :
        BaseAdapter() {
        override fun getCount(): Int {
            return brandList.size
        }

        override fun getItem(position: Int): Any {
            return brandList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val brand = brandList[position]

            var rowView = convertView
            if (rowView == null) {
                rowView = layoutInflater.inflate(R.layout.item_brand, parent, false)
            }
            // The holder is kept in the view's tag, so a recycled row reuses it and only rebinds.
            val holder = if (rowView!!.tag == null) Holder(rowView) else rowView.tag as Holder
            holder.bind(position, brand)
            rowView.tag = holder
            return rowView
        }
    }

    inner class Holder(view: View) {
        private val brandCheckBox: CheckBox
        private var brand: SdkProductBrand? = null
        private val clickListener = View.OnClickListener {
            // The list is redrawn only when the uid differs. Tapping the already-checked row still
            // returns that brand and closes the screen.
            if (selectedBrand?.uid != brand?.uid) {
                selectedBrand = brand
                adapter.notifyDataSetChanged()
            }

            Intent().apply {
                putExtra("ENTITY", selectedBrand)
                setResult(RESULT_OK, this)
            }
            finish()
        }

        init {
            brandCheckBox = view.findViewById(R.id.brandCb)
        }

        fun bind(position: Int, sdkProductBrand: SdkProductBrand) {
            brand = sdkProductBrand

            val brandId = sdkProductBrand.uid
            // A row is checked only when its uid equals the selected brand's uid.
            brandCheckBox.isChecked = (selectedBrand != null && brandId == selectedBrand!!.uid)
            brandCheckBox.setOnClickListener(clickListener)
            brandCheckBox.text = sdkProductBrand.name
        }
    }

    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        val type = event.type
        Logger.d("onRefreshEvent type = $type")
        when (type) {
            // Other refresh types are ignored; the brand reload is posted to the UI thread because
            // it replaces the list adapter.
            RefreshEvent.TYPE_BRAND -> runOnUiThread { loadBrands() }
        }
    }

    companion object {
        private const val TAG_ADD_BRAND = "add_brand"
    }
}
