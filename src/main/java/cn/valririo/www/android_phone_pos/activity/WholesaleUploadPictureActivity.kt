/*
 * Shows a product's pictures in a grid so the user can choose a cover, remove pictures and add new
 * ones. The grid joins two lists: images already stored for the product, loaded from the local
 * image table by barcode, and newly picked local photo paths. Cells index first into existImages
 * and then into photos, and the adapter re-reads both lists on every refresh, so each change is
 * followed by a notify call. Picking photos goes through PhotoPickerActivity, while stored-image
 * cover changes and deletions are tagged server requests whose replies come back on the event bus.
 * Leaving returns the photo lists and a cover path, sending pending deletions first.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.ImageEvent
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.ProductRequests
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import com.android.volley.toolbox.NetworkImageView
import com.squareup.otto.Subscribe

class WholesaleUploadPictureActivity : BaseActivity() {

    companion object {
        /**
         * Evaluated inside the companion object, so javaClass here is the companion's class rather
         * than the activity's.
         */
        private val TAG = javaClass.name
    }

    private var loadingDialog: LoadingDialog? = null
    /**
     * photos and photoIds are parallel lists: the id at index i belongs to the path at index i, so
     * every insert or removal is applied to both.
     */
    lateinit var photos: ArrayList<String>
    lateinit var photoIds: ArrayList<Int>
    /**
     * Uid of the stored image whose cover request is in flight, kept so the success handler can
     * flag the matching entry in existImages.
     */
    private var coverUid: Long = 0
    /**
     * Path of a local photo chosen as cover; null or empty means the cover comes from a flagged
     * stored image or from the first photo.
     */
    private var coverPath: String? = null
    lateinit var adapter: PictureAdapter
    /**
     * Separates the reply to a cover request from other updateProductImages replies, which end the
     * screen instead.
     */
    private var settingCover = false
    private var sdkProduct: SdkProduct? = null
    private val existImages: ArrayList<SdkProductImage> = ArrayList()
    /**
     * Stored images the user removed in the grid; the server deletion is sent only when leaving
     * the screen.
     */
    private val delImages: ArrayList<SdkProductImage> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the base class reports a restored state, all setup is skipped, including the
        // lateinit assignments below.
        if (restored) {
            return
        }
        setContentView(R.layout.wholesale_activity_upload_picture)
        // Registered before any request is sent so replies reach onHttpResponse; undone in
        // onDestroy.
        registerBus()

        photos = intent.getStringArrayListExtra("SELECTED_PHOTOS")
        photoIds = intent.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")
        coverPath = intent.getStringExtra("cover_path")

        val serializableProduct = intent.getSerializableExtra("product")
        if (serializableProduct is SdkProduct) {
            sdkProduct = serializableProduct
        }

        // Stored images are looked up only when a product was passed in, matched by its barcode.
        sdkProduct?.let {
            val productImageDao = ProductImageDao.getInstance()
            val productImages = productImageDao.queryImages(
                    "barcode=?",
                    arrayOf(sdkProduct?.barcode))
            if (productImages.size > 0) {
                existImages.addAll(productImages)
            }
        }


        findViewById<TextView>(R.id.titleTv).setText(R.string.title_upload_more_picture)
        findViewById<ImageView>(R.id.rightIv).visibility = View.INVISIBLE

        // Created after photos and existImages are filled, because getCount reads both as soon as
        // the grid attaches.
        adapter = PictureAdapter()
        findViewById<GridView>(R.id.pictureGv).adapter = adapter
    }

    override fun onDestroy() {
        // Unregistered before super so no bus handler runs against a destroyed activity.
        unregisterBus()

        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key takes the same path as the title back button, so pending deletions are
        // still sent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onTitleLeftClick(view: View?) {
        // With no pending deletions the result is returned at once, without any request.
        if (delImages.size <= 0) {
            //没有要删除图片 并且返回数据
            var finalCoverPath: String? = coverPath
            // A stored image flagged as cover takes precedence over coverPath; its URL is the
            // store image base URL plus its relative path.
            for (image in existImages) {
                if (image.isCover == 1) {
                    finalCoverPath = ApiUrls.getStoreImageUrl() + image.path
                    break
                }
            }
            // Fallback: with no cover found, the first local photo becomes the cover, or the cover
            // stays empty if there are no photos.
            if (finalCoverPath == null || finalCoverPath.isEmpty()) {
                if (photos.isNotEmpty()) {
                    finalCoverPath = photos[0]
                }
            }
            val returnIntent = Intent()
            returnIntent.putExtra("SELECTED_PHOTOS", photos)
            returnIntent.putExtra("SELECTED_PHOTO_IDS", photoIds)
            returnIntent.putExtra("cover_path", finalCoverPath)
            setResult(RESULT_OK, returnIntent)
            finish()
            return
        }
        // With deletions pending, the result is set only after the server replies, in
        // finishUpload.
        loadingDialog = LoadingDialog.newInstance(tag + "delProductImages", AndroidUtil.getString(R.string.product_image_processing))
        loadingDialog?.showDialog(this)
        deleteImages()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 79 is the request code used when the add cell launches the picker.
        if (requestCode == 79 && resultCode == RESULT_OK && data != null) {
            // 获取返回的图片列表
            photos = data.getStringArrayListExtra("SELECTED_PHOTOS")
            photoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")
            coverPath = data.getStringExtra("COVER_PHOTO_PATH")
            // A cover chosen in the picker clears every stored cover flag so the local cover wins
            // both in the grid and in the returned path.
            if (!TextUtils.isEmpty(coverPath)) {
                // 封面有变化
                for (image in existImages) {
                    image.isCover = 0
                }
            }
            adapter.notifyDataSetInvalidated()
        }
    }

    @Subscribe
    fun onImageGot(imageEvent: ImageEvent) {
        // Only type 2 events are handled. The photo at the given index is moved to the front of
        // both lists and becomes the cover, e.g. photos [a, b, c] with index 2 and path c become
        // [c, a, b].
        if (imageEvent.type == 2) {
            val position = imageEvent.index
            coverPath = imageEvent.path
            val id = imageEvent.id
            photos.removeAt(position)
            photos = ArrayList<String>().let {
                it.add(0, coverPath!!)
                it.addAll(photos)
                it
            }
            photoIds.removeAt(position)
            photoIds = ArrayList<Int>().let {
                it.add(0, id)
                it.addAll(photoIds)
                it
            }
            // Stored flags are cleared so the moved local photo is the only cover.
            for (image in existImages) {
                image.isCover = 0
            }

            adapter.notifyDataSetInvalidated()
        }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val dataTag = data.tag
        Logger.log("data.tag = $dataTag, isSuccess = ${data.isSuccess}")
        // Only replies whose tag this activity registered through addTag are handled; tags are the
        // activity tag plus a suffix, hence the contains checks.
        if (tags.contains(dataTag)) {
            when {
                data.isSuccess -> {
                    when {
                        dataTag.contains("updateProductImages") -> {
                            // Cover success flags only the stored image whose uid equals coverUid
                            // and clears coverPath so no local photo still shows as cover.
                            if (settingCover) {
                                settingCover = false
                                dismissLoading()
                                showShortMessage(getString(R.string.cover_image_set_ok))
                                coverPath = null
                                for (image in existImages) {
                                    image.isCover = if (image.uid != null && image.uid == coverUid) 1 else 0
                                }
                                adapter.notifyDataSetChanged()
                            } else {
                                // An update reply that is not for a cover request ends the screen
                                // with the current result.
                                finishUpload(dataTag)
                            }
                        }
                        // Server deletion succeeded, so the same rows are removed from the local
                        // image table before returning.
                        dataTag.contains("delProductImages") -> {
                            for (image in delImages) {
                                ProductImageDao.getInstance().delete(image)
                            }
                            finishUpload(dataTag)
                        }
                    }
                }
                else -> {
                    when {
                        dataTag.contains("updateProductImages") -> {
                            // A failed cover request keeps the screen open; any other failed
                            // update closes it without setting a result.
                            if (settingCover) {
                                settingCover = false
                                dismissLoading()
                                showShortMessage(getString(R.string.cover_image_set_fail))
                            } else {
                                showShortMessage(getString(R.string.cover_image_set_fail))
                                loadingDialog?.dismissAllowingStateLoss()
                                finish()
                            }
                        }
                        // Deletion failed: the dialog closes and the screen stays, with delImages
                        // kept so the next back press sends them again.
                        dataTag.contains("delProductImages") -> {
                            showShortMessage(R.string.upload_image_fail)
                            loadingDialog?.dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the cover the same way as onTitleLeftClick, posts a success event on the bus, then
     * returns the lists and cover path and closes.
     */
    private fun finishUpload(dataTag: String) {
        var finalCoverPath = coverPath
        for (image in existImages) {
            if (image.isCover == 1) {
                finalCoverPath = ApiUrls.getStoreImageUrl() + image.path
                break
            }
        }
        if (finalCoverPath == null || finalCoverPath.isEmpty()) {
            if (photos.isNotEmpty()) {
                finalCoverPath = photos[0]
            }
        }
        // The event carries the reply's tag and a success message.
        val loadingEvent = LoadingEvent().apply {
            tag = dataTag
            status = 1
            type = 0
            msg = AndroidUtil.getString(R.string.product_image_upload_success)
        }
        BusProvider.getInstance().post(loadingEvent)
        val returnIntent = Intent()
        returnIntent.putExtra("cover_path", finalCoverPath)
        returnIntent.putExtra("SELECTED_PHOTOS", photos)
        returnIntent.putExtra("SELECTED_PHOTO_IDS", photoIds)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    /**
     * The tag is registered so onHttpResponse accepts the reply to this cover request.
     */
    private fun updateCover(uid: Long) {
        val imageUpdateTag = tag + "updateProductImages"
        ProductRequests.updateProductImage(uid, true, imageUpdateTag)
        addTag(imageUpdateTag)
    }

    private fun deleteImages() {
        // Uids are sent as a list, one entry per removed image, in removal order.
        val imageUids = ArrayList<Long?>(delImages.size)
        for (delImage in delImages) {
            imageUids.add(delImage.uid)
        }
        val url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/product/delImage")
        // The parameter map is a new HashMap built from CachedValues, so adding imageUids leaves
        // the shared map unchanged.
        val parameters = HashMap(ApiUrls.CachedValues).apply {
            put("imageUids", imageUids)
        }
        val delImagesTag = tag + "delProductImages"
        val delImagesReq = ApiRequest<Any>(url, parameters, null, delImagesTag)
        ManagerApp.getRequestQueue().add(delImagesReq)
        addTag(delImagesTag)

    }

    inner class PictureAdapter : BaseAdapter() {
        override fun getCount(): Int {
            // Below four pictures one extra add cell is shown, e.g. 1 stored and 2 local give 3
            // pictures and 4 cells; at four or more there is no add cell.
            val count = existImages.size + photos.size
            // 不足4张时多出一个添加图片的格子
            if (count < 4) {
                return count + 1
            }
            return count
        }

        /**
         * Items are identified only by position; getView reads the lists directly.
         */
        override fun getItem(i: Int): Any {
            return i
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(i: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            if (view == null) {
                view = layoutInflater.inflate(R.layout.wholesale_item_upload_picture, parent, false)!!
            }
            // The holder is kept in the view's tag so recycled views skip the findViewById
            // lookups.
            val holder = if (view.tag == null) PictureHolder(view) else view.tag as PictureHolder
            var path = ""
            // Positions map first to stored images, then to photos, then to the add cell, e.g.
            // with 2 stored and 1 photo: 0 and 1 are stored, 2 is photos[0], 3 is the add cell
            // with an empty path.
            if (i <= existImages.size - 1) {
                path = ApiUrls.getStoreImageUrl() + existImages[i].path
            } else if (i <= existImages.size + photos.size - 1) {
                path = photos[i - existImages.size]
            }
            holder.bind(i, path)
            view.tag = holder
            return view
        }

    }

    inner class PictureHolder(view: View) {

        private val image: NetworkImageView = view.findViewById(R.id.iv_product_image)
        private val deleteBtn: ImageView = view.findViewById(R.id.iv_product_del)
        private val tvCover: TextView = view.findViewById(R.id.tv_cover)

        /**
         * An empty path means the add cell; a path starting with http is treated as a stored image
         * and indexes existImages by position directly.
         */
        fun bind(position: Int, path: String) {
            if (!TextUtils.isEmpty(path)) {
                deleteBtn.visibility = View.VISIBLE
                if (path.startsWith("http")) {
                    if (existImages[position].isCover == 1) {
                        tvCover.visibility = View.VISIBLE
                    } else {
                        tvCover.visibility = View.INVISIBLE
                    }
                    image.setLocalImage(false)
                    image.setImageUrl(path, ManagerApp.getImageLoader())
                    // Removing a stored image only moves it to delImages; nothing is sent until
                    // the screen is left.
                    deleteBtn.setOnClickListener {
                        delImages.add(existImages[position])
                        existImages.removeAt(position)
                        adapter.notifyDataSetChanged()
                    }
                    // Tapping a stored image that is not already the cover sends the cover request
                    // at once and shows loading until the reply.
                    image.setOnClickListener {
                        if (existImages[position].isCover != 1) {
                            settingCover = true
                            showLoadingRes(R.string.cover_image_setting)
                            coverUid = existImages[position].uid
                            updateCover(coverUid)
                        }
                    }
                } else {
                    // A local photo shows the cover label when its path equals coverPath.
                    if (path == coverPath) {
                        tvCover.visibility = View.VISIBLE
                    } else {
                        tvCover.visibility = View.INVISIBLE
                    }
                    image.setLocalImage(true)
                    val options = BitmapFactory.Options()
                    // A sample size of 4 decodes at a quarter of the width and height, a sixteenth
                    // of the pixels.
                    options.inSampleSize = 4
                    image.setImageBitmap(BitmapFactory.decodeFile(path, options))
                    deleteBtn.setOnClickListener {
                        // Local photo indexes are offset by the number of stored images, and
                        // removing the cover photo clears coverPath.
                        photos.removeAt(position - existImages.size)
                        photoIds.removeAt(position - existImages.size)
                        if (path == coverPath) {
                            coverPath = null
                        }
                        adapter.notifyDataSetChanged()
                    }
                    // Making a local photo the cover is local only; stored flags are cleared and
                    // the choice is returned on leaving.
                    image.setOnClickListener {
                        coverPath =photos[position - existImages.size]
                        for (image in existImages) {
                            image.isCover = 0
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            } else {
                tvCover.visibility = View.INVISIBLE
                deleteBtn.visibility = View.INVISIBLE
                image.setLocalImage(true)
                // Position 0 is an add cell only when the grid has no pictures, which gets its own
                // icon.
                if (position == 0) {
                    image.setImageResource(R.mipmap.icon_add_pic_1)
                } else {
                    image.setImageResource(R.mipmap.icon_add_pic_2)
                }
                image.setOnClickListener {
                    // The limit subtracts only stored images because the picker also receives the
                    // current photos and returns the whole selection, e.g. 1 stored image allows
                    // up to 3 photos.
                    val maxNum = 4 - existImages.size
                    val intent = Intent(this@WholesaleUploadPictureActivity, PhotoPickerActivity::class.java)
                    intent.putExtra("column", 4)
                    intent.putExtra("MAX_COUNT", maxNum) // 设置多选时的最大选择数
                    intent.putExtra("SHOW_CAMERA", true)
                    intent.putExtra("SHOW_GIF", true)
                    intent.putExtra("SELECTED_PHOTOS", photos)
                    intent.putExtra("SELECTED_PHOTO_IDS", photoIds)
                    startActivityForResult(intent, 79)
                }
            }
        }

    }

}
