/*
 * Edits a wholesale print template in place and hands it back to the caller once the server has
 * saved it. The header, body and footer lists are shown as three tab fragments, and the paper
 * style is picked in a separate activity that returns a code. Saving finds footer image items,
 * compresses and uploads each one, and counts them in pendingUploadCount. Each upload response,
 * success or failure, lowers the count, and when it reaches zero the template is saved. Responses
 * arrive on the otto bus and are matched against the tags registered with addTag; a confirmed save
 * returns the template with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.ProductRequests
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment
import cn.valririo.www.android_phone_pos.fragment.WholesaleTemplateBodyFragment
import cn.valririo.www.android_phone_pos.fragment.WholesaleTemplateFootFragment
import cn.valririo.www.android_phone_pos.fragment.WholesaleTemplateHeaderFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesalePrintTemplates
import cn.valririo.www.hangorder.ImageConfig
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.vo.EditProductImageResponse
import cn.valririo.www.vo.WholesalePrintPaperSetting
import cn.valririo.www.vo.WholesalePrintTemplate
import cn.valririo.www.vo.WholesalePrintTemplateItem
import com.squareup.otto.Subscribe
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.math.BigDecimal

class WholesalePrintTemplateEditActivity : BaseActivity(), View.OnClickListener {
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Only forwarded to the preview screen; nothing here changes it.
     */
    private lateinit var paperSetting: WholesalePrintPaperSetting
    /**
     * Changed in place by the paper style result, the image path swaps and body renumbering, and
     * returned to the caller after a confirmed save.
     */
    private lateinit var templateSetting: WholesalePrintTemplate
    private lateinit var headerFragment: WholesaleTemplateHeaderFragment
    private lateinit var bodyFragment: WholesaleTemplateBodyFragment
    private lateinit var footFragment: WholesaleTemplateFootFragment
    /**
     * Fragment currently shown; switchFragment hides it before showing the next one.
     */
    private lateinit var lastFragment: BaseFragment

    /**
     * Set by findSpecialItems; each stays null unless the footer holds that item with a non-empty
     * attribute and a positive width.
     */
    private var paymentCodeItem: WholesalePrintTemplateItem? = null
    private var merchantWxCodeItem: WholesalePrintTemplateItem? = null
    private var storeCodeItem: WholesalePrintTemplateItem? = null
    // Footer images still being uploaded; the template is saved once this drops to zero
    private var pendingUploadCount = 0
    /**
     * Suffix shared by every upload, so all three uploads use the same tag and their responses are
     * told apart only by the request payload.
     */
    private val uploadImageTag = "uploadImage"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.wholesale_activity_print_template_edit)
        registerBus()

        // Both extras must come from the caller; the three template lists feed the fragments
        // below.
        paperSetting = intent.getParcelableExtra("paperSetting")
        templateSetting = intent.getParcelableExtra("templateSetting")

        initViews()

        headerFragment = WholesaleTemplateHeaderFragment.newInstance(templateSetting.headerList)
        bodyFragment = WholesaleTemplateBodyFragment.newInstance(templateSetting.bodyList)
        footFragment = WholesaleTemplateFootFragment.newInstance(templateSetting.footerList)
        // Starting equal to the header means the first switchFragment hides nothing and just adds
        // the header.
        lastFragment = headerFragment

        switchFragment(headerFragment)
    }

    private fun initViews() {
        (findCachedView(R.id.titleTv) as TextView).setText(R.string.wholeSale_edit_template)

        (findCachedView(R.id.rightIv) as ImageView).visibility = View.GONE

        (findCachedView(R.id.paper_type_ll) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.preview_ll) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.header_tv) as TextView).setOnClickListener(this)
        (findCachedView(R.id.body_tv) as TextView).setOnClickListener(this)
        (findCachedView(R.id.foot_tv) as TextView).setOnClickListener(this)
        (findCachedView(R.id.saveBtn) as Button).setOnClickListener(this)

        // Keeps the highlighted tab in step with the header fragment shown at the end of onCreate.
        selectTab(0)
    }

    override fun onFirstFocus(): Boolean {
        // Fills the paper type label from templateSetting.paperStyle when the base class reports
        // first focus.
        refreshPaperTypeText()
        return super.onFirstFocus()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.paper_type_ll -> {
                val intent = Intent(this, WholesalePaperTypeSelectActivity::class.java)
                intent.putExtra("paperStyleSetting", templateSetting.paperStyle)
                // Request code 2008 is matched again in onActivityResult.
                startActivityForResult(intent, 2008)
            }

            R.id.preview_ll -> {
                val intent = Intent(this, WholesalePreviewTemplateNewActivity::class.java)
                intent.putExtra("paperSetting", paperSetting)
                // The preview gets the template as edited so far, including changes not yet saved.
                intent.putExtra("templateSetting", templateSetting)
                startActivity(intent)
            }

            R.id.header_tv -> {
                selectTab(0)
                switchFragment(headerFragment)
            }

            R.id.body_tv -> {
                selectTab(1)
                switchFragment(bodyFragment)
            }

            R.id.foot_tv -> {
                selectTab(2)
                switchFragment(footFragment)
            }

            R.id.saveBtn -> saveTemplate()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed, so the screen closes only through the confirm dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirm()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onTitleLeftClick(view: View?) {
        showExitConfirm()
    }

    private fun showExitConfirm() {
        val dialog = WarningDialogFragment.newInstance(
            AndroidUtil.getString(R.string.wholesale_template_no_save_error),
            AndroidUtil.getString(R.string.ok)
        )
        dialog.show(this)
        // Of the listener callbacks, only onOpenSettings leaves the screen, with RESULT_CANCELED;
        // the other two do nothing and keep the user in the editor.
        dialog.setListener(object : BaseDialogFragment.ActionListener {
            override fun onCancel2() {}
            override fun onQuit() {}
            override fun onOpenSettings(intent: Intent?) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        })
    }

    /**
     * Activates exactly one of the three tab labels; an index outside 0..2 changes nothing.
     */
    private fun selectTab(tabIndex: Int) {
        when (tabIndex) {
            0 -> {
                (findCachedView(R.id.header_tv) as TextView).isActivated = true
                (findCachedView(R.id.body_tv) as TextView).isActivated = false
                (findCachedView(R.id.foot_tv) as TextView).isActivated = false
            }

            1 -> {
                (findCachedView(R.id.header_tv) as TextView).isActivated = false
                (findCachedView(R.id.body_tv) as TextView).isActivated = true
                (findCachedView(R.id.foot_tv) as TextView).isActivated = false
            }

            2 -> {
                (findCachedView(R.id.header_tv) as TextView).isActivated = false
                (findCachedView(R.id.body_tv) as TextView).isActivated = false
                (findCachedView(R.id.foot_tv) as TextView).isActivated = true
            }
        }
    }

    /**
     * Fragments are hidden and shown rather than replaced, so each keeps its edits across tab
     * switches. A fragment is added once, tagged with its class name, and only shown afterwards.
     */
    private fun switchFragment(targetFragment: BaseFragment) {
        val transaction = fragmentManager.beginTransaction()
        if (lastFragment != targetFragment) {
            transaction.hide(lastFragment)
        }

        if (!targetFragment.isAdded) {
            transaction.add(R.id.content_ll, targetFragment, targetFragment.javaClass.name)
                .commitAllowingStateLoss()

        } else {
            transaction.show(targetFragment).commitAllowingStateLoss()
        }

        lastFragment = targetFragment
    }

    private fun refreshPaperTypeText() {
        // Codes "1", "2" and "3" map to labels; any other value leaves the label as it was.
        when (templateSetting.paperStyle) {
            "1" -> (findCachedView(R.id.paper_type_tv) as TextView).text = getString(R.string.wholeSale_uniform)
            "2" -> (findCachedView(R.id.paper_type_tv) as TextView).text = getString(R.string.wholeSale_halve)
            "3" -> (findCachedView(R.id.paper_type_tv) as TextView).text = getString(R.string.wholeSale_trisection)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2008 && resultCode == RESULT_OK) {
            // A missing result Intent leaves the current paper style untouched.
            data ?: return
            templateSetting.paperStyle = data.getStringExtra("paperStyleSetting")
            refreshPaperTypeText()
        }
    }

    /**
     * The order matters. findSpecialItems picks the image items, and uploadPendingImages raises
     * the count for each one before its asynchronous compression starts, so the check below sees
     * the full number. Example: a footer with paymentCode and storeCode images gives a count of 2,
     * so nothing is saved here; the second upload response brings the count to 0 and triggers the
     * save. With no images the template is saved at once. The loading dialog is shown in both
     * cases.
     */
    private fun saveTemplate() {
        findSpecialItems()
        uploadPendingImages()

        renumberBodyItems()

        val saveTag = tag + "savePrintTemplate"
        if (pendingUploadCount == 0) {
            WholesalePrintTemplates.saveTemplate(templateSetting, saveTag)
            addTag(saveTag)
        }

        loadingDialog = LoadingDialog.getInstance(saveTag, getString(R.string.wholesale_saving), 0)
        loadingDialog.show(this)
    }

    /**
     * Posts a finished event on the bus under the same tag the loading dialog was created with.
     */
    private fun notifySaveSuccess() {
        val saveTag = tag + "savePrintTemplate"
        val loadingEvent = LoadingEvent()
        loadingEvent.tag = saveTag
        loadingEvent.status = 1
        loadingEvent.type = 0
        loadingEvent.msg = getString(R.string.wholesale_save_success)
        BusProvider.getInstance().post(loadingEvent)
    }

    /**
     * Rewrites seq as 0, 1, 2, … in list order; three body rows become 0, 1 and 2.
     */
    private fun renumberBodyItems() {
        var index = 0
        for (item in templateSetting.bodyList) {
            item.seq = (index++)
        }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        // Only responses to requests this activity registered through addTag are handled.
        if (!tags.contains(tag)) {
            return
        }

        Logger.debug("dev", "data.requestJsonStr =" + data.requestJsonStr)

        if (data.isSuccess) {
            // A successful save is passed on to notifySaveSuccess; returning to the caller waits
            // for onLoadingEvent.
            if (tag == (this.tag + "savePrintTemplate")) {
                notifySaveSuccess()
                return
            }

            if (tag.contains(uploadImageTag)) {
                val result = data.result as EditProductImageResponse
                Logger.debug("dev", "TAG_ADD_PRODUCT_IMAGE uid =" + result.uid)
                Logger.debug("dev", "TAG_ADD_PRODUCT_IMAGE imagePath =" + result.imagePath)

                // The request JSON carries the local path that was uploaded; swap it for the server path
                paymentCodeItem?.run {
                    if (attribute == data.requestJsonStr) {
                        attribute = result.imagePath
                        // A zero width makes findSpecialItems skip this item on a later save, so
                        // the server image is not uploaded again.
                        width = BigDecimal.ZERO
                    }
                }

                merchantWxCodeItem?.run {
                    if (attribute == data.requestJsonStr) {
                        attribute = result.imagePath
                        width = BigDecimal.ZERO
                    }
                }

                storeCodeItem?.run {
                    if (attribute == data.requestJsonStr) {
                        attribute = result.imagePath
                        width = BigDecimal.ZERO
                    }
                }

                // The decrement and the read happen together under the activity's lock, so the
                // save starts once, on the response that brings the count to zero.
                val remaining = synchronized(this@WholesalePrintTemplateEditActivity) {
                    --pendingUploadCount
                }

                if (remaining == 0) {
                    val saveTag = this.tag + "savePrintTemplate"
                    WholesalePrintTemplates.saveTemplate(templateSetting, saveTag)
                    addTag(saveTag)
                }
            }

            return
        }

        // A failed upload clears that item's image but still counts down, so the other uploads can
        // still finish the save.
        if (tag.contains(uploadImageTag)) {
            pendingUploadCount--

            paymentCodeItem?.run {
                if (attribute == data.requestJsonStr) {
                    attribute = ""
                    width = BigDecimal.ZERO
                }
            }

            merchantWxCodeItem?.run {
                if (attribute == data.requestJsonStr) {
                    attribute = ""
                    width = BigDecimal.ZERO
                }
            }

            storeCodeItem?.run {
                if (attribute == data.requestJsonStr) {
                    attribute = ""
                    width = BigDecimal.ZERO
                }
            }

            if (pendingUploadCount == 0) {
                val saveTag = this.tag + "savePrintTemplate"
                WholesalePrintTemplates.saveTemplate(templateSetting, saveTag)
                addTag(saveTag)
            }

        } else {
            // Any other failure, including a failed save, closes the loading dialog. The message
            // depends on whether a network error object came with the response.
            loadingDialog.dismissAllowingStateLoss()
            if (data.volleyError == null) {
                showShortMessage(data.allErrorMessage)
            } else {
                if (isActive) {
                    DialogHelper.newInstance().show(this)
                } else {
                    showShortMessage(R.string.net_error_warning)
                }
            }
        }
    }

    /**
     * Reacts only to events carrying the save tag. A callBackCode of 1 returns the edited template
     * with RESULT_OK and closes the screen.
     */
    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        if (event.tag != tag + "savePrintTemplate") {
            return
        }

        if (event.callBackCode == 1) {
            val intent = Intent()
            intent.putExtra("templateSetting", templateSetting)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * The references are reset first so an item from an earlier save is not reused. If a key
     * appears twice, the later entry wins.
     */
    fun findSpecialItems() {
        paymentCodeItem = null
        merchantWxCodeItem = null
        storeCodeItem = null
        for (item in templateSetting.footerList) {
            if (TextUtils.isEmpty(item.attribute) || item.width <= BigDecimal.ZERO) {
                continue
            }

            when (item.item) {
                "paymentCode" -> paymentCodeItem = item
                "merchantWxCode" -> merchantWxCodeItem = item
                "storeCode" -> storeCodeItem = item
            }
        }
    }

    /**
     * Each non-null item adds one to the count and starts one upload.
     */
    private fun uploadPendingImages() {
        paymentCodeItem?.run {
            pendingUploadCount++
            compressAndUpload(item, attribute)
        }

        merchantWxCodeItem?.run {
            pendingUploadCount++
            compressAndUpload(item, attribute)
        }

        storeCodeItem?.run {
            pendingUploadCount++
            compressAndUpload(item, attribute)
        }
    }

    // Compresses the image, then uploads it; falls back to the original file if compression fails
    private fun compressAndUpload(itemKey: String, imagePath: String) {
        // Every upload shares this tag, so onHttpResponse matches items by payload, not by tag.
        val uploadTag = tag + uploadImageTag
        Luban.with(this)
            .load(imagePath)
            .ignoreBy(100)
            .setTargetDir(ImageConfig.TAKE_PHOTO_PATH)
            .setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File?) {
                    if (file != null) {
                        Logger.debug("dev", "setCompressListener ==" + file.absolutePath)
                        // The compressed path is written into the item so it equals the path that
                        // gets uploaded; onHttpResponse relies on that match to swap in the server
                        // path.
                        when (itemKey) {
                            "paymentCode" -> paymentCodeItem?.attribute = file.absolutePath
                            "merchantWxCode" -> merchantWxCodeItem?.attribute = file.absolutePath
                            "storeCode" -> storeCodeItem?.attribute = file.absolutePath
                        }
                        ProductRequests.uploadProductImage(itemKey, file.absolutePath, uploadTag)
                        addTag(uploadTag)
                    } else {
                        // With no compressed file, the original path is uploaded and the item's
                        // attribute is left as that same path, so matching still works.
                        ProductRequests.uploadProductImage(itemKey, imagePath, uploadTag)
                        addTag(uploadTag)
                    }
                }

                override fun onError(e: Throwable?) {
                    Logger.debug("dev", "setCompressListener onError ==" + e?.message)
                    // Compression failure falls back to uploading the original path, so the
                    // pending count is still settled by a response.
                    ProductRequests.uploadProductImage(itemKey, imagePath, uploadTag)
                    addTag(uploadTag)
                }

                override fun onStart() {
                }
            })
            .launch()
    }

    /**
     * Lazily created map from view id to view.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * The first lookup of an id calls findViewById and caches the result; later calls return the
     * cached view.
     */
    fun findCachedView(viewId: Int): View {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }
        val v = viewCache!!.get(viewId)
        if (v != null) {
            return v
        }
        val nv = findViewById<View>(viewId)
        viewCache!!.put(viewId, nv)
        return nv
    }
}
